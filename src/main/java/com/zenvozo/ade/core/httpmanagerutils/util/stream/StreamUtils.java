package com.zenvozo.ade.core.httpmanagerutils.util.stream;

import android.content.Context;
import android.net.Uri;

import com.zenvozo.ade.core.httpmanagerutils.util.code.Reduction;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * Easy streaming
 *
 *
 */
public final class StreamUtils {

    /**
     * Copies a bundle of bytes from an {@link InputStream} to an {@link OutputStream}.
     *
     * @param inputStream
     *  source stream
     * @param outStream
     *  receiving stream
     * @param contentLength
     *  buffer size
     * @throws IOException
     */
    public static void write(InputStream inputStream, OutputStream outStream, int contentLength, boolean isInterruptable) throws IOException, InterruptedException {
        // This throws if it is called on the main thread.
        Reduction.assertUiThread();
        // A positive contentLength only sets the buffer size, not how many bytes are copied. Zero
        // or a negative value falls back to 1024 bytes.
        byte[] buffer = new byte[(contentLength > 0) ? contentLength : 1024];
        int len;

        // Copying stops once read returns 0 or -1. Neither stream is closed here.
        while((len = inputStream.read(buffer)) > 0) {
            if(isInterruptable) {
                // The check runs after each read and before that chunk is written, so an interrupt
                // drops the chunk just read.
                Reduction.assertThreadInterrupted();
            }
            outStream.write(buffer, 0, len);
            outStream.flush();
        }
    }

    /**
     * Transforms a bundle of bytes from an {@code inputStream} to an array of bytes.
     *
     * @param inputStream
     *  source stream
     * @return An array of bytes
     * @throws IOException
     */
    public static byte[] read(InputStream inputStream) throws IOException, InterruptedException {
       Reduction.assertUiThread();
        ByteArrayOutputStream outputStream = null;
        try {
            // available() is only an estimate and is used as the buffer size. When it is 0, the
            // 1024-byte default applies.
            write(inputStream, (outputStream = new ByteArrayOutputStream()), inputStream.available(), true);
            return outputStream.toByteArray();
        } finally {
            close(outputStream);
        }
    }

    /**
     * <p>
     * Transforms a bundle of bytes from an {@code inputStream} to an line.
     *</p>
     * Character encoding must be specified obligatory
     *
     * @param inputStream
     *  source stream
     * @param charsetName
     *  character encoding
     * @return source copied to strings
     * @throws IOException
     */
    public static String read(InputStream inputStream, String charsetName) throws IOException, InterruptedException {
        Reduction.assertUiThread();
        ByteArrayOutputStream outputStream = null;
        try {
            write(inputStream, (outputStream = new ByteArrayOutputStream()), inputStream.available(), true);
            // An unknown charset name throws UnsupportedEncodingException.
            return outputStream.toString(charsetName);
        } finally {
            close(outputStream);
        }
    }

    /**
     * Opens the content at the uri for reading.
     */
    public static InputStream createStream(Context context, Uri uri) throws IOException {
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Closing stream
     * @param closeable
     */
    public static void close(Closeable closeable) {
        // A null stream is ignored, and any IOException from close is swallowed.
        if(closeable != null) {
            try {
                closeable.close();
            } catch(IOException ignore) {

            }
        }
    }

    /**
     * Prohibited for initialization.
     */
    private StreamUtils() {

    }
}
