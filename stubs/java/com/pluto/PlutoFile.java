// Stand-in for the maker's file wrapper (com.pluto.PlutoFile): a plain java.io.File.
package com.pluto;

import java.io.File;

public class PlutoFile extends File {
    public PlutoFile(String path) {
        super(path);
    }

    public PlutoFile(File parent, String child) {
        super(parent, child);
    }
}
