/*
 * Adds a permission check and three request codes to UrgentTracker.ReportBase dispatching. Each of
 * these codes unpacks the extra argument and hands it to one of three abstract builders that
 * subclasses implement, and other codes go to the parent. It also offers close helpers that ignore
 * failures.
 */
package app.util;

import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

public abstract class UrgentUtils extends UrgentTracker.ReportBase {

    public abstract Object[] buildParams(String sdkName, String fieldName, String signature);

    public abstract Object[] buildEncryptedParams(String sdkName, byte[] plain, String option, String mode);

    public abstract Object[] buildHeaderParams(String sdkName, String value, String command);

    @Override
    public Object dispatchCall(int requestCode, int requestFlags, long startTimeMs, String sdkName, Object extra) throws PackageManager.NameNotFoundException, IOException, JSONException {
        // The permission check runs before the switch, so without the permission every request
        // code returns null, including codes that would go to the parent.
        if (!AppUtils.hasPermissions(new String[]{(String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{})})) {
            return null;
        }
        switch (requestCode) {
            case 196609: {
                // extra must be an Object[] whose elements match these casts, three here and two
                // for the other codes; otherwise a ClassCastException or index error reaches the
                // caller.
                return this.buildEncryptedParams(sdkName, (byte[]) ((Object[]) extra)[0], (String) ((Object[]) extra)[1], (String) ((Object[]) extra)[2]);
            }
            case 196610: {
                return this.buildParams(sdkName, (String) ((Object[]) extra)[0], (String) ((Object[]) extra)[1]);
            }
            case 196611: {
                return this.buildHeaderParams(sdkName, (String) ((Object[]) extra)[0], (String) ((Object[]) extra)[1]);
            }
        }
        return super.dispatchCall(requestCode, requestFlags, startTimeMs, sdkName, extra);
    }

    /**
     * A null stream is ignored, and an IOException on close is swallowed.
     */
    protected void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                String decoded = (String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{});
            }

        }
    }

    protected void closeQuietly(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                String decoded = (String) StringDecryptor.decrypt(0x1000001, 0, -1L & 0, "", new byte[]{});
            }

        }
    }
}
