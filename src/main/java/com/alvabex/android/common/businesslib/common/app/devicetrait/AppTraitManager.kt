/*
 * Builds a device trait string from model, Android ID, MAC, serial and OAID values, persists it in
 * shared preferences, and reports it. reportAppTrait drives the flow: shouldSetAppTrait decides
 * whether to act, then loadOrCreateAppTrait returns the in-memory copy, the stored copy or a newly
 * built one. The result goes to DeviceRegisterManager as a callback and into two log events. Each
 * append helper adds a dash and one id only if the id passes the fixed invalid sets and the
 * AppSettings blacklists. The companion fields cache the trait and OAID for the process.
 */
package com.alvabex.android.common.businesslib.common.app.devicetrait

import android.content.ContentResolver
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.alvabex.android.common.businesslib.common.app.BaseApplication
import com.alvabex.android.common.businesslib.common.app.settings.AppSettings
import com.alvabex.android.common.businesslib.common.util.ConfigStore
import com.alvabex.android.common.businesslib.common.util.HardwareInfo
import com.alvabex.android.common.businesslib.legacy.event.EventParams
import com.alvabex.android.tv.hook.PrivacyApiHookHelper
import com.pluto.Pluto
import com.ss.android.common.applog.AppLog
import com.ss.android.common.lib.AppLogNewUtils
import com.ss.android.deviceregister.DeviceRegisterManager
import com.ss.android.deviceregister.base.s
import java.util.Locale
import java.util.UUID

