/*
 * Shows the user's fitment progress in a pull-to-refresh expandable list. loadData posts either
 * the stored login credentials or an un-login marker to the book-status endpoint and caches the
 * raw reply in SQLite under the name "progress". It then appends the reply's order statuses to
 * items, the same list the adapter was built with. With no network, initProgress rebuilds the list
 * from that cached reply. A pull-down and three EventBus events all clear items before reloading,
 * and isShow can silence the toast for a single load.
 */
package com.calvelin.nibazhuang.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.BookFitmentActivity;
import com.calvelin.nibazhuang.adapter.ProgressExLvAdapter;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.calvelin.nibazhuang.entity.FitProgressEntity;
import com.calvelin.nibazhuang.entity.UserInfoEntity;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ScheduleFragment extends Fragment {

    @ViewInject(R.id.lv_pro)
    private PullToRefreshExpandableListView lv_pro;
    /**
     * This one list instance is passed to the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private List<FitProgressEntity.DataEntity.OrderStatusEntity> items = new ArrayList<>();
    private ProgressExLvAdapter adapter;
    private HttpUtils mHttpUtils;
    private SharedPreferences sharedPreferences;
    private SQLiteDatabase db;
    private FitProgressEntity entity;
    private AlertDialog pro_dialog;
    /**
     * One-shot flag that holds the next load's toast. Each load that sees it false skips the toast
     * and sets it back to true.
     */
    private boolean isShow;

    public static ScheduleFragment newInstance() {
        ScheduleFragment fragment = new ScheduleFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate until the unregister in onDestroy, so the
        // onEventMainThread handlers receive events across that whole span.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        ViewUtils.inject(this, view);
        initView();
        initData();
        return view;
    }

    private void initView() {
        // The handler returns true to consume the click and toggle the group itself, so a group
        // always expands without animation.
        lv_pro.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                                                @Override
                                                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                                                    if (parent.isGroupExpanded(groupPosition)) {
                                                                        parent.collapseGroup(groupPosition);
                                                                    } else {
                                                                        // 展开时不使用动画
                                                                        parent.expandGroup(groupPosition, false);
                                                                    }
                                                                    return true;
                                                                }
                                                            }
        );
    }

    private void initData() {
        mHttpUtils = NiBaApp.getApp().getHttpUtils();
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();
        // Starts true so the first load shows its toast.
        isShow = true;

        NibaDBHelper nibaDBHelper = new NibaDBHelper(getActivity());
        // A writable handle is kept because onSuccess writes each reply into the cache table and
        // initProgress reads it back.
        db = nibaDBHelper.getWritableDatabase();

        pro_dialog = DialogUtil.getProDialog(getActivity());
        adapter = new ProgressExLvAdapter(items, getActivity());
        // Clears the default group arrow.
        lv_pro.getRefreshableView().setGroupIndicator(null);

        //以后的刷新处理在loadData方法中
        loadData();

        lv_pro.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Clearing before the reload keeps the fresh order statuses from being appended
                // after the previous ones.
                NetworkUtils.checkToken(getActivity());
                items.clear();
                loadData();
            }
        });
    }

    /**
     * 我的界面发出的EventBus事件，未禁止更新时重新加载装修进度
     *
     * @param fragment MineFragment对象
     */
    public void onEventMainThread(MineFragment fragment) {
        // NiBaApp.no_update_pro, when true, skips this reload. The other two events always reload.
        if (!NiBaApp.no_update_pro) {
            items.clear();
            loadData();
        }
    }

    /**
     * 预约界面发出的事件，刷新装修进度
     *
     * @param activity BookFitmentActivity
     */
    public void onEventMainThread(BookFitmentActivity activity) {

        items.clear();
        loadData();
    }

    /**
     * 个人信息事件处理，刷新装修进度且本次不弹出提示
     *
     * @param entity UserInfoEntity
     */
    public void onEventMainThread(UserInfoEntity entity) {
        items.clear();
        // Only this event silences the toast, and only for the load it starts.
        isShow = false;
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadData() {
        // Each exit path dismisses this dialog: onSuccess, onFailure, and the offline branch.
        pro_dialog.show();
        if (NetworkUtils.checkNetWork(getActivity())) {
            RequestParams params = new RequestParams();
            Log.d("islogin", "   " + NiBaApp.isLogin + sharedPreferences.getString("user_id", null));
            // Credentials are sent only when NiBaApp.isLogin is true and a login token is stored.
            // Otherwise the request falls back to the un-login marker.
            if (NiBaApp.isLogin && sharedPreferences.getString("token_login", null) != null) {
                params.addBodyParameter("user_id", sharedPreferences.getString("user_id", null));
                params.addBodyParameter("token_login", sharedPreferences.getString("token_login", null));
            } else {
                params.addBodyParameter("get_data", NiBaConstant.UN_LOGIN);
            }

            mHttpUtils.send(HttpRequest.HttpMethod.POST,
                    NiBaConstant.BASIC_URL + NiBaConstant.GET_BOOK_STATUS, params,
                    new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    entity = new Gson().fromJson(responseInfo.result, FitProgressEntity.class);
                    ContentValues values = new ContentValues();
                    values.put("name", "progress");
                    // The whole reply is cached before its flag is checked, so a flag-0 reply also
                    // becomes the data initProgress shows offline.
                    values.put("data", responseInfo.result);
                    db.replace(NibaDBHelper.TABLE_NAME, null, values);
                    // With flag 0 the toast shows the server's message. Any other flag gets a
                    // fixed "loaded" toast. Both branches then append the order statuses and
                    // attach the adapter.
                    if (entity.getFlag() == 0) {
                        Log.d("pro", "进度无信息" + entity.getMsg());
                        if (isShow) {
                            Toast.makeText(NiBaApp.getApp(), "" + entity.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            // The skipped toast uses up the suppression, so later loads show their
                            // toasts again.
                            isShow = true;
                        }
                        Log.d("pro", "entity" + entity.getData());
                        if (entity.getData() != null) {
                            if (entity.getData().getOrder_status() != null) {
                                items.addAll(entity.getData().getOrder_status());
                            }
                        }
                        // Setting the adapter again after items changes makes the list redraw with
                        // the new contents.
                        lv_pro.getRefreshableView().setAdapter(adapter);
                    } else {
                        Log.d("pro", "进度有信息");
                        if (isShow) {
                            Toast.makeText(NiBaApp.getApp(), "装修进度已加载", Toast.LENGTH_SHORT).show();
                        } else {
                            isShow = true;
                        }
                        if (entity.getData() != null) {
                            if (entity.getData().getOrder_status() != null) {
                                items.addAll(entity.getData().getOrder_status());
                            }
                        }
                        lv_pro.getRefreshableView().setAdapter(adapter);
                    }
                    if (entity.getData() != null) {
                        // When the reply carries data, the first group opens so the latest status
                        // is visible without a tap.
                        lv_pro.getRefreshableView().expandGroup(0);
                    }
                    pro_dialog.dismiss();
                    lv_pro.onRefreshComplete();

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Unlike the offline branch, a failed request does not read the cache. It only
                    // stops the dialog and the pull-to-refresh indicator.
                    Log.d("pro", "进度获取失败");
                    pro_dialog.dismiss();
                    lv_pro.onRefreshComplete();
                }
            });
        } else {
            if (isShow) {
                Toast.makeText(getActivity(), "亲~请检查网络后刷新", Toast.LENGTH_SHORT).show();
            } else {
                isShow = true;
            }
            pro_dialog.dismiss();
            // With no network, the list is rebuilt from the reply the last successful request
            // cached.
            initProgress();
            lv_pro.onRefreshComplete();
        }

    }

    /**
     * 初始化装修进度，从本地缓存中取出数据
     */
    private void initProgress() {
        // Reads the data column of the row whose name is "progress", the row onSuccess writes.
        Cursor cursor_progress = db.query(NibaDBHelper.TABLE_NAME, new String[]{"data"},
                "name = ?", new String[]{"progress"}, null, null, null);
        //取出本地缓存的data
        int dataIndex = cursor_progress.getColumnIndex("data");
        // Only the first matching row is read. If nothing is cached, items stays as the caller
        // left it, usually empty after a clear.
        if (cursor_progress.moveToNext()) {
            String json = cursor_progress.getString(dataIndex);
            entity = new Gson().fromJson(json, FitProgressEntity.class);
            Log.d("2", "data: " + json);

            // Mirrors onSuccess, except that the flag-0 branch here shows no toast.
            if (entity != null && entity.getFlag() == 0) {
                if (entity.getData() != null) {
                    if (entity.getData().getOrder_status() != null) {
                        items.addAll(entity.getData().getOrder_status());
                    }
                }
                lv_pro.getRefreshableView().setAdapter(adapter);
            } else {
                Log.d("pro", "进度有信息");
                if (isShow) {
                    Toast.makeText(getActivity(), "装修进度已加载", Toast.LENGTH_SHORT).show();
                } else {
                    isShow = true;
                }
                items.addAll(entity.getData().getOrder_status());
                lv_pro.getRefreshableView().setAdapter(adapter);
            }
            if (entity != null) {
                lv_pro.getRefreshableView().expandGroup(0);
            }
        }
        // The cursor is closed whether or not a cached row was found.
        cursor_progress.close();
        pro_dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for "main_progress" starts here and ends in onPause under the same name,
        // so each visible stretch is counted once.
        MobclickAgent.onPageStart("main_progress");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("main_progress");
    }
}
