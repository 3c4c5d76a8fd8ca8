/*
 * Shows one pack as three tabs (pack, detail, comments) that share the fl_pack container,
 * switching between them by hiding every created fragment and then adding or showing the chosen
 * one in one transaction. The radio group drives every switch, and `position` records which tab is
 * up. The back arrow, onBackPressed and the back key read `position` to step back one tab, and
 * only close the activity from the first tab. EventBus events whose type is a fragment class move
 * the radio group to another tab. Registration happens in initDatas and is undone in onDestroy.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.AppManager;
import com.calvelin.nibazhuang.fragment.CommentFragment;
import com.calvelin.nibazhuang.fragment.DetailPackFragment;
import com.calvelin.nibazhuang.fragment.PackFragment;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_pack)
public class PackDetailActivity extends BaseFragmentActivity {

    @ViewInject(R.id.rg_tab_pack)
    private RadioGroup rg_tab_pack;
    /**
     * Pack id handed to PackFragment and CommentFragment; DetailPackFragment is created without
     * it.
     */
    private int pack_id;
    private FragmentManager mFragmentManager;
    /**
     * Each tab fragment is created on its first selection and reused after that; null means it has
     * not been added to the container yet.
     */
    private PackFragment packFragment;
    private DetailPackFragment detailPackFragment;
    private CommentFragment commentFragment;
    /**
     * Index of the visible tab (0 pack, 1 detail, 2 comments); every back path switches on it, and
     * it starts at 0 to match the pack fragment added in initDatas.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas(Intent intent) {
        // Falls back to 3 when the caller put no "pack_id" extra.
        pack_id = intent.getIntExtra("pack_id", 3);
        // Registered here so the onEventMainThread subscribers below can receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this); // 注册eventbus
        mFragmentManager = getSupportFragmentManager();
        // 默认显示第一个界面
        packFragment = PackFragment.newInstance(pack_id);
        // Added directly so the first tab shows before any radio change; since packFragment is now
        // non-null, choosing btn_pack later shows it instead of adding a second copy.
        mFragmentManager.beginTransaction().add(R.id.fl_pack, packFragment).commit();
    }

    @OnRadioGroupCheckedChange(R.id.rg_tab_pack)
    public void changeRadioButton(RadioGroup rg, int checkedId) {
        // Hiding and then add/show share one transaction, so only the chosen fragment stays
        // visible once it commits; an unmatched id leaves every fragment hidden.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        hideAllFragment(transaction); // 隐藏所有Fragment
        switch (checkedId) { // 显示选中按钮对应的Fragment
            case R.id.btn_pack:
                // The first choice adds a new instance; later choices only show the existing one,
                // so its state survives tab switches.
                if (packFragment == null) {
                    packFragment = PackFragment.newInstance(pack_id);
                    transaction.add(R.id.fl_pack, packFragment);
                } else {
                    transaction.show(packFragment);
                }
                position = 0;
                break;
            case R.id.btn_detail:
                if (detailPackFragment == null) {
                    detailPackFragment = DetailPackFragment.newInstance();
                    transaction.add(R.id.fl_pack, detailPackFragment);
                } else {
                    transaction.show(detailPackFragment);
                }
                position = 1;
                break;
            case R.id.btn_evaluate:
                if (commentFragment == null) {
                    commentFragment = CommentFragment.newInstance(pack_id);
                    transaction.add(R.id.fl_pack, commentFragment);
                } else {
                    transaction.show(commentFragment);
                }
                position = 2;
                break;
        }
        transaction.commit();
    }

    // 隐藏所有Fragment
    private void hideAllFragment(FragmentTransaction transaction) {
        if (packFragment != null) {
            transaction.hide(packFragment);
        }
        if (detailPackFragment != null) {
            transaction.hide(detailPackFragment);
        }
        if (commentFragment != null) {
            transaction.hide(commentFragment);
        }
    }

    @OnClick({R.id.iv_back_pack})
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_back_pack:
                // Steps back one tab: comments go to detail, detail goes to pack, and pack closes
                // the activity. Checking a button fires changeRadioButton through the
                // checked-change listener, and that updates `position`.
                switch (position) {
                    case 0:
                        AppManager.getAppManager().finishActivity(this);
                        break;
                    case 1:
                        rg_tab_pack.check(R.id.btn_pack);
                        break;
                    case 2:
                        rg_tab_pack.check(R.id.btn_detail);
                        break;
                }
                break;
        }

    }

    // eventbus订阅发过来的事件
    public void onEventMainThread(CommentFragment commentFragment) {
        rg_tab_pack.check(R.id.btn_evaluate);
        position = 1;
    }

    /**
     * Posting a DetailPackFragment instance switches to the detail tab.
     */
    public void onEventMainThread(DetailPackFragment detailPackFragment) {
        rg_tab_pack.check(R.id.btn_detail);
    }

    @Override
    public void onBackPressed() {
        switch (position) {
            case 0:
                AppManager.getAppManager().finishActivity(this);
                break;
            case 1:
                rg_tab_pack.check(R.id.btn_pack);
                break;
            case 2:
                rg_tab_pack.check(R.id.btn_detail);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        switch (position) {
            case 0:
                AppManager.getAppManager().finishActivity(this);
                break;
            case 1:
                rg_tab_pack.check(R.id.btn_pack);
                break;
            case 2:
                rg_tab_pack.check(R.id.btn_detail);
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered so the bus holds no reference to the destroyed activity.
        EventBus.getDefault().unregister(this); // 反注册eventbus
    }
}
