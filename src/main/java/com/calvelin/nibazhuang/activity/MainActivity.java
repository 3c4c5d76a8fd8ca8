/*
 * Hosts the app's main screen: a bottom RadioGroup switches among four fragments that share one
 * container, and each fragment is added once and then only shown or hidden. On creation it
 * registers with EventBus, starts the push SDK, opens a web page when launched from a push bundle,
 * records the device id and asks the server for the newest version. initDatas opens the local
 * database and checks the stored login token. If the token is invalid it retries with the saved
 * credentials, then fetches unread message counts into a badge and a cached JSON row. It also
 * starts a one-shot location request whose result goes into NiBaApp statics, and onDestroy
 * releases the location client, the EventBus registration and the database.
 */
package com.calvelin.nibazhuang.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.AppManager;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.calvelin.nibazhuang.entity.CheckVersionEntity;
import com.calvelin.nibazhuang.entity.LoginRegisterEntity;
import com.calvelin.nibazhuang.entity.PostFeedBack;
import com.calvelin.nibazhuang.entity.SysMsgEntity;
import com.calvelin.nibazhuang.entity.UserInfoEntity;
import com.calvelin.nibazhuang.fragment.HomepageFragment;
import com.calvelin.nibazhuang.fragment.MessageFragment;
import com.calvelin.nibazhuang.fragment.MineFragment;
import com.calvelin.nibazhuang.fragment.ScheduleFragment;
import com.calvelin.nibazhuang.service.UpdateService;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.calvelin.nibazhuang.util.ShredPreferencesUtil;
import com.calvelin.nibazhuang.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 描述:主界面
 *
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {
    /**
     * Bottom tab bar; its check changes are routed to changeRadioButton, and calling check() on it
     * from code fires that handler too.
     */
    @ViewInject(R.id.rg_main)
    private RadioGroup rg_main;
    /**
     * Badge with the total unread message count; it is hidden whenever the count is zero or below.
     */
    @ViewInject(R.id.tv_msg_num)
    private TextView tv_msg_num;
    /**
     * Progress dialog shown only when token verification starts; each final branch of checkToken,
     * autoLogin and setMsgNum dismisses it.
     */
    private AlertDialog dialog;
    /**
     * The four tab fragments are created lazily on first selection and then kept; homepageFragment
     * is created eagerly in initViews.
     */
    private FragmentManager mFragmentManager;
    private HomepageFragment homepageFragment;
    private MessageFragment messageFragment;
    private MineFragment mineFragment;
    private ScheduleFragment scheduleFragment;
    // 退出时的时间
    private long currentTime;
    // 第一次点击 退出计时
    private long lastTime;

    /**
     * Created in initDatas and released in onDestroy; onDestroy assumes initDatas has already set
     * it.
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;

    private SharedPreferences sharedPreferences;

    /**
     * Opened in initDatas and closed in onDestroy; setMsgNum checks isOpen because its response
     * can arrive after the close.
     */
    private SQLiteDatabase db;
    /**
     * Total unread count from the server, later reduced by String events.
     */
    private int msg_num;

    /**
     * 记录前一个ID，用来实现跳转
     */
    private int forwardID = R.id.rb_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy; the onEventMainThread
        // methods below receive the posted events on the main thread.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);


        // SDK初始化
        PushManager.getInstance().initialize(this.getApplicationContext());

        //获取IMEI
        TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);


        /**
         * 点击推送消息启动界面，判断是否为推送
         */
        Bundle bundle = getIntent().getBundleExtra(NiBaConstant.EXTRA_BUNDLE);
        // A bundle is present only when a push notification launched the activity; the web page
        // opens on top while this screen keeps setting itself up.
        if (bundle != null) {
            //已经存在 launchBundle 表示是点击推送启动页面
            //跳转到推送指定的网页
            String url = bundle.getString("url");
            Intent webIntent = new Intent(this, WebShowActivity.class);
            webIntent.putExtra("url", url);
            startActivity(webIntent);
            Log.i("TAG", "launchParam exists, redirect to DetailActivity");
        }

        // Stored in NiBaApp.IMEI and later sent as phone_code by autoLogin.
        NiBaApp.IMEI = StringUtil.toIMEI(TelephonyMgr.getDeviceId());
        Log.d("imei", "设备号：" + StringUtil.toIMEI(NiBaApp.IMEI));
        // 检验更新
        this.getNewestVersion();
    }

    @Override
    protected void initViews() {
        // Home is added up front so the container has content before any tab change, and
        // hideAllFragment then finds it non-null.
        mFragmentManager = getSupportFragmentManager();
        homepageFragment = HomepageFragment.newInstance();
        mFragmentManager.beginTransaction().add(R.id.fl_main, homepageFragment).commit();
    }

    @Override
    protected void initDatas(Intent intent) {
        NibaDBHelper dbHelper = new NibaDBHelper(this);
        db = dbHelper.getWritableDatabase();
        // Stays hidden until setMsgNum reports more than zero unread messages.
        tv_msg_num.setVisibility(View.INVISIBLE);
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();
        // Forces checkToken to verify the stored token again each time this activity is created.
        NiBaApp.isLogin = false;
        // 进度条dialog
        dialog = DialogUtil.getProDialog(this);
        checkToken();

        //声明定位客户端和定位参数对象
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定位一次
        mLocationOption.setOnceLocation(true);
        //主动刷新WiFi
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 检查本地token是否有效
     * 如果有效，则获取消息，如果无效，则用保存的帐号密码自动登录，
     * 都没有则清除本地登录数据
     */
    private void checkToken() {
        // Credentials are read once and captured by the callback to decide whether autoLogin is
        // possible. Without a stored token or without network nothing is sent, the dialog is never
        // shown and the user stays logged out.
        String user_name = sharedPreferences.getString("user_name", null), passwd = sharedPreferences.getString("pwd", null);
        if (sharedPreferences.getString("token_login", null) == null || !NetworkUtils.checkNetWork(this)) {
            Log.d("网络无连接", "");
        } else {
            if (!NiBaApp.isLogin) {
                dialog.show();
                Log.d("token", "verify token_login");
                // 验证token是否有效
                RequestParams params = new RequestParams();
                params.addBodyParameter("token_login", sharedPreferences.getString("token_login", null));
                NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                        NiBaConstant.BASIC_URL + NiBaConstant.CHECK_TOKEN, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                PostFeedBack entity = new Gson().fromJson(responseInfo.result, PostFeedBack.class);
                                // Flag 1 means the server accepted the token, so the step goes
                                // straight to loading message counts.
                                if (entity.getFlag() == 1) {
                                    // token有效
                                    NiBaApp.isLogin = true;
                                    Log.d("token", entity.getMsg() + "不用登录");
                                    setMsgNum();
                                } else {
                                    Log.d("token", "失败" + entity.getMsg());
                                    Log.d("token", user_name + " " + (passwd != null));
                                    // Both saved values are needed for autoLogin; the dialog stays
                                    // up and autoLogin or setMsgNum dismisses it later.
                                    if (user_name != null && passwd != null) {
                                        autoLogin();
                                    } else {
                                        Log.d("token", "失败" + entity.getMsg());
                                        //token失效 清除本地数据
                                        ShredPreferencesUtil.logoutUser();
                                        dialog.dismiss();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                Log.d("token", msg);
                                // On a network failure isLogin stays false and only the dialog is
                                // closed.
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        /**
         * 网络验证用户名密码
         */
        RequestParams params_login = new RequestParams();
        // Sends the saved user name and password with the client type and device id; visited_id is
        // added only when it is nonzero.
        params_login.addBodyParameter("user_name", sharedPreferences.getString("user_name", null));
        params_login.addBodyParameter("passwd", sharedPreferences.getString("pwd", null));
        params_login.addBodyParameter("client_type", NiBaConstant.CLIENT_TYPE);
        params_login.addBodyParameter("phone_code", NiBaApp.IMEI);
        if (NiBaApp.visited_id != 0) {
            params_login.addBodyParameter("visited_id", NiBaApp.visited_id + "");
        }
        NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                NiBaConstant.BASIC_URL + NiBaConstant.USER_LOGIN, params_login,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LoginRegisterEntity entity = new Gson().fromJson(responseInfo.result, LoginRegisterEntity.class);
                        if (entity.getFlag() == 1) {
                            Log.d("自动-", "登录成功");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // The new token and user_id are written with a synchronous commit
                            // before setMsgNum, which reads both back from preferences.
                            editor.putString("token_login", entity.getToken_login());
                            editor.putString("user_id", entity.getUser_id());
                            editor.commit();
                            NiBaApp.isLogin = true;
                            setMsgNum();
                        } else {
                            Log.d("自动-", entity.getMsg());
                            // A rejected login wipes the saved login data, so the next launch will
                            // not retry with the same credentials.
                            ShredPreferencesUtil.logoutUser();
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("自动-", "请求失败");
                        dialog.dismiss();
                    }
                });
    }

    //设置消息数目
    private void setMsgNum() {
        // Uses the token and user_id from preferences; called after a valid token, after a
        // successful autoLogin and on a MineFragment event.
        RequestParams params = new RequestParams();
        params.addBodyParameter("token_login", sharedPreferences.getString("token_login", null));
        params.addBodyParameter("user_id", sharedPreferences.getString("user_id", null));
        NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.GET_MSG, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                SysMsgEntity entity = new Gson().fromJson(responseInfo.result, SysMsgEntity.class);
                if (entity.getFlag() == 1) {
                    Log.d("消息", "消息获取成功");
                    // Deleting and then replacing the row keeps exactly one cached "message" row
                    // holding the raw response JSON; the write is skipped once onDestroy has
                    // closed the database.
                    if (db.isOpen()) {//界面已关闭时数据库已关
                        db.delete(NibaDBHelper.TABLE_NAME, "name = ?", new String[]{"message"});
                        ContentValues values = new ContentValues();
                        values.put("name", "message");
                        values.put("data", responseInfo.result);
                        db.replace(NibaDBHelper.TABLE_NAME, null, values);
                    }
                    // For example, unread 3 shows "3" on the badge, while unread 0 hides it.
                    msg_num = entity.getData().getUnread();
                    if (msg_num > 0) {
                        tv_msg_num.setVisibility(View.VISIBLE);
                        tv_msg_num.setText(msg_num + "");
                    } else {
                        tv_msg_num.setVisibility(View.INVISIBLE);
                    }
                    // Per-group unread counts are kept in app-wide statics for other screens to
                    // read.
                    NiBaApp.sys_num = entity.getData().getMsgs().getA1().getUnread();
                    NiBaApp.fit_num = entity.getData().getMsgs().getA2().getUnread();
                    Log.d("msg", entity.getData().getMsgs().getA1().getUnread() + "");
                    //更新消息
                    EventBus.getDefault().post(new SysMsgEntity());
                    dialog.dismiss();
                } else {
                    Log.d("消息", "消息获取失败");
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.d("msg", msg);
                dialog.dismiss();
            }
        });
    }

    /**
     * 底部RadioButton的监听
     */
    @OnRadioGroupCheckedChange(R.id.rg_main)
    public void changeRadioButton(RadioGroup rg, int checkedId) {
        // Each check builds one transaction: all existing fragments are hidden, then the target is
        // shown or added, so exactly one is visible. commitAllowingStateLoss avoids an exception
        // when the switch happens after state was saved.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        switch (checkedId) {
            case R.id.rb_home:
                hideAllFragment(transaction);
                if (homepageFragment == null) {
                    homepageFragment = HomepageFragment.newInstance();
                    transaction.add(R.id.fl_main, homepageFragment);
                } else {
                    transaction.show(homepageFragment);
                }
                forwardID = R.id.rb_home;
                break;

            case R.id.rb_book:
                hideAllFragment(transaction);
                if (messageFragment == null) {
                    messageFragment = MessageFragment.newInstance();
                    transaction.add(R.id.fl_main, messageFragment);
                } else {
                    transaction.show(messageFragment);
                }
                forwardID = R.id.rb_book;
                break;

            case R.id.rb_schedule:
                // Schedule needs a login. When logged out and online, the login screen opens and
                // the tab reverts to forwardID. That re-check runs this method again for the
                // earlier tab, while this call commits an empty transaction. When offline, the
                // schedule tab is shown anyway after NetworkUtils.checkToken.
                if (NiBaApp.isLogin) {
                    hideAllFragment(transaction);
                    if (scheduleFragment == null) {
                        scheduleFragment = ScheduleFragment.newInstance();
                        transaction.add(R.id.fl_main, scheduleFragment);
                    } else {
                        transaction.show(scheduleFragment);
                    }
                } else {
                    if (NetworkUtils.checkNetWork(this)) {
                        NiBaApp.press_schedule = true;
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        // forwardID is never set to the schedule tab, so a revert always lands on
                        // home, book or mine; for example home, then schedule while logged out,
                        // goes back to home.
                        rg_main.check(forwardID);
                    } else {
                        NetworkUtils.checkToken(this);
                        hideAllFragment(transaction);
                        if (scheduleFragment == null) {
                            scheduleFragment = ScheduleFragment.newInstance();
                            transaction.add(R.id.fl_main, scheduleFragment);
                        } else {
                            transaction.show(scheduleFragment);
                        }
                    }
                }

                break;

            case R.id.rb_mine:
                //必须隐藏所有的Fragment
                hideAllFragment(transaction);
                if (mineFragment == null) {
                    mineFragment = MineFragment.newInstance();
                    transaction.add(R.id.fl_main, mineFragment);
                } else {
                    transaction.show(mineFragment);
                }
                forwardID = R.id.rb_mine;
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides only fragments that have been created; null ones are skipped so the transaction never
     * gets a null argument.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if (homepageFragment != null) {
            transaction.hide(homepageFragment);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (scheduleFragment != null) {
            transaction.hide(scheduleFragment);
        }
    }
    /*
      Double tap to exit the application
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press more than 2000 ms after the previous one only shows the toast, resets
        // lastTime and returns without calling super, so the activity stays open. Because lastTime
        // starts at 0, the first press always takes this path. For example, presses at t=0 and
        // t=1500 ms: 1500 is not above 2000, so AppManager finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentTime = System.currentTimeMillis();
            if (currentTime - lastTime > 2 * 1000) {
                showToast("再按一次退出泥巴装");
                lastTime = System.currentTimeMillis();
                return false;
            } else {
                AppManager.getAppManager().finishActivity(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Selects the schedule tab, which goes through the login rule in changeRadioButton, and closes
     * PackDetailActivity and NibiWalletActivity if AppManager holds them.
     */
    public void onEventMainThread(ScheduleFragment scheduleFragment) {
        rg_main.check(R.id.rb_schedule);
        AppManager.getAppManager().finishActivity(PackDetailActivity.class);
        AppManager.getAppManager().finishActivity(NibiWalletActivity.class);
    }

    /**
     * Any MineFragment event re-fetches the message counts.
     */
    public void onEventMainThread(MineFragment fragment) {
        setMsgNum();
    }

    /**
     * Hides the badge and drops the cached message row so stale counts are not shown.
     */
    public void onEventMainThread(UserInfoEntity entity) {
        tv_msg_num.setVisibility(View.INVISIBLE);
        db.delete(NibaDBHelper.TABLE_NAME, "name = ?", new String[]{"message"});
    }

    public void onEventMainThread(BookFitmentActivity activity) {
        rg_main.check(R.id.rb_mine);
    }


    /**
     * The string is a count of messages just read and is subtracted from the total; for example, 5
     * minus "2" shows "3", and 5 minus "5" hides the badge. Only the text changes in the positive
     * branch, and a non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    public void onEventMainThread(String num) {
        msg_num -= Integer.parseInt(num);
        if (msg_num > 0) {
            tv_msg_num.setText(msg_num + "");
        } else {
            tv_msg_num.setVisibility(View.INVISIBLE);
        }
    }

    public void getNewestVersion() {

        // Sends the client type and local version. Flag 1 leads to the upgrade prompt with the
        // download URL; any other flag deletes a leftover apk, and a request failure is ignored.
        RequestParams params = new RequestParams();
        params.addBodyParameter("client_type", NiBaConstant.CLIENT_TYPE);
        params.addBodyParameter("app_version", NiBaConstant.localVersion);
        Log.d("version", NiBaConstant.localVersion);
        NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.APP_VERSION, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CheckVersionEntity entity = new Gson().fromJson(responseInfo.result, CheckVersionEntity.class);
                if (entity.getFlag() == 1) {
                    checkVersion(entity.getData().getVersion().getDown_url());
                } else {
                    cleanUpdateFile();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 版本升级
     */
    public void checkVersion(final String url) {
        // "Update" starts UpdateService with the app-name string id and the URL, then finishes
        // this activity; "Cancel" only closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("软件升级").setMessage("发现新版本，建议您立即更新使用.")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
                        updateIntent.putExtra("titleId", R.string.app_name);
                        updateIntent.putExtra("down_url", url);
                        startService(updateIntent);
                        AppManager.getAppManager().finishActivity(MainActivity.this);
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        alert.create().show();
    }

    /**
     * 删除旧的apk安装文件
     */
    private void cleanUpdateFile() {
        // The file name is built from the app_name string plus ".apk" inside
        // NiBaConstant.downloadDir; the result of delete is not checked.
        File updateFile = new File(NiBaConstant.downloadDir, this.getResources().getString(R.string.app_name) + ".apk");
        if (updateFile.exists()) {
            updateFile.delete();
        }
    }

    /**
     * 高德定位回调
     */

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null location is ignored; error code 0 means success and stores the city, province
            // and district in NiBaApp, and any other code is only logged.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    NiBaApp.cityName = amapLocation.getCity();
                    NiBaApp.province = amapLocation.getProvince();
                    NiBaApp.area = amapLocation.getDistrict();
                    Log.d("AmapError", "location:" + amapLocation.getCity() + "  " + amapLocation.getLatitude() + "  " + amapLocation.getLongitude() + "  " + amapLocation.getDistrict() + "  " + amapLocation.getProvince());
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped and destroyed before the database is closed; a setMsgNum response arriving
        // afterwards skips its cache write through the isOpen check.
        mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
        mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        EventBus.getDefault().unregister(this);
        db.close();
    }

}
