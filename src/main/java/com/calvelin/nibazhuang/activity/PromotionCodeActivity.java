/*
 * Shows the promotion-code text with three ranges coloured red, and lets the user open
 * GetPromoCodeActivity or share the app. Sharing opens a full-screen popup with four targets
 * (WeChat, WeChat moments, QQ, Qzone), and each target builds a Umeng ShareAction with the same
 * text, title, logo image and link. One shared listener turns each share outcome into a toast.
 * onActivityResult passes results to UMShareAPI so the SDK can finish shares that return through
 * another app.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 推广码
 */
@ContentView(R.layout.activity_promo_code)
public class PromotionCodeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_promo_desc)
    private TextView tv_promo_desc;
    private Intent intent;
    private PopupWindow pw_share;
    private UMImage image;
    private UMShareAPI mShareAPI = null;

    @Override
    protected void initViews() {
        // 改变跳转文字颜色
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_promo_desc.getText().toString());
        // Three span objects are needed because attaching the same span object again moves it
        // rather than adding a second range.
        ForegroundColorSpan redSpan1 = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan redSpan2 = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan redSpan3 = new ForegroundColorSpan(Color.RED);
        // Offsets index characters of the layout text, end exclusive: 2..4 colours characters 2
        // and 3. Text shorter than 44 characters makes the last setSpan throw
        // IndexOutOfBoundsException.
        builder.setSpan(redSpan1, 2, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(redSpan2, 15, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(redSpan3, 42, 44, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv_promo_desc.setText(builder);
        initPw();
    }

    private void initPw() {
        // Dim background with alpha 200 of 255; a background drawable is also what lets outside
        // touches dismiss a PopupWindow on older Android versions.
        ColorDrawable cd = new ColorDrawable(Color.argb(200, 34, 34, 34));
        View view_share = View.inflate(this, R.layout.layout_pw_share, null);
        // Fills the screen and is focusable, so it takes input and the back key while it is
        // showing.
        pw_share = new PopupWindow(view_share, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        pw_share.setTouchable(true);
        pw_share.setOutsideTouchable(true);
        pw_share.setBackgroundDrawable(cd);
        TextView tv_qq = (TextView) view_share.findViewById(R.id.tv_qq);
        TextView tv_q_zone = (TextView) view_share.findViewById(R.id.tv_q_zone);
        TextView tv_we_chat = (TextView) view_share.findViewById(R.id.tv_we_chat);
        TextView tv_friend = (TextView) view_share.findViewById(R.id.tv_friend);
        tv_q_zone.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
        tv_we_chat.setOnClickListener(this);
        tv_friend.setOnClickListener(this);
        // Taps on the dimmed root close the popup, while the four target views have their own
        // listener (onClick below).
        view_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_share.dismiss();
            }
        });
    }

    @Override
    protected void initDatas(Intent intent) {
        // Logo bitmap wrapped once and reused as the image for every share.
        image = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.logo));// 分享logo
    }

    @OnClick({R.id.tv_promo_use, R.id.tv_promo_share})
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_promo_use:
                intent = new Intent(this, GetPromoCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_promo_share:
                // Shown centred with a small offset; since the popup matches the parent size, it
                // covers the whole screen.
                pw_share.showAtLocation(view, Gravity.CENTER, -20, -20);
                break;
        }
    }

    /**
     * Shared by all four targets; each outcome only shows a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败了");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享取消了");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_we_chat:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .withText(NiBaConstant.share_content).withTitle(NiBaConstant.share_title).withMedia(image)
                        .withTargetUrl(NiBaConstant.share_url).share();
                break;
            case R.id.tv_friend:
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .withText(NiBaConstant.share_content).withTitle(NiBaConstant.share_title).withMedia(image)
                        .withTargetUrl(NiBaConstant.share_url).share();
                break;
            case R.id.tv_qq:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                        .withText(NiBaConstant.share_content).withTitle(NiBaConstant.share_title).withMedia(image)
                        .withTargetUrl(NiBaConstant.share_url).share();
                break;
            case R.id.tv_q_zone:
                new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                        .withText(NiBaConstant.share_content).withTitle(NiBaConstant.share_title).withMedia(image)
                        .withTargetUrl(NiBaConstant.share_url).share();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are not passed to the share SDK.
        if (data != null) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so a popup still showing does not outlive its activity's window.
        if (pw_share != null && pw_share.isShowing()) {
            pw_share.dismiss();
        }
    }
}
