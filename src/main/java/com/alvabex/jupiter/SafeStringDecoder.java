/*
 * Builds Strings from byte or char arrays. On API 23 it routes through java.lang.StringFactory by
 * reflection; on other versions it uses the ordinary String constructors. The static block looks
 * up the two factory methods once. Each overload narrows its arguments to the full
 * offset/length/charset form. That form falls back to the String constructor when the method was
 * not found or its invocation throws, and the platform default charset is used when none is given.
 */
package com.alvabex.jupiter;

import android.os.Build;

import com.alvabex.android.tv.hook.ClassLoaderHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

public class SafeStringDecoder {
    /**
     * Stays null when the SDK is not 23 or the lookup failed, and callers then use the String
     * constructors.
     */
    private static Method newStringFromBytesMethod;
    private static Method newStringFromCharsMethod;
    // On API 23 strings are built through java.lang.StringFactory via reflection
    private static final boolean useStringFactory = (Build.VERSION.SDK_INT == 23);

    static {
        if (useStringFactory) {
            // Lookup failures are swallowed and leave the method fields null, so decoding still
            // works through the constructors.
            try {
                Class forName = ClassLoaderHelper.forName("java.lang.StringFactory");
                newStringFromBytesMethod = forName.getDeclaredMethod("newStringFromBytes", new Class[]{byte[].class, Integer.TYPE, Integer.TYPE, Charset.class});
                newStringFromBytesMethod.setAccessible(true);
                newStringFromCharsMethod = forName.getDeclaredMethod("newStringFromChars", new Class[]{char[].class, Integer.TYPE, Integer.TYPE});
                newStringFromCharsMethod.setAccessible(true);
            } catch (Throwable ignored) {
            }
        }
    }

    public static String decodeBytes(byte[] bytes) {
        if (useStringFactory) {
            // Passes the whole array as offset 0 and length bytes.length; a null array throws
            // NullPointerException here.
            return decodeBytes(bytes, 0, bytes.length);
        }
        return new String(bytes);
    }

    public static String decodeBytes(byte[] bytes, String charsetName) {
        // Any failure, such as an unknown charset name, is rethrown unchanged through sneakyThrow.
        // This lets the checked UnsupportedEncodingException from the constructor escape without
        // being declared.
        try {
            if (useStringFactory) {
                return decodeBytes(bytes, Charset.forName(charsetName));
            }
            return new String(bytes, charsetName);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static String decodeBytes(byte[] bytes, Charset charset) {
        if (useStringFactory) {
            return decodeBytes(bytes, 0, bytes.length, charset);
        }
        return new String(bytes, charset);
    }

    public static String decodeBytes(byte[] bytes, int offset, int length) {
        if (useStringFactory) {
            // The default charset is resolved here so that the factory path always receives an
            // explicit Charset.
            return decodeBytes(bytes, offset, length, Charset.defaultCharset());
        }
        return new String(bytes, offset, length);
    }

    public static String decodeBytes(byte[] bytes, int offset, int length, String charsetName) throws UnsupportedEncodingException {
        if (useStringFactory) {
            // On this path an unknown name makes Charset.forName throw an unchecked exception
            // rather than UnsupportedEncodingException.
            return decodeBytes(bytes, offset, length, Charset.forName(charsetName));
        }
        return new String(bytes, offset, length, charsetName);
    }

    public static String decodeBytes(byte[] bytes, int offset, int length, Charset charset) {
        if (useStringFactory) {
            Method method = newStringFromBytesMethod;
            if (method != null) {
                try {
                    // Offset and length are boxed to match the reflected int parameters. The
                    // receiver is null because the factory method is static.
                    return (String) method.invoke(null, new Object[]{bytes, Integer.valueOf(offset), Integer.valueOf(length), charset});
                } catch (Throwable ignored) {
                }
            }
        }
        // Also reached on API 23 when reflection is missing or threw, so the constructor supplies
        // the result.
        return new String(bytes, offset, length, charset);
    }

    public static String decodeChars(char[] chars) {
        if (useStringFactory) {
            return decodeChars(chars, 0, chars.length);
        }
        return new String(chars);
    }

    public static String decodeChars(char[] chars, int offset, int length) {
        if (useStringFactory) {
            Method method = newStringFromCharsMethod;
            if (method != null) {
                try {
                    // Same pattern as the byte path: boxed offset and length, a static call, and a
                    // constructor fallback if the call throws.
                    return (String) method.invoke(null, new Object[]{chars, Integer.valueOf(offset), Integer.valueOf(length)});
                } catch (Throwable ignored) {
                }
            }
        }
        return new String(chars, offset, length);
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, so the throwable leaves as is. The
        // RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
