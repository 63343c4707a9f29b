/*
 * Reports whether the SIM card is in the ready state, returned as a boxed Boolean.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;

final class SimStateProvider extends UrgentTracker.ReportBase {

	@Override
	public Object invoke(int requestCode, long startTimeMs, String sdkName, Object extra) {
		Context context = ContextHolder.getInstance().getContext();
		TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService((String) StringDecryptor.decrypt(0x1000001, 0, 0L, "", new byte[]{}));

		boolean isSimReady;
		// A missing TelephonyManager counts as not ready, so the result is false rather than an
		// exception.
		if (telephonyManager != null
				&& telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			isSimReady = true;
		} else {
			isSimReady = false;
		}
		return isSimReady;
	}
}
