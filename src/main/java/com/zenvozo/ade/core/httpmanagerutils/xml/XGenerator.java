package com.zenvozo.ade.core.httpmanagerutils.xml;

import com.zenvozo.ade.core.httpmanagerutils.generator.GenerateException;
import com.zenvozo.ade.core.httpmanagerutils.generator.Generator;
import com.zenvozo.ade.core.httpmanagerutils.util.stream.StreamUtils;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 *
 * Reduction of objects, using the available scheme
 *
 *
 */
public class XGenerator implements Generator<XData> {

    /**
     * Serializer, which is used for the process of reduction of objects to a string
     */
    private Serializer serializer;

    /**
     * Initialization of a class.
     */
    public XGenerator() {
        // This uses a Persister with its default configuration.
        this.serializer = new Persister();
    }

    /**
     * Initialization of a class with a ready-made serializer
     * @param serializer
     */
    public XGenerator(Serializer serializer) {
        this.serializer = serializer;
    }
    @Override
    public String generate(XData data) throws InterruptedException, GenerateException {
        ByteArrayOutputStream outputStream = null;
        try {
            try {
                outputStream = new ByteArrayOutputStream();
                // Any failure from the serializer, checked or unchecked, is rethrown below as
                // GenerateException.
                this.serializer.write(data, outputStream);
                // The bytes are decoded with the platform default charset.
                return outputStream.toString();
            } catch(Exception e) {
                throw new GenerateException(e);
            }
        } finally {
            StreamUtils.close(outputStream);
        }
    }
}
