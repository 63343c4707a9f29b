package com.facebook.cache.disk;

import com.facebook.binaryresource.BinaryResource;

import java.io.IOException;

/**
 * Adds temporary-resource lookup and insertion on top of DiskStorage.
 */
public interface TTDiskStorage extends DiskStorage {
    BinaryResource getTempResource(String str, Object obj);

    DiskStorage.Inserter insertTemp(String str, int i, Object obj) throws IOException;
}
