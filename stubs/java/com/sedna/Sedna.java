// Stand-in for the runtime of the maker's build-time call-site weaver (com.sedna.Sedna). Plain: without
// weaving there is no original call to run, so invokeOriginal() answers null.
package com.sedna;

public class Sedna {
    public static Object invokeOriginal() {
        return null;
    }
}
