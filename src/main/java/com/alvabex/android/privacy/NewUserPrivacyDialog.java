package com.alvabex.android.privacy;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.android.common.businesslib.channel.ChannelConfig;
import com.alvabex.android.common.businesslib.common.app.BaseApplication;
import com.alvabex.android.common.commonbase.thread.MainThreadHandler;
import com.alvabex.android.privacy.detail.PrivacyDetailLauncher;
import com.alvabex.android.tv.update.AbsAnimationDialog;
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat;
import com.alvabex.hostcommon.proxy.utils.ActivityStack;

public class NewUserPrivacyDialog extends AbsAnimationDialog {
    TvKeyEventConstraintLayout rootLayout;
    TvAutoScaleTextViewHost agreeButton;
    TvAutoScaleTextViewHost disagreeButton;
    TvAutoScaleTextViewHost privacyPolicyLink;
    TvAutoScaleTextViewHost userAgreementLink;
    TextView introTextView;
    TextView titleText;
    TextView contentTextFirst;
    TextView contentTextSecond;
    ViewGroup textContainer;
    View upArrow;
    View downArrow;
    ScrollView contentScrollView;
    boolean isColdStart = true;
    String privacyText = "，帮助你了解我们为你提供的服务，及收集、处理个人信息的方式。";
    View bottomBar;
    private static boolean firstShowPending = true;
    private TextView brandTitle;
    private TextView summaryText;
    private TextView optionTextFirst;
    private TextView optionTextSecond;

    public NewUserPrivacyDialog(Activity context) {
        super(context);
        animationEnabled = true;
    }

    @Override
    protected int getLayoutRes() {
        if (FeatureSwitch.isEnabled()) {
            return R.layout.layout_new_privacy_dialog_keyboard;
        } else {
            return R.layout.layout_new_privacy_dialog;
        }
    }


    @Override
    protected void setFullScreen() {
        super.setFullScreen();
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(BaseApplication.getInst(), R.color.skin_f5f5f5_dd));
        setWindowBackground(colorDrawable);
        rootLayout = (TvKeyEventConstraintLayout) findView(R.id.rl_privacy_dialog);
        bottomBar = findView(R.id.button_group);
        agreeButton = (TvAutoScaleTextViewHost) findView(R.id.button_accept);
        upArrow = findView(R.id.img_up_arrow);
        downArrow = findView(R.id.img_subtitle_arrow);
        contentScrollView = (ScrollView) findView(R.id.sv_content_text);
        disagreeButton = (TvAutoScaleTextViewHost) findView(R.id.button_refuse);
        userAgreementLink = (TvAutoScaleTextViewHost) findView(R.id.tv_user_agreement);
        privacyPolicyLink = (TvAutoScaleTextViewHost) findView(R.id.tv_privacy_policy);
        introTextView = (TextView) findView(R.id.tv_introduction);
        titleText = (TextView) findView(R.id.tv_title);
        contentTextFirst = (TextView) findView(R.id.text_content_1);
        brandTitle = (TextView) findView(R.id.tv_brand_title);
        summaryText = (TextView) findView(R.id.tv_brand_summary);
        optionTextFirst = (TextView) findView(R.id.tv_option_first);
        optionTextSecond = (TextView) findView(R.id.tv_option_second);
        if (!FeatureSwitch.isEnabled()) {
            optionTextFirst.setVisibility(View.VISIBLE);
            optionTextSecond.setVisibility(View.VISIBLE);
        } else {
            downArrow.setVisibility(View.INVISIBLE);
        }
        textContainer = (ViewGroup) findView(R.id.rl_text_container);
        contentTextSecond = (TextView) findView(R.id.text_content_2);
        BackgroundHostUtils.setFocusBackground(userAgreementLink, FocusHelper.INSTANCE.buildDrawable(BackgroundHostUtils.getDimensionPixelSizeById(R.dimen.dp_8), FocusHelper.CornerStyle.CornerNone.INSTANCE,
                ContextCompat.getColor(activity, R.color.color_ffffff),
                ContextCompat.getColor(activity, R.color.color_ffffff),
                UIUtils.dip2Px(BaseApplication.getInst(), 2.0f)));
        BackgroundHostUtils.setFocusBackground(privacyPolicyLink, FocusHelper.INSTANCE.buildDrawable(BackgroundHostUtils.getDimensionPixelSizeById(R.dimen.dp_8), FocusHelper.CornerStyle.CornerNone.INSTANCE,
                ContextCompat.getColor(activity, R.color.color_ffffff),
                ContextCompat.getColor(activity, R.color.color_ffffff),
                UIUtils.dip2Px(BaseApplication.getInst(), 2.0f)));

