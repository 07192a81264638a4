/*
 * Shows one finished workout from the SportRecord passed in the launching intent: a route map
 * behind a draggable sheet of totals, heart-rate, calorie, speed/altitude and per-kilometre pace
 * charts, plus a picture used for sharing. onCreate fills the fixed totals, then worker threads
 * read the database and hand results back through uiHandler, whose message codes fill the charts,
 * draw the route and pick the image mode. imageMode, latLngList, mapAvailable, googleMap and
 * shareBitmap are shared by the map, the image popup and the share path. The route message must
 * arrive before the saved track settings load, and the share page opens only after
 * saveShareBitmaps has written the composed images. dispatchTouchEvent moves the sheet between
 * minY and maxY and hands releases to SheetFlingHelper, which shares uiHandler.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.enums.RoundMode;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.TrackRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.Constants;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.util.ScreenUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.normal.CommonDialog;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextViewHal;
import com.dorlebex.hitfitpro.common.widget.photo.PhotoPicker;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.device.model.DeviceType;
import com.dorlebex.hitfitpro.main.heartrate.HeartRateChart;
import com.dorlebex.hitfitpro.main.heartrate.HeartRateKnowledgeActivity;
import com.dorlebex.hitfitpro.main.sidepage.dialog.OnOptionClickListener;
import com.dorlebex.hitfitpro.main.sidepage.dialog.OptionDialog;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.common.widget.LoadingDialog;
import com.dorlebex.hitfitpro.main.sportdetail.ui.SpeedPreKmBarView;
import com.dorlebex.hitfitpro.share.GoogleFitCallback;
import com.dorlebex.hitfitpro.share.GoogleFitManager;
import com.dorlebex.hitfitpro.share.StravaManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides showing the record, the activity is the click listener for the image popup's buttons,
 * the dismiss listener of that popup, and the position callback of the speed/altitude chart.
 */
