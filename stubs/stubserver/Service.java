/*
 * Part of the stand-in for the app's outside servers (see StubServer): one area of them, answering
 * the requests that are its own from the data it holds.
 */
package stubserver;

import java.util.Map;

public interface Service {

    /** The answer to a request, or null when the request is not this service's. */
    Answer answer(StubServer server, String method, String path, Map<String, String> query, String body);

    final class Answer {

        final int status;

        final String contentType;

        final byte[] body;

        /** Headers of the answer beyond its content type (e.g. the Location of an upload session). */
        public final java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Answer json(int status, String json) {
            return new Answer(status, "application/json; charset=utf-8", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
