/*
 * Builds the home tab, which has two looping carousels: a banner of ads and a pager of packages.
 * When the network is up, three POST requests run at once. Each successful response replaces its
 * row in a local SQLite table, keyed by name ("hall", "pack", "banner"). The pack and banner
 * responses are then parsed by initPack and initBanner. With no network, those two parsers are fed
 * from the cached rows instead. Both parsers pad their list with a copy of the last item in front
 * and a copy of the first at the end, so the page listeners can jump from either copy to the real
 * item without animation. A Handler keeps re-posting delayed messages to advance both carousels
 * until onDestroy removes them.
 */
package com.calvelin.nibazhuang.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.BookFitmentActivity;
import com.calvelin.nibazhuang.activity.GuaranteeActivity;
import com.calvelin.nibazhuang.activity.ModelHouseActivity;
import com.calvelin.nibazhuang.activity.NearHallActivity;
import com.calvelin.nibazhuang.adapter.BannerPagerAdapter;
import com.calvelin.nibazhuang.adapter.PackFragmentPagerAdapter;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.calvelin.nibazhuang.entity.HomeBannerEntity;
import com.calvelin.nibazhuang.entity.HomePackEntity;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomepageFragment extends Fragment {
    @ViewInject(R.id.vp_ad)
    private ViewPager vp_ad;
    @ViewInject(R.id.vp_pack)
    private ViewPager vp_pack;
    @ViewInject(R.id.rg_tab)
    private RadioGroup rg_tab;
    @ViewInject(R.id.ll_dots)
    private LinearLayout ll_dots;
    @ViewInject(R.id.sv_home)
    private ScrollView sv_home;
    private BannerPagerAdapter pagerAdapter;
    private PackFragmentPagerAdapter packPagerAdapter;
    private List<HomeBannerEntity.DataEntity> ad_data = new ArrayList<>();
    private List<HomePackEntity.DataEntity> homePackData = new ArrayList<>();
    /**
     * Both positions start at 1 because index 0 of each padded list holds a copy of the last item,
     * and the first real item sits at index 1.
     */
    private int pack_position = 1;
    private int ad_position = 1;
    private AlertDialog dialog;
    private Intent intent;
    private HomePackEntity packEntity;
    private AlertDialog phone_dialog;
    private HomeBannerEntity bannerEntity;
    private ImageLoader imageLoader;
    private HttpUtils mHttpUtils;
    private RequestParams params;
    private SQLiteDatabase db;
    private HttpHandler pro_httpHandler;
    private HttpHandler near_httHandler;
    private HttpHandler bannerHandler;
    /**
     * Each message moves its pager one page forward and schedules the next message. So the single
     * message sent from initBanner or initPack keeps that carousel turning every 3 s (banner) or 4
     * s (pack) until onDestroy removes the messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case NiBaConstant.WHAT_BANNER:
                    //第一个添加在了最前面，所以从第二个开始
                    vp_ad.setCurrentItem(++ad_position);
                    // The increment can land on the padded copy at the end; the ad page listener
                    // then resets ad_position and jumps back to page 1.
                    handler.sendEmptyMessageDelayed(NiBaConstant.WHAT_BANNER, 3000);
                    break;
                case NiBaConstant.WHAT_PACK:
                    vp_pack.setCurrentItem(++pack_position);
                    handler.sendEmptyMessageDelayed(NiBaConstant.WHAT_PACK, 4000);
                    break;
            }
        }
    };
    /**
     * Holds the raw nearby-hall response; here it is only written to the cache under the name
     * "hall".
     */
    private String hall_json;


    public static HomepageFragment newInstance() {

        HomepageFragment fragment = new HomepageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homepage, container, false);
        // Injection must come before initData and initView, since both use the @ViewInject fields.
        ViewUtils.inject(this, view);
        // In the offline path initData fills both pagers synchronously, before initView attaches
        // the page listeners.
        initData();
        initView();
        return view;
    }

    private void initView() {
        sv_home.smoothScrollTo(0, 0);
        vp_ad.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example with 3 ads A, B, C: ad_data is [C, A, B, C, A], size 5. Selecting page 0
                // (the copy of C) jumps silently to page 3, the real C. That jump fires this
                // listener again with position 3, which takes the last branch.
                if (position == 0) {
                    ad_position = ad_data.size() - 2;
                    vp_ad.setCurrentItem(ad_data.size() - 2, false);
                } else {
                    // Continuing the example, reaching page 4 (the copy of A), or ad_position
                    // already at 4 or beyond, resets to page 1, the real A.
                    if (ad_position >= ad_data.size() - 1 || position == ad_data.size() - 1) {
                        ad_position = 1;
                        vp_ad.setCurrentItem(1, false);
                    } else {
                        ad_position = position;
                    }
                }
                // Dot i is highlighted when i equals ad_position - 1, so page 1 lights dot 0 and
                // page 3 lights dot 2.
                for (int i = 0; i < ll_dots.getChildCount(); i++) {
                    ll_dots.getChildAt(i).setSelected(i == ad_position - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vp_pack.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example with 3 packs: homePackData is [P3, P1, P2, P3, P1]. Page 0 jumps
                // silently to page 3, the real P3.
                if (position == 0) {
                    pack_position = homePackData.size() - 2;
                    vp_pack.setCurrentItem(homePackData.size() - 2, false);
                } else if (position == homePackData.size() - 1) {
                    pack_position = 0;
                    rg_tab.check(rg_tab.getChildAt(0).getId());
                } else {
                    pack_position = position;
                    // Pages 1..n map to tabs 0..n-1. The check can call back into
                    // changeRadioButton, which selects this same page again.
                    rg_tab.check(rg_tab.getChildAt(position - 1).getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Built once here and only shown when the phone icon is clicked.
        phone_dialog = DialogUtil.getPhoneDialog(getActivity(), "0755-00000000");
    }


    private void initData() {
        mHttpUtils = NiBaApp.getApp().getHttpUtils();
        params = new RequestParams();
        imageLoader = NiBaApp.getApp().getImageLoader();
        // The progress dialog stays up until the pack request finishes (either way) or until the
        // offline branch ends. The banner and hall requests do not dismiss it.
        dialog = DialogUtil.getProDialog(getActivity());
        dialog.show();
        NibaDBHelper nibaDBHelper = new NibaDBHelper(getActivity());
        db = nibaDBHelper.getWritableDatabase();

        pagerAdapter = new BannerPagerAdapter(getActivity(), ad_data);
        // The pack adapter is attached right away and refreshed later by initPack. The banner
        // adapter is attached only inside initBanner, once data exists.
        packPagerAdapter = new PackFragmentPagerAdapter(getActivity().getSupportFragmentManager(), homePackData);
        vp_pack.setAdapter(packPagerAdapter);
        // The three requests run concurrently, and each success callback rewrites its own cache
        // row.
        if (NetworkUtils.checkNetWork(getActivity())) {
            getNearHallData();
            loadData();
            getBanner();
        } else {
            Toast.makeText(getActivity(), "亲~网络不可用，请检查网络", Toast.LENGTH_SHORT).show();

            // Offline, the last cached JSON for each name is loaded. If a row is missing,
            // moveToNext is false and that carousel stays empty.
            Cursor cursor_banner = db.query(NibaDBHelper.TABLE_NAME, new String[]{"data"}, "name = ?", new String[]{"banner"}, null, null, null);
            int dataIndex = cursor_banner.getColumnIndex("data");
            if (cursor_banner.moveToNext()) {
                String json = cursor_banner.getString(dataIndex);
                initBanner(json);
                Log.d("2", "data: " + json);
            }
            Cursor cursor_pack = db.query(NibaDBHelper.TABLE_NAME, new String[]{"data"}, "name = ?", new String[]{"pack"}, null, null, null);
            int index = cursor_pack.getColumnIndex("data");
            if (cursor_pack.moveToNext()) {
                String json = cursor_pack.getString(index);
                initPack(json);
            }
            db.close();
            cursor_banner.close();
            cursor_pack.close();
            dialog.dismiss();
        }
    }

    private void getNearHallData() {
        // The hall response is cached but not parsed in this class.
        near_httHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.NEAR_HALL, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hall_json = responseInfo.result;
                // The delete before replace leaves exactly one row for "hall", whatever the
                // table's keys are.
                db.delete(NibaDBHelper.TABLE_NAME, "name = ?", new String[]{"hall"});
                ContentValues values = new ContentValues();
                values.put("name", "hall");
                values.put("data", hall_json);
                db.replace(NibaDBHelper.TABLE_NAME, null, values);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("展厅", "服务器不给力");
            }
        });
    }

    /**
     * 请求套餐信息
     */
    private void loadData() {
        //套餐信息
        pro_httpHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.HOME_PACK, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Same one-row-per-name cache update as for "hall", under the name "pack".
                db.delete(NibaDBHelper.TABLE_NAME, "name = ?", new String[]{"pack"});
                ContentValues values = new ContentValues();
                values.put("name", "pack");
                values.put("data", responseInfo.result);
                db.replace(NibaDBHelper.TABLE_NAME, null, values);
                // The response is parsed only after it is cached, so a later offline start sees
                // this same JSON.
                initPack(responseInfo.result);
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the network is checked again to choose the toast: no connection
                // versus a server-side problem.
                dialog.dismiss();
                if (!NetworkUtils.checkNetWork(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力啊，亲~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "服务器死命修复中。。", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 解析套餐数据并初始化UI
     */
    public void initPack(String json) {
        // Parses the package JSON and appends the padded list to homePackData. Example: [P1, P2,
        // P3] becomes [P3, P1, P2, P3, P1].
        packEntity = new Gson().fromJson(json, HomePackEntity.class);
        List<HomePackEntity.DataEntity> tempData = packEntity.getData();
        // Only a flag of 1 adds data. The adapter refresh, the jump to page 1 and the timer below
        // run either way.
        if (packEntity.getFlag() == 1) {//说明数据获取成功
            homePackData.add(tempData.get(tempData.size() - 1));
            homePackData.addAll(tempData);
            homePackData.add(tempData.get(0));
        }
        packPagerAdapter.notifyDataSetChanged();
        vp_pack.setCurrentItem(1);
        sv_home.smoothScrollTo(0, 0);
        // The first auto-advance comes after 6 s; after that the handler repeats every 4 s.
        handler.sendEmptyMessageDelayed(NiBaConstant.WHAT_PACK, 6000);
    }

    /**
     * Fetches banner data, caches it under "banner", then builds the carousel through initBanner.
     */
    private void getBanner() {
        //Banner数据
        bannerHandler = mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.HOME_BANNER, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                db.delete(NibaDBHelper.TABLE_NAME, "name = ?", new String[]{"banner"});
                ContentValues values = new ContentValues();
                values.put("name", "banner");
                values.put("data", responseInfo.result);
                db.replace(NibaDBHelper.TABLE_NAME, null, values);
                initBanner(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetworkUtils.checkNetWork(getActivity())) {
                    Toast.makeText(getActivity(), "请检查网络哦~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "服务器正在拼命修复~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 解析Banner数据并初始化UI
     */
    private void initBanner(String json) {
        // Padding happens only with more than one banner. A single banner is added as is, so there
        // is no loop, no dots and no timer.
        bannerEntity = new Gson().fromJson(json, HomeBannerEntity.class);
        if (bannerEntity.getFlag() == 1) {//说明数据获取成功
            if (bannerEntity.getData().size() > 1) {
                ad_data.add(bannerEntity.getData().get(bannerEntity.getData().size() - 1));
                ad_data.addAll(bannerEntity.getData());
                ad_data.add(bannerEntity.getData().get(0));
            } else {
                ad_data.addAll(bannerEntity.getData());
            }
        }
        //初始化轮播点
        for (int x = 0; x < ad_data.size() - 2; x++) {//循环添加每个点对应的视图
            ImageView dot = new ImageView(getActivity());
            dot.setBackgroundResource(R.drawable.selector_vp_point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 15;
            dot.setLayoutParams(params);//设置点的点之间的距离
            if (x == 0) {//默认第一个点为高亮状态
                dot.setSelected(true);
            }
            ll_dots.addView(dot);//循环添加每个点
        }
        Log.d("size", "size_ad    " + ad_data.size());
        vp_ad.setAdapter(pagerAdapter);
        // Page 1 is the first real banner when padded. The first dot was already highlighted above
        // to match it.
        vp_ad.setCurrentItem(1);
        // The timer starts only for a padded list. The first move is after 5 s, then every 3 s.
        if (bannerEntity != null && bannerEntity.getFlag() == 1 && bannerEntity.getData().size() > 1) {
            handler.sendEmptyMessageDelayed(NiBaConstant.WHAT_BANNER, 5000);
        }
    }


    /**
     * Each case either shows the phone dialog or opens one screen: booking, nearby halls, model
     * houses or guarantees.
     */
    @OnClick({R.id.iv_phone_home, R.id.free, R.id.nearby, R.id.book, R.id.quality})
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_phone_home:
                phone_dialog.show();
                break;
            case R.id.book:
                intent = new Intent(getActivity(), BookFitmentActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.nearby:
                intent = new Intent(getActivity(), NearHallActivity.class);
                startActivity(intent);
                break;
            case R.id.free:
                intent = new Intent(getActivity(), ModelHouseActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.quality:
                intent = new Intent(getActivity(), GuaranteeActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled before the lists are cleared and the database is closed,
        // since their callbacks write to both.
        if (pro_httpHandler != null) {
            pro_httpHandler.cancel();
        }
        if (near_httHandler != null) {
            near_httHandler.cancel();
        }
        if(bannerHandler != null){
            bannerHandler.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (null != phone_dialog) {
            phone_dialog.dismiss();
            phone_dialog = null;
        }
        // Both lists are cleared and then dropped, so their data is released along with the
        // fragment.
        if (homePackData != null) {
            homePackData.clear();
            homePackData = null;
        }
        if (ad_data != null) {
            ad_data.clear();
            ad_data = null;
        }
        db.close();
        // Removing both message types breaks the self re-posting loop in the handler.
        handler.removeMessages(NiBaConstant.WHAT_BANNER);
        handler.removeMessages(NiBaConstant.WHAT_PACK);
    }


    @OnRadioGroupCheckedChange(R.id.rg_tab)
    public void changeRadioButton(RadioGroup rg, int checkedId) {
        // The three tabs map to real pages 1–3, skipping the padded copy at page 0.
        switch (checkedId) {
            case R.id.btn_simple_EU:
                vp_pack.setCurrentItem(1);
                break;
            case R.id.btn_nowadays:
                vp_pack.setCurrentItem(2);
                break;
            case R.id.btn_china:
                vp_pack.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing under "main_homepage", opened here and closed in onPause.
        MobclickAgent.onPageStart("main_homepage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("main_homepage");
    }
}