class AppTraitManager {
    companion object {
        /**
         * Empty means not loaded yet; a failed load leaves it empty, so the next call retries.
         */
        private var cachedAppTrait: String = ""
        /**
         * Filled only when appendOaid runs while building a new trait, so a trait loaded from
         * prefs is reported with an empty oaid.
         */
        private var cachedOaid: String? = ""
        /**
         * Values rejected by isValidDeviceId for Android ID and serial; matching is exact and
         * case-sensitive, hence both null spellings.
         */
        internal val invalidDeviceIds: HashSet<String> =
            hashSetOf(
                "",
                "null",
                "unknown",
                "01234567890ABCDEF",
                "1234567890",
                "123456789",
                "NULL",
                "01234567890ABCDEF",
                "0123456789",
                "n1234567890",
                "12345678900",
                "14A31AAC73",
                "0123456789ABCDEF",
                "123456789ABCDEF",
                "0123456789abcdef",
                "0000000000000"
            )
        /**
         * Used only to reject the link-local IP string in appendFallbackId.
         */
        internal val invalidSerialNumbers: HashSet<String> = hashSetOf("", "null", "NULL")
        /**
         * Checked in isValidMacAddress by exact match; MACs from the append helpers are uppercased
         * first.
         */
        internal val invalidMacAddresses: HashSet<String> = hashSetOf(
            "02:00:00:00:00:00",
            "00:00:00:00:00:00",
            "NULL",
            "null",
            ""
        )

        private fun loadOrCreateAppTrait(): String {
            if (!cachedAppTrait.isNullOrEmpty()) {
                return cachedAppTrait
            }
            var trait: String? = ""
            // Any exception while reading prefs or building yields an empty string without
            // caching, which makes reportAppTrait return early.
            return try {
                val prefs = Pluto.getSharedPreferences(
                    BaseApplication.getInst(),
                    com.ss.android.deviceregister.base.b.c(),
                    Context.MODE_PRIVATE
                )
                trait = prefs.getString("xsg_own_app_trait", null)
                // 从prefs中加载
                if (!TextUtils.isEmpty(trait)) {
                    cachedAppTrait = trait ?: ""
                } else {
                    // With a valid Android ID but a rejected MAC, the string gets the Android ID,
                    // then any legacy MAC and serial, then a fallback id, because isValid is
                    // false.
                    val traitBuilder = StringBuilder()
                    traitBuilder.append("xsg1840").append("-").append(Build.MODEL)
                    // Both ids are required; && short-circuits, so if the Android ID fails, no MAC
                    // is read or appended.
                    var isValid = appendAndroidId(traitBuilder) && appendHardwareId(
                        traitBuilder
                    )
                    if (BaseApplication.getInst()
                        .channel == "huawei_harmony" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ) {
                        // appendOaid is called first, so it runs even when isValid is already
                        // true; a non-empty OAID alone makes the trait valid.
                        isValid = appendOaid(traitBuilder) || isValid
                    }
                    // These two are always attempted and do not count toward isValid.
                    appendLegacyId(traitBuilder)
                    appendBuildSerial(traitBuilder)
                    if (!isValid) {
                        appendFallbackId(traitBuilder)
                    }
                    trait = traitBuilder.toString()
                    // apply writes asynchronously; the in-memory cache serves reads meanwhile.
                    val editor = prefs.edit()
                    editor.putString("xsg_own_app_trait", trait)
                    editor.apply()
                    cachedAppTrait = trait
                }
                return cachedAppTrait
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Read errors become an empty string, which then fails isValidDeviceId.
         */
        private fun appendAndroidId(traitBuilder: StringBuilder?): Boolean {
            val androidID = try {
                getSecureSetting(BaseApplication.getInst().contentResolver, "android_id") ?: ""
            } catch (_: Exception) {
                ""
            }

            return if (isValidDeviceId(androidID)) {
                traitBuilder?.append("-")
                traitBuilder?.append(androidID)
                true
            } else {
                false
            }
        }

        private fun appendHardwareId(traitBuilder: StringBuilder?): Boolean {
            // Uppercased with the default locale before validation, so blacklist entries must be
            // uppercase to match.
            val macAddress = HardwareInfo.getMacAddress()
                ?.uppercase(Locale.getDefault()) ?: ""
            return if (isValidMacAddress(macAddress)) {
                traitBuilder?.append("-")
                traitBuilder?.append(macAddress)
                true
            } else {
                false
            }
        }

        private fun appendLegacyId(traitBuilder: StringBuilder?) {
            // Runs only on API 28 and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                val staticMacAddress = HardwareInfo.getDeviceMac(BaseApplication.getInst())
                    ?.uppercase(Locale.getDefault()) ?: ""
                if (isValidMacAddress(staticMacAddress)) {
                    traitBuilder?.append("-")
                    traitBuilder?.append(staticMacAddress)
                }
            }
        }

        private fun appendBuildSerial(traitBuilder: StringBuilder?) {
            val serial = Build.SERIAL
            // Build.SERIAL goes through the device id checks, not invalidSerialNumbers.
            if (isValidDeviceId(serial)) {
                traitBuilder?.append("-")
                traitBuilder?.append(serial)
            }
        }

        private fun appendFallbackId(traitBuilder: StringBuilder?) {
            // An empty or null-text IP yields a random UUID; since the result is persisted, it
            // stays the same until prefs are cleared.
            val ipStr = HardwareInfo.getLinkLocalIp() ?: ""
            if (TextUtils.isEmpty(ipStr) || invalidSerialNumbers.contains(ipStr)) {
                traitBuilder?.append("-")
                traitBuilder?.append(UUID.randomUUID().toString())
            } else {
                traitBuilder?.append("-")
                traitBuilder?.append(ipStr)
            }
        }

        private fun appendOaid(traitBuilder: StringBuilder?): Boolean {
            val oaidWrapper = s.a(BaseApplication.getInst())
            // A null result becomes empty, so the method returns false and appends nothing.
            cachedOaid = oaidWrapper.c() ?: ""
            return if (!TextUtils.isEmpty(cachedOaid)) {
                traitBuilder?.append("-")
                traitBuilder?.append(cachedOaid)
                true
            } else {
                false
            }
        }

        fun isValidMacAddress(macAddress: String?): Boolean {
            // Requires a non-empty value that is absent from both the fixed set and the settings
            // blacklist; a null blacklist counts as empty. For example, 02:00:00:00:00:00 is
            // rejected.
            return (!TextUtils.isEmpty(macAddress) && !invalidMacAddresses.contains(macAddress)
                    && AppSettings.getInstance().errorMacBlackSet.get()
                .let { it == null || !it.contains(macAddress) })
        }

        fun isValidDeviceId(deviceId: String?): Boolean {
            // Same rule as isValidMacAddress, using invalidDeviceIds and blackTraitSet.
            return (!TextUtils.isEmpty(deviceId) && !invalidDeviceIds.contains(deviceId)
                    && AppSettings.getInstance().blackTraitSet.get()
                .let { it == null || !it.contains(deviceId) })
        }

        private fun isXsgDidFixed(): Boolean {
            // Defaults to false; reportAppTrait sets it after sending the fix event.
            return ConfigStore.getInstance().getBoolean("is_already_fix_xsg_did", false)
        }

        /**
         * The settings switch forces true. Otherwise a valid MAC gives false, and with an invalid
         * MAC the answer is true unless both serial and Android ID are valid. For example, an
         * invalid MAC with a rejected serial gives true.
         */
        private fun shouldSetAppTrait(): Boolean {
            val macAddress =
                com.ss.android.deviceregister.utils.b.i(BaseApplication.getInst()) ?: ""
            val forceRefreshAppTraitInSettings =
                AppSettings.getInstance().forceRefreshDid.enable()
            if (forceRefreshAppTraitInSettings) {
                return true
            }
            if (isValidMacAddress(macAddress)) {
                return false
            }
            // Only NullPointerException is caught here, unlike appendAndroidId.
            val androidID = try {
                getSecureSetting(BaseApplication.getInst().contentResolver, "android_id") ?: ""
            } catch (_: NullPointerException) {
                ""
            }
            return !(isValidDeviceId(Build.SERIAL) && isValidDeviceId(androidID))
        }

        fun reportAppTrait() {
            if (shouldSetAppTrait()) {
                val appTrait = loadOrCreateAppTrait()
                // An empty trait means loading failed, so nothing is registered or logged.
                if (TextUtils.isEmpty(appTrait)) return

                DeviceRegisterManager.setAppTraitCallback(object :
                    com.bytedance.bdinstall.compat.a.a {
                    // Returns the same captured trait on every call.
                    override fun a(context: Context): String {
                        return appTrait
                    }
                })
                val appTraitParams = EventParams.of(
                    "did",
                    AppLog.getServerDeviceId(),
                    "didfix_position",
                    "host",
                    "trait",
                    appTrait,
                    "oaid",
                    cachedOaid ?: ""
                )
                AppLogNewUtils.onEventV3("app_trait", appTraitParams)
                // 每台设备只上报一次
                if (!isXsgDidFixed()) {
                    AppLogNewUtils.onEventV3(
                        "app_trait_fix_xsgdid",
                        EventParams.of(
                            "cur_did",
                            AppLog.getServerDeviceId(),
                            "trait",
                            appTrait
                        )
                    )
                    // Set only after the event is sent, and only on a path where a non-empty trait
                    // exists.
                    ConfigStore.getInstance().putBoolean("is_already_fix_xsg_did", true)
                }
            }
        }

        private fun getSecureSetting(resolver: ContentResolver?, name: String): String? {
            // When isPrivacyOk is false the setting is not read; uploadException is called and an
            // empty string is returned, which fails the id checks.
            if (PrivacyApiHookHelper.isPrivacyOk()) {
                return Settings.Secure.getString(resolver, name)
            } else {
                PrivacyApiHookHelper.uploadException()
            }
            return ""
        }
    }
}
