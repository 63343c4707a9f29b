/*
 * Extends disk storage with lookup and insertion of temporary resources, each keyed by a resource
 * id.
 */
package com.facebook.cache.disk;

import com.facebook.binaryresource.BinaryResource;

import java.io.IOException;

public interface TTDiskStorage extends DiskStorage {
    BinaryResource getTempResource(String resourceId, Object debugInfo);

    DiskStorage.Inserter insertTemp(String resourceId, int i, Object debugInfo) throws IOException;
}
