/*
 * An immutable pair read through its public final fields; ParamEncoder accepts a null value.
 */
package com.alvabex.android.foundation.network.message;

/**
 * One query parameter of a URL.
 */
public class QueryParam {
    public final String name;
    public final String value;

    public QueryParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
