/*
 * Resolves per-build channel settings once, when the class is first loaded. If the application
 * reports a non-empty channel, a JSON document packed inside the installed APK is parsed into the
 * public static flags, host names and description strings, and is also handed to ChannelInfoStore
 * for raw key lookups. ChannelTypeResolver refines the JSON's package type using the channel name,
 * and developer overrides from ConfigStore may then replace much of it. Partner hosts and a
 * default TV tag are filled in last, from the final package type. Callers read the static fields
 * and getters, which are never reloaded or synchronized.
 */
package com.alvabex.android.common.businesslib.channel;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.crash.ExceptionReporter;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.businesslib.common.util.ConfigStore;
import com.veldavia.builddependencies.util.ImportantLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfig {
	private static String apiHost;
	private static String imgHost;
	private static String cdnHost;
	private static String webSocketHost;
	/**
	 * Read once at class initialization, so BaseApplication.getInst() must already return an
	 * instance before anything touches this class; an empty value skips all loading.
	 */
	private static final String channel = BaseApplication.getInst().getChannel();

	public static boolean hideSearch;
	public static boolean hideLogin;
	public static boolean hideMenu;
	public static boolean hideQrCode;
	public static boolean iptvLayout;
	public static boolean hideExit;
	public static boolean killBackground;
	public static boolean specifiedCert;

	// 电视端包类别
	public static String packageType = "wasu";
	// iptv包是否允许显示短信登录
	public static boolean enableSmsLogin = true;
	public static String phoneDesc = "";
	public static String timeDesc = "";
	public static String addDesc = "";
	// 电视环境标示
	public static String tvChannelTag = "";
	public static String msSdkLicense = "";
	
	public static boolean blockOpenAuth = false;

	/**
	 * Stays null unless the channel JSON holds a non-empty host_remove_permissions array, so
	 * callers of getRemovePermissions must handle null.
	 */
	private static List<String> removePermissions = null;

	static {
		// Order matters: initHosts and setDefaultTvChannelTag both branch on packageType, which
		// loadChannelInfo (including its developer overrides) sets first. With no channel,
		// packageType stays "wasu" while the hosts stay null, so the getters return their
		// fallbacks.
		if (!TextUtils.isEmpty(channel)) {
			loadChannelInfo();
			initHosts();
			setDefaultTvChannelTag();
		}
	}

	private static void setDefaultTvChannelTag() {
		// Only fills the tag when neither the JSON nor an override supplied one; a package type in
		// neither family, such as "default" or "", leaves it empty.
		if (TextUtils.isEmpty(tvChannelTag)) {
			if (isWasu()) {
				tvChannelTag = "wasu";
			} else if (isBestv()) {
				tvChannelTag = "bestv";
			}
		}
	}

	public static boolean isWasu() {
		return packageType.equals("wasu") || packageType.equals("iptv_wasu");
	}

	public static boolean isBestv() {
		return packageType.equals("bestv") || packageType.equals("iptv_bestv");
	}

	public static void initHosts() {
		// If any of the three main hosts is empty, all four hosts are replaced by the family's
		// fixed set, including a web-socket host the JSON may have set. If the type matches
		// neither family, the hosts are left as they were and the getters fall back.
		if (TextUtils.isEmpty(apiHost) || TextUtils.isEmpty(imgHost) || TextUtils.isEmpty(cdnHost)) {
			if (isWasu()) {
				apiHost = "api.tv-partner-one.example";
				imgHost = "img.tv-partner-one.example";
				cdnHost = "cdn.tv-partner-one.example";
				webSocketHost = "ws.tv-partner-one.example";
			} else if (isBestv()) {
				apiHost = "api.tv-partner-two.example";
				imgHost = "img.tv-partner-two.example";
				cdnHost = "static.tv-partner-two.example";

				webSocketHost = "ws.tv-partner-two.example";
			}
		}
	}

	public static String getTestHost() {
		return "192.168.129.132:17017";
	}

	public static String getTestImgHost() {
		return "192.168.129.132:17018";
	}

	public static String getApiHost() {
		// An empty or null host falls back to the first partner's API host; the other three
		// getters follow the same pattern.
		if (TextUtils.isEmpty(apiHost)) {
			return "api.tv-partner-one.example";
		}
		return apiHost;
	}

	public static String getImgHost() {
		if (TextUtils.isEmpty(imgHost)) {
			return "img.tv-partner-one.example";
		}
		return imgHost;
	}

	public static String getCdnHost() {
		if (TextUtils.isEmpty(cdnHost)) {
			return "cdn.tv-partner-one.example";
		}
		return cdnHost;
	}

	public static String getWebSocketHost() {
		if (TextUtils.isEmpty(webSocketHost)) {
			return "ws.tv-partner-one.example";
		}
		return webSocketHost;
	}

	private static void loadChannelInfo() {
		try {
			String apk = "";
			// API 19 and below use publicSourceDir, newer releases sourceDir.
			if (Build.VERSION.SDK_INT <= 19) {
				apk = BaseApplication.getInst().getApplicationContext().getApplicationInfo().publicSourceDir;
			} else {
				apk = BaseApplication.getInst().getApplicationContext().getApplicationInfo().sourceDir;
			}

			// Never null: a missing or unreadable asset yields "{}", which parses to an empty
			// object, so every field takes its optX default and package_type defaults to "bestv".
			String channelInfo = readChannelInfoFromApk(apk);
			
			JSONObject json = new JSONObject(channelInfo);
			ChannelInfoStore.setInfo(json);
			if (Logger.debug()) {
				Logger.d("channel info json:", json.toString());
			}

			apiHost = json.optString("api");
			imgHost = json.optString("img");
			cdnHost = json.optString("cdn");
			webSocketHost = json.optString("web_socket", "ws.tv-partner-one.example");

			// For example, package_type "default" with channel "hebei" resolves to "iptv_bestv".
			packageType = ChannelTypeResolver.resolvePackageType(json.optString("package_type", "bestv"), channel);

			hideSearch = json.optBoolean("hide_search");
			hideLogin = json.optBoolean("hide_login");
			hideMenu = json.optBoolean("hide_menu");
			hideQrCode = json.optBoolean("hide_qr_code");
			hideExit = json.optBoolean("hide_exit");
			iptvLayout = json.optBoolean("iptv_layout");
			killBackground = json.optBoolean("kill_background");
			enableSmsLogin = json.optBoolean("enable_sms_login", true);
			specifiedCert = json.optBoolean("specified_cert");
			phoneDesc = json.optString("phone_desc");
			timeDesc = json.optString("time_desc");
			addDesc = json.optString("add_desc");
			tvChannelTag = json.optString("tv_channel_tag");

			msSdkLicense = json.optString("ms_sdk_license");
			blockOpenAuth = json.optBoolean("block_open_auth");

			loadRemovePermissions(json, "host_remove_permissions");
		} catch (JSONException e) {
			ImportantLog.d("ChannelType", "JSONException:" + e.toString());
		} finally {
			// Runs even after a JSONException, so developer overrides apply whether or not the
			// channel JSON parsed.
			applyDeveloperOverrides();
		}
	}

	// 从 apk 的 assets 中读取渠道信息 json，读取失败时返回 "{}"
	private static String readChannelInfoFromApk(String apk) {
		System.out.println("readChannelInfoFromApk path: " + apk);
		String channelInfo = "{}";
		BufferedReader bufferReader = null;
		ZipFile zip = null;
		try {
			String path = "assets/xg_quick_build/channel_info.txt";
			zip = new ZipFile(apk);
			InputStream inputStream = null;

			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// The entry name must match exactly, and only the first match is read.
				if (path.equals(name)) {
					inputStream = zip.getInputStream(entry);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
					bufferReader = new BufferedReader(inputStreamReader);
					StringBuilder result = new StringBuilder();
					String line = null;
					while ((line = bufferReader.readLine()) != null) {
						// readLine strips line terminators and none are added back, so the lines
						// are concatenated directly.
						result.append(line);
					}
					String res = result.toString();
					if (!TextUtils.isEmpty(res)) {
						channelInfo = res;
					}
					break;
				}
			}
		} catch (Throwable e) {
			// Any failure, such as a bad APK path, is reported and the "{}" default is returned.
			ExceptionReporter.report(e, "read channel info failed");
		} finally {
			try {
				// Closing the reader also closes the entry stream it wraps; the zip is closed
				// after it.
				if (bufferReader != null)
					bufferReader.close();
				if (zip != null)
					zip.close();
			} catch (IOException ignored) {
			}
		}
		return channelInfo;
	}

	private static void loadRemovePermissions(JSONObject json, String key) {
		JSONArray jsonArray = json.optJSONArray(key);
		if (jsonArray != null && jsonArray.length() > 0) {
			// The list is created lazily and then appended to.
			if (removePermissions == null) {
				removePermissions = new ArrayList<String>();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// Elements that getString rejects are skipped silently.
					String permission = jsonArray.getString(i);
					removePermissions.add(permission);
				} catch (JSONException e) {
				}
			}
		}
	}

	public static List<String> getRemovePermissions() {
		return removePermissions;
	}

	private static void applyDeveloperOverrides() {
		// Every override below is gated on this key being non-empty.
		String target = ConfigStore.getInstance().getString("enter_iptv_test_channel", "");
		if (TextUtils.isEmpty(target)) {
			return;
		}

		// Replaced unconditionally: an unset developer_package_type yields "", which makes isWasu,
		// isBestv and isIptvPackage all false, so initHosts then assigns no partner hosts.
		packageType = ConfigStore.getInstance().getString("developer_package_type", "");
		String temp = ConfigStore.getInstance().getString("developer_api", "");
		if (!TextUtils.isEmpty(temp)) {
			apiHost = temp;
		}
		temp = ConfigStore.getInstance().getString("developer_img", "");
		if (!TextUtils.isEmpty(temp)) {
			imgHost = temp;
		}
		temp = ConfigStore.getInstance().getString("developer_cdn", "");
		if (!TextUtils.isEmpty(temp)) {
			cdnHost = temp;
		}
		// The booleans are overwritten with the stored values or these defaults regardless of the
		// JSON, whereas the string fields below change only when a non-empty value is stored;
		// webSocketHost has no override.
		hideSearch = ConfigStore.getInstance().getBoolean("developer_hide_search", false);
		hideLogin = ConfigStore.getInstance().getBoolean("developer_hide_login", false);
		hideMenu = ConfigStore.getInstance().getBoolean("developer_hide_menu", false);
		hideQrCode = ConfigStore.getInstance().getBoolean("developer_hide_qr_code", false);
		hideExit = ConfigStore.getInstance().getBoolean("developer_hide_exit", false);
		iptvLayout = ConfigStore.getInstance().getBoolean("developer_iptv_layout", false);
		killBackground = ConfigStore.getInstance().getBoolean("developer_kill_background", false);
		enableSmsLogin = ConfigStore.getInstance().getBoolean("developer_enable_sms_login", true);
		specifiedCert = ConfigStore.getInstance().getBoolean("developer_specified_cert", true);

		temp = ConfigStore.getInstance().getString("developer_phone_desc", "");
		if (!TextUtils.isEmpty(temp)) {
			phoneDesc = temp;
		}
		temp = ConfigStore.getInstance().getString("developer_time_desc", "");
		if (!TextUtils.isEmpty(temp)) {
			timeDesc = temp;
		}
		temp = ConfigStore.getInstance().getString("developer_add_desc", "");
		if (!TextUtils.isEmpty(temp)) {
			addDesc = temp;
		}
		temp = ConfigStore.getInstance().getString("developer_tv_channel_tag", "");
		if (!TextUtils.isEmpty(temp)) {
			tvChannelTag = temp;
		}
	}

	public static boolean isIptvPackage() {
		// A substring test, so "iptv_wasu" and "iptv_bestv" both count, while "wasu" and "bestv"
		// do not.
		return packageType.contains("iptv");
	}

	public static boolean isHebei() {
		// Compares the raw channel name, not the resolved package type.
		return "hebei".equals(channel);
	}

	/**
	 * A partner package (wasu or bestv, plain or IPTV), the ones with partner hosts and tags.
	 */
	public static boolean isPartnerChannel() {
		return isWasu() || isBestv();
	}
}
