/*
 * Immutable result value. A success carries code 0, the caller's proxy flag, field name and class
 * name. An error carries its code, an optional cause, isProxy -1 and null names.
 */
package app.util;

/**
 * Result of LocationListenerFinder: whether the found value is a Proxy, its field and class, or a
 * negative error code.
 */
public class LocationResult {
    public final int code;
    /**
     * -1 on every error result; on success, whatever value the caller passed.
     */
    public final int isProxy;
    public final String fieldName;
    public final String className;
    public final Throwable error;

    public LocationResult(int isProxy, String fieldName, String className) {
        this(0, isProxy, fieldName, className, null);
    }

    private LocationResult(int code, int isProxy, String fieldName, String className, Throwable error) {
        this.code = code;
        this.isProxy = isProxy;
        this.fieldName = fieldName;
        this.className = className;
        this.error = error;
    }

    public static LocationResult error(int code) {
        return error(code, null);
    }

    public static LocationResult error(int code, Throwable t) {
        return new LocationResult(code, -1, null, null, t);
    }
}
