package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;

/**
 * A part of a row: the feature field (e.g. feature.attrs.cn), its prefix and suffix, the
 * dictionary that translates it, and the condition that shows it.
 */
public class Value implements Serializable {

    private String field;

    private String prefix;

    private String suffix;

    private String domain;

    private Condition condition;

    public String getField() {
        return field;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getDomain() {
        return domain;
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * type: is_empty, is_not_empty, is_number or is_not_number, tested on field.
     */
    public static class Condition implements Serializable {

        private String type;

        private String field;

        public String getType() {
            return type;
        }

        public String getField() {
            return field;
        }
    }
}
