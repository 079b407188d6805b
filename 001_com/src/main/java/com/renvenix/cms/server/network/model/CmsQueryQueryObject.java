/*
 * Immutable holder of one list-filter condition: the constructor sets all four strings once,
 * nothing checks them for null, and the getters only read them.
 */
package com.renvenix.cms.server.network.model;

/**
 * One condition of a CMS list filter, ex) prefix "=", field "title", operation "AND".
 */
public class CmsQueryQueryObject {

    private String prefix = null;
    private String field = null;
    private String value = null;
    private String operation = null;

    public CmsQueryQueryObject(String prefix, String field, String value, String operation) {
        this.prefix = prefix;
        this.field = field;
        this.value = value;
        this.operation = operation;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getField() {
        return field;
    }

    public String getValue() {
        return value;
    }

    public String getOperation() {
        return operation;
    }
}
