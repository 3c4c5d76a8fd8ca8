/*
 * Shows one decoration package: a looping cover-image carousel with page dots, the name, area,
 * price and comments, and three popups for a room-by-room materials menu, a material detail pager
 * and social sharing. onCreateView injects the views. initData then resets the shared lists, binds
 * adapters to them and shows a progress dialog. initView wires the listeners, builds the popups
 * and, when a network is present, has loadData post the pack id and fill the lists from the JSON
 * answer. A Handler loop advances the carousel, and type_position is shared by the picker, the
 * arrow buttons and the detail pager. Reaching the bottom of the scroll view, or asking for more
 * comments, posts fragment objects on the EventBus.
 */
package com.calvelin.nibazhuang.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dpizarro.uipicker.library.picker.PickerUI;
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
import com.calvelin.nibazhuang.activity.GuaranteeActivity;
import com.calvelin.nibazhuang.activity.NearHallActivity;
import com.calvelin.nibazhuang.adapter.PackCommentListAdapter;
import com.calvelin.nibazhuang.adapter.PackInfoPagerAdapter;
import com.calvelin.nibazhuang.adapter.PwMaterialPagerAdapter;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.calvelin.nibazhuang.entity.PackInfoEntity;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.calvelin.nibazhuang.view.ExpandListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PackFragment extends Fragment implements View.OnClickListener {
    @ViewInject(R.id.vp_pack_img)
    private ViewPager vp_pack_img;
    @ViewInject(R.id.tv_pack_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_space)
    private TextView tv_space;
    @ViewInject(R.id.tv_pack_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_num_space)
    private TextView tv_num_space;
    @ViewInject(R.id.ll_dots_pack)
    private LinearLayout ll_dots;
    @ViewInject(R.id.lv_evaluate)
    private ExpandListView lv_evaluate;
    @ViewInject(R.id.sv_pack_info)
    private ScrollView sv_pack_info;
    @ViewInject(R.id.tv_comment_empty)
    private TextView tv_empty;

    private ImageView iv_to_left;
    private ImageView iv_to_right;
    private ImageView iv_close;
    private ViewPager vp_pw_material;
    private TextView tv_materials_type;

    private HttpUtils mHttpUtils;
    private RequestParams params;

    private boolean first_to_bottom;
    /**
     * Set after the picker has slid in once, so later openings of the space menu show it without
     * sliding it in again.
     */
    private boolean firstPopup;

    /**
     * Cover image URLs with a copy of the last image in front and a copy of the first at the end,
     * so the real images sit at indexes 1 to size-2.
     */
    private List<String> imgUrl = new ArrayList<>();
    private PackInfoPagerAdapter pagerAdapter;

    private List<PackInfoEntity.DataEntity.CommentsEntity> comments = new ArrayList<>();
    private PackCommentListAdapter listAdapter;

    private List<PackInfoEntity.DataEntity.MaterialsEntity> materials = new ArrayList<>();
    private List<String> material_name = new ArrayList<>();
    private PwMaterialPagerAdapter pw_pagerAdapter;

    private Intent intent;

    private PickerUI pick_menu;

    private PopupWindow pw_menu, pw_detail, pw_share;

    /**
     * Current carousel page, starting at 1, the first real image; dot i is lit when img_position
     * is i+1.
     */
    private int img_position = 1;
    /**
     * Index into both material_name and materials, set by the picker, the detail pager and the
     * arrow buttons; it starts at 0, the first material.
     */
    private int type_position;

    private AlertDialog dialog;

    private int pack_id;
    private int style_id;

    private SQLiteDatabase db;

    private SharedPreferences sharedPreferences;

    /**
     * Message 0 moves the carousel one page to the right by pre-incrementing img_position;
     * onPageSelected then corrects the index when it lands on a copy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    vp_pack_img.setCurrentItem(++img_position);
                    // The handler reschedules itself, so the loop keeps running until onDestroy
                    // removes messages with what 0. After the first tick it advances
                    // every 6 seconds; the first tick is scheduled after 5 seconds.
                    handler.sendEmptyMessageDelayed(0, 6000);
                    break;
            }
        }
    };

    private PackInfoEntity entity;

    public PackFragment() {
    }

    /**
     * Stores the pack id in the arguments; initData reads it back, and pack_id stays 0 when no
     * arguments are set.
     */
    public static PackFragment newInstance(int pack_id) {
        PackFragment fragment = new PackFragment();
        Bundle args = new Bundle();
        args.putInt(NiBaConstant.ARG_ID, pack_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pack, container, false);
        // Injection must come first because initData and initView use the annotated views;
        // initData must run before initView, whose no-network branch dismisses the dialog that
        // initData created and whose loadData uses params and mHttpUtils.
        ViewUtils.inject(this, view);
        initData();
        initView();
        return view;
    }

    private void initView() {
        vp_pack_img.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Landing on the leading copy jumps without animation to the real last image at
                // size-2. Landing on the trailing copy jumps back to 1. Example with three covers
                // (size 5): the auto step from 3 sets img_position to 4 and selects page 4, so the
                // first test fails and the pager resets to 1.
                if (position == 0) {
                    img_position = imgUrl.size() - 2;
                    vp_pack_img.setCurrentItem(imgUrl.size() - 2, false);
                } else if (img_position < imgUrl.size() - 1 && position != imgUrl.size() - 1) {
                    img_position = position;
                } else {
                    img_position = 1;
                    vp_pack_img.setCurrentItem(1, false);
                }

                // Dots are indexed from 0 over the real images only; with three covers, page 2
                // lights dot 1.
                for (int i = 0; i < ll_dots.getChildCount(); i++) {
                    ll_dots.getChildAt(i).setSelected(i == img_position - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        sv_pack_info.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Toggles once per gesture, however many move events it brings.
                        first_to_bottom = !first_to_bottom;
                        break;
                    case MotionEvent.ACTION_UP:
                        //判断是否滑到底部
                        int scrollY = v.getScrollY();
                        int height = v.getHeight();
                        int scrollViewMeasuredHeight = sv_pack_info.getChildAt(0).getMeasuredHeight();

                        // Bottom is reached when scroll offset plus visible height equals the
                        // content height. first_to_bottom flips on every ACTION_DOWN, so the
                        // switch to the detail page is posted only on an ACTION_UP that lands
                        // while the flag is true.
                        if ((scrollY + height) == scrollViewMeasuredHeight && first_to_bottom) {
                            //到底部时通知切换到详情页
                            EventBus.getDefault().post(new DetailPackFragment());
                        }
                        break;
                }
                return false;
            }
        });
        //初始化布局
        initPopupWindow();
        //检测网络
        if (NetworkUtils.checkNetWork(getActivity())) {
            //加载数据
            loadData();
        } else {
            Toast.makeText(getActivity(), "亲~请检查网络~", Toast.LENGTH_SHORT).show();
            // Without a network no request is sent, so the progress dialog shown in initData is
            // closed here.
            dialog.dismiss();
        }
    }

    private void initPopupWindow() {
        //半透明背景
        ColorDrawable cd = new ColorDrawable(Color.argb(200, 34, 34, 34));
        //Menu层
        View view_menu = View.inflate(getActivity(), R.layout.layout_pw_space_info, null);
        // Full-screen and focusable; the menu and share popups both use the translucent dark
        // drawable cd as their background.
        pw_menu = new PopupWindow(view_menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw_menu.setTouchable(true);
        pw_menu.setOutsideTouchable(true);
        pw_menu.setBackgroundDrawable(cd);
        //选择器
        pick_menu = (PickerUI) view_menu.findViewById(R.id.pick_menu);
        //内部控件
        Button btn_close = (Button) view_menu.findViewById(R.id.btn_close_space_menu);
        TextView btn_goto_detail = (TextView) view_menu.findViewById(R.id.btn_goto_detail);
        View v_m = view_menu.findViewById(R.id.view_info);
        // A tap on the view_info area closes the menu through the view_info case in onClick.
        v_m.setOnClickListener(this);

        // Auto dismiss is off and the items are set non-clickable; the listener only stores the
        // picked index in type_position, which btn_goto_detail reads when it opens the detail
        // popup.
        pick_menu.setAutoDismiss(false);
        pick_menu.setUseBlur(false);
        pick_menu.setItemsClickables(false);
        pick_menu.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {
            @Override
            public void onItemClickPickerUI(int which, int position, String valueResult) {
                //记录位置
                type_position = position;
            }
        });
        btn_close.setOnClickListener(this);
        btn_goto_detail.setOnClickListener(this);

        //Detail层
        View view_material = View.inflate(getActivity(), R.layout.layout_pw_materials, null);
        pw_detail = new PopupWindow(view_material, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw_detail.setTouchable(true);
        pw_detail.setOutsideTouchable(true);
        // The detail popup uses a transparent background, unlike the other two popups.
        pw_detail.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //弹窗控件
        tv_materials_type = (TextView) view_material.findViewById(R.id.tv_materials_type);
        iv_to_left = (ImageView) view_material.findViewById(R.id.iv_to_left);
        iv_to_right = (ImageView) view_material.findViewById(R.id.iv_to_right);
        iv_close = (ImageView) view_material.findViewById(R.id.iv_close_pw);
        vp_pw_material = (ViewPager) view_material.findViewById(R.id.vp_pw_material);
        View v = view_material.findViewById(R.id.view_materials);

        iv_to_left.setOnClickListener(this);
        iv_to_right.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        // The arrows step type_position, while the close icon and the view_materials area dismiss
        // the popup; all of them are handled in onClick.
        v.setOnClickListener(this);

        vp_pw_material.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes keep the title and type_position in step with the shown page, so the
                // arrow buttons continue from the item on screen.
                tv_materials_type.setText(material_name.get(position));
                type_position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //分享层
        View view_share = View.inflate(getActivity(), R.layout.layout_pw_share, null);
        pw_share = new PopupWindow(view_share, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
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

        // A tap on the share layout that no platform button takes closes the popup.
        view_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_share.dismiss();
            }
        });
    }

    private void initData() {
        NibaDBHelper nibaDBHelper = new NibaDBHelper(getActivity());
        // The database stays open until onDestroy closes it; loadData writes the pack info into
        // it.
        db = nibaDBHelper.getWritableDatabase();
        // A recreated view loads the data again, so the lists and the scroll loop start empty.
        imgUrl.clear();
        comments.clear();
        materials.clear();
        material_name.clear();
        handler.removeMessages(0);

        // Logo bitmap used as the media of every share action in onClick.
        image = new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.mipmap.logo));

        if (getArguments() != null) {
            pack_id = getArguments().getInt(NiBaConstant.ARG_ID);
        }
        mHttpUtils = NiBaApp.getApp().getHttpUtils();
        // A fresh RequestParams is made on each view creation, so loadData adds pack_id to an
        // empty set of body parameters.
        params = new RequestParams();
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();

        // The adapters are given the fragment's own list objects, which loadData fills later and
        // then refreshes with notifyDataSetChanged.
        pagerAdapter = new PackInfoPagerAdapter(getActivity(), imgUrl);
        vp_pack_img.setAdapter(pagerAdapter);

        listAdapter = new PackCommentListAdapter(getActivity(), comments);
        lv_evaluate.setAdapter(listAdapter);
        lv_evaluate.setEmptyView(tv_empty);

        // The dialog stays up until the request succeeds or fails, or until the network check in
        // initView fails.
        dialog = DialogUtil.getProDialog(getActivity());
        dialog.show();
    }

    private void loadData() {
        //添加参数
        params.addBodyParameter("pack_id", pack_id + "");
        // Sends pack_id by POST to the pack info endpoint and parses the string answer with Gson.
        mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.PACK_INFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The screen was left before the answer came: its views and dialog are gone.
                if (getActivity() == null) {
                    return;
                }
                entity = new Gson().fromJson(responseInfo.result, PackInfoEntity.class);
                // Flag 1 means success; any other flag shows only a toast and leaves the lists
                // empty.
                if (entity.getFlag() == 1) {
                    style_id = entity.getData().getStyle_id();

                    tv_name.setText(entity.getData().getName());
                    tv_space.setText("适用面积：" + entity.getData().getSpace_nums() + "㎡");
                    tv_price.setText("¥" + entity.getData().getPrice());
                    tv_num_space.setText(entity.getData().getMaterials_count());

                    // Builds the wrap-around list from the last cover, all covers and the first
                    // cover; covers A, B, C give C, A, B, C, A.
                    imgUrl.add(entity.getData().getCover_imgs().get(entity.getData().getCover_imgs().size() - 1));
                    imgUrl.addAll(entity.getData().getCover_imgs());
                    imgUrl.add(entity.getData().getCover_imgs().get(0));

                    comments.addAll(entity.getData().getComments());

                    materials.addAll(entity.getData().getMaterials());

                    for (int i = 0; i < materials.size(); i++) {
                        // Each name is the class name plus a suffix, and the names share indexes
                        // with materials, so one type_position picks both.
                        material_name.add(materials.get(i).getClass_name() + "装修");
                    }

                    pick_menu.setItems(getActivity(), material_name);
                    pick_menu.setColorTextCenter(Color.RED);

                    // The detail pager gets a new adapter over materials on each successful load.
                    pw_pagerAdapter = new PwMaterialPagerAdapter(materials, getActivity());
                    vp_pw_material.setAdapter(pw_pagerAdapter);

                    //数据用之前先删
                    db.delete(NibaDBHelper.TABLE_NAME, "name = ?", new String[]{"pack_info"});
                    //然后再插入
                    ContentValues values = new ContentValues();
                    values.put("name", "pack_info");
                    values.put("data", entity.getData().getInfo());
                    db.insert(NibaDBHelper.TABLE_NAME, null, values);
                } else {
                    Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                }

                //添加圆点
                for (int i = 0; i < imgUrl.size() - 2; i++) {
                    ImageView dot = new ImageView(getActivity());
                    dot.setBackgroundResource(R.drawable.selector_vp_point);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = 15;
                    dot.setLayoutParams(params);
                    if (i == 0) {
                        dot.setSelected(true);
                    }
                    ll_dots.addView(dot);
                }

                //更新Adapter
                pagerAdapter.notifyDataSetChanged();
                // The list view has an empty view, so only a non-empty comment list is refreshed.
                if (comments.size() > 0) {
                    listAdapter.notifyDataSetChanged();
                }

                //滚动图片
                vp_pack_img.setCurrentItem(1);

                handler.sendEmptyMessageDelayed(0, 5000);

                //关闭加载框
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (getActivity() == null) {
                    return;
                }
                dialog.dismiss();
                // A second network check tells a lost connection apart from a server failure in
                // the toast.
                if (!NetworkUtils.checkNetWork(getActivity())) {
                    Toast.makeText(getActivity(), "网络不给力啊，亲~~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "服务器异常，稍后重试~", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel loop so no pending message reaches the handler after the fragment is
        // gone.
        handler.removeMessages(0);
        if (db != null) {
            db.close();
        }
        // The dialog is nulled so that it cannot be dismissed twice.
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        // Each popup is closed only if it is showing.
        if (pw_share != null && pw_share.isShowing()) {
            pw_share.dismiss();
        }
        if (pw_menu != null && pw_menu.isShowing()) {
            pw_menu.dismiss();
        }
        if (pw_detail != null && pw_detail.isShowing()) {
            pw_detail.dismiss();
        }
    }

    /**
     * Bound by ViewUtils.inject to views of the main layout, unlike onClick, which serves the
     * popup views wired in initPopupWindow.
     */
    @OnClick({R.id.tv_share, R.id.ll_goto_hall, R.id.ll_goto_space_detail, R.id.ll_goto_quality, R.id.btn_more_comment, R.id.btn_book_pack})
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_share:
                //分享
                pw_share.showAtLocation(view, Gravity.CENTER, -20, -20);
                break;
            case R.id.ll_goto_hall:
                //附近体验馆
                intent = new Intent(getActivity(), NearHallActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_goto_space_detail:
                //弹出空间装修细节
                if (material_name.size() > 0) {
                    // The menu opens only when materials were loaded; the picker slides in only on
                    // the first opening, tracked by firstPopup.
                    pw_menu.showAtLocation(view, Gravity.BOTTOM, -20, -20);
                    if (!firstPopup) {
                        pick_menu.slide();
                        firstPopup = true;
                    }
                } else {
                    Toast.makeText(getActivity(), "暂无装修细节", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_goto_quality:
                //质量保证
                intent = new Intent(getActivity(), GuaranteeActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.btn_more_comment:
                // Posts a CommentFragment on the EventBus, just as the scroll view posts a
                // DetailPackFragment.
                EventBus.getDefault().post(new CommentFragment());
                break;
            case R.id.btn_book_pack:
                intent = new Intent(getActivity(), BookFitmentActivity.class);
                // The style id comes from the last successful load and is 0 before one.
                intent.putExtra("style", style_id);
                startActivity(intent);
                break;
        }
    }

    /**
     * Serves the popup views: the arrows, close icon and background of the detail popup, the four
     * platform buttons of the share popup, and the close, background and detail buttons of the
     * menu.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_to_left:
                //左移
                if (type_position > 0) {
                    vp_pw_material.setCurrentItem(--type_position);
                } else {
                    Toast.makeText(getActivity(), "已经是第一项了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_to_right:
                //右移
                if (type_position < material_name.size() - 1) {
                    vp_pw_material.setCurrentItem(++type_position);
                } else {
                    Toast.makeText(getActivity(), "已经是最后一项了", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.view_materials:
                pw_detail.dismiss();
                break;
            case R.id.iv_close_pw:
                pw_detail.dismiss();
                break;
            // Each platform share sends the same text, title, logo and target link, and reports
            // back to umShareListener.
            case R.id.tv_we_chat:
                //微信
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .withText(NiBaConstant.share_content).withTitle(NiBaConstant.share_title).withMedia(image).withTargetUrl(NiBaConstant.share_url).share();
                break;
            case R.id.tv_friend:
                //朋友圈
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .withText(NiBaConstant.share_content).withTitle(NiBaConstant.share_title).withMedia(image).withTargetUrl(NiBaConstant.share_url).share();
                break;
            case R.id.tv_qq:
                //QQ
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                        .withText(NiBaConstant.share_content).withTitle(NiBaConstant.share_title).withMedia(image).withTargetUrl(NiBaConstant.share_url).share();
                break;
            case R.id.tv_q_zone:
                //QQ空间
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                        .withText(NiBaConstant.share_content).withTitle(NiBaConstant.share_title).withMedia(image).withTargetUrl(NiBaConstant.share_url).share();
                break;
            case R.id.view_info:
                //消失
                pw_menu.dismiss();
                break;
            case R.id.btn_goto_detail:
                //弹窗所示第几项
                vp_pw_material.setCurrentItem(type_position);
                tv_materials_type.setText(material_name.get(type_position));
                if (pw_detail.isShowing()) {
                    pw_detail.dismiss();
                }
                pw_detail.showAtLocation(tv_price, Gravity.BOTTOM, -20, -20);
                break;
            case R.id.btn_close_space_menu:
                pw_menu.dismiss();
                break;
        }
    }

    private UMImage image;
    /**
     * Shows a toast with the platform name for success, error and cancel.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Also hands every activity result to UMShareAPI.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and page end are paired in onResume and onPause under the same name,
        // pack_main.
        MobclickAgent.onPageStart("pack_main");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("pack_main");
    }
}
