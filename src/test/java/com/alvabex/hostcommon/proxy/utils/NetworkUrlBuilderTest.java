/*
 * Checks how UrlBuilder assembles queries: parameters append in call order, int, long, double and
 * string values render as text, strings are form-encoded, and the joining separator depends on the
 * base.
 */
package com.alvabex.hostcommon.proxy.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class NetworkUrlBuilderTest {
    @Test
    public void buildsEncodedQueryInOrder() {
        // "a b&c" becomes "a+b%26c" (space to plus, ampersand escaped), and the long 12345678901
        // is printed in full.
        assertEquals("https://a.example/p?id=3&t=12345678901&r=1.5&q=a+b%26c",
                new UrlBuilder("https://a.example/p").addParam("id", 3).addParam("t", 12345678901L)
                        .addParam("r", 1.5).addParam("q", "a b&c").build());
    }

    @Test
    public void joinsByTheBase() {
        // A base that already has a query is joined with "&".
        assertEquals("https://a.example/p?x=1&y=2", new UrlBuilder("https://a.example/p?x=1").addParam("y", 2).build());
        // An empty or absent base gives the bare query, with no leading "?".
        assertEquals("y=2", new UrlBuilder("").addParam("y", 2).build());
        assertEquals("y=2", new UrlBuilder().addParam("y", 2).toString());
        // With no parameters the base comes back unchanged, and with no base either the result is
        // null.
        assertEquals("https://a.example/p", new UrlBuilder("https://a.example/p").build());
        assertNull(new UrlBuilder().build());
    }
}
