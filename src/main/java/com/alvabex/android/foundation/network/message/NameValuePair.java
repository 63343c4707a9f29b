/*
 * An immutable pair with the same shape as Header; both values are set once in the constructor and
 * only read afterwards.
 */
package com.alvabex.android.foundation.network.message;

/**
 * A name and its value, for headers and form fields.
 */
public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
