// Stand-in for the string decryptor of the app.util component (app.util.StringDecryptor). Plain: it
// decodes nothing and hands back its string argument.
package app.util;

public class StringDecryptor {
    public static Object decrypt(int kind, int flags, long key, String value, byte[] data) {
        return value;
    }
}
