/*
 * Shows one showroom (hall) read from a local SQLite cache as JSON: a looping cover-image pager
 * with dot indicators, a horizontal strip of content images, the address and phone in full and
 * summary panels, and a 2D map with the hall marker, a single location fix and an on-demand
 * driving route. initDatas runs first and fills entity, sharedPreferences, the margins, the
 * adapters and the route listener. initViews relies on those fields being set, so it must run
 * after initDatas. Booking goes through a popup form that POSTs to the hall-visit endpoint. Any
 * booked result disables the book button through setBookedBtn, which also persists a flag that the
 * next launch reads.
 */
package com.calvelin.nibazhuang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.adapter.ContRvAdapter;
import com.calvelin.nibazhuang.adapter.HallPagerAdapter;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.calvelin.nibazhuang.entity.HallVisitStateEntity;
import com.calvelin.nibazhuang.entity.NearHallEntity;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.calvelin.nibazhuang.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_near_hall)
public class NearHallActivity extends BaseActivity implements LocationSource, AMapLocationListener, View.OnClickListener {

    @ViewInject(R.id.map)
    private MapView mapView;
    @ViewInject(R.id.tv_hall_address)
    private TextView tv_hall_address;
    @ViewInject(R.id.tv_hall_phone)
    private TextView tv_hall_phone;
    @ViewInject(R.id.btn_book)
    private Button btn_book;
    @ViewInject(R.id.vp_hall)
    private ViewPager vp_hall;
    @ViewInject(R.id.rv_hall)
    private RecyclerView rv_hall;
    @ViewInject(R.id.tv_hall_name)
    private TextView tv_hall_name;

    @ViewInject(R.id.tv_hall_address_sum)
    private TextView tv_hall_address_sum;
    @ViewInject(R.id.tv_hall_phone_sum)
    private TextView tv_hall_phone_sum;
    @ViewInject(R.id.tv_hall_name_sum)
    private TextView tv_hall_name_sum;
    @ViewInject(R.id.ll_hall_all_msg)
    private LinearLayout ll_all_msg;
    @ViewInject(R.id.ll_dots_hall)
    private LinearLayout ll_dots;
    @ViewInject(R.id.ll_hall_sum_msg)
    private LinearLayout ll_sum_msg;
    @ViewInject(R.id.iv_car_route)
    private ImageView iv_car;

    /**
     * Pager adapter over hall_data, which holds the cover images plus one wrap copy at each end so
     * the pager can loop.
     */
    private HallPagerAdapter hallAdapter;
    private ContRvAdapter contAdapter;
    /**
     * Padded cover list: for covers [A,B,C] it becomes [C,A,B,C,A], so the real pages are indices
     * 1..size-2.
     */
    private List<NearHallEntity.DataEntity.CoverImgsEntity> hall_data = new ArrayList<>();
    private List<NearHallEntity.DataEntity.ContImgsEntity> cont_data = new ArrayList<>();

    /**
     * pw_book holds the name and phone booking form; pw_info is shown after a booking succeeds.
     */
    private PopupWindow pw_book, pw_info;
    private AlertDialog pro_dialog, phone_dialog;
    private EditText et_name, et_phone;
    /**
     * Index in hall_data of the current real cover page; it is kept in the range 1..size-2 by
     * onPageSelected and advanced by the auto-scroll handler.
     */
    private int hall_position = 1;

    private AMap aMap;
    /**
     * Supplied by the map in activate and cleared in deactivate and onDestroy; onLocationChanged
     * ignores fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private NearHallEntity entity;
    private SharedPreferences sharedPreferences;

    /**
     * downY is shared by both panel touch listeners. The margins are pixel values converted in
     * initDatas and applied as the map's bottom margin.
     */
    private int downY, margin_all, margin_sum, mapMargin;
    private SQLiteDatabase db;
    /**
     * startLatLng is set only by a successful location fix; endLatLng is the hall position parsed
     * from the entity's latitude and longitude strings.
     */
    private LatLng startLatLng, endLatLng;
    private RelativeLayout.LayoutParams params_map;

