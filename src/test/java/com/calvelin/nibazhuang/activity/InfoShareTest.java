/*
 * Robolectric tests of the share popups on the pack detail and promotion code screens, plus checks
 * that several info screens render and open their next screens. A share succeeds only when the
 * package manager resolves a plain-text ACTION_SEND intent for the target package. install
 * registers such an activity, so each test first sees the failure toast and then the success
 * toast. pageFails fakes a WebView load error and checks the screen's error image and toast.
 */
package com.calvelin.nibazhuang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.constant.NiBaConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InfoShareTest extends AppTestBase {

    /**
     * The buttons are in the same order as the platforms checked in packPageSharesToEachPlatform:
     * WeChat, WeChat moments, QQ and QZone.
     */
    private static final int[] BUTTONS = {R.id.tv_we_chat, R.id.tv_friend, R.id.tv_qq, R.id.tv_q_zone};

    private static void install(String pkg) {
        // Registers a fake share activity for the text/plain ACTION_SEND intent aimed at this
        // package, so the share intent can resolve.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ShareActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg), info);
    }

    private static PopupWindow sharePopup(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Robolectric records the latest popup window shown in the app, which is the share panel
        // the tap just opened.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String opened(Activity from, int button) {
        from.findViewById(button).performClick();
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static void pageFails(Activity screen, int web, String url) {
        WebView view = screen.findViewById(web);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Calls the screen's WebViewClient directly with error code -2, Android's host-lookup
        // error, as though the page failed to load.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", url);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_house_error).getVisibility());
        assertEquals("网络加载失败~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packPageSharesToEachPlatform() {
        PackDetailActivity pack = start(PackDetailActivity.class, new Intent().putExtra("pack_id", 1));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = sharePopup(pack, R.id.tv_share);
        String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE"};
        // With no share app installed, each platform reports a failure naming itself in the toast.
        for (int i = 0; i < 4; i++) {
            popup.getContentView().findViewById(BUTTONS[i]).performClick();
            assertEquals(platforms[i] + " 分享失败啦", ShadowToast.getTextOfLatestToast());
        }
        // After the QQ package is installed the QZone share succeeds, so QZone shares go through
        // that package.
        install("com.tencent.mobileqq");
        popup.getContentView().findViewById(R.id.tv_q_zone).performClick();
        assertEquals("QZONE 分享成功啦", ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(pack).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // The shared text is the title, the content and the URL, joined with newlines.
        assertEquals(NiBaConstant.share_title + "\n" + NiBaConstant.share_content + "\n" + NiBaConstant.share_url,
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // Tapping the popup's content view closes it.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void promoCodeSharesAndInfoScreensOpen() {
        PromotionCodeActivity promo = start(PromotionCodeActivity.class, null);
        Spanned desc = (Spanned) ((TextView) promo.findViewById(R.id.tv_promo_desc)).getText();
        // The description must carry three foreground color spans, the first red and the second
        // covering "预约装修".
        ForegroundColorSpan[] red = desc.getSpans(0, desc.length(), ForegroundColorSpan.class);
        assertEquals(3, red.length);
        assertEquals(Color.RED, red[0].getForegroundColor());
        assertEquals("预约装修", desc.subSequence(desc.getSpanStart(red[1]), desc.getSpanEnd(red[1])).toString());
        View weChat = sharePopup(promo, R.id.tv_promo_share).getContentView().findViewById(R.id.tv_we_chat);
        weChat.performClick();
        // The promotion screen uses its own toast wording, and its WeChat share targets
        // com.tencent.mm.
        assertEquals("分享失败了", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        weChat.performClick();
        assertEquals("分享成功了", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tencent.mm", shadowOf(promo).getNextStartedActivity().getPackage());
        assertEquals(GetPromoCodeActivity.class.getName(), opened(promo, R.id.tv_promo_use));

        GuaranteeActivity guarantee = start(GuaranteeActivity.class, null);
        View first = ((GridView) guarantee.findViewById(R.id.gv_guarantee)).getChildAt(0);
        assertEquals("一码包修", ((TextView) first.findViewById(R.id.tv_guarantee_title)).getText().toString());
        // The first guarantee card takes its content from the first entry of the guarantee_content
        // string array, and the grid holds four cards.
        assertEquals(app().getResources().getStringArray(R.array.guarantee_content)[0],
                ((TextView) first.findViewById(R.id.tv_guarantee_content)).getText().toString());
        assertEquals(4, ((GridView) guarantee.findViewById(R.id.gv_guarantee)).getCount());

        NibaIntroduceActivity about = start(NibaIntroduceActivity.class, null);
        assertEquals("泥巴装1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(AgreementActivity.class.getName(), opened(about, R.id.tv_goto_agree));
        NibiWalletActivity wallet = start(NibiWalletActivity.class, null);
        assertEquals(GetNibiActivity.class.getName(), opened(wallet, R.id.tv_nibi_use));
        assertEquals(BookFitmentActivity.class.getName(), opened(wallet, R.id.tv_get_nibi));

        // The model house page loads HOUSE_URL, and WebShowActivity loads the url extra it is
        // given. Both handle a failed load the same way.
        pageFails(start(ModelHouseActivity.class, null), R.id.wv_model_house, NiBaConstant.HOUSE_URL);
        String url = NiBaConstant.HOUSE_URL + "news.html";
        pageFails(start(WebShowActivity.class, new Intent().putExtra("url", url)), R.id.wv_show_message, url);
    }
}
