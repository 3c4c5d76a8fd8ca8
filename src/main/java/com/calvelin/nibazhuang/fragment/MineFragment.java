/*
 * Shows the "mine" tab, switching between a logged-in and a logged-out look based on stored
 * preferences, and opens account-related screens from its buttons. onCreateView injects the
 * annotated views, reads the shared HTTP client and preferences in initData, then initView picks
 * which state to show and fills the name, phone and avatar from cache or from the server. EventBus
 * events posted after login, logout or a booking re-run those same steps. A full-screen popup
 * tells the user about their booking, either on the first visit or after a booking event.
 */
package com.calvelin.nibazhuang.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.BookFitmentActivity;
import com.calvelin.nibazhuang.activity.HallVisitActivity;
import com.calvelin.nibazhuang.activity.LoginActivity;
import com.calvelin.nibazhuang.activity.ModelHouseActivity;
import com.calvelin.nibazhuang.activity.NibaIntroduceActivity;
import com.calvelin.nibazhuang.activity.NibiWalletActivity;
import com.calvelin.nibazhuang.activity.PackDetailActivity;
import com.calvelin.nibazhuang.activity.PromotionCodeActivity;
import com.calvelin.nibazhuang.activity.UserSettingActivity;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.entity.UserInfoEntity;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MineFragment extends Fragment implements View.OnClickListener{

    private HttpUtils httpUtils;
    /**
     * Request body reused per call; loadUserData replaces it with a fresh instance each time so
     * old parameters never carry over.
     */
    private RequestParams params;
    private SharedPreferences sharedPreferences;

    //用户信息
    private UserInfoEntity entity;

    private Intent intent;

    //控件
    @ViewInject(R.id.btn_mine_login)
    private Button btn_login;

    @ViewInject(R.id.btn_mine_apply)
    private Button btn_apply;

    //头像与信息
    @ViewInject(R.id.iv_user_head)
    private ImageView iv_head;

    @ViewInject(R.id.tv_mine_user_name)
    private TextView tv_name;

    @ViewInject(R.id.tv_mine_user_phone)
    private TextView tv_phone;

    /**
     * Appended to the avatar URL, both in preferences and when loading, so a new value makes the
     * image loader treat the picture as a different URL; it stays empty until a login event sets
     * it.
     */
    private String random = "";//防止图片缓存 签名

    private PopupWindow pw_info;
    public MineFragment(){

    }

    public static MineFragment newInstance(){
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // Views must be injected before initData and initView run, because initView sets the
        // injected fields; initData must come before initView because initView reads
        // sharedPreferences.
        View view = inflater.inflate(R.layout.fragment_mine,container,false);
        ViewUtils.inject(this,view);
        initData();
        initView();
        return view;
    }

    private void initView(){
        // Counts as logged in only when both a user name and a password are stored; otherwise the
        // logged-out look is shown.
        if (sharedPreferences.getString("user_name",null) != null
                && sharedPreferences.getString("pwd",null) != null){
            initLogin();
            //有存储的用户信息时
            if (sharedPreferences.getString("phone",null) != null){
                tv_phone.setText(sharedPreferences.getString("phone",null));
                tv_name.setText(sharedPreferences.getString("name",null));
                // An empty avatar URL is skipped as well as a missing one, so the current image
                // stays in place.
                if (sharedPreferences.getString("head",null) != null
                        && !"".equals(sharedPreferences.getString("head",null))){
                    NiBaApp.getApp().getImageLoader().displayImage(
                            sharedPreferences.getString("head",null),
                            iv_head, NiBaApp.getApp().getDisplayImageOptions());
                }
            }else{
                //没有存储用户信息时 请求用户信息
                loadUserData();
            }
        }else{
            //未登陆或未注册
            initUnLogin();
        }
        // The popup is built on every view creation, before it can be shown here or by the booking
        // event handler.
        initPw();
        // NiBaApp.isFirst_mine is read through the class, so once it is cleared here the popup is
        // not shown automatically again while that flag stays false.
        if (NiBaApp.isFirst_mine){
            pw_info.showAtLocation(iv_head,
                    Gravity.CENTER, -20, -20);
            NiBaApp.isFirst_mine = false;
        }
    }

    private void initPw(){
        // Alpha 200 of 255 gives a mostly opaque dark grey behind the popup content.
        ColorDrawable cd = new ColorDrawable(Color.argb(200, 34, 34, 34));//设置框体半透明
        View view_info = View.inflate(getActivity(),R.layout.layout_pw_book_info,null);
        view_info.setBackgroundColor(Color.TRANSPARENT);//设置透明
        // Passing true as the last argument makes the popup focusable, so it takes touches and the
        // back key while it is open.
        pw_info = new PopupWindow(view_info,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        pw_info.setBackgroundDrawable(cd);
        pw_info.setTouchable(true);
        pw_info.setOutsideTouchable(true);

        ImageView iv_close = (ImageView) view_info.findViewById(R.id.iv_close_info);
        ImageView iv_sure = (ImageView) view_info.findViewById(R.id.iv_sure);

        // Both buttons go to this fragment's own onClick, not to the annotation-based
        // onClickEvent, since these views live in the popup and not in the injected layout.
        iv_close.setOnClickListener(this);
        iv_sure.setOnClickListener(this);
    }

    private void initUnLogin(){
        btn_login.setVisibility(View.VISIBLE);
        tv_name.setVisibility(View.INVISIBLE);
        tv_phone.setVisibility(View.INVISIBLE);
        btn_apply.setVisibility(View.INVISIBLE);
        // Puts back the default head picture so a logged-out user does not still see the previous
        // avatar.
        iv_head.setImageResource(R.drawable.head_show);
    }

    private void initLogin(){
        btn_login.setVisibility(View.INVISIBLE);
        tv_name.setVisibility(View.VISIBLE);
        tv_phone.setVisibility(View.VISIBLE);
        btn_apply.setVisibility(View.VISIBLE);
    }

    private void initData(){
        httpUtils = NiBaApp.getApp().getHttpUtils();
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();
        params = new RequestParams();

        // Runs a token check against the current activity each time the view is built.
        NetworkUtils.checkToken(getActivity());
    }

    /**
     * 请求用户信息
     */
    private void loadUserData(){
        // With no network only a toast is shown; when the user id or login token is missing
        // nothing happens at all, with no message.
        if (NetworkUtils.checkNetWork(getActivity())){
            String userID = NiBaApp.getApp().getSharedPreferences().getString("user_id", null);
            String token_login = NiBaApp.getApp().getSharedPreferences().getString("token_login", null);
            if (userID != null && token_login != null){
                params = new RequestParams();
                params.addBodyParameter("user_id", userID);
                params.addBodyParameter("token_login", token_login);
                httpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.MINE_INFO, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("user_info", "获取成功" + responseInfo.result);
                        // Drops any earlier result before parsing so that entity always holds the
                        // latest response.
                        if (entity != null){
                            entity = null;
                        }
                        entity = new Gson().fromJson(responseInfo.result,UserInfoEntity.class);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // A flag of 1 means success: avatar, phone, name and address are cached,
                        // which lets initView skip the request next time, and then the labels are
                        // updated.
                        if (entity.getFlag() == 1){
                            Log.d("user_info","获取成功");
                            // The stored avatar includes the random suffix, so the cached URL
                            // matches the one just displayed.
                            editor.putString("head",
                                    entity.getData().getAvator() + random);
                            editor.putString("phone",
                                    entity.getData().getMobile());
                            editor.putString("name",
                                    entity.getData().getReal_name());
                            editor.putString("address",
                                    entity.getData().getAddress());
                            // commit writes synchronously on the callback thread, so the values
                            // are on disk before the views are updated.
                            editor.commit();

                            tv_name.setText(entity.getData().getReal_name());
                            tv_phone.setText(entity.getData().getMobile());
                            if (entity.getData().getAvator() != null
                                    && !"".equals(entity.getData().getAvator())){
                                Log.d("head",entity.getData().getAvator());
                                NiBaApp.getApp().getImageLoader().displayImage(entity.getData().getAvator() +
                                                random,
                                        iv_head, NiBaApp.getApp().getDisplayImageOptions());
                            }
                        }else{
                            // Uses the application context because the fragment may already be
                            // detached when the response arrives.
                            Toast.makeText(NiBaApp.getApp(),entity.getMsg(),Toast.LENGTH_SHORT).show();
                            Log.d("user_info", "获取失败" + entity.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network failures are only logged, so the labels keep whatever they
                        // showed before.
                        Log.d("user_info", "失败");
                    }
                });
            }
        }else{
            Toast.makeText(getActivity(),"亲~请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击事件
     */
    @OnClick({R.id.iv_user_head,R.id.btn_mine_login,R.id.btn_mine_apply,R.id.mine_book,
            R.id.mine_nibi, R.id.mine_promotion,R.id.mine_day_push,R.id.mine_relative})
    public void onClickEvent(View view){
        switch (view.getId()){
            case R.id.iv_user_head:
                // The static login flag, not the stored preferences, decides whether the head
                // opens settings or login.
                if (NiBaApp.isLogin){
                    intent = new Intent(getActivity(), UserSettingActivity.class);
                    startActivity(intent);
                }else{
                    if (NetworkUtils.checkNetWork(getActivity())){
                        intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(getActivity(),"亲~请检查网络后重试~",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_mine_login:
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_mine_apply:
                intent = new Intent(getActivity(), ModelHouseActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_book:
                intent = new Intent(getActivity(),HallVisitActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_nibi:
                intent = new Intent(getActivity(),NibiWalletActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_promotion:
                intent = new Intent(getActivity(),PromotionCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_day_push:
                // Math.random() is in [0,1), so the value is in [1,4) and the cast truncates it to
                // 1, 2 or 3; for example 0.7 gives 3.1, which becomes 3.
                int pack_id = (int) (Math.random() * 3 + 1);//id 1--3
                intent = new Intent(getActivity(),PackDetailActivity.class);
                intent.putExtra("pack_id",pack_id);
                startActivity(intent);
                break;
            case R.id.mine_relative:
                intent = new Intent(getActivity(),NibaIntroduceActivity.class);
                startActivity(intent);
                break;
        }
    }

    //登陆完成后 刷新更新用户信息
    public void onEventMainThread(MineFragment fragment){
        random = null;
        // This is string concatenation, not arithmetic: a draw of 0.5 gives "?" + 4500.0 followed
        // by the text "1000", so "?4500.01000", a new suffix on each login.
        random = "?" + Math.random() * 9000 + 1000 + "";
        // Fetches and caches the profile for the newly logged-in user, then shows the logged-in
        // look.
        loadUserData();
        initLogin();
    }

    //退出后将用户信息清空
    public void onEventMainThread(UserInfoEntity info){
        // Only the look changes here; the cached profile values in preferences are left as they
        // are.
        initUnLogin();
    }

    //完成预约后  用户信息更新 提示 到我家查看
    public void onEventMainThread(BookFitmentActivity activity){
        // After a booking the profile is reloaded and the popup is shown, which relies on initPw
        // having already run in initView.
        initLogin();
        loadUserData();
        // The offsets move the popup 20 pixels left and up from the center of the window that
        // holds the head image.
        pw_info.showAtLocation(iv_head,
                Gravity.CENTER, -20, -20);
    }

    public void onDestroy(){
        super.onDestroy();
        // Unregisters in the pair that matches the register call in onCreate, so the bus no longer
        // holds this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Both popup buttons just close the popup; neither one starts anything else.
        switch (v.getId()){
            case R.id.iv_close_info:
                pw_info.dismiss();
                break;
            case R.id.iv_sure:
                pw_info.dismiss();
                break;
        }
    }

    public void onResume() {
        super.onResume();
        // Page start and end are paired in onResume and onPause, so the analytics agent records
        // time spent on this tab under "main_mine".
        MobclickAgent.onPageStart("main_mine");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("main_mine");
    }
}