    private RouteSearch routeSearch;
    /**
     * The last successful driving result; only its first path is drawn.
     */
    private DriveRouteResult driveRouteResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView needs each activity lifecycle callback forwarded; this class does the same in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        // Underlines the address and phone texts in both panels, since tapping them moves the map
        // or opens the phone dialog.
        tv_hall_address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_hall_address.getPaint().setAntiAlias(true);
        tv_hall_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_hall_phone.getPaint().setAntiAlias(true);

        tv_hall_address_sum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_hall_address_sum.getPaint().setAntiAlias(true);
        tv_hall_phone_sum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_hall_phone_sum.getPaint().setAntiAlias(true);

        // The map starts with the full-panel bottom margin; mapMargin was converted in initDatas
        // and equals margin_all (350dp).
        params_map = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
        params_map.bottomMargin = mapMargin;
        mapView.setLayoutParams(params_map);

        // Latitude and longitude arrive as strings; Double.parseDouble throws if either is not
        // numeric.
        if (entity != null) {
            endLatLng = new LatLng(Double.parseDouble(entity.getData().getLatitude()), Double.parseDouble(entity.getData().getLongitude()));
        }
        // Setting this activity as LocationSource and enabling the location layer makes the map
        // call activate, which starts the one-time fix.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);//设置了定位的监听,这里要实现LocationSource接口
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位,false表示隐藏定位层并不可触发定位,默认是false
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
            aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示,非必需设置。
            aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏自带地图放大缩小按钮
            // The marker's info window is opened at once so the hall name shows without a tap.
            if (entity != null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title("泥巴装" + entity.getData().getFull_name());
                markerOptions.position(endLatLng);
                markerOptions.visible(true);
                markerOptions.draggable(false);
                aMap.addMarker(markerOptions).showInfoWindow();
            }
        }

        if (entity != null) {
            loadData();
        }

        vp_hall.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the copy of the last cover, so it jumps without animation to the
                // real last cover at size-2. With [C,A,B,C,A], landing on 0 jumps to 3.
                if (position == 0) {
                    hall_position = hall_data.size() - 2;
                    vp_hall.setCurrentItem(hall_data.size() - 2, false);
                } else if (hall_position >= hall_data.size() - 1 || position == hall_data.size() - 1) {
                    hall_position = 1;
                    vp_hall.setCurrentItem(1, false);
                } else {
                    hall_position = position;
                }

                // Dot i matches hall_data index i+1, so exactly the dot at hall_position-1 is
                // selected. Page 3 of [C,A,B,C,A] lights the third dot.
                for (int i = 0; i < ll_dots.getChildCount(); i++) {
                    ll_dots.getChildAt(i).setSelected(i == hall_position - 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //预约dialog视图初始化
        ColorDrawable cd = new ColorDrawable(Color.argb(230, 17, 17, 17));
        // The same translucent dark backdrop (alpha 230 of 255) is used behind both full-screen
        // popups.
        View view_book = View.inflate(this, R.layout.layout_book_dialog, null);
        view_book.setBackgroundColor(Color.TRANSPARENT);
        pw_book = new PopupWindow(view_book, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw_book.setBackgroundDrawable(cd);
        pw_book.setTouchable(true);
        pw_book.setOutsideTouchable(true);
        // Tapping the popup's own backdrop view closes the booking form.
        view_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_book.dismiss();
            }
        });
        et_name = (EditText) view_book.findViewById(R.id.et_name);
        et_phone = (EditText) view_book.findViewById(R.id.et_phone);
        Button btn_sure = (Button) view_book.findViewById(R.id.btn_book_sure);

        // When logged in, the stored phone and name prefill the form, and the stored phone is also
        // checked against the server for an existing booking.
        String phone = sharedPreferences.getString("user_name", null);
        String name = sharedPreferences.getString("name", null);
        if (phone != null && NiBaApp.isLogin) {
            et_phone.setText(phone);
            checkBook(phone);
        }
        if (name != null && NiBaApp.isLogin) {
            et_name.setText(name);
        }

        //预约成功视图初始化
        View view_info = View.inflate(this, R.layout.layout_pw_book_hall_info, null);
        view_info.setBackgroundColor(Color.TRANSPARENT);
        pw_info = new PopupWindow(view_info, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pw_info.setBackgroundDrawable(cd);
        pw_info.setTouchable(true);
        pw_info.setOutsideTouchable(true);
        LinearLayout ll_btn = (LinearLayout) view_info.findViewById(R.id.ll_book_btn);
        ImageView iv_icon = (ImageView) view_info.findViewById(R.id.iv_hall_book_info);
        ImageView iv_register = (ImageView) view_info.findViewById(R.id.iv_hall_goto_register);
        ImageView iv_cancel = (ImageView) view_info.findViewById(R.id.iv_hall_give_up);
        ImageView iv_close = (ImageView) view_info.findViewById(R.id.iv_close_hall_info);
        ImageView iv_sure = (ImageView) view_info.findViewById(R.id.iv_hall_sure);
        // The success popup's layout is fixed here from the login state at creation time.
        // Logged-in users see a single confirm button; others see the register/give-up pair and a
        // prompt image.
        if (NiBaApp.isLogin) {
            ll_btn.setVisibility(View.INVISIBLE);
            iv_sure.setVisibility(View.VISIBLE);
            iv_icon.setImageResource(R.drawable.content_book);
        } else {
            ll_btn.setVisibility(View.VISIBLE);
            iv_sure.setVisibility(View.INVISIBLE);
            iv_icon.setImageResource(R.drawable.booked_is_register);
        }
        iv_register.setOnClickListener(NearHallActivity.this);
        iv_cancel.setOnClickListener(NearHallActivity.this);
        iv_close.setOnClickListener(NearHallActivity.this);
        iv_sure.setOnClickListener(NearHallActivity.this);
        btn_sure.setOnClickListener(NearHallActivity.this);

        // A downward swipe on the full panel (release Y greater than press Y) collapses it to the
        // summary panel. It shrinks the map margin to margin_sum and reveals the route and map
        // controls. Returning true consumes ACTION_DOWN so that ACTION_UP is still delivered here.
        ll_all_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int distance_up = (int) (event.getY() - downY);
                        if (distance_up > 0) {
                            iv_car.setVisibility(View.VISIBLE);
                            aMap.getUiSettings().setMyLocationButtonEnabled(true);
                            aMap.getUiSettings().setZoomControlsEnabled(true);
                            params_map.bottomMargin = margin_sum;
                            mapView.setLayoutParams(params_map);
                            ll_sum_msg.setVisibility(View.VISIBLE);
                            ll_all_msg.setVisibility(View.GONE);
                        }

                        break;
                }
                return true;
            }
        });

        // The mirror of the full-panel listener: an upward swipe on the summary (negative
        // distance) restores the full panel, the 350dp margin and the hidden controls.
        ll_sum_msg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        int distance_up = (int) (event.getY() - downY);
                        if (distance_up < 0) {
                            iv_car.setVisibility(View.GONE);
                            aMap.getUiSettings().setMyLocationButtonEnabled(false);
                            aMap.getUiSettings().setZoomControlsEnabled(false);
                            params_map.bottomMargin = margin_all;
                            mapView.setLayoutParams(params_map);
                            ll_sum_msg.setVisibility(View.GONE);
                            ll_all_msg.setVisibility(View.VISIBLE);
                        }
                        break;

                }
                return true;
            }
        });
    }

    /**
     * Asks the hall-visit endpoint with type "check" whether this mobile already has a booking.
     * Only flag 2 (booked) changes the UI; any other flag is ignored.
     */
    private void checkBook(String phone) {
        if (phone != null) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("mobile", phone);
            params.addBodyParameter("type", "check");
            NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.HALL_VISIT, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    HallVisitStateEntity entity = new Gson().fromJson(responseInfo.result, HallVisitStateEntity.class);
                    if (entity.getFlag() == 2) {
                        setBookedBtn();
                        Toast.makeText(NearHallActivity.this, "请到个人中心查看预约进度哦~", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure it tells no connectivity apart from a server-side error using a
                    // local network check.
                    if (!NetworkUtils.checkNetWork(NearHallActivity.this)) {
                        showToast("请检查网络哦~");
                    } else {
                        showToast("展厅数据获取异常，请重试一下哦~");
                    }
                }
            });
        }
    }

    @Override
    protected void initDatas(Intent intent) {
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();
        // The locally persisted flag disables the book button before any network answer arrives.
        if (sharedPreferences.getBoolean("isBook_Hall", false)) {
            setBookedBtn();
        }

        // Both expanded margins are 350dp and the collapsed one is 100dp, converted to pixels for
        // the map's bottom margin.
        mapMargin = DialogUtil.dp2px(this, 350);
        margin_all = DialogUtil.dp2px(this, 350);
        margin_sum = DialogUtil.dp2px(this, 100);

        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
                // Only a success code with at least one path draws a route. The unknown-host code
                // shows a network message, and other error codes show nothing.
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        driveRouteResult = result;
                        DrivePath drivePath = driveRouteResult.getPaths().get(0);
                        // clear removes everything on the map, including the hall marker, before
                        // the overlay draws the first path and zooms to fit both ends.
                        aMap.clear();

                        DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(NearHallActivity.this,
                                aMap, drivePath,
                                driveRouteResult.getStartPos(),
                                driveRouteResult.getTargetPos());
                        drivingRouteOverlay.setThroughPointIconVisibility(false);
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay.addToMap();
                        drivingRouteOverlay.zoomToSpan();
                    }else{
                        showToast("无规划路线");
                    }
                }else if (rCode == AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION) {
                    showToast("网络异常");
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

            }
        });

        db = new NibaDBHelper(this).getWritableDatabase();
        // The hall JSON is read from the cached row whose name is "hall"; only the first matching
        // row is used. With no row, entity stays null and every later step guarded by entity !=
        // null is skipped.
        Cursor cursor_hall = db.query(NibaDBHelper.TABLE_NAME, new String[]{"data"}, "name = ?", new String[]{"hall"}, null, null, null);
        int dataIndex = cursor_hall.getColumnIndex("data");
        if (cursor_hall.moveToNext()) {
            String json = cursor_hall.getString(dataIndex);
            this.entity = new Gson().fromJson(json, NearHallEntity.class);
            Log.d("2", "hall: " + json);
        } else {
            if (!NetworkUtils.checkNetWork(this)) {
                showToast("网络不给力啊，亲~");
            } else {
                showToast("展厅数据获取异常，请重试一下哦~");
            }
        }
        cursor_hall.close();
        db.close();

        // The progress dialog stays up until the first location callback dismisses it, whether the
        // fix succeeded or failed.
        pro_dialog = DialogUtil.getProDialog(this);
        pro_dialog.show();

        if (entity != null) {
            phone_dialog = DialogUtil.getPhoneDialog(this, entity.getData().getService_phone());
            // Wraps the covers with a copy of the last one in front and the first one at the end.
            // This expects at least one cover image.
            hall_data.add(entity.getData().getCover_imgs().get(entity.getData().getCover_imgs().size() - 1));
            hall_data.addAll(entity.getData().getCover_imgs());
            hall_data.add(entity.getData().getCover_imgs().get(0));
        }
        hallAdapter = new HallPagerAdapter(this, hall_data);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_hall.setLayoutManager(linearLayoutManager);
        if (entity != null) {
            cont_data.addAll(entity.getData().getCont_imgs());
        }
        contAdapter = new ContRvAdapter(this, cont_data);
        rv_hall.setAdapter(contAdapter);

        vp_hall.setAdapter(hallAdapter);
        // One dot per real cover, so size-2 dots, with the first dot selected to match
        // hall_position 1.
        for (int i = 0; i < hall_data.size() - 2; i++) {
            ImageView dot = new ImageView(this);
            dot.setBackgroundResource(R.drawable.selector_vp_point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 15;
            dot.setLayoutParams(params);
            if (i == 0) {
                dot.setSelected(true);
            }
            ll_dots.addView(dot);
        }
        // Starts the auto-advance loop; the handler posts itself again every 5 seconds.
        handler.sendEmptyMessageDelayed(0, 5000);
        contAdapter.setOnItemClickLitener(new ContRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the tapped index is passed; the image viewer is given no image list here.
                Intent intent = new Intent(NearHallActivity.this, ContImgShowActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the same address, phone and name into both the full and the summary panels so
     * switching panels needs no reload.
     */
    private void loadData() {
        tv_hall_address.setText(entity.getData().getAddress());
        tv_hall_phone.setText(entity.getData().getService_phone());
        tv_hall_name.setText(entity.getData().getFull_name());
        tv_hall_address_sum.setText(entity.getData().getAddress());
        tv_hall_phone_sum.setText(entity.getData().getService_phone());
        tv_hall_name_sum.setText(entity.getData().getFull_name());
    }

    // 每5秒自动翻到下一张展厅图片
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Pre-increments the index before moving. When it lands on the trailing copy,
                    // onPageSelected fires and snaps back to 1. For example, hall_position 3 in
                    // [C,A,B,C,A] goes to 4, then to 1.
                    vp_hall.setCurrentItem(++hall_position);
                    handler.sendEmptyMessageDelayed(0, 5000);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending auto-advance message so the handler stops posting after the activity
        // is gone.
        handler.removeMessages(0);
        mapView.onDestroy();
        mListener = null;
        // Stops and releases the location client in the same way deactivate does.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
        if (pro_dialog != null && pro_dialog.isShowing()) {
            pro_dialog.dismiss();
            pro_dialog = null;
        }
        if (phone_dialog != null) {
            phone_dialog.dismiss();
            phone_dialog = null;
        }

    }

    /**
     * True until the first successful fix; that fix centres the map on the hall rather than on the
     * user.
     */
    private boolean default_located = true;

    //定位结果回调函数
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 means success. Only then is the start point for routing recorded and the
        // blue dot shown through the map's listener.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                startLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                if (default_located) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(endLatLng));
                    default_located = !default_located;
                }
                pro_dialog.dismiss();

            } else {
                // On a failed fix the code and message are logged, and the progress dialog is
                // still dismissed so it does not hang.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
                showToast("定位失败,请重试哦~");
                pro_dialog.dismiss();
            }
        }
    }

    /**
     * Called by the map once the location layer is enabled. The client is created only once, in
     * high-accuracy one-shot mode, so it delivers a single fix.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //只定位一次
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();//启动定位
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * xUtils annotation binding for the main screen views, separate from the popup buttons handled
     * in onClick.
     */
    @OnClick({R.id.iv_car_route, R.id.iv_hide_msg, R.id.tv_hall_address,
            R.id.tv_hall_phone, R.id.btn_book, R.id.iv_show_all,
            R.id.tv_hall_address_sum, R.id.tv_hall_phone_sum})
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_car_route:
                // Routing needs a location fix first. It asks for an asynchronous driving route
                // from the user to the hall with mode 0 and no waypoints or avoid areas, and the
                // listener set in initDatas draws the result.
                if(startLatLng != null){
                LatLonPoint startPoint = new LatLonPoint(startLatLng.latitude, startLatLng.longitude);
                LatLonPoint endPoint = new LatLonPoint(endLatLng.latitude, endLatLng.longitude);
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
                routeSearch.calculateDriveRouteAsyn(query);
            }else{
                showToast("未定位，请定位");
            }
                break;
            case R.id.iv_hide_msg:
                // Same collapse as the downward swipe on the full panel.
                iv_car.setVisibility(View.VISIBLE);
                aMap.getUiSettings().setMyLocationButtonEnabled(true);
                aMap.getUiSettings().setZoomControlsEnabled(true);
                params_map.bottomMargin = margin_sum;
                mapView.setLayoutParams(params_map);
                ll_sum_msg.setVisibility(View.VISIBLE);
                ll_all_msg.setVisibility(View.GONE);
                break;
            case R.id.tv_hall_address:
                // The full panel re-centres on the hall at zoom 12; the summary variant below uses
                // zoom 14.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(endLatLng));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                break;
            case R.id.tv_hall_phone:
                // phone_dialog exists only when the hall entity was loaded in initDatas.
                phone_dialog.show();
                break;
            case R.id.btn_book:
                pw_book.showAtLocation(btn_book, Gravity.CENTER, -20, -20);
                break;
            case R.id.iv_show_all:
                // Same expand as the upward swipe on the summary panel.
                iv_car.setVisibility(View.GONE);
                aMap.getUiSettings().setMyLocationButtonEnabled(false);
                aMap.getUiSettings().setZoomControlsEnabled(false);
                params_map.bottomMargin = margin_all;
                mapView.setLayoutParams(params_map);
                ll_sum_msg.setVisibility(View.GONE);
                ll_all_msg.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_hall_address_sum:
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(endLatLng));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                break;
            case R.id.tv_hall_phone_sum:
                phone_dialog.show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_book_sure:
                RequestParams params = new RequestParams();
                // Sends only when the name is non-empty and the phone passes StringUtil.isHandset;
                // otherwise it shows an input error.
                if (et_name.getText().toString() != null && !"".equals(et_name.getText().toString()) && StringUtil.isHandset(et_phone.getText().toString())) {
                    params.addBodyParameter("mobile", et_phone.getText().toString());
                    params.addBodyParameter("name", et_name.getText().toString());
                    params.addBodyParameter("app_platform", "1");
                    NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.HALL_VISIT, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.d("json", responseInfo.result);
                            HallVisitStateEntity entity = new Gson().fromJson(responseInfo.result, HallVisitStateEntity.class);
                            // Flag 1 is a new booking: it stores the visited id in the app, locks
                            // the button and swaps the form for the success popup. Flag 2 means
                            // already booked and locks the button without the popup. Otherwise a
                            // non-empty error_arg shows the server message, and anything else
                            // shows a generic error.
                            if (entity.getFlag() == 1) {
                                NiBaApp.visited_id = entity.getData().getVisited_id();
                                setBookedBtn();
                                pw_book.dismiss();
                                pw_info.showAtLocation(tv_hall_address, Gravity.CENTER, 0, 0);
                            } else if (entity.getFlag() == 2) {
                                showToast(entity.getMsg());
                                setBookedBtn();
                                pw_book.dismiss();
                            } else if (entity.getData() != null && !"".equals(entity.getData().getError_arg())) {
                                showToast(entity.getMsg());
                            } else {
                                showToast("数据异常,稍后重试~");
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (!NetworkUtils.checkNetWork(NearHallActivity.this)) {
                                showToast("网络不给力啊，亲~");
                            } else {
                                showToast("服务器异常，稍后重试~");
                            }

                        }
                    });
                } else {
                    showToast("输入有误请重试");
                }
                break;
            case R.id.iv_close_hall_info:
                pw_info.dismiss();
                break;
            case R.id.iv_hall_goto_register:
                // Opens login with the register marker so it goes straight to registration, then
                // closes the info popup.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("goto_register", NiBaConstant.GOTO_REGISTER);
                startActivity(intent);
                pw_info.dismiss();
                break;
            case R.id.iv_hall_give_up:
                pw_info.dismiss();
                break;
            case R.id.iv_hall_sure:
                pw_info.dismiss();
                break;
        }
    }

    /**
     * Locks the book button as booked and persists isBook_Hall synchronously with commit, so later
     * launches disable it in initDatas.
     */
    public void setBookedBtn() {
        btn_book.setText("已预约");
        btn_book.setTextColor(Color.argb(255, 39, 175, 61));
        btn_book.setClickable(false);
        btn_book.setBackgroundResource(R.drawable.shape_booked_btn);
        sharedPreferences.edit().putBoolean("isBook_Hall", true).commit();
    }
}
