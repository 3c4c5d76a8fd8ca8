/*
 * Shows a paged list of comments for one pack, fetched from the server by POST. newInstance stores
 * the pack id in the fragment arguments. After the views are injected, initData reads that id,
 * shows a progress dialog, binds the comments list to the adapter and requests the first page.
 * Each pull from the list end moves start forward by num and requests the next page, and
 * successful pages are appended to the same list the adapter reads. Every response path ends the
 * pull indicator and dismisses the dialog.
 */
package com.calvelin.nibazhuang.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.adapter.PackCommentListAdapter;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.entity.PackInfoEntity;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 所展示皮肤的评论详情Fragment
 */
public class CommentFragment extends Fragment {
    @ViewInject(R.id.lv_comment) private PullToRefreshListView lv_comment;
    @ViewInject(R.id.tv_empty_comment) private TextView tv_empty;
    private PackCommentListAdapter listAdapter;
    private AlertDialog dialog;
    /**
     * Page size sent as num; each request asks for up to this many comments.
     */
    private int num = 10;
    /**
     * Offset of the page to request: 0 for the first load, then 10, 20 and so on after each pull.
     */
    private int start = 0;
    private int pack_id;
    /**
     * Owned by this fragment and handed by reference to the adapter, so pages accumulate here and
     * are never replaced; the list view only reflects additions after notifyDataSetChanged.
     */
    private List<PackInfoEntity.DataEntity.CommentsEntity> comments
            = new ArrayList<PackInfoEntity.DataEntity.CommentsEntity>();

    /**
     * The id travels in the arguments bundle so initData can read it back once the view is
     * created.
     */
    public static CommentFragment newInstance(int pack_id) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putInt(NiBaConstant.ARG_ID, pack_id);
        fragment.setArguments(args);
        return fragment;
    }

    public CommentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        // Fills the @ViewInject fields from the inflated layout; it must run before initData,
        // which uses lv_comment and tv_empty.
        ViewUtils.inject(this, view);

        initView();
        initData();
        return view;
    }

    private void initView(){

    }

    private void initData(){
        // Without arguments, pack_id keeps its default of 0 and is still sent in every request.
        if (getArguments() != null) {
            pack_id = getArguments().getInt(NiBaConstant.ARG_ID);
        }
        dialog = DialogUtil.getProDialog(getActivity());
        dialog.show();

        // Only pulling up at the bottom is enabled, which is the load-more gesture; there is no
        // pull-down reload from the top.
        lv_comment.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listAdapter = new PackCommentListAdapter(getActivity(), comments);
        lv_comment.setEmptyView(tv_empty);
        lv_comment.setAdapter(listAdapter);
        loadData(num, start);
        lv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset is advanced before the request, so the first pull asks for start=10
                // and the second for start=20, each with num=10.
                start += num;
                loadData(num, start);
            }
        });
    }

    /**
     * The parameters shadow the fields of the same name; all three values are sent as string body
     * parameters.
     */
    private void loadData(int num, int start){
        RequestParams params = new RequestParams();
        params.addBodyParameter("pack_id", "" + pack_id);
        params.addBodyParameter("num", "" +num);
        params.addBodyParameter("start", "" + start);
        // Connectivity is checked before sending; the offline branch makes no request but still
        // closes the indicator and the dialog.
        if (NetworkUtils.checkNetWork(getActivity())){
            NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                    NiBaConstant.BASIC_URL + NiBaConstant.PACK_COMMENT,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            PackInfoEntity entity = new Gson().fromJson(responseInfo.result, PackInfoEntity.class);
                            // A flag of 1 appends the returned comments, 0 means there are no more
                            // to show, and any other value is treated as a failed request; the
                            // adapter is refreshed in all three cases.
                            if (entity.getFlag() == 1){
                                comments.addAll(entity.getData().getComments());
                            }else if (entity.getFlag() == 0){
                                Toast.makeText(NiBaApp.getApp(), "暂无更多评论了", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(NiBaApp.getApp(), "请求失败", Toast.LENGTH_SHORT).show();
                            }
                            listAdapter.notifyDataSetChanged();
                            lv_comment.onRefreshComplete();
                            dialog.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Connectivity is checked again at failure time to tell a lost
                            // connection apart from a server-side error.
                            if (!NetworkUtils.checkNetWork(NiBaApp.getApp())) {
                                Toast.makeText(NiBaApp.getApp(), "网络不给力啊，亲~", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(NiBaApp.getApp(), "服务器异常，稍后重试~", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                            lv_comment.onRefreshComplete();
                        }
                    });
        }else{
            Toast.makeText(getActivity(), "亲~请检查网络~", Toast.LENGTH_SHORT).show();
            lv_comment.onRefreshComplete();
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("Pack_comment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Pack_comment");
    }

}
