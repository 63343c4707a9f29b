package com.alvabex.android.privacy;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.commonbase.thread.MainThreadHandler;
import com.alvabex.android.privacy.detail.PrivacyDetailLauncher;
import com.alvabex.android.tv.hook.ClassLoaderHelper;
import com.alvabex.android.tv.update.AbsAnimationDialog;
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat;
import com.alvabex.hostcommon.proxy.utils.ActivityStack;

import java.util.List;

public class NewUserPrivacyHintDialog extends AbsAnimationDialog {

    boolean isColdStart = false;
    private String privacyText = "，帮助你了解我们为你提供的服务，及收集、处理个人信息的方式。";
    TvKeyEventRelativeLayout rootLayout;
    TvAutoScaleTextViewHost agreeButton;
    TvAutoScaleTextViewHost disagreeButton;
    private static boolean firstShowPending = true;
    private TvAutoScaleTextViewHost userAgreementLink;
    private TvAutoScaleTextViewHost privacyPolicyLink;
    private TvAutoScaleTextViewHost backButton;
    private TextView descriptionText;
    private ViewGroup textContainer;

    public NewUserPrivacyHintDialog(Activity context) {
        super(context);
        animationEnabled = true;
    }

    @Override
    protected int getLayoutRes() {
        if (FeatureSwitch.isEnabled()) {
            return R.layout.layout_new_privacy_hint_dialog_keyboard;
        } else {
            return R.layout.layout_new_privacy_hint_dialog;
        }
    }

