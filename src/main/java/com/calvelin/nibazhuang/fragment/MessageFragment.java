/*
 * Shows the messages tab with two entries, system messages and renovation messages. Each entry has
 * an unread badge driven by the static counters NiBaApp.sys_num and NiBaApp.fit_num. Tapping an
 * entry opens MsgActivity if logged in, otherwise the login screen when the network is up,
 * otherwise a toast. Opening an entry with unread items posts the count as a String on EventBus,
 * zeroes its counter, hides its badge and reports the read to the server through update. The
 * fragment stays registered on EventBus from onCreate to onDestroy. A SysMsgEntity event redraws
 * the badges from the counters; a UserInfoEntity event hides them.
 */
package com.calvelin.nibazhuang.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.LoginActivity;
import com.calvelin.nibazhuang.activity.MsgActivity;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.entity.PostFeedBack;
import com.calvelin.nibazhuang.entity.SysMsgEntity;
import com.calvelin.nibazhuang.entity.UserInfoEntity;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MessageFragment extends Fragment {
    /**
     * Assigned in initData and read only by update, for the user id and login token.
     */
    private SharedPreferences sharedPreferences;
    @ViewInject(R.id.tv_pro_num)
    private TextView tv_fit_num;
    @ViewInject(R.id.tv_sys_num)
    private TextView tv_sys_num;


    public static MessageFragment newInstance() {

        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so events can arrive across view rebuilds; it
        // is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ViewUtils.inject(this, view);
        // initView can run before initData because initNum reads only the static counters, not the
        // preferences.
        initView();
        initData();
        return view;
    }

    private void initView() {
        initNum();
    }

    private void initData() {
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();
    }

    @OnClick({R.id.rl_pro_msg, R.id.rl_sys_msg})
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_sys_msg:
                if (NiBaApp.isLogin) {
                    Intent intent = new Intent(getActivity(), MsgActivity.class);
                    intent.putExtra("title", "系统消息");
                    // For system messages the screen gets type 0 while update sends type 1. The
                    // renovation branch below uses 1 and 2.
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    if (NiBaApp.sys_num > 0) {
                        // The unread count is sent as a String event and the counter is then
                        // zeroed. Both steps happen only when the count was above 0.
                        EventBus.getDefault().post("" + NiBaApp.sys_num);
                        NiBaApp.sys_num = 0;
                        tv_sys_num.setVisibility(View.INVISIBLE);
                        update(1);
                    }
                } else if (NetworkUtils.checkNetWork(getActivity())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "检查网络后重试~", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_pro_msg:
                if (NiBaApp.isLogin) {
                    Intent intent = new Intent(getActivity(), MsgActivity.class);
                    intent.putExtra("title", "装修消息");
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    if (NiBaApp.fit_num > 0) {
                        EventBus.getDefault().post("" + NiBaApp.fit_num);
                        NiBaApp.fit_num = 0;
                        tv_fit_num.setVisibility(View.INVISIBLE);
                        update(2);
                    }
                } else if (NetworkUtils.checkNetWork(getActivity())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "检查网络后重试~", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 更新消息状态
     */
    private void update(int type) {
        // Reports messages of this type as read. getString returns null for a missing key. The
        // server reply is only logged, and the badge stays hidden whatever the result.
        RequestParams params = new RequestParams();//请求参数封装类
        params.addBodyParameter("user_id", sharedPreferences.getString("user_id", null));
        params.addBodyParameter("token_login", sharedPreferences.getString("token_login", null));
        params.addBodyParameter("type", type + "");
        NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.DEL_MSG,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        PostFeedBack entity = new Gson().fromJson(responseInfo.result, PostFeedBack.class);
                        if (entity.getFlag() == 1) {
                            Log.d("msg", entity.getMsg());

                        } else {
                            Log.d("msg", entity.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("msg", msg);
                    }
                });
    }


    private void initNum() {
        //初始化消息提示数量
        if (NiBaApp.fit_num > 0) {
            tv_fit_num.setVisibility(View.VISIBLE);
            tv_fit_num.setText(NiBaApp.fit_num + "");
        } else {
            tv_fit_num.setVisibility(View.INVISIBLE);
        }
        if (NiBaApp.sys_num > 0) {
            tv_sys_num.setVisibility(View.VISIBLE);
            tv_sys_num.setText(NiBaApp.sys_num + "");
        } else {
            tv_sys_num.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 处理Eventbus订阅的事件
     */
    public void onEventMainThread(SysMsgEntity msg) {
        // The event's contents are ignored; the badges are simply redrawn from the current
        // counters.
        initNum();
    }

    /**
     * 处理Eventbus订阅的事件
     */
    public void onEventMainThread(UserInfoEntity entity) {
        //隐藏消息提示数量
        tv_fit_num.setVisibility(View.INVISIBLE);
        // Only the views are hidden, and the counters stay as they are. The badges come back on
        // the next SysMsgEntity event or view creation if the counters are still positive.
        tv_sys_num.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing under "main_message", opened here and closed in onPause.
        MobclickAgent.onPageStart("main_message");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("main_message");
    }
}
