/*
 * Returns the raw bytes of the app's first signing certificate as read from PackageManager, with
 * the lookup routed through a privacy check.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.alvabex.android.tv.hook.PrivacyApiHookHelper;

final class SignatureInfoProvider extends UrgentTracker.ReportBase {
	@Override
	public Object invoke(int requestCode, long startTimeMs, String sdkName, Object extra) throws PackageManager.NameNotFoundException {
		Context appCtx = ContextHolder.getInstance().getContext();
		PackageInfo packageInfo = getPackageInfoSafe(appCtx.getPackageManager(), appCtx.getPackageName(), PackageManager.GET_SIGNATURES);
		byte[] signatureBytes = null;
		Signature[] signatureArray;
		if ((signatureArray = packageInfo.signatures) != null
				&& signatureArray.length > 0) {
			signatureBytes = signatureArray[0].toByteArray();
		}
		return signatureBytes;
	}


	private static PackageInfo getPackageInfoSafe(
			PackageManager packageManager,
			String packageName,
			int flag) throws PackageManager.NameNotFoundException {
		// When privacy is not granted and the package is listed in blackPackage, an exception
		// report is uploaded and null is returned without querying PackageManager; otherwise
		// NameNotFoundException passes to the caller.
		if(!PrivacyApiHookHelper.isPrivacyOk() && PrivacyApiHookHelper.blackPackage.contains(packageName)) {
			PrivacyApiHookHelper.uploadException();
			return null;
		}
		return packageManager.getPackageInfo(packageName, flag);
	}
}