    @Override
    protected void setFullScreen() {
        super.setFullScreen();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(BaseApplication.getInst(), R.color.skin_f5f5f5_dd));
        setWindowBackground(colorDrawable);
        rootLayout = (TvKeyEventRelativeLayout) findView(R.id.rl_privacy_dialog);
        agreeButton = (TvAutoScaleTextViewHost) findView(R.id.button_accept);
        disagreeButton = (TvAutoScaleTextViewHost) findView(R.id.button_refuse);
        userAgreementLink = (TvAutoScaleTextViewHost) findView(R.id.tv_user_agreement);
        privacyPolicyLink = (TvAutoScaleTextViewHost) findView(R.id.tv_privacy_policy);
        backButton = (TvAutoScaleTextViewHost) findView(R.id.layout_tv_privacy_dialog_button_back);
        textContainer = (ViewGroup) findView(R.id.rl_text_container);
        descriptionText = (TextView) findView(R.id.text_content_2);
        BackgroundHostUtils.setFocusBackground(userAgreementLink, FocusHelper.INSTANCE.buildDrawable(BackgroundHostUtils.getDimensionPixelSizeById(R.dimen.dp_8), FocusHelper.CornerStyle.CornerNone.INSTANCE,
                ContextCompat.getColor(activity, R.color.color_ffffff),
                ContextCompat.getColor(activity, R.color.color_ffffff),
                UIUtils.dip2Px(BaseApplication.getInst(), 2.0f)));
        BackgroundHostUtils.setFocusBackground(privacyPolicyLink, FocusHelper.INSTANCE.buildDrawable(BackgroundHostUtils.getDimensionPixelSizeById(R.dimen.dp_8), FocusHelper.CornerStyle.CornerNone.INSTANCE,
                ContextCompat.getColor(activity, R.color.color_ffffff),
                ContextCompat.getColor(activity, R.color.color_ffffff),
                UIUtils.dip2Px(BaseApplication.getInst(), 2.0f)));
        BackgroundHostUtils.setFocusBackground(backButton, FocusHelper.INSTANCE.buildDrawable(BackgroundHostUtils.getDimensionPixelSizeById(R.dimen.dp_8), FocusHelper.CornerStyle.CornerNone.INSTANCE,
                ContextCompat.getColor(activity, R.color.color_ffffff),
                ContextCompat.getColor(activity, R.color.color_ffffff),
                UIUtils.dip2Px(BaseApplication.getInst(), 2.0f)));
        FocusHelper.INSTANCE.bindFocusText(disagreeButton, "放弃使用");
        FocusHelper.INSTANCE.bindFocusText(agreeButton, "同意并继续");
        agreeButton.requestFocus();
        userAgreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyDetailLauncher.launch(ActivityStack.getValidTopActivity(), true);
            }
        });
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyDetailLauncher.launch(ActivityStack.getValidTopActivity(), false);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MainThreadHandler.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new NewUserPrivacyDialog(ActivityStack.getValidTopActivity()).show();
                    }
                }, 300);
            }
        });
        userAgreementLink.setOnFocusChangeListener(this::onUserAgreementFocusChange);
        privacyPolicyLink.setOnFocusChangeListener(this::onPrivacyPolicyFocusChange);
        backButton.setOnFocusChangeListener(this::onBackButtonFocusChange);
        rootLayout.setOnDispatchKeyEvent(new TvKeyEventRelativeLayout.KeyEventInterceptor() {
            @Override
            public boolean intercept(KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                } else {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                            || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                        if (!agreeButton.hasFocus() && !disagreeButton.hasFocus()) {
                            agreeButton.requestFocus();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyReporter.reportPrivacyChoice(isColdStart, false);
                Activity[] activityStack = ActivityStack.getStartedActivities();
                for (Activity activity : activityStack) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
                stopDownloadServices();
                ActivityManager am = (ActivityManager) BaseApplication.getInst().getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    try {
                        List<ActivityManager.RunningAppProcessInfo> processList =
                                am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo process : processList) {
                            if (process.pid != android.os.Process.myPid()) {
                                android.os.Process.killProcess(process.pid);
                            }
                        }
                    } catch (Exception e) {
                        //no op
                    }
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyReporter.reportPrivacyChoice(isColdStart, true);
                AppLogCompat.onEventV3("confirm_agreement");
                FocusHelper.INSTANCE.acceptPrivacy();
                dismiss();
            }
        });
        reportFirstShow();
    }

    private void onBackButtonFocusChange(View back, boolean isFocus) {
        backButton.getPaint().setFakeBoldText(isFocus);
        if (!isFocus) {
            backButton.setTextColor(ContextCompat.getColor(BaseApplication.getInst(), R.color.skin_white_53));
        } else {
            backButton.setTextColor(
                    ContextCompat.getColor(BaseApplication.getInst(), R.color.white));
        }
    }


    private void onUserAgreementFocusChange(View userAgreement, boolean isFocus) {
        userAgreementLink.getPaint().setFakeBoldText(isFocus);
        if (!isFocus) {
            userAgreementLink.setTextColor(ContextCompat.getColor(BaseApplication.getInst(), R.color.skin_white_53));
        } else {
            userAgreementLink.setTextColor(
                    ContextCompat.getColor(BaseApplication.getInst(), R.color.white));
        }
    }


    private void onPrivacyPolicyFocusChange(View privacyPolicy, boolean isFocus) {
        privacyPolicyLink.getPaint().setFakeBoldText(isFocus);
        if (!isFocus) {
            privacyPolicyLink.setTextColor(ContextCompat.getColor(BaseApplication.getInst(), R.color.skin_white_53));
        } else {
            privacyPolicyLink.setTextColor(
                    ContextCompat.getColor(BaseApplication.getInst(), R.color.white));
        }
    }

    void stopDownloadServices() {
        try {
            Class downloadServiceClass = ClassLoaderHelper.forName("com.ss.android.socialbase.downloader.downloader.DownloadService");
            Class notificationServiceClass = ClassLoaderHelper.forName("com.ss.android.socialbase.downloader.notification.DownloadNotificationService");
            Class lelinkCheckClass = ClassLoaderHelper.forName("com.alvabex.android.common.businesslib.common.app.LelinkCheck");
            Intent downloadServiceIntent = new Intent(BaseApplication.getInst(), downloadServiceClass);
            Intent notificationServiceIntent = new Intent(BaseApplication.getInst(), notificationServiceClass);
            Intent lelinkCheckIntent = new Intent(BaseApplication.getInst(), lelinkCheckClass);

            BaseApplication.getInst().stopService(downloadServiceIntent);
            BaseApplication.getInst().stopService(lelinkCheckIntent);
            BaseApplication.getInst().stopService(notificationServiceIntent);
        } catch (ClassNotFoundException e) {

        }
    }

    private void reportFirstShow() {
        if (firstShowPending) {
            PrivacyReporter.reportColdStartPrivacy(isColdStart);
            firstShowPending = false;
        }
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    @Override
    protected View getAnimatedView() {
        return rootLayout;
    }

    protected void setWindowBackground(Drawable drawable) {
        Window window = getWindow();
        if (window != null && window.getDecorView() != null) {
            window.getDecorView().setBackground(null);
        }
        window.setBackgroundDrawable(drawable);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