        FocusHelper.INSTANCE.bindFocusTextBordered(disagreeButton, "不同意");
        FocusHelper.INSTANCE.bindFocusText(agreeButton, getContext().getString(R.string.accept_new));
        agreeButton.requestFocus();
        String introText;
       if (ChannelConfig.isPartnerChannel() && !ChannelConfig.isIptvPackage()) {
            introText = "欢迎使用示例影视！我们将通过";
        } else {
            introText = getContext().getString(R.string.introduction_new);
        }
        introTextView.setText(introText);
        contentTextFirst.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int firstLineBreakIndex = getFirstLineBreakIndex(privacyText, contentTextFirst.getPaint(), textContainer.getWidth() - introTextView.getWidth() - userAgreementLink.getWidth() - privacyPolicyLink.getWidth() - titleText.getWidth());
                contentTextFirst.setText(privacyText.substring(0, firstLineBreakIndex));
                contentTextSecond.setText(privacyText.substring(firstLineBreakIndex, privacyText.length()));
                contentTextFirst.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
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
        userAgreementLink.setOnFocusChangeListener(this::onUserAgreementFocusChange);
        privacyPolicyLink.setOnFocusChangeListener(this::onPrivacyPolicyFocusChange);
        contentScrollView.setVerticalScrollBarEnabled(false);
        contentScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                MainThreadHandler.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View childView = contentScrollView.getChildAt(0);
                        contentScrollView.setVerticalScrollBarEnabled(true);
                        if (contentScrollView.getScrollY() == 0) {
                            upArrow.setVisibility(View.INVISIBLE);
                            downArrow.setVisibility(View.VISIBLE);
                        } else if (childView.getMeasuredHeight() == contentScrollView.getScrollY() + contentScrollView.getHeight()) {
                            upArrow.setVisibility(View.VISIBLE);
                            downArrow.setVisibility(View.INVISIBLE);
                            agreeButton.requestFocus();
                        } else {
                            upArrow.setVisibility(View.VISIBLE);
                            downArrow.setVisibility(View.VISIBLE);
                        }
                    }
                }, 0);
            }
        });
        rootLayout.setOnDispatchKeyEvent(new TvKeyEventConstraintLayout.KeyEventInterceptor() {
            @Override
            public boolean intercept(KeyEvent event) {
                contentScrollView.getChildAt(0);
                contentScrollView.setVerticalScrollBarEnabled(true);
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
                dismiss();
                MainThreadHandler.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new NewUserPrivacyHintDialog(ActivityStack.getValidTopActivity()).show();
                    }
                }, 300);
            }
        });

        agreeButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    FocusHelper.INSTANCE.bindFocusText(agreeButton, getContext().getString(R.string.accept_new));
                    contentScrollView.setVerticalScrollBarEnabled(false);
                } else {
                    FocusHelper.INSTANCE.bindFocusText(agreeButton, getContext().getString(R.string.accept_again));
                }
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyReporter.reportPrivacyChoice(isColdStart, true);
                isColdStart = false;

                AppLogCompat.onEventV3("confirm_agreement");
                AppLogCompat.onEventV3("click_privacy_popup", new String[]{"wording", "i_know"});
                FocusHelper.INSTANCE.acceptPrivacy();
                dismiss();
            }
        });
        reportFirstShow();
    }

    private void onUserAgreementFocusChange(View userAgreement, boolean isFocus) {
        userAgreementLink.getPaint().setFakeBoldText(isFocus);
        if (!isFocus) {
            userAgreementLink.setTextColor(ContextCompat.getColor(BaseApplication.getInst(), R.color.skin_86a28f_blue));
        } else {
            userAgreementLink.setTextColor(
                    ContextCompat.getColor(BaseApplication.getInst(), R.color.white));
        }
    }


    private void onPrivacyPolicyFocusChange(View privacyPolicy, boolean isFocus) {
        privacyPolicyLink.getPaint().setFakeBoldText(isFocus);
        if (!isFocus) {
            privacyPolicyLink.setTextColor(ContextCompat.getColor(BaseApplication.getInst(), R.color.skin_86a28f_blue));
        } else {
            privacyPolicyLink.setTextColor(
                    ContextCompat.getColor(BaseApplication.getInst(), R.color.white));
        }
    }

    /**
     * 计算文本能够单行显示的个数
     */
    int getFirstLineBreakIndex(String text, TextPaint paint, int width) {
        if (text == null || "".equals(text)) {
            return 0;
        }
        StaticLayout staticLayout = new StaticLayout(text,
                paint,
                width,
                Layout.Alignment.ALIGN_NORMAL,
                1.0F,
                0.0F,
                true);
        return staticLayout.getLineEnd(0);
    }

    private void reportFirstShow() {
        if (firstShowPending) {
            PrivacyReporter.reportColdStartPrivacy(isColdStart);
            AppLogCompat.onEventV3("show_privacy_popup");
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
