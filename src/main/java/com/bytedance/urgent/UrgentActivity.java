/*
 * Shows an emergency screen with three items (launch, update, exit), styled from resources
 * supplied by UrgentGuard.callback, and sends one exception event to a monitoring endpoint when
 * created. Both creation and the update item show a loading spinner, ask
 * DrawableHelper.requestOrder for an order and hide the spinner in either callback; for update,
 * the no-order callback also starts the default download. The loading and exit dialogs are fields
 * shared by these paths: onStop dismisses and clears them, and the show methods recreate them when
 * null.
 */
package com.bytedance.urgent;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrgentActivity extends Activity implements View.OnClickListener {

    private static final int APP_ID = 0;

    /**
     * Bound to the main looper, so delayed tasks posted here run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last unconfirmed back press in milliseconds; 0 means none is pending.
     */
    private long lastBackPressTime = 0;
    private UpdateDialog exitDialog;
    AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView so the layout is built
        // with them. Layout is allowed to extend beyond the screen insets, while FLAG_FULLSCREEN
        // is explicitly cleared.
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgent);
        initViews();
        // The spinner stays up until requestOrder calls back, and both outcomes only dismiss it
        // here.
        showLoadingDialog();
        DrawableHelper.requestOrder(this, "urgent_foreground", new DrawableHelper.ForegroundCallback() {
            @Override
            public void onWithoutOrder() {
                dismissLoadingDialog();
            }

            @Override
            public void onWithOrder() {
                dismissLoadingDialog();
            }
        });
        // Runs on every creation, so a recreated activity sends another event.
        reportException();
    }

    private void initViews() {
        ImageView bg = findViewById(R.id.back_ground);
        bg.setImageResource(UrgentGuard.callback.getBackgroundRes());

        // One listener shared by all three items: the focused item is scaled to 116%, and for
        // update and exit the arrow is hidden while focused. The launch item is skipped because
        // its arrow is already GONE.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setScaleX(1.16f);
                    v.setScaleY(1.16f);
                } else {
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }
                if (v.getId() != R.id.launch) {
                    v.findViewById(R.id.arrow).setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
                }
            }
        };

        View launch = findViewById(R.id.launch);
        launch.setOnClickListener(this);
        launch.setOnFocusChangeListener(onFocusChangeListener);
        ImageView launchIcon = launch.findViewById(R.id.iv_icon);
        TextView launchTitle = launch.findViewById(R.id.tv_title);
        TextView launchSubTitle = launch.findViewById(R.id.tv_desc);
        ImageView launchArrow = launch.findViewById(R.id.arrow);

        launchIcon.setImageResource(R.drawable.start);
        launchTitle.setText(getResources().getString(R.string.state_notice_title_launch));
        launchSubTitle.setText(getResources().getString(R.string.state_notice_content_launch));
        launchArrow.setVisibility(View.GONE);
        launchTitle.setTextColor(getResources().getColor(UrgentGuard.callback.getTextColorRes()));
        launchSubTitle.setTextColor(getResources().getColor(UrgentGuard.callback.getTextColorRes()));

        View update = findViewById(R.id.update);
        update.setOnClickListener(this);
        update.setOnFocusChangeListener(onFocusChangeListener);
        ImageView updateIcon = update.findViewById(R.id.iv_icon);
        TextView updateTitle = update.findViewById(R.id.tv_title);
        TextView updateSubTitle = update.findViewById(R.id.tv_desc);
        ImageView updateArrow = update.findViewById(R.id.arrow);
        updateIcon.setImageResource(R.drawable.update);
        updateTitle.setText(getResources().getString(R.string.state_notice_title_update));
        updateSubTitle.setText(getResources().getString(R.string.state_notice_content_update));
        updateArrow.setVisibility(View.VISIBLE);
        updateTitle.setTextColor(getResources().getColor(UrgentGuard.callback.getTextColorRes()));
        updateSubTitle.setTextColor(getResources().getColor(UrgentGuard.callback.getTextColorRes()));

        View exit = findViewById(R.id.exit);
        exit.setOnClickListener(this);
        exit.setOnFocusChangeListener(onFocusChangeListener);
        ImageView exitIcon = exit.findViewById(R.id.iv_icon);
        TextView exitTitle = exit.findViewById(R.id.tv_title);
        TextView exitSubTitle = exit.findViewById(R.id.tv_desc);
        ImageView exitArrow = exit.findViewById(R.id.arrow);
        exitIcon.setImageResource(R.drawable.exit);
        exitTitle.setText(getResources().getString(R.string.state_notice_title_exit));
        exitSubTitle.setText(getResources().getString(R.string.state_notice_content_exit));
        exitArrow.setVisibility(View.VISIBLE);
        exitTitle.setTextColor(getResources().getColor(UrgentGuard.callback.getTextColorRes()));
        exitSubTitle.setTextColor(getResources().getColor(UrgentGuard.callback.getTextColorRes()));

        // Each item gets its own getDrawable call, so they don't share one drawable's state.
        launch.setBackground(getResources().getDrawable(UrgentGuard.callback.getItemBackgroundRes()));
        update.setBackground(getResources().getDrawable(UrgentGuard.callback.getItemBackgroundRes()));
        exit.setBackground(getResources().getDrawable(UrgentGuard.callback.getItemBackgroundRes()));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.launch) {
            // The tag marks the launch as started; once set, further clicks are ignored, and
            // nothing shown here clears it.
            if (v.getTag() != null) {
                return;
            }
            v.setTag(1);
            onWithLaunchOrder();
        } else if (id == R.id.update) {
            onWithUpdateOrder();
        } else if (id == R.id.exit) {
            showExitDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open exit dialog instead of counting as an exit press.
        if (null != exitDialog && exitDialog.isShowing()) {
            exitDialog.dismiss();
        } else {
            long currentTime = System.currentTimeMillis();
            // Requires two presses within 2000 ms. Since lastBackPressTime starts at 0, the first
            // press always shows the toast: a press at 10000 stores 10000, and a second at 11500
            // gives 1500 ≤ 2000, so the activity finishes.
            if (currentTime - lastBackPressTime <= 2000) {
                lastBackPressTime = 0;
                finish();
            } else {
                lastBackPressTime = currentTime;
                UrgentUtils.showToast(this, R.string.exit_tips);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dialogs are nulled only if they are showing; a cleared loadingDialog is rebuilt by
        // showLoadingDialog on next use.
        if (null != exitDialog && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateDownloader.release();
    }

    /**
     * Records the launch and shows a toast, then starts UpdateLauncher 500 ms later on the main
     * thread.
     */
    private void onWithLaunchOrder() {
        UrgentTracker.trackLaunch(this);
        UrgentUtils.showToast(this, R.string.start_launch);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateLauncher.launch(UrgentActivity.this);
            }
        }, 500);
    }

    private void onWithUpdateOrder() {
        showLoadingDialog();
        DrawableHelper.requestOrder(this, "urgent_foreground_update", new DrawableHelper.ForegroundCallback() {
            @Override
            public void onWithoutOrder() {
                // Without an order, the default download starts with a null second argument; with
                // an order, only the spinner is hidden.
                UrgentUtils.log("onWithOutOrder, invoke default doDownloadApk");
                dismissLoadingDialog();
                UpdateDownloader.download(UrgentActivity.this, null);
            }

            @Override
            public void onWithOrder() {
                dismissLoadingDialog();
            }
        });
    }


    /**
     * Created once and reused until onStop clears it.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new UpdateDialog(this);
        }
        exitDialog.show();
    }

    /**
     * Posted to the UI thread so callbacks from other threads can call it. The dialog has a
     * transparent background from an empty ColorDrawable, and setContentView comes after show() so
     * the AlertDialog's own layout, installed on first show, doesn't replace the ProgressBar.
     * Touching outside doesn't cancel it.
     */
    void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new AlertDialog.Builder(UrgentActivity.this).create();
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                    loadingDialog.show();
                    loadingDialog.setContentView(new ProgressBar(UrgentActivity.this));
                    loadingDialog.setCanceledOnTouchOutside(false);
                } else {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Also posted to the UI thread; does nothing if the dialog was never created, was cleared by
     * onStop or is already hidden.
     */
    void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    
    /**
     * Reads version_code, version_name and update_version_code from the callback's app info and
     * posts one event over HTTPS to HostProvider's host. The response status and body are only
     * written to stderr, prefixed with the device id.
     */
    private void reportException() {
        // 上报一条异常事件到监控服务
        Map<String, Object> appInfo = UrgentGuard.callback.getAppInfo();
        String deviceId = UrgentGuard.getDeviceId(UrgentGuard.callback.getContext());
        JSONObject payload = buildPayload(deviceId, appInfo.get("version_code"),
                appInfo.get("version_name"),
                appInfo.get("update_version_code"));
        String domain = HostProvider.getHost();
        UrgentUtils.post("https://" + domain + "/monitor/collect/c/exception", null,
                payload.toString(), new UrgentUtils.HttpCallback() {
                    @Override
                    public void onResponse(int status, String response) {
                        System.err.println(UrgentGuard.getDeviceId(UrgentGuard.callback.getContext())
                         + " >>> status: " + status + ", response: " + response);
                    }
                });
    }

    /**
     * Payload shape is {"data": [event], "header": {...}}. A JSONException stops filling early and
     * the partly built object is still returned.
     */
    private JSONObject buildPayload(String deviceId,
                                    Object verCode, Object verName, Object updateVerCode) {
        JSONObject payload = new JSONObject();
        try {
            JSONArray data = new JSONArray();
            data.put(buildEventData(verCode, verName, updateVerCode));
            payload.put("data", data);
            payload.put("header", buildHeader(deviceId, verCode, verName, updateVerCode));
        } catch (JSONException e) {
            // ignore
        }
        return payload;
    }

    private JSONObject buildEventData(Object verCode,
                                      Object verName, Object updateVerCode) {
        JSONObject event = new JSONObject();
        try {
            event.put("app_version", verName);
            event.put("crash_version_code", verCode);
            event.put("crash_update_version_code", updateVerCode);

            event.put("event_type", "exception");
            event.put("log_type", "core_exception_monitor");

            // Each time field reads the clock separately, so the three values can differ by a
            // millisecond.
            event.put("app_start_time", System.currentTimeMillis());
            event.put("timestamp", System.currentTimeMillis());
            event.put("crash_time", System.currentTimeMillis());
            // Class, method, line and stack are fixed strings rather than values taken from a real
            // exception.
            event.put("class_ref", "com.alvabex.android.tv.application.TVApplication");
            event.put("method", "run");
            event.put("line_num", 1);
            event.put("stack", "at com.alvabex.android.tv.application.TVApplication.onCreate" +
                    "(TVApplication.java:1)");
            event.put("exception_type", 1);
            event.put("ensure_type", "EnsureNotReachHere");
            event.put("is_core", 1);
            event.put("message", "Urgent");
            event.put("process_name", "com.alvabex.android.tv.wasu");
            event.put("crash_thread_name", "default_npth_thread");
            event.put("business", "default");

        } catch (JSONException e) {
            // ignore
        }
        return event;
    }

    private JSONObject buildHeader(String deviceId,
                                   Object verCode, Object verName, Object updateVerCode) {
        JSONObject header = new JSONObject();
        try {
            header.put("device_id", deviceId);
            // The aid field always sends the APP_ID constant.
            header.put("aid", APP_ID);
            header.put("app_version", verName);
            header.put("version_code", verCode);
            header.put("update_version_code", updateVerCode);
            // manifest_version_code reuses the same version code value as version_code.
            header.put("manifest_version_code", verCode);
            header.put("os_api", Build.VERSION.SDK_INT);
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("device_brand", Build.BRAND);
            header.put("ssmix", "a");
            header.put("device_model", Build.MODEL);
            header.put("device_manufacturer", Build.MANUFACTURER);
            header.put("os", "Android");
            header.put("region", "CN");
            // The channel key is added only when the channel is non-empty; getChannel is called
            // once for the check and again for the value.
            if (!TextUtils.isEmpty(UrgentGuard.getChannel(UrgentGuard.callback.getContext()))) {
                header.put("channel", UrgentGuard.getChannel(UrgentGuard.callback.getContext()));
            }
            header.put("device_platform", "android");
            header.put("app_name", "xianshijie");
            header.put("package", "com.alvabex.android.tv.wasu");
            header.put("display_name", "鲜时光");
        } catch (JSONException e) {
            // ignore
        }
        return header;
    }

}
