/*
 * Supplies the HTTP user agent as the system http.agent value with a client-version suffix
 * appended. Every other override only delegates to BaseAppInfo.
 */
package com.alvabex.android.common.businesslib.common.app.useragent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.common.utility.StringUtils;
import com.alvabex.android.common.businesslib.common.app.BaseAppInfo;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

public class UserAgentInfo extends BaseAppInfo {
    public UserAgentInfo(String fileName) {
        super(fileName);
    }

    /**
     * Casts the instance returned by getInst(), so it works only when that instance was created as
     * a UserAgentInfo. Any other type throws ClassCastException.
     */
    public static UserAgentInfo getInstance() {
        return (UserAgentInfo) getInst();
    }

    @Override
    protected void init(Context context) {
        super.init(context);
    }

    @Override
    protected void loadPreferences(SharedPreferences preferences) {
        super.loadPreferences(preferences);
    }

    @Override
    protected void savePreferences(SharedPreferences.Editor editor) {
        super.savePreferences(editor);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
    }

    @Override
    public boolean applyConfig(JSONObject json) {
        return super.applyConfig(json);
    }

    @Override
    public String getUserAgent() {
        // When StringUtils.isEmpty holds for http.agent, that value is returned unchanged with no
        // suffix. Otherwise the AppLog custom version is preferred and the application's
        // getVersion() is the fallback. " XSG/" plus the version is appended only when one of the
        // two is non-empty.
        String userAgent = System.getProperty("http.agent");
        if (StringUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        String clientVersion = AppLog.getCustomVersion();
        if (StringUtils.isEmpty(clientVersion)) {
            clientVersion = BaseApplication.getInst().getVersion();
        }
        if (!StringUtils.isEmpty(clientVersion)) {
            userAgent += " XSG/" + clientVersion;
        }
        return userAgent;
    }
}
