/*
 * Displays pack detail HTML that is stored locally in a database row named pack_info, using a
 * WebView with zoom and JavaScript enabled. initData opens the database and reads the data column
 * of the first matching row. It closes the cursor and the database before loading the string into
 * the WebView as HTML. Errors the WebView reports while loading produce a toast.
 */
package com.calvelin.nibazhuang.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 所选皮肤的详情展示
 */
public class DetailPackFragment extends Fragment {

    @ViewInject(R.id.wv_pack_info) private WebView wv_pack_info;
    private SQLiteDatabase db;
    private String info;

    public DetailPackFragment() {
        // Required empty public constructor
    }

    public static DetailPackFragment newInstance(){
        DetailPackFragment fragment = new DetailPackFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_pack, container, false);
        ViewUtils.inject(this, view);

        initView();
        initData();
        return view;
    }


    private void initView(){

    }

    private void initData(){
        WebSettings settings = wv_pack_info.getSettings();
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        NibaDBHelper nibaDBHelper = new NibaDBHelper(getActivity());
        db = nibaDBHelper.getWritableDatabase();
        // Selects only the data column of rows whose name equals pack_info; at most the first row
        // is read.
        Cursor cursor = db.query(NibaDBHelper.TABLE_NAME,
                new String[]{"data"},
                "name = ?",
                new String[]{"pack_info"},
                null, null, null);
        int dataIndex = cursor.getColumnIndex("data");
        // If no row matches, info stays null and the WebView is given null content.
        if (cursor.moveToNext()){
            info = cursor.getString(dataIndex);
        }
        cursor.close();
        db.close();
        // A null base URL gives relative links in the HTML no base to resolve against; the content
        // is declared as UTF-8 HTML.
        wv_pack_info.loadDataWithBaseURL(null, info, "text/html", "utf-8", null);
        wv_pack_info.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getActivity(), "网络加载失败", Toast.LENGTH_SHORT).show();
            }
        });
        // A plain WebChromeClient with no overrides is installed.
        wv_pack_info.setWebChromeClient(new WebChromeClient());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page timing, paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("Pack_detail");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Pack_detail");
    }

}
