package com.zenvozo.ade.core.httpmanagerutils.xml;

import com.zenvozo.ade.core.httpmanagerutils.parser.Parser;
import com.zenvozo.ade.core.httpmanagerutils.parser.ParsingException;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 *
 * Objects are formed based on the available schemas and string data.
 *
 *
 */
public class XParser<Data extends XData> implements Parser<Data> {

    /**
     * The schema from which the dataClass object will be formed
     */
    private Class<Data> dataClass;
    /**
     * Serializer, which is used for the process of converting a string to an object
     */
    private Serializer serializer;
    /**
     * Check control
     */
    private boolean isStrictMapping;

    /**
     * Creating a class by default builder
     */
    public XParser(Class<Data> dataClass, boolean isStrictMapping) {
        // This uses a Persister with its default configuration.
        this.serializer = new Persister();
        this.dataClass = dataClass;
        this.isStrictMapping = isStrictMapping;
    }

    /**
     * Creating a class with a ready-made serializer
     * @param serializer
     */
    public XParser(Serializer serializer, Class<Data> dataClass, boolean isStrictMapping) {
        this.serializer = serializer;
        this.dataClass = dataClass;
        this.isStrictMapping = isStrictMapping;
    }

    @Override
    public Data parse(String data) throws InterruptedException, ParsingException {
        try {
            // When isStrictMapping is false, Simple XML ignores elements and attributes that have
            // no match in dataClass. When it is true, they cause a failure, which is wrapped
            // below.
            return this.serializer.read(this.dataClass, data, this.isStrictMapping);
        } catch(Exception e) {
            // Every exception, including runtime ones, is reported as a ParsingException.
            throw new ParsingException(200, e);
        }
    }
}