public class SportDetailActivity extends BaseActivity
        implements View.OnClickListener, PopupWindow.OnDismissListener, SpeedAltitudeChart.PositionCallback {

    @BindView(R.id.tv_sportType)
    NormalTextView TvSportType;
    private Context appContext;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rlay_title)
    RelativeLayout rlayTitle;
    @BindView(R.id.iv_userIcon)
    CircleImageView ivUserIcon;
    @BindView(R.id.user_name)
    NormalTextView userName;
    @BindView(R.id.iv_share)
    ImageView ivShare;
    @BindView(R.id.layout_top)
    RelativeLayout layoutTop;
    @BindView(R.id.layout_speed_altitude)
    RelativeLayout layoutSpeedAltitude;
    @BindView(R.id.layout_bar)
    LinearLayout layoutBar;
    @BindView(R.id.content)
    FrameLayout content;
    @BindView(R.id.layout_content)
    LinearLayout layoutContent;
    @BindView(R.id.layout_total)
    RelativeLayout layoutTotal;
    @BindView(R.id.map_content)
    FrameLayout mapContent;
    @BindView(R.id.no_date_view)
    RelativeLayout noDateView;
    @BindView(R.id.layout_uer_info)
    LinearLayout layoutUerInfo;
    @BindView(R.id.tv_sport_type_text)
    TextView tvSportType;
    @BindView(R.id.btn_location)
    ImageView btnLocation;
    @BindView(R.id.share_logo_bottom_layout)
    RelativeLayout shareLogoBottomLayout;
    @BindView(R.id.share_logo_top_layout)
    LinearLayout shareLogoTopLayout;
    /*******************************************************************
     * sport info
     ******************************************************************/
    @BindView(R.id.sport_total_cal)
    NormalTextViewHal sportTotalCal;
    @BindView(R.id.sport_total_time)
    NormalTextViewHal sportTotalTime;
    @BindView(R.id.sport_total_distance)
    NormalTextViewHal sportTotalDistance;
    @BindView(R.id.sport_total_speed)
    NormalTextViewHal sportTotalSpeed;
    @BindView(R.id.sport_total_start_time)
    NormalTextView sportTotalStartTime;
    @BindView(R.id.cal_layout)
    LinearLayout calLayout;
    @BindView(R.id.time_layout)
    LinearLayout timeLayout;
    @BindView(R.id.speed_layout)
    LinearLayout speedLayout;
    @BindView(R.id.temp_layout)
    LinearLayout tempLayout;
    @BindView(R.id.temp_layout2)
    LinearLayout tempLayout2;
    @BindView(R.id.sport_left_cal)
    ImageView sportLeftCal;
    @BindView(R.id.sport_left_cal_unit)
    TextView sportLeftCalUnit;
    @BindView(R.id.sport_total_speed_unit)
    NormalTextView sportTotalSpeedUnit;
    @BindView(R.id.speed_value)
    TextView speedValue;
    @BindView(R.id.altitude_value)
    TextView altitudeValue;
    @BindView(R.id.sport_total_top_unit)
    NormalTextView sportTotalTopUnit;
    @BindView(R.id.iv_bottom)
    ImageView ivBottom;
    @BindView(R.id.line)
    TextView line;
    /*******************************************************************
     * heart rate info
     ******************************************************************/
    @BindView(R.id.layout_heart_rate)
    RelativeLayout layoutHeartRate;
    @BindView(R.id.heart_rate_detail_value_layout)
    LinearLayout heartRateDetailValueLayout;
    @BindView(R.id.cal_detail_value_layout)
    LinearLayout calDetailValueLayout;
    @BindView(R.id.heart_rate_detail_view)
    HeartRateChart heartRateDetailView;
    @BindView(R.id.cal_detail_view)
    HeartRateChart calDetailView;
    @BindView(R.id.heartRateTimeZoneView)
    HeartRateTimeZoneView heartRateTimeZoneView;
    @BindView(R.id.heart_rate_detail_value)
    NormalTextView heartRateDetailValue;
    @BindView(R.id.cal_detail_value)
    NormalTextView calDetailValue;
    @BindView(R.id.red_line_zone_value)
    NormalTextView redLineZoneValue;
    @BindView(R.id.the_aerobic_zone_value)
    NormalTextView theAerobicZoneValue;
    @BindView(R.id.the_aerobic_zone_value2)
    NormalTextView theAerobicZoneValue2;
    @BindView(R.id.fat_buring_area_value)
    NormalTextView fatBuringAreaValue;
    @BindView(R.id.about_heart)
    ImageView aboutHeart;
    @BindView(R.id.heart_rate_zone_text_layout)
    LinearLayout heartRateZoneTextLayout;
    @BindView(R.id.sport_detail_cal_title)
    LinearLayout sportDetailCalTitle;
    @BindView(R.id.sport_detail_title)
    LinearLayout sportDetailTitle;
    @BindView(R.id.layout_sport_detail_calorie)
    RelativeLayout layoutSportDetailCalorie;
    @BindView(R.id.speed_altitude_view)
    SpeedAltitudeChart speedAltitudeView;
    @BindView(R.id.iv_camera)
    ImageView ivCamera;
    ImageView pictureButton;
    NormalTextView pictureButtonText;
    LoadingDialog loadingDialog;
    LinearLayout layoutShowImg;
    RelativeLayout layoutConfirm;
    @BindView(R.id.speed_pre_km)
    SpeedPreKmBarView speedPreKm;
    @BindView(R.id.layout_sport_speed_pre_km)
    RelativeLayout layoutSportSpeedPreKm;
    @BindView(R.id.speed_altitude_layout)
    LinearLayout speedAltitudeLayout;
    @BindView(R.id.speed_altitude_bottom_layout)
    LinearLayout speedAltitudeBottomLayout;
    @BindView(R.id.iv_customPicture)
    ImageView ivCustomPicture;
    @BindView(R.id.rlay_noGpsImg)
    RelativeLayout rlayNoGpsImg;
    @BindView(R.id.iv_noGpsCamera)
    ImageView ivNoGpsCamera;
    @BindView(R.id.rlay_mapView)
    RelativeLayout rlayMapView;
    /**
     * Committed top edge of the layoutContent sheet in pixels. It starts at 482 dp and changes
     * only on release in dispatchTouchEvent or on drag steps in handleDragMessage, while move
     * events place the view without touching this value.
     */
    float sheetY;
    /**
     * Height of the content frame, read again at each touch-down so updateDragBounds works with
     * the laid-out size.
     */
    float contentHeight;
    float touchStartY; //拖拽开始时手指距离屏幕顶部的距离
    /**
     * Upper limit (most negative y) the sheet may be dragged to; recomputed by updateDragBounds on
     * every touch-down.
     */
    float minY;
    /**
     * Lower limit of the sheet: 482 dp for route sports, 0 for sports without a route.
     */
    float maxY;
    @BindView(R.id.layout_detail_heart_rate)
    RelativeLayout layoutDetailHeartRate;
    @BindView(R.id.iv_noGpsDataDefault)
    ImageView ivNoGpsDataDefault;
    @BindView(R.id.no_gps_data_bitmap)
    RelativeLayout noGpsDataBitmap;
    @BindView(R.id.no_gps_data)
    RelativeLayout noGpsData;
    private SportRecord sportRecord;
    private OptionDialog shareDialog;
    /**
     * Filled by message 1005 and indexed by onCallBack with the chart position, so it stays empty
     * and callbacks show nothing until that message arrives.
     */
    private List<Float> paceList = new ArrayList<>();
    private List<Float> altitudeList = new ArrayList<>();
    /**
     * Route points, replaced as a whole by message 1009. An empty list means the record has no GPS
     * route and drives the placeholder, button and image-mode choices below.
     */
    private List<LatLng> latLngList = new ArrayList<>();
    /**
     * Map zoom used by moveCameraToRoute; 15 until message 1011 supplies a value derived from the
     * distance.
     */
    private int zoomLevel = 15;
    private VelocityTracker velocityTracker = null;
    /**
     * Latest vertical velocity in pixels per second from trackVelocity, handed to the fling helper
     * on release.
     */
    private int flingVelocity;
    /**
     * True only when the route has at least one point and Google Play services report SUCCESS. It
     * decides between image modes 1 and 4 and whether the share image is built from a map
     * snapshot.
     */
    private boolean mapAvailable = false;
    /**
     * Tracks the state toggleMapType last set, so the next toggle goes the other way.
     */
    private boolean mapVisible = true;
    /**
     * Background picture for the share composite. Null means no picture is ready yet, which
     * prepareShareImage checks before saving.
     */
    private Bitmap shareBitmap = null;
    /**
     * 0x400 is 1024 and 0x401 is 1025, the codes handled in onRequestPermissionsResult for the
     * album and the camera respectively.
     */
    private int readStorageRequestCode = 0x400;
    private int cameraRequestCode = 0x401;
    /**
     * Rebuilt on each camera request so only permissions still missing are asked for.
     */
    private List<String> pendingPermissions = new ArrayList<>();
    /**
     * When false, saveShareBitmaps still writes the image files but no longer sends 10003, so the
     * share page is not opened.
     */
    private boolean autoShareEnabled = true;
    /**
     * Set for swimming, basketball and bike in Le mode. It changes the totals layout, the drag
     * bounds, the sheet height and whether onTouchEvent passes events on.
     */
    private boolean noRouteSport = false;
    // 0 default, 1 map, 2 map hidden, 3 custom picture, 4 picture without route
    private int imageMode = 0;
    /**
     * The file name is fixed once when the activity is constructed, so every capture within this
     * activity instance writes to the same file.
     */
    private File cameraFile = new File(Environment.getExternalStorageDirectory().getPath(),
            "IMG_" + System.currentTimeMillis() + ".jpg");
    /**
     * Same for the crop target: one name per activity instance.
     */
    private File cropOutputFile = new File(Environment.getExternalStorageDirectory().getPath(),
            "IMG_" + System.currentTimeMillis() + "_crop.jpg");
    /**
     * Both are requested together before the camera opens, and the camera opens only when every
     * one is granted.
     */
    private String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private boolean storageGranted = false;
    private Animation popAnimation = null;
    /**
     * Set by message 1012 when at least one split exists; updateDragBounds adds the pace chart's
     * height to the drag range only when it is shown.
     */
    private boolean speedPreKmShown = false;
    /**
     * Main-looper handler, so worker threads and helpers that receive it can post results and
     * every view change still happens on the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10086: // saved image settings of the track loaded
                    // A saved track overrides the current mode; a null track or a stored type 0
                    // falls back to the map or the no-route picture. Example: no saved track and
                    // no route points gives mode 4, while the same with a route and Play services
                    // gives mode 1.
                    if (trackRecord != null) {
                        imageMode = trackRecord.getType();
                    }
                    if (imageMode == 0) {
                        if (mapAvailable) {
                            imageMode = 1;
                        } else {
                            imageMode = 4;
                        }
                    }
                    switchImageMode(imageMode);
                    break;
                case 1: // strava upload succeeded
                    showToast(getString(R.string.gpsReport_stravaOk));
                    break;
                case 3: // strava upload failed
                    showToast(getString(R.string.gpsReport_uploadFail));
                    break;
                case 4:
                    Log.d("sportlog1", "UPLOAD_FIT_FLIT : ");
                    break;
                case 6: // strava login required
                    startActivityForResult(StravaManager.getInstance().getLoginIntent(SportDetailActivity.this),
                            10001);
                    break;
                case 7:
                    showToast(getString(R.string.gpsReport_stavaException));
                    break;
                case 1009: // route points loaded
                    handleRouteMessage(msg);
                    break;
                case 1011: // zoom level from distance
                    // The payload is a boxed Double; the cast unboxes it before the zoom lookup.
                    double distanceKm = (double) msg.obj;
                    zoomLevel = SportSegmentStats.getInstance().getScaleIndex(distanceKm);
                    break;
                case 1010: // camera position
                    // moveCameraToRoute returns at once while googleMap is still null, so an early
                    // position is only stored and is used by later camera moves.
                    currentLatLng = (LatLng) msg.obj;
                    moveCameraToRoute();
                    break;
                case 1012: // pace per km
                    // The map holds three parallel lists: label texts, distance texts and
                    // per-split values, read by the same index.
                    if (msg.obj instanceof HashMap) {
                        HashMap<String, Object> paceMap = (HashMap<String, Object>) msg.obj;
                        ArrayList<String> retSpeedText =  (ArrayList<String>) paceMap.get("leftText");
                        ArrayList<String> retDistanceText = (ArrayList<String>) paceMap.get("rightText");
                        ArrayList<Long>   retPreKmSpeed   = (ArrayList<Long>)   paceMap.get("speedPreKm");
                        if(retSpeedText.size()>0) {
                            speedPreKmShown = true;
                            layoutSportSpeedPreKm.setVisibility(View.VISIBLE);
                            if (retSpeedText.size() > 1) {
                                // One extra slot is added for a summary bar. Example: three splits
                                // give arrays of length 4, indices 0 to 2 for the splits and index
                                // 3 for the average pace and total distance; a split value of 330
                                // becomes a bar height of 5.5 after the division by 60.
                                float[] data = new float[retSpeedText.size() + 1];
                                String[] datastr = new String[retSpeedText.size() + 1];
                                String[] datastr2 = new String[retSpeedText.size() + 1];
                                for (int i = 0; i < retSpeedText.size(); i++) {
                                    data[i] = (float) retPreKmSpeed.get(i) / 60;
                                    datastr[i] = retSpeedText.get(i);
                                    datastr2[i] = retDistanceText.get(i);
                                }
                                data[retSpeedText.size()] = sportRecord.getAvgPace() / 60;
                                datastr[retSpeedText.size()] = "" + StringUtils.formatNumber(UnitUtil.convertDistance(sportRecord.getTotalDistance() / 1000, 6));
                                datastr2[retSpeedText.size()] = DateUtils.formatPace(UnitUtil.convertPace(sportRecord.getAvgPace()));
                                speedPreKm.setData(data, datastr, datastr2);
                                speedPreKm.requestLayout();
                            } else {
                                // With a single split only the summary bar is drawn, built from
                                // the record's average pace and total distance.
                                float[] data = new float[1];
                                String[] datastr = new String[1];
                                String[] datastr2 = new String[1];
                                data[0] = sportRecord.getAvgPace() / 60;
                                datastr[0] = "" + StringUtils.formatNumber(UnitUtil.convertDistance(sportRecord.getTotalDistance() / 1000, 6));
                                datastr2[0] = DateUtils.formatPace(UnitUtil.convertPace(sportRecord.getAvgPace()));
                                speedPreKm.setData(data, datastr, datastr2);
                                speedPreKm.requestLayout();
                            }
                        } else {
                            // No splits: the pace section is hidden and speedPreKmShown stays
                            // false, which keeps updateDragBounds' shorter range.
                            layoutSportSpeedPreKm.setVisibility(View.GONE);
                        }
                    } else {
                        layoutSportSpeedPreKm.setVisibility(View.GONE);
                    }
                    break;
                case 1001: // sheet drag step
                    handleDragMessage(msg);
                    break;
                case 1002:
                    // Sent first by loadSportSegments' worker thread with the current user read
                    // from the database.
                    UserInfo userInfo = (UserInfo) msg.obj;
                    showUserInfo(userInfo);
                    break;//个人信息
                case 1003: {
                    List disHeartRates;
                    disHeartRates = (List) msg.obj;
                    // arg1 and arg2 carry the chart's maximum and minimum. The axis labels turn
                    // the start time in seconds into milliseconds and add sportTime for the end,
                    // so a 1800 s workout ends its axis 30 minutes after the start label.
                    int max = msg.arg1;
                    int min = msg.arg2;
                    heartRateDetailView.setDataLabels(disHeartRates, max, min, DateUtils.format(DateUtils.toDate(sportRecord.getStartTime() * 1000L), "HH:mm"),
                            DateUtils.format(DateUtils.toDate((sportRecord.getStartTime() + sportRecord.getSportTime()) * 1000L), "HH:mm"));
                    heartRateDetailView.setTouch(true);
                    break;
                }
                case 1004: {
                    List disCal;
                    disCal = (List) msg.obj;
                    int max = msg.arg1;
                    int min = msg.arg2;
                    calDetailView.setDataLabels(disCal, max, min, DateUtils.format(DateUtils.toDate(sportRecord.getStartTime() * 1000L), "HH:mm"),
                            DateUtils.format(DateUtils.toDate((sportRecord.getStartTime() + sportRecord.getSportTime()) * 1000L), "HH:mm"));
                    calDetailView.setTouch(true);
                    break;
                }
                case 1005:
                    // The map must carry "altitudeList" and "paceList". They are appended, not
                    // replaced, so a second 1005 would double the lists onCallBack indexes.
                    Map map = (Map) msg.obj;
                    speedAltitudeView.setDatas(map);
                    speedAltitudeView.setTouch(true);
                    altitudeList.addAll((List) map.get("altitudeList"));
                    paceList.addAll((List) map.get("paceList"));
                    break;//速度高度信息
                case 1007:
                    // Both readouts are plain integers written as text.
                    int heartRateDetailRealTime = msg.arg1;
                    int calDetailRealTime = msg.arg2;
                    heartRateDetailValue.setText(heartRateDetailRealTime + "");
                    calDetailValue.setText(calDetailRealTime + "");
                    break;
                case 1008:
                    // Fewer than four zone values are ignored. Each value is truncated before the
                    // minutes unit is appended, so 12.7 shows as "12".
                    float[] hrZones = (float[]) msg.obj;
                    if (hrZones.length >= 4) {
                        heartRateTimeZoneView.setData(hrZones);
                        redLineZoneValue.setText((int) hrZones[0] + getResources().getString(R.string.commonUnit_min));
                        theAerobicZoneValue.setText((int) hrZones[1] + getResources().getString(R.string.commonUnit_min));
                        theAerobicZoneValue2.setText((int) hrZones[2] + getResources().getString(R.string.commonUnit_min));
                        fatBuringAreaValue.setText((int) hrZones[3] + getResources().getString(R.string.commonUnit_min));
                    }
                    break;
                case 10003: // share images saved, open the share page
                    // Sent by saveShareBitmaps after both share files are written, so the share
                    // page reads finished images. The loading dialog opened in prepareShareImage
                    // is closed here.
                    Intent intent = new Intent(SportDetailActivity.this, ShareSportActivity.class);
                    intent.putExtra(Constants.sportId, sportRecord.getId());
                    intent.putExtra(Constants.sportType, sportRecord.getSportType());
                    startActivity(intent);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Camera target from message 1010; moveCameraToRoute prefers it over the first route point.
     */
    private LatLng currentLatLng;
    /**
     * Saved image settings of this record. It is read in loadTrackRecord and written in
     * saveTrackRecord, both on worker threads, and is null until a track exists.
     */
    TrackRecord trackRecord;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private Uri cameraUri;
    private Uri cropUri;
    /**
     * Size of ivCustomPicture from its first layout pass; used as the crop size so a chosen
     * picture fits that view. Both stay 0 until the layout has run.
     */
    private int picHeight;
    private int picWidth;
    /**
     * True while the gesture started above the sheet resting at 482 dp; it keeps trackVelocity
     * from recording that gesture.
     */
    boolean dragFromTop = false;
    Runnable customBitmapRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("sportlog0425","908 customBitmap\t"+(shareBitmap==null));
            saveShareBitmaps(shareBitmap,true);
        }
    };
    /**
     * Fallback for sharing without a map snapshot: after a toast it captures ivCustomPicture and
     * saves with customPictureRequired true, which opens the share page through 10003.
     */
    Runnable mapTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            showToast(getString(R.string.gpsReport_tipGetMapFail));
            Bitmap bitmap = SportShareImage.captureView(ivCustomPicture);
            Log.d("sportlog0425","976 bitmap\t"+(bitmap==null));
            saveShareBitmaps(bitmap,true);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_detail);
        ButterKnife.bind(this);
        appContext = this;
        observeCustomPicture();
        setupViews();
        loadSportSegments();

    }
    private void setupViews() {

        // Map set-up is posted 500 ms later; until onMapReady runs, googleMap is null and the
        // camera and map-type calls below leave the map alone.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initMap();
            }
        }, 500);

        // The sheet starts at 482 dp, the same value updateDragBounds uses as maxY for route
        // sports, so it opens at its lowest position.
        sheetY = DensityUtils.dpToPxByDensity(482, this);
        // Returning true consumes touches on the sheet so they do not reach views under it;
        // dragging is still handled in dispatchTouchEvent, which sees every event first.
        layoutContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        flingHelper = new SheetFlingHelper(uiHandler);
        heartRateDetailView.setValueMiniSize(0);
        calDetailView.setValueMiniSize(0);
        calDetailView.setColors(new int[]{Color.argb(255, 255, 208, 0),
                        Color.argb(255, 255, 151, 43),
                        Color.argb(255, 255, 74, 86)},
                getResources().getColor(R.color.mainRed));
        // The record must be present under Constants.sportData; every following step reads it.
        sportRecord = (SportRecord) getIntent().getSerializableExtra(Constants.sportData);

        sportTotalCal.setText(String.valueOf((int) sportRecord.getTotalCalorie()));
        sportTotalTime.setText(DateUtils.formatDuration(sportRecord.getSportTime()));
        sportTotalStartTime.setText(DateUtils.format(DateUtils.toDate(sportRecord.getStartTime() * 1000), "dd-MM-yyyy HH:mm"));

        speedAltitudeView.setCallBack(this);

        // Converts the stored sport code to the enum used by the checks below; bike and hike get
        // their own labels only in Le mode.
        SportType sportType = SportType.valueOf(sportRecord.getSportType());
        if (sportType == SportType.BIKE &&
                WearableBleManager.getInstance().isLeMode()) {
            tvSportType.setText(HitFitApplication
                    .getInstance().getResources()
                    .getString(R.string.commonSport_riding));
        } else if (sportType == SportType.HIKE &&
                WearableBleManager.getInstance().isLeMode()) {
            tvSportType.setText(HitFitApplication
                    .getInstance().getResources()
                    .getString(R.string.commonSport_climbing));
        } else {

            tvSportType.setText(StringUtils.getSportName(this, sportRecord.getSportType()));
        }

        /*************************************************************************
         * 游泳篮球判断无路线
         ********************************************************************/
        if (sportType == SportType.SWIM ||
                sportType == SportType.BASKETBALL ||
                (sportType == SportType.BIKE && WearableBleManager.getInstance().isLeMode())) {
            noRouteSport = true;
            layoutHeartRate.setVisibility(View.GONE);
            layoutDetailHeartRate.setVisibility(View.GONE);
            layoutSpeedAltitude.setVisibility(View.GONE);
            layoutSportDetailCalorie.setVisibility(View.GONE);

            // Sports without a route reuse the slots: the distance slot shows kilocalories with a
            // kcal unit and the calorie slot shows the duration with a time icon, while the time
            // and speed slots are hidden.
            sportTotalDistance.setText(String.valueOf((int) sportRecord.getTotalCalorie()));
            sportTotalTopUnit.setText(getString(R.string.commonUnit_kcal));
            sportLeftCal.setImageResource(R.drawable.gps_icon_time);
            sportTotalCal.setText(String.valueOf(DateUtils.formatDuration(sportRecord.getSportTime())));

            timeLayout.setVisibility(View.GONE);
            speedLayout.setVisibility(View.GONE);
            sportTotalSpeedUnit.setVisibility(View.GONE);
            sportLeftCalUnit.setVisibility(View.GONE);

            rlayMapView.setVisibility(View.GONE);
            showNoGpsPicture();
            noGpsData.setVisibility(View.VISIBLE);
            rlayLocatCuctom.setVisibility(View.GONE);
        }

        /*************************************************************************
         * 显示保存到本地的图片
         ********************************************************************/
        File fileCustomPicture = SportShareImage.getImageFile(appContext, sportRecord.getId(), 2);
        // Glide is told to skip both caches so a picture replaced under the same path is not shown
        // from a stale cache.
        if (fileCustomPicture.exists()) {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
            com.bumptech.glide.Glide.with(appContext)
                    .load(fileCustomPicture.getAbsolutePath())
                    .apply(options)
                    .into(ivCustomPicture);
        }

        // Runs after the no-route block; for a Le-mode bike it writes nothing, so the swapped
        // slots set above remain.
        updateSportStats(sportType);

        if("com.sportlog.app".startsWith("com.sportlog.app")) {
            noGpsData.setVisibility(View.VISIBLE);
            rlayNoGpsImg.setVisibility(View.INVISIBLE);
            ivCustomPicture.setVisibility(View.GONE);
        }
        // The per-split distance header shows the unit name in capitals.
        perKm.setText(UnitUtil.getDistanceUnit().toUpperCase());
        // Called after noRouteSport is known, since the sheet height depends on it.
        setContentHeight();
    }


    /**
     * Fills the two headline slots per sport type. Distances are divided by 1000 before unit
     * conversion and rounded up to two decimals, so 5230 becomes 5.23 before conversion. Types not
     * listed keep the values set in setupViews.
     */
    private void updateSportStats(SportType sportType) {
        switch (sportType) {
            case WALK:
                sportTotalSpeed.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportRecord.getTotalDistance() / 1000, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                ivBottom.setImageResource(R.drawable.gps_icon_km);
                sportTotalDistance.setText(StringUtils.formatNumber(sportRecord.getTotalSteps()));
                sportTotalTopUnit.setText(getString(R.string.commonUnit_step));
                sportTotalSpeedUnit.setVisibility(View.VISIBLE);
                sportTotalSpeedUnit.setText(UnitUtil.getDistanceUnit());
                break;
            case RUN:
            case TRAILRUN:
            case RUNINDOOR:
                sportTotalSpeedUnit.setVisibility(View.GONE);
                sportTotalDistance.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportRecord.getTotalDistance() / 1000, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                sportTotalSpeed.setText(DateUtils.formatMinute(UnitUtil.convertPace(sportRecord.getAvgPace())));
                ivBottom.setImageResource(R.drawable.gps_icon_speed);
                sportTotalTopUnit.setText(UnitUtil.getDistanceUnit());
                break;
            case BIKE:
                if (!WearableBleManager.getInstance().isLeMode()) {
                    // The cycling speed is built from getAvgPace() divided by 1000, converted to
                    // the user's speed unit and rounded to one decimal.
                    sportTotalDistance.setText(StringUtils.round(UnitUtil.convertSpeed(sportRecord.getAvgPace() / 1000), 1, 0.0) + "");
                    sportTotalSpeed.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportRecord.getTotalDistance() / 1000, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                    ivBottom.setImageResource(R.drawable.gps_icon_km);
                    sportTotalTopUnit.setText(UnitUtil.getSpeedUnit());
                    sportTotalSpeedUnit.setVisibility(View.VISIBLE);
                    sportTotalSpeedUnit.setText(UnitUtil.getDistanceUnit());
                }
                break;
            case HIKE:
                // Hiking shows total climb truncated to whole units in the top slot and distance
                // in the lower one.
                sportTotalDistance.setText((int) sportRecord.getTotalAltitude() + "");
                sportTotalSpeed.setText(StringUtils.formatDecimal(2, UnitUtil.convertDistance(sportRecord.getTotalDistance() / 1000, 6), RoundMode.ROUND_UP, Constants.decimalFormatTwo));
                ivBottom.setImageResource(R.drawable.gps_icon_km);
                sportTotalTopUnit.setText(getString(R.string.gpsReport_altitude));
                sportTotalSpeedUnit.setVisibility(View.VISIBLE);
                sportTotalSpeedUnit.setText(UnitUtil.getDistanceUnit());
                break;
            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so saveImage runs only while the activity is
        // visible; a post made while stopped reaches no subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveImage(SportDetailActivity activity) {
        if (shareBitmap!=null) {
            saveShareBitmaps(shareBitmap, true);
        }
    }
    private void handleRouteMessage(Message msg) {
        // mapAvailable must be set before loadTrackRecord starts, because message 10086 reads it
        // to choose between modes 1 and 4.
        latLngList = (List<LatLng>) msg.obj;
        // has google play service
        mapAvailable = latLngList.size() > 0 && isGooglePlayServiceAvailable();
        // load track record
        loadTrackRecord();

        // If the map is already ready the route is drawn now; otherwise onMapReady draws it 200 ms
        // after the map arrives.
        if (googleMap != null && latLngList != null) {
            drawRoute(latLngList);
        }
        //check for no gps data
        if (latLngList.size() == 0) {
            // Without route points the location and camera buttons are hidden and the no-GPS view
            // replaces the map.
            noGpsData.setVisibility(View.VISIBLE);
            showNoGpsPicture();
            btnLocation.setVisibility(View.GONE);
            ivCamera.setVisibility(View.GONE);
        } else {
            noGpsData.setVisibility(View.GONE);
            btnLocation.setVisibility(View.VISIBLE);
            showCameraButton();
            rlayNoGpsImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The start and end markers read the first and last points, so value must not be empty; with a
     * single point both markers sit on it and no line is drawn.
     */
    private void drawRoute(List<LatLng> value) {
        // Clearing first matters because both handleRouteMessage and onMapReady call this, and a
        // second call would otherwise stack a duplicate line and markers. A failing clear is
        // logged so the redraw still goes on.
        try {
            googleMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        moveCameraToRoute();
        if (value.size() > 1) {
            // A line needs at least two points; zIndex 1 draws it above overlays left at the
            // default 0.
            PolylineOptions polylineOptions = new PolylineOptions().addAll(value)
                    .color(getResources().getColor(R.color.main_dialog_blue))
                    .width(DensityUtils.dpToPxByDensity(6, this))
                    .zIndex(1);
            googleMap.addPolyline(polylineOptions);
        }
        /***********************************************************************
         * 画开始点
         **********************************************************************/
        MarkerOptions startMarkerOptions = new MarkerOptions();
        Bitmap iconStartMarkerBitmap = SportSegmentStats.drawableToBitmap(getDrawable(R.drawable.local_start));
        startMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconStartMarkerBitmap));
        startMarkerOptions.title("Start");
        startMarkerOptions.position(value.get(0));
        // Anchoring at the bitmap centre puts the middle of the icon on the point rather than its
        // bottom edge.
        startMarkerOptions.anchor(0.5f, 0.5f);
        googleMap.addMarker(startMarkerOptions);
        /***********************************************************************
         * 画终点
         **********************************************************************/
        MarkerOptions endMarkerOptions = new MarkerOptions();
        Bitmap iconEndMarkerBitmap = SportSegmentStats.drawableToBitmap(getDrawable(R.drawable.location_finish));
        endMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconEndMarkerBitmap));
        endMarkerOptions.title("End");
        endMarkerOptions.position(value.get(value.size() - 1));
        endMarkerOptions.anchor(0.5f, 0.5f);
        googleMap.addMarker(endMarkerOptions);
    }

    /**
     * Falls back to the nickname placeholder and the default portrait when the user has no last
     * name or icon URL. The icon bitmap is loaded on the calling UI thread.
     */
    private void showUserInfo(UserInfo userInfo) {
        if (!StringUtils.isEmpty(userInfo.getLastName())) {
            String name = userInfo.getLastName();
            userName.setText(name);
        } else {
            userName.setText(getString(R.string.mainPage_Nickname));
        }

        if (!StringUtils.isEmpty(userInfo.getIconUrl())) {
            Bitmap bitmap = PhotoPicker.loadBitmap(userInfo.getIconUrl(), appContext);
            ivUserIcon.setImageBitmap(bitmap);
        } else {
            ivUserIcon.setImageDrawable(getResources().getDrawable(R.drawable.main_drawer_default_portrait));
        }
    }
    private void handleDragMessage(Message msg) {
        // Adds the step in msg.obj to the committed position and clamps it. Example: sheetY 1000,
        // maxY 1200 and a step of +300 give 1300, clamped to 1200.
        sheetY += (Float) msg.obj;
        if (sheetY > maxY) {
            sheetY = maxY;
        }
        if (sheetY < minY) {
            sheetY = minY;
        }
        layoutContent.setY(sheetY);

        /***********************************************************************
         * 隐藏gps按钮
         **********************************************************************/
        if (sheetY >= maxY - 20) {
            if (latLngList.size() != 0) {
                btnLocation.setVisibility(View.VISIBLE);
                showCameraButton();

            }
        } else {
            btnLocation.setVisibility(View.GONE);
            ivCamera.setVisibility(View.INVISIBLE);
        }
    }

    SheetFlingHelper flingHelper;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Swimming skips all sheet handling and dispatches touches normally.
        if (sportRecord.getSportType() == SportType.SWIM.value()) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                /**************************************
                 * 最小值和最大值
                 ********************************************/
                updateDragBounds();
                flingHelper.stop();

                // With the sheet within 10 px of its resting height and the press above it, the
                // gesture is marked as coming from above so no fling velocity is recorded for it.
                if (Math.abs(sheetY - DensityUtils.dpToPxByDensity(482, this)) < 10) {
                    if (event.getRawY() < sheetY) {
                            dragFromTop = true;
                            super.dispatchTouchEvent(event);
                    }
                }
                initVelocityTracker(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                releaseVelocityTracker();
                dragFromTop = false;
                // deltaY is positive when the finger moved up. The drag is committed only if the
                // release point lies below the new top edge. Example: sheetY 600, press at 900,
                // release at 700 gives deltaY 200 and a new top of 400; 700 > 400, so sheetY
                // becomes 400.
                float deltaY = touchStartY - event.getRawY();
                boolean bo = event.getRawY() > sheetY - deltaY;
                if (bo) {
                    sheetY -= deltaY;
                }
                // The fling starts from the committed position with the velocity of the last move.
                flingHelper.fling(flingVelocity);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the sheet is more than 10 px above its lowest position the map buttons are
                // hidden so they do not sit over the sheet.
                if (layoutContent.getY() <= (maxY - 10)) {
                    btnLocation.setVisibility(View.GONE);
                    ivCamera.setVisibility(View.INVISIBLE);
                } else {
                    if (latLngList.size() != 0) {
                        btnLocation.setVisibility(View.VISIBLE);
                        showCameraButton();
                    }
                }
                if (!dragFromTop) {
                    trackVelocity(event);
                }
                float deltaMove = touchStartY - event.getRawY();
                // Each move is measured from touchStartY against the committed sheetY, which stays
                // unchanged until release. The view moves only when the proposed top lies strictly
                // between minY and maxY and below the finger; otherwise it keeps its last position
                // for this event.
                boolean needMove = sheetY - deltaMove < maxY && sheetY - deltaMove > minY && event.getRawY() > (sheetY - deltaMove);
                if (needMove) {
                    if (sheetY - deltaMove > maxY) {
                        layoutContent.setY(maxY);
                    } else if (sheetY - deltaMove < minY) {
                        layoutContent.setY(minY);
                    } else {
                        /*
                         move content
                         */
                        layoutContent.setY(sheetY - deltaMove);
                    }
                }
                break;
            default:

                break;
        }
        return super.dispatchTouchEvent(event);
    }
    private void trackVelocity(MotionEvent event) {
        // Velocity is computed before this event is added, so it reflects movement up to the
        // previous event. computeCurrentVelocity(1000, 10000) gives pixels per second, capped at
        // 10000 either way.
        Log.d("tempdev", "addVelocityMovement: " + event.getRawY() + " "+dragFromTop);

            if (velocityTracker != null) {
            /**
             *  calculate velocity instantly
             */
            velocityTracker.computeCurrentVelocity(1000, 10000);
            flingVelocity = (int) velocityTracker.getYVelocity();
            velocityTracker.addMovement(event);
        }
    }
    private void releaseVelocityTracker() {
        // recycle returns the tracker to the platform pool; nulling it makes the next touch-down
        // obtain a fresh one.
        Log.d("tempdev", "removeVelocity:  "+dragFromTop);

            if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void initVelocityTracker(MotionEvent event) {
        // Resetting to 0 means a tap with no move flings with zero velocity. An existing tracker
        // is cleared instead of obtained again.
        Log.d("tempdev", "initVelocity: " + event.getRawY()+" "+dragFromTop);

            flingVelocity = 0;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Sets the drag range from the laid-out sizes. For route sports with no pace chart its height
     * is added back. Example: sheet 3000 px, frame 1800 px, pace chart 400 px hidden gives minY =
     * -3000 + 1800 + 400 = -800 and maxY = 482 dp.
     */
    private void updateDragBounds() {
        contentHeight = content.getHeight();
        if (noRouteSport) {
            minY = -layoutContent.getHeight() + contentHeight;
            maxY = 0;
        } else {

            float preKmHeight = layoutSportSpeedPreKm.getHeight();
            if (speedPreKmShown) {
                minY = -layoutContent.getHeight() + contentHeight;
            } else {
                minY = -layoutContent.getHeight() + contentHeight + preKmHeight;
            }
            maxY = DensityUtils.dpToPxByDensity(482, this);
        }
    }

    private void initMap() {
        // Runs only while googleMap is null and needs the map fragment under R.id.map; without it
        // there is no map and googleMap stays null.
        if (googleMap == null) {
            mapFragment =
                    ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            if (mapFragment != null) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        SportDetailActivity.this.googleMap = googleMap;

                        // Fine-location permission is requested when missing; the route is drawn
                        // either way.
                        googleMap.setIndoorEnabled(true);
                        //init location permission
                        if (ContextCompat.checkSelfPermission(SportDetailActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SportDetailActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
                        }

                        // The 200 ms delay lets a route from message 1009 that arrives just after
                        // the map be drawn here as well.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (latLngList != null && latLngList.size() > 0) {
                                    drawRoute(latLngList);
                                }
                            }
                        }, 200);
                    }
                });
            }
        }
    }

    void loadSportSegments() {
        // Runs on a worker thread because it reads the database; results reach the UI only as
        // uiHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {

                UserInfo userInfo = HealthDbManager.getInstance().loadCurrentUser();
                sendMessage(1002, userInfo, uiHandler);
                List<SportSegment> sportSegmentList = HealthDbManager.getInstance()
                        .loadSportSegmentList(sportRecord.getId());

                if (sportSegmentList != null && sportSegmentList.size() > 0) {
                    // Segments are ordered by ascending timestamp before analysis. Long.compare
                    // avoids the overflow that subtracting two long values cast to int could
                    // cause.
                    Collections.sort(sportSegmentList, new Comparator() {
                        @Override
                        public int compare(Object a, Object b) {
                            return compareSegments((SportSegment) a, (SportSegment) b);
                        }

                        public int compareSegments(SportSegment m1, SportSegment m2) {
                            return Long.compare(m1.getTimestamp(), m2.getTimestamp());
                        }
                    });
                }
                // analyzeSegments gets uiHandler and the list even when it is null or empty, so
                // every chart message comes from there.
                SportSegmentStats.getInstance().analyzeSegments(sportSegmentList, sportRecord.getSportType(), uiHandler);
            }
        }).start();
    }//加载速度数据库到uiHandler

    @Override
    public void onCallBack(int action) {
        Log.d("sportlog1", "onCallBack: " + action);
        if (paceList.size() > action) {
            Log.d("sportlog1", "onCallBack: " + paceList.size() + "  " + paceList.get(action));
            // Pace values are multiplied by 60 before convertPace and formatMinute; the altitude
            // is truncated to an integer.
            speedValue.setText(DateUtils.formatMinute(UnitUtil.convertPace(paceList.get(action) * 60)));
            Log.d("sportlog0615","paceList.get(index)\t"+paceList.get(action));
            Log.d("sportlog0615","formatMinute\t"+DateUtils.formatMinute(UnitUtil.convertPace(paceList.get(action))));
        }
        if (altitudeList.size() > action) {
            altitudeValue.setText((int) (altitudeList.get(action) + 0) + "");
        }
    }

    void prepareShareImage() {
        // Trace: for modes 3 and 4 generateShareImage sets shareBitmap before returning, so the
        // check below saves and opens the share page. For map modes captureMapSnapshot clears
        // shareBitmap and the snapshot arrives later, so the check fails and the share page is
        // opened through saveImage or mapTimeoutRunnable.
        showLoading();
        // Runs on the main looper: the map snapshot and View.draw must not run on a worker thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                generateShareImage();
                Log.d("sportlog0425","920 customBitmap\t"+(shareBitmap==null));
                if (shareBitmap != null) {
                    saveShareBitmaps(shareBitmap, true);
                }
            }
        });

    }

    /**
     * Before the map is ready or when the route has no points, the share images are saved from
     * ivCustomPicture at once.
     */
    private void captureMapSnapshot() {
        // Cleared so a bitmap left from an earlier share cannot pass prepareShareImage's check
        // before the new snapshot exists.
        shareBitmap = null;
        if (googleMap == null || latLngList.size() <= 0) {
            uiHandler.post(mapTimeoutRunnable);
            return;
        }
        // If the snapshot has not arrived within 4000 ms the timeout saves from ivCustomPicture
        // instead.
        uiHandler.postDelayed(mapTimeoutRunnable, 4000);
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // cancel map timeout runnable
                uiHandler.removeCallbacks(mapTimeoutRunnable);
                if (bitmap != null) {
                    Log.d("sportlog0425","938 bitmap\t"+(bitmap==null));
                    // The first save passes false, writing the files without opening the share
                    // page. For modes 1 and 2 the EventBus post reaches saveImage, which saves
                    // again with true and opens it.
                    saveShareBitmaps(bitmap, false);
                    shareBitmap = bitmap;
                    switch (imageMode) {
                        case 1:
                        case 2:
                            EventBus.getDefault().post(SportDetailActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
    /**
     * Reads the picture view's size once after its first layout, then removes the listener so
     * later layouts do not overwrite the crop size.
     */
    private void observeCustomPicture() {
        ivCustomPicture.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ivCustomPicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        picHeight = ivCustomPicture.getHeight();
                        picWidth = ivCustomPicture.getWidth();
                    }
                }
        );
    }
    /**
     * Captures the four views, composes the poster from the totals and the share image from the
     * sheet, and writes them as files 0 and 1 of this record. It draws views, so it must run on
     * the main thread. Only with customPictureRequired and autoShareEnabled does it send 10003 to
     * open the share page.
     */
    private void saveShareBitmaps(Bitmap mapSnapshot, boolean customPictureRequired) {
        Bitmap capturedLayoutTotal = SportShareImage.captureView(layoutTotal);
        Bitmap capturedLayoutChart = SportShareImage.captureView(layoutContent);
        Bitmap capturedShareLogoBottomLayout = SportShareImage.captureView(shareLogoBottomLayout);
        Bitmap capturedShareLogoTopLayout = SportShareImage.captureView(shareLogoTopLayout);
        /***********************************************************************
         * 海报
         **********************************************************************/
        Bitmap shareZoneImage = SportShareImage.composeShareImage(false,
                mapSnapshot, capturedLayoutTotal,
                capturedShareLogoBottomLayout,
                capturedShareLogoTopLayout,
                imageMode, sportRecord.getSportType(), mapAvailable);
        /***********************************************************************
         * 分享的图
         **********************************************************************/
        Bitmap shareNoZoneImage = SportShareImage.composeShareImage(true,
                mapSnapshot, capturedLayoutChart,
                capturedShareLogoBottomLayout,
                capturedShareLogoTopLayout,
                imageMode,
                sportRecord.getSportType(),
                mapAvailable);
        Log.i("tempdev", "saveBitmap: **");
        SportShareImage.saveBitmap(shareZoneImage,
                SportShareImage.getImageFile(this, sportRecord.getId(), 0));
        SportShareImage.saveBitmap(shareNoZoneImage,
                SportShareImage.getImageFile(this, sportRecord.getId(), 1));
        if (customPictureRequired && autoShareEnabled) {
            uiHandler.sendEmptyMessage(10003);
        }
    }

    private void showLoading() {
        // One dialog is reused and made non-cancelable so it stays until message 10003 dismisses
        // it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }
    @OnClick({2131296645, 2131296719, 2131296356, 2131296264, 2131296652, 2131296664, 2131296905, 2131297059})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_share:
                // While the image popup is open, sharing is blocked until the user confirms the
                // picture choice.
                if (customImagePopup != null && customImagePopup.isShowing()) {
                    showConfirmDialog(getString(R.string.gpsReport_notConfirmed));
                } else {
                    showShareOptions();
                }
                break;
            case R.id.about_heart:
                // Clicks closer than 500 ms apart are dropped so the knowledge page does not open
                // twice.
                if (DateUtils.isClickAllowed(500L)) {
                    Intent intent = new Intent(this, HeartRateKnowledgeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_location:
                moveCameraToRoute();
                break;
            case R.id.rlay_noGpsImg:
            case R.id.iv_customPicture:
                Log.d("sportlog0425", "nogpsimg");
                if("com.sportlog.app".startsWith("com.sportlog.app")) {
                    break;
                }
                showImagePopup();
                if (layoutTotal.getVisibility() == View.VISIBLE) {
                    animateLayoutTotal(false);
                }
                break;
            case R.id.iv_camera:
                Log.d("sportlog0425", "camera");
                // Opens the picture options and hides the totals panel while they are shown;
                // onDismiss brings it back.
                showImagePopup();
           if (layoutTotal.getVisibility() == View.VISIBLE) {
            animateLayoutTotal(false);
            }
                break;
            default:

                break;
        }
    }
    private void animateLayoutTotal(boolean show) {
        // The panel is made INVISIBLE rather than GONE so it keeps its space and the layout around
        // it does not shift.
        if (show) {
            popAnimation = AnimationUtils.loadAnimation(appContext, R.anim.pop_enter_anim);
            layoutTotal.startAnimation(popAnimation);
            layoutTotal.setVisibility(View.VISIBLE);
        } else {
            popAnimation = AnimationUtils.loadAnimation(appContext, R.anim.pop_exit_anim);
            layoutTotal.startAnimation(popAnimation);
            layoutTotal.setVisibility(View.INVISIBLE);
        }
    }
    private void moveCameraToRoute() {
        // Does nothing until the map is ready. It uses the position from message 1010 when
        // present, otherwise the first route point, at zoomLevel.
        if (googleMap == null) {
            return;
        }
        if (currentLatLng != null) {
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(currentLatLng, zoomLevel));
        } else if (latLngList != null && latLngList.size() > 0) {
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(latLngList.get(0), zoomLevel));
        }
    }
    private CommonDialog commonDialog;
    private void showConfirmDialog(String texts) {
        // A one-button notice: the cancel button and its divider are hidden. The dialog is kept in
        // a field so the confirm listener can dismiss it.
        commonDialog = new CommonDialog.CommonDialogBuilder(this)
                .setStyle(R.style.Dialog).setHeight(R.dimen.common_dialog_height)
                .setWidth(R.dimen.common_dialog_width).setLayout(R.layout.commondialog)
                .setText(R.id.tv_tipMessageMain, texts)//tip text
                .setViewVisible(R.id.rlay_cancel, false).setViewVisible(R.id.view_line, false)
                .setOnClickListener(R.id.rlay_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                    }
                }).build();
        commonDialog.show();
    }
    private void showShareOptions() {
        /**
         * 026P 可以直接分享页面
         */
        if (BindingInfo.getInstance().getDeviceType() == DeviceType.DEVICE_026P) {
            //生成图片分享
            prepareShareImage();
            return;
        }

        // The dialog is built once, but its listener is set again on every call.
        if (shareDialog == null) {
            shareDialog = new OptionDialog(appContext, R.style.Dialog,
                    getString(R.string.gpsReport_Strava),
                    getString(R.string.gpsReport_GoogleFit),
                    getString(R.string.gpsReport_ImageShare));
        }
        shareDialog.setOnOptionClickListener(new OnOptionClickListener() {
            @Override
            public void onOptionClick(int positon) {
                switch (positon) {
                    case 0://strava
                        if(sportRecord!=null) {
                            // Strava needs a non-swim record with at least one route point; Google
                            // Fit only excludes swimming.
                            if (sportRecord.getSportType() == SportType.SWIM.value()
                            ||latLngList.size()<1) {
                                Toast.makeText(HitFitApplication.getInstance(), R.string.gpsReport_shareFailNoDistance, Toast.LENGTH_SHORT).show();
                            } else {
                                shareToStrava();
                            }
                        }
                        shareDialog.dismiss();
                        break;
                    case 1://google fit
                        if (sportRecord != null) {
                            if (sportRecord.getSportType() == SportType.SWIM.value()) {
                                Toast.makeText(HitFitApplication.getInstance(), R.string.gpsReport_shareFailNoDistance, Toast.LENGTH_SHORT).show();
                            } else {
                                shareToGoogleFit();
                            }
                        }
                        shareDialog.dismiss();
                        break;
                    case 2://普通分享图片
                        shareDialog.dismiss();
                        prepareShareImage();

                        break;
                }
            }
        });
        shareDialog.show();
    }
    private void shareToGoogleFit() {/***********************************************************************
     * google fit分享
     **********************************************************************/
        GoogleFitManager.getInstance().uploadSport(this, this, sportRecord.getId());
        GoogleFitManager.getInstance().setCallback(new GoogleFitCallback() {
            @Override
            public void onResult(boolean googleFitOk) {
                if (googleFitOk) {
                    Toast.makeText(SportDetailActivity.this, R.string.gpsReport_googleFitOk, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SportDetailActivity.this, R.string.gpsReport_googleFitFail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void shareToStrava() {
        /*********************************
         * Strava分享
         ***********************************/
        if (StravaManager.getInstance().isLoggedIn()) {
            // When logged in the stored token is used and the outcome arrives as uiHandler
            // messages 1, 3, 6 or 7. Otherwise the login screen opens under request 10001, which
            // onActivityResult finishes.
            StravaManager
                    .getInstance()
                    .uploadActivity(StravaManager.getInstance().getAccessToken(), sportRecord.getId(), uiHandler);
        } else
            startActivityForResult(
                    StravaManager
                            .getInstance()
                            .getLoginIntent(this),
                    10001);
    }
    String stravaCode;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int image1 = picWidth;
        int image2 = picHeight;
        if (picHeight != 0) {
            int scale = picHeight / picWidth;
        }
        // Only RESULT_OK is handled; a cancelled login, pick, capture or crop leaves every state
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 10001: // strava login
                    stravaCode = data.getStringExtra("StravaLoginActivity.RESULT_CODE");
                    Log.d("devlog", "ExerciseRecord CODE received");
                    // The token request and upload run on a worker thread. Any exception becomes
                    // message 3, the upload-failed toast.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                com.sweetzpot.stravazpot.authenticaton.model.LoginResult token = StravaManager.getInstance().requestToken(stravaCode);
                                StravaManager.getInstance().uploadActivity(token.getToken().toString(), sportRecord.getId(), uiHandler);
                            } catch (Exception e) {
                                e.printStackTrace();
                                uiHandler.sendEmptyMessage(3);
                            }
                        }
                    }).start();
                    break;
                case 160: // picked from album
                    try {
                        if (hasSdcard()) {
                            cropUri = Uri.fromFile(cropOutputFile);
                            // The picked item is resolved to a file path and cropped to the
                            // measured size of ivCustomPicture; the crop result returns as 162.
                            Uri uri = Uri.parse(PhotoPicker.getPath(this, data.getData()));
                            goToCrop(new File(uri.getPath()), picWidth, picHeight, 162);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 161: // taken with camera
                    cropUri = Uri.fromFile(cropOutputFile);
                    // The camera wrote to cameraFile, which is cropped the same way.
                    goToCrop(cameraFile, picWidth, picHeight, 162);
                    break;
                case 162: // cropped
                    // The cropped file path comes back under Constants.cropPath. If decoding fails
                    // the old image stays, but the view still switches to mode 3.
                    Bitmap decodeFile = BitmapFactory.decodeFile(data.getStringExtra(Constants.cropPath));
                    if (decodeFile != null) {
                        ivCustomPicture.setImageBitmap(decodeFile);
                    }

                    rlayMapView.setVisibility(View.GONE);
                    noGpsData.setVisibility(View.GONE);
                    showCustomPicture();

                    imageMode = 3;
                    // The popup buttons exist here because the popup was opened to start the pick
                    // or capture flow.
                    pictureButton.setImageResource(R.drawable.delete_picture_btn);
                    pictureButtonText.setText(R.string.gpsImageShare_deletePicture);
                    break;
                case 830:
                    break;
                default:
                    break;
            }
        }
    }
    public boolean isGooglePlayServiceAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
                == ConnectionResult.SUCCESS;
    }
    private void loadTrackRecord() {
        // Reads the saved settings on a worker thread; the result, possibly null, comes back as
        // message 10086.
        new Thread(new Runnable() {
            @Override
            public void run() {
                trackRecord = HealthDbManager.getInstance().loadTrack(sportRecord.getId());
                sendMessage(10086, trackRecord, uiHandler);
            }
        }).start();
    }

    private void requestCameraPermissions() {
        // Collects the missing permissions and asks for them under 1025; the camera opens only
        // when none are missing and storage is mounted.
        pendingPermissions.clear();
        for (int i = 0; i < storagePermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, storagePermissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(storagePermissions[i]);
            }
        }
        if (!pendingPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[0]),
                    cameraRequestCode);
        } else {
            if (hasSdcard()) {
                cameraUri = Uri.fromFile(cameraFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cameraUri = FileProvider.getUriForFile(this,
                            getPackageName() + ".fileprovider", cameraFile);
                }
                PhotoPicker.openCamera(this, cameraUri, 161);
            }
        }
    }
    private void requestAlbumPermission() {
        // Without read access the request goes out under 1024, whose handler opens the gallery
        // once granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, readStorageRequestCode);
        } else {
            PhotoPicker.openGallery(this, 160);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1024:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoPicker.openGallery(this, 160);
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.commonPermission_deny),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 1025:
                // The camera needs every requested permission; an empty result array, as from an
                // interrupted request, counts as denied.
                storageGranted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        storageGranted = false;
                    }
                }
                if (storageGranted) {
                    if (hasSdcard()) {
                        cameraUri = Uri.fromFile(cameraFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cameraUri = FileProvider.getUriForFile(this,
                                    getPackageName() + ".fileprovider", cameraFile);
                        }
                        PhotoPicker.openCamera(this, cameraUri, 161);
                    } else {
                        Toast.makeText(this,
                                getString(R.string.userInfo_noSdCare),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.commonPermission_deny),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    private PopupWindow customImagePopup;
    private void showImagePopup() {
        // The popup is built once and reused: full screen width, 170 dp high, non-focusable and
        // not closed by outside touches, so only confirm dismisses it.
        if (customImagePopup == null) {
            View customImagePopupView = LayoutInflater.from(appContext).inflate
                    (R.layout.popupwindow_gps_custom_img, null, false);
            customImagePopup = new PopupWindow(customImagePopupView, ScreenUtils.getInstance().getScreenWidth(appContext),
                    DensityUtils.dpToPxByDensity(170, appContext), true);
            // A transparent background drawable is set on the popup window.
            customImagePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            layoutShowImg = (LinearLayout) customImagePopupView.findViewById(R.id.lly_showIMG);
            LinearLayout layoutAlbum = (LinearLayout) customImagePopupView.findViewById(R.id.lly_album);
            LinearLayout layoutCamera = (LinearLayout) customImagePopupView.findViewById(R.id.lly_camera);
            layoutConfirm = (RelativeLayout) customImagePopupView.findViewById(R.id.rlay_confirm);
            pictureButton = (ImageView) customImagePopupView.findViewById(R.id.iv_showIMG);
            pictureButtonText = (NormalTextView) customImagePopupView.findViewById(R.id.tv_showIMG);
            layoutAlbum.setOnClickListener(this);
            layoutCamera.setOnClickListener(this);
            layoutShowImg.setOnClickListener(this);
            pictureButton.setOnClickListener(this);
            pictureButtonText.setOnClickListener(this);
            layoutConfirm.setOnClickListener(this);
            customImagePopup.setOnDismissListener(this);
            customImagePopup.setOutsideTouchable(false);
            customImagePopup.setFocusable(false);
            customImagePopup.setAnimationStyle(R.style.popwin_anim_style);
        }
        if (!customImagePopup.isShowing()) {
            // Shown at the bottom of the root view only when it is not already showing, so
            // repeated clicks do not stack it.
            View rootview = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            customImagePopup.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        // Labels are refreshed on every open to match the current mode and route.
        updateImageButtons(pictureButtonText, pictureButton, imageMode, latLngList);
    }
    private void generateShareImage() {
        // Picks the share background by mode: map snapshot for 1 and 2 (and 0 when the map is
        // available), the custom picture for 3, the no-route view for 4. Except in mode 4, a ready
        // bitmap is also saved through saveImageAsync.
        switch (imageMode) {
            case 0:
                Log.d("sportlog0425", "default");
                if (mapAvailable) {
                    Log.d("sportlog0425", "yes");
                    captureMapSnapshot();
                } else {
                    Log.d("sportlog0425", "no");
                    shareBitmap = SportShareImage.captureView(ivNoGpsDataDefault);
                }
                break;
            case 1:
            case 2:
                Log.d("sportlog0425", "normal no map layer");
                captureMapSnapshot();
                break;
            case 3:
                Log.d("sportlog0425", "user custom img");
                shareBitmap = captureImageView(ivCustomPicture);
                break;
            case 4:
                Log.d("sportlog0425", "home");
                if("com.sportlog.app".startsWith("com.sportlog.app")) {
                    shareBitmap = SportShareImage.captureView(noGpsDataBitmap);

                }else {
                    shareBitmap = SportShareImage.captureView(rlayNoGpsImg);
                    }
                break;
            default:
                break;
        }
        if (shareBitmap != null && imageMode != 4) {
            SportShareImage.getInstance().saveImageAsync(
                    this, shareBitmap, sportRecord.getId(), true);
        }
    }
    private void switchImageMode(int mode) {
        // Called from message 10086 to apply the loaded mode. The 500 ms delays in modes 1 and 2
        // give the map time to be set up; if googleMap is still null the map type is left as it
        // is.
        switch (mode) {
            case 0:
                updateNoGpsView(latLngList);
                break;
            case 1:
                rlayMapView.setVisibility(View.VISIBLE);
                noGpsData.setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (googleMap != null && latLngList.size() != 0) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                }, 500);
                break;
            case 2:
                rlayMapView.setVisibility(View.VISIBLE);
                noGpsData.setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (googleMap != null) {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                        }
                    }
                }, 500);
                break;
            case 3:
                updateMapVisibility(latLngList);
                showCustomPicture();
                // Mode 3 reloads the saved custom picture (file index 2) without caches.
                File fileCustomPicture = SportShareImage.getImageFile(appContext,
                        sportRecord.getId(), 2);
                if (fileCustomPicture.exists()) {
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .skipMemoryCache(true);
                    com.bumptech.glide.Glide.with(appContext)
                            .load(fileCustomPicture.getAbsolutePath())
                            .apply(options)
                            .into(ivCustomPicture);
                }
                break;
            default:
                break;
        }
    }

    private void showCustomPicture() {
        if(!"com.sportlog.app".startsWith("com.sportlog.app")) {
            ivCustomPicture.setVisibility(View.VISIBLE);
        }
    }
    private void showNoGpsPicture() {
        if(!"com.sportlog.app".startsWith("com.sportlog.app")) {
            rlayNoGpsImg.setVisibility(View.VISIBLE);
        }
    }
    private void showCameraButton() {
        // INVISIBLE keeps the button's space in the layout.
        if("com.sportlog.app".startsWith("com.sportlog.app")) {
            ivCamera.setVisibility(View.INVISIBLE);
        }else {
            ivCamera.setVisibility(View.VISIBLE);
        }
    }
    private void updateNoGpsView(List<LatLng> list) {
        // No route: the placeholder replaces the map and its location controls. With a route the
        // map and controls are shown.
        if (list.size() == 0) {
            noGpsData.setVisibility(View.VISIBLE);
            showNoGpsPicture();



            rlayMapView.setVisibility(View.GONE);
            rlayLocatCuctom.setVisibility(View.GONE);
        } else {
            noGpsData.setVisibility(View.GONE);
            rlayMapView.setVisibility(View.VISIBLE);
            rlayLocatCuctom.setVisibility(View.VISIBLE);
        }
    }

    private void updateMapVisibility(List<LatLng> list) {
        // The map is hidden in every case; the no-GPS placeholder shows only when there is no
        // route.
        rlayMapView.setVisibility(View.GONE);
        if (list.size() == 0) {
            noGpsData.setVisibility(View.VISIBLE);
        } else {
            noGpsData.setVisibility(View.GONE);
        }
    }
    /**
     * Holds the map's location controls; shown and hidden together with the map.
     */
    @BindView(R.id.rlay_locatCuctom)
    RelativeLayout rlayLocatCuctom;
    @BindView(R.id.per_pace)
    NormalTextView perPace;
    @BindView(R.id.per_km)
    NormalTextView perKm;

    private void updateImageButtons(NormalTextView text, ImageView button, int mode, List<LatLng> list) {
        // Sets the popup button to the action the next tap performs: hide the map in mode 1, show
        // it in mode 2, delete the picture in mode 3. Mode 0 shows delete without a route and hide
        // with one.
        switch (mode) {
            case 0:
                if (list.size() == 0) {
                    text.setText(R.string.gpsImageShare_deletePicture);
                    button.setImageResource(R.drawable.delete_picture_btn);
                } else {
                    text.setText(getString(R.string.gpsImageShare_hiddenMap));
                    button.setImageResource(R.drawable.mapsettings_hide_btn);
                }
                break;
            case 1:
                text.setText(getString(R.string.gpsImageShare_hiddenMap));
                button.setImageResource(R.drawable.mapsettings_hide_btn);
                break;
            case 2:
                text.setText(R.string.gpsImageShare_showMap);
                button.setImageResource(R.drawable.showmap_btn);
                break;
            case 3:
                text.setText(R.string.gpsImageShare_deletePicture);
                button.setImageResource(R.drawable.delete_picture_btn);
                break;
            default:
                break;
        }
    }

    private void saveTrackRecord() {
        // Saves on a worker thread. It creates a record with imageMode when none exists, otherwise
        // updates type and times; message 10086 reads the type back on the next visit.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long timestamp = Long.valueOf(DateUtils.toTimestamp(DateUtils.getCurrentTime()));
                long sportId = sportRecord.getId();
                if (trackRecord == null) {
                    trackRecord = new TrackRecord(
                            null, sportId, imageMode, "", "",
                            timestamp, timestamp, timestamp);
                } else {
                    trackRecord.setType(imageMode);
                    trackRecord.setUpdateTime(timestamp);
                    trackRecord.setUploadTime(timestamp);
                }
                HealthDbManager.getInstance().saveTrack(trackRecord);
            }
        }).start();
    }

    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; a read-only or absent card returns false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlay_confirm:
                // Dismissing runs onDismiss, which brings the totals back; then the chosen mode is
                // stored and the share image regenerated.
                customImagePopup.dismiss();
                saveTrackRecord();
                generateShareImage();
                break;
            case R.id.lly_album:
                requestAlbumPermission();
                break;
            case R.id.lly_camera:
                requestCameraPermissions();
                break;
            case R.id.lly_showIMG:
            case R.id.tv_showIMG:
            case R.id.iv_showIMG:
                // In mode 1 the button toggles the map layer; in any other mode it removes the
                // custom picture.
                if (imageMode == 1) {
                    toggleMapType();
                } else {
                    removeCustomPicture();
                }
                break;
            default:
                break;
        }
    }
    private void removeCustomPicture() {
        // With a map and a ready GoogleMap it returns to the normal map in mode 1. With no map
        // available it goes to mode 4. A map that is available but not ready leaves imageMode
        // unchanged.
        if (mapAvailable) {
            if (googleMap != null) {
                pictureButton.setImageResource(R.drawable.mapsettings_hide_btn);
                pictureButtonText.setText(getString(R.string.gpsImageShare_hiddenMap));
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                imageMode = 1;
                rlayMapView.setVisibility(View.VISIBLE);
                noGpsData.setVisibility(View.GONE);
            }
        } else {
            imageMode = 4;
        }
        shareBitmap = null;
        ivCustomPicture.setVisibility(View.GONE);
        deleteCustomPictureFile();
    }
    private void deleteCustomPictureFile() {
        // File index 2 is the picture setupViews loads at start, so deleting it keeps it from
        // coming back on the next visit.
        File fileCustomPicture = SportShareImage
                .getImageFile(appContext, sportRecord.getId(), 2);
        if (fileCustomPicture.exists()) {
            fileCustomPicture.delete();
        }
    }

    private void toggleMapType() {
        // Without a ready map nothing changes. Otherwise it switches between the normal map (mode
        // 1) and no base map (mode 2), updating the button to the next action.
        if (googleMap != null) {
            if (mapVisible) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                imageMode = 2;
                pictureButtonText.setText(getString(R.string.gpsImageShare_showMap));
                pictureButton.setImageResource(R.drawable.showmap_btn);
                mapVisible = false;
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                imageMode = 1;
                pictureButtonText.setText(getString(R.string.gpsImageShare_hiddenMap));
                pictureButton.setImageResource(R.drawable.mapsettings_hide_btn);
                mapVisible = true;
            }
        }
    }
    @Override
    public void onDismiss() {
        animateLayoutTotal(true);
    }
    private Bitmap captureImageView(ImageView imageView) {
        // The drawing cache is turned on only for the capture and the bitmap is built from it.
        imageView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
        imageView.setDrawingCacheEnabled(false);
        return bitmap;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the popup open, or for sports without a route, touches that reach the activity are
        // reported as not handled.
        if (customImagePopup != null && customImagePopup.isShowing()) {
            return false;
        }
        if (noRouteSport) {

            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }
    @Override
    public void onBackPressed() {
        // Cleared only when leaving, so a save still running cannot open the share page after
        // the user leaves.
        if (customImagePopup != null && customImagePopup.isShowing()) {
            // With the popup open, back shows the confirm notice instead of leaving.
            showConfirmDialog(getString(R.string.gpsReport_notConfirmed));
        }else{
            autoShareEnabled = false;
            super.onBackPressed();
        }

    }
    public void goToCrop(final File sourceFile, int width, int height, int requestCode) {
        // The crop screen gets the target size and source path; it returns under requestCode with
        // the cropped file path in Constants.cropPath.
        Intent intent = new Intent(this, CustomCropImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.cropHeight, height);
        bundle.putInt(Constants.cropWidth, width);
        bundle.putString(Constants.cropFile, sourceFile.toString());
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    public void setContentHeight() {
        try {
            // Sets the sheet height: 160 dp without a route, otherwise 10 dp for each whole
            // kilometre plus one, on top of 1139 dp. Example: 5200 gives (int)(5.2 + 1) = 6, so 6
            // × 10 + 1139 = 1199 dp. A failed cast of the layout params is logged and leaves the
            // height unchanged.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                    layoutContent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (noRouteSport) {
                params.height = DensityUtils.dpToPxByDensity(160,appContext);
            } else {
                params.height = (int) ((sportRecord.getTotalDistance() / 1000.0F) + 1.0F)
                        * DensityUtils.dpToPxByDensity(10,appContext)
                        + DensityUtils.dpToPxByDensity(1139,appContext);
            }
            Log.v("DEV_TEST", "layoutParams.height =" + params.height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
