/*
 * Collects UI helpers used across screens: sending the user to the login screen, measuring the
 * soft keyboard height, and turning the privacy tip into two tappable links. The login helpers
 * share getLoginIntent and the same slide-up transition. getSupportSoftInputHeight uses
 * getSoftButtonsBarHeight to take the navigation bar out of its figure. setUserAgreement relies on
 * toSettingUrl to open each link in WebViewActivity.
 */
package com.common.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.common.http.DataLoader;
import com.common.util.ToastUtils;
import com.common.util.Utils;
import com.frame_module.WebViewActivity;
import com.frame_module.model.SharedPreferenceHandler;
import com.module.user_module.xt_login.XT_LoginActivity;
import com.zc.hbzy.R;

/**
 * @description: UI帮助类
 */
public class UIHelper {


    /**
     * 检测登陆页面
     *
     * @return
     */
    public static boolean checkLogin(Activity activity) {
        // When not logged in, the login screen is started and false tells the caller to stop. True
        // means the user is logged in, and nothing is shown.
        if (!DataLoader.getInstance().isLogin()) {
            presentLoginActivity(activity);
            return false;
        }
        return true;
    }

    private static Intent getLoginIntent(Context context) {
        return new Intent(context, XT_LoginActivity.class);
    }

    /**
     * 显示登录页面
     */
    public static void presentLoginActivity(Activity activity) {
        activity.startActivity(getLoginIntent(activity));
        // This has to follow startActivity so that the slide from the bottom applies to this
        // transition.
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * 加载去登录窗口
     * @param context
     * @param makeTask
     */
    public static void loadNeedLogin(Context context, boolean makeTask) {
        Intent intent = getLoginIntent(context);
        // makeTask is for callers outside an activity: the new-task flag lets a plain Context
        // start the screen, and any saved push message is cleared. A failure while clearing is
        // only printed.
        if (makeTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {//清除推送消息
                SharedPreferenceHandler.savePushMsg(context, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context.startActivity(intent);
        // The transition needs an Activity. For any other context the cast fails and the exception
        // is ignored, so the screen opens with the default animation.
        try {
            ((Activity) context).overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        } catch (Exception e) {
        }
    }


    /**
     * getMetrics gives the usable height without the navigation bar, and getRealMetrics gives the
     * full display. For 2340 real and 2214 usable pixels the bar is 126; with no bar the result is
     * 0.
     */
    private static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        //这个方法获取可能不是真实屏幕的高度
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        //获取当前屏幕的真实高度
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    /**
     * The visible frame's bottom is where the keyboard begins, so the root view height minus that
     * bottom is the keyboard height. A root of 2340 with a frame bottom of 1400 gives 940, then
     * 814 after removing a 126-pixel bar.
     */
    public static int getSupportSoftInputHeight(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = activity.getWindow().getDecorView().getRootView().getHeight();
        //计算冲突, 获得键盘高度
        int softInputHeight = screenHeight - r.bottom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // When SDK Level >= 20 (Android L), the softInputHeight will contain the height of softButtonsBar (if has)
            softInputHeight = softInputHeight - getSoftButtonsBarHeight(activity);
        }
        return softInputHeight;
    }

    /**
     * 设置用户协议优化
     *
     * @param context
     * @param privacy_policy_user_agreement_tip_tv
     */
    public static void setUserAgreement(final Context context, TextView privacy_policy_user_agreement_tip_tv, AppCompatCheckBox mCheckBox) {

        // The link color tints the checkbox and both links.
        int linkColor = context.getResources().getColor(R.color.blue_4E7ADD);
        // The support tint makes the checkbox use the same color as the two links.
        mCheckBox.setSupportButtonTintList(ColorStateList.valueOf(linkColor));
        final String mPrivacyUrl = Utils.getPrivacyPath();
        final String userAgreementPath = Utils.getUserAgreementPath();
        SpannableStringBuilder style = new SpannableStringBuilder();
        //设置文字
        String tip = context.getString(R.string.privacy_register_tip);
        style.append(tip);
        //设置部分文字点击事件
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toSettingUrl(context, userAgreementPath);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);// 去除下划线
            }
        };
        //设置部分文字点击事件
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toSettingUrl(context, mPrivacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);// 去除下划线
            }
        };
        String userAgreementStr = context.getString(R.string.privacy_user_agreement);
        String privacyStr = context.getString(R.string.privacy);

        // The user agreement link covers the first match in the tip and the privacy link covers
        // the last match. The tip string must contain both words, since a missing one gives index
        // -1 and setSpan rejects it.
        int userAgreementStart = tip.indexOf(userAgreementStr);
        int privacyStart = tip.lastIndexOf(privacyStr);

        style.setSpan(userAgreement, userAgreementStart, userAgreementStart + userAgreementStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(privacyPolicy, privacyStart, privacyStart + privacyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置部分文字颜色
        ForegroundColorSpan foregroundUserAgreement = new ForegroundColorSpan(linkColor);
        style.setSpan(foregroundUserAgreement, userAgreementStart, userAgreementStart + userAgreementStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundPrivacy = new ForegroundColorSpan(linkColor);
        style.setSpan(foregroundPrivacy, privacyStart, privacyStart + privacyStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //配置给TextView
        privacy_policy_user_agreement_tip_tv.setMovementMethod(LinkMovementMethod.getInstance());
        privacy_policy_user_agreement_tip_tv.setText(style);
        privacy_policy_user_agreement_tip_tv.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
    }

    private static void toSettingUrl(Context context, String mPrivacyUrl) {
        // A null or empty URL shows a toast instead of opening the web page.
        if (!TextUtils.isEmpty(mPrivacyUrl)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", mPrivacyUrl);
            context.startActivity(intent);
        } else {
            ToastUtils.showShort(R.string.credit_building);
        }
    }


}
