/*
 * Drives the main page's notification bubble. A singleton keeps the bound layout, icon and marquee
 * text views, and turns the most recent sport record into a one-line sentence that it posts as a
 * BubbleEvent on the default EventBus. After sports are inserted, postSportInsertDone posts a type
 * -1 event; when handleEventBusMsg receives that event it runs onSportSyncFinished, which compares
 * the stored sport count with the database count and, if they differ, posts a type 2 event that
 * handleEventBusMsg then displays through the marquee. The preference holding the last seen table
 * size is state shared by saveSportTableSize, hasSportCountChanged and onSportSyncFinished.
 * bindViews must run before any method that touches the views without a null check.
 */
package com.dorlebex.hitfitpro.main;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.event.BubbleEvent;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.PreferenceKeys;
import com.dorlebex.hitfitpro.common.util.PreferenceUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.common.widget.mainpage.TextViewMarquee;
import com.dorlebex.hitfitpro.device.WearableBleManager;

public class BubbleManager {
    /**
     * Created lazily by the first getInstance call and reused by every later call.
     */
    private static BubbleManager instance = null;
    private final String logTag = "dorlebex_bubble";
    /**
     * The three views are set only through bindViews; a null argument there keeps whatever view
     * was bound before, and the show and hide methods skip any view that is still null.
     */
    private TextViewMarquee marquee;
    private ImageView imageView;
    private LinearLayout layout;

    public static BubbleManager getInstance() {
        if (instance == null) {
            instance = new BubbleManager();
        }
        return instance;
    }

    private BubbleManager() {
    }

    /**
     * Stores the current sport row count as the baseline that hasSportCountChanged compares
     * against, so rows counted here later read as unchanged.
     */
    public void saveSportTableSize() {
        //保存当前的表大小。
        int dbSize;
        dbSize = HealthDbManager.getInstance().countSports();
        PreferenceUtils.putInt(HitFitApplication.getInstance(), PreferenceKeys.mainBubbleDbId, dbSize);
        Log.d(logTag, "app create sport table size = " + dbSize);
    }

    public void bindViews(LinearLayout linearLayout, ImageView imageView, TextViewMarquee textView) {
        Log.d(logTag, "main create "
                + " layout=" + linearLayout
                + " image view=" + imageView
                + " text view=" + textView);
        if (null != linearLayout) {
            setLayout(linearLayout);
        }
        if (null != imageView) {
            setImageView(imageView);
        }
        if (null != textView) {
            setMarquee(textView);
        }

    }


    /**
     * Posts the bubble message stored in preferences again when the layout is hidden, so it is
     * shown again on resume; layout is read without a null check, so bindViews must have bound a
     * layout first.
     */
    public void onMainResume() {
        Log.d(logTag, "enter main resume");
        BubbleEvent eve = (BubbleEvent) PreferenceUtils.getObject(HitFitApplication.getInstance()
                .getApplicationContext(), PreferenceKeys.mainBubbleMessage);
        if (layout.getVisibility() == View.GONE && null != eve) {
            Log.d(logTag, "enter main resume\tshow layout");
            org.greenrobot.eventbus.EventBus.getDefault().post(eve);
        }
    }


    private void setLayout(LinearLayout l) {
        layout = l;
        Log.d(logTag, "layout 赋值");
    }

    private void setImageView(ImageView iv) {
        imageView = iv;
        Log.d(logTag, "iv 赋值");
    }

    private void setMarquee(TextViewMarquee tv) {
        marquee = tv;
        Log.d(logTag, "tv 赋值");
    }

    /**
     * The empty text and type -1 mark this event as a request for handleEventBusMsg to run
     * onSportSyncFinished, not as a message to display.
     */
    public void postSportInsertDone() {
        BubbleEvent bEvent;
        Log.d(logTag, "运动插入完毕，发送event bus");
        String text = "";
        bEvent = new BubbleEvent(text);
        bEvent.setType(-1);
        org.greenrobot.eventbus.EventBus.getDefault().post(bEvent);
    }

    /**
     * Compares the stored count (0 if never saved) with the database count and, when they differ,
     * stores the new count before returning true, so the call consumes the change. For example,
     * stored 10 and database 12 returns true and stores 12, and an immediate second call returns
     * false. A drop in the count also returns true.
     */
    public boolean hasSportCountChanged() {
        int tableSize;
        int latest;
        tableSize = PreferenceUtils.getInt(HitFitApplication.getInstance(),
                PreferenceKeys.mainBubbleDbId, 0);
        latest = HealthDbManager.getInstance().countSports();
        if (tableSize == latest) {
            return false;
        } else {
            //更新保存的表长度
            PreferenceUtils.putInt(HitFitApplication.getInstance(),
                    PreferenceKeys.mainBubbleDbId, latest);
            return true;
        }
    }

    public void postSportSummary() {
        BubbleEvent bEvent;
        // An unset unit preference counts as false (kilometres) here, as onSportSyncFinished reads
        // it.
        boolean unit = PreferenceUtils.getBoolean(HitFitApplication.getInstance(),
                PreferenceKeys.settingUnit, false);
        String[] sportTypeArr = HitFitApplication.getInstance().getResources().getStringArray(R.array.sport_type_first_cap);
        int sportId;
        StringBuilder sportContent;
        int sportType;
        SportRecord gRecord;
        // Nothing is posted when there is no sport record.
        gRecord = HealthDbManager.getInstance().loadLastSport();
        if (null == gRecord) {
            return;
        }
        // The record id is narrowed to int and later sent as the event's link string.
        sportId = (int) gRecord.getId().longValue();
        sportType = gRecord.getSportType();
        sportContent = new StringBuilder();
        float data = 0.0f;
        // Picks the figure to report by sport type: steps for 0, altitude for 3, distance for 1, 4
        // and 5, calories or distance for 2 depending on the wearable mode, and calories cast to
        // int for every other type.
        switch (sportType) {
            case 0:
                data = gRecord.getTotalSteps();
                String.valueOf(gRecord.getTotalSteps());
                break;
            case 3:
                // Shown as an altitude in metres, as onSportSyncFinished does.
                data = gRecord.getTotalAltitude();
                break;
            case 1:
            case 4:
            case 5:
                // Distance is stored in metres: 5230 becomes 5.23 km, or 5.23 × 0.6213712 ≈ 3.25
                // mi when the unit preference is true.
                data = unit ? gRecord.getTotalDistance() / 1000f *
                        0.6213712F : gRecord.getTotalDistance() / 1000f;
                String.valueOf(
                        UnitUtil.round(gRecord.getTotalDistance() / 1000f, 0d));
                break;
            case 2:
                // In LE mode type 2 reports calories, cast to int, instead of distance.
                if (WearableBleManager.getInstance().isLeMode()) {
                    data = (int)gRecord.getTotalCalorie();
                } else {
                    data = unit ? gRecord.getTotalDistance() / 1000f *
                            0.6213712F :
                            gRecord.getTotalDistance() / 1000f;
                    String.valueOf(
                            UnitUtil.round(gRecord.getTotalDistance() / 1000f, 0d));
                }
                break;
            default:
                data = (int) gRecord.getTotalCalorie();
                break;
        }

        // Every figure passes through UnitUtil.round with 0 as its second argument before it goes
        // into the text.
        String mainText = String.valueOf(UnitUtil.round(data, 0d));
        String bubbleTime = DateUtils.formatMonth(gRecord.getMonth())
                + " " + gRecord.getDay();

        // In LE mode, types 3 and 2 take their names from dedicated string resources; every other
        // case indexes the sport type array directly, so sportType must be a valid index into it.
        if (WearableBleManager.getInstance().isLeMode() && sportType == 3) {
            sportContent.append(HitFitApplication.getInstance().getResources().getString(R.string.commonSport_climbing));
        } else if (WearableBleManager.getInstance().isLeMode() && sportType == 2) {
            sportContent.append(HitFitApplication.getInstance().getResources().getString(R.string.commonSport_riding));
        } else {
            sportContent.append(sportTypeArr[sportType]);
        }

        sportContent.append(" ");
        // Types not listed in this switch get only the name and a trailing space.
        switch (sportType) {
            case 18:
            case 6:
                // The rounded text is parsed back as a Double and truncated, so any fractional
                // part is dropped from the calories shown.
                sportContent.append(" consumed " + new Double(mainText).intValue() + " " + "calories on " + bubbleTime);
                break;
            case 0:
                sportContent.append(mainText + " " + "steps on " + bubbleTime);
                break;
            case 2:
                if (WearableBleManager.getInstance().isLeMode()) {
                    sportContent.append(" consumed " + new Double(mainText).intValue() + " " + "calories on " + bubbleTime);
                } else {
                    sportContent.append(mainText + " " + (unit ? "mi" : "km") + " on " + bubbleTime);
                }
                break;
            case 1:
            case 4:
            case 5:
                sportContent.append(mainText + " " + (unit ? "mi" : "km") + " on " + bubbleTime);
                break;
            case 3:
                sportContent.append(" at an altitude of " + mainText + " " + "meters on " + bubbleTime);
                break;
        }
        // Type 2 marks a message to display; the sport type and the record id travel with it to
        // the receiver.
        bEvent = new BubbleEvent(sportContent.toString());
        bEvent.setType(2);
        bEvent.setGpsSportType(sportType);
        bEvent.setLink("" + sportId);
        org.greenrobot.eventbus.EventBus.getDefault().post(bEvent);
    }

    /**
     * Builds the same kind of sentence as postSportSummary, but only after hasSportCountChanged
     * reports a change. That check also updates the stored count, so each change in the table
     * leads to at most one posted message.
     */
    public void onSportSyncFinished() {
        try {
            String[] arrayOfString = HitFitApplication.getInstance().getResources().getStringArray(R.array.sport_type_first_cap);
            Log.d(this.logTag, "handle sport data sync finish");

            Log.d(this.logTag, "sync finished!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~1");
            boolean bool = PreferenceUtils.getBoolean(HitFitApplication.getInstance(),
                    PreferenceKeys.settingUnit, false);

            //表大小没发生改变
            if (!getInstance().hasSportCountChanged()) {
                Log.d(this.logTag, "sync finished!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~not updatable. ");
                return;
            }
            Log.d(this.logTag, "sync finished!~~~~~~~~~~~~~~~~~~~~~~~~~~~~~2");


            // Any exception from here on, such as a missing record or a sport type outside the
            // name array, reaches the catch below and is only logged, so no event is posted for
            // it.
            SportRecord sportRecord = HealthDbManager.getInstance().loadLastSport();
            int sportId = (int) sportRecord.getId().longValue();
            int sportType = sportRecord.getSportType();
            float data = 0f;
            // Unlike postSportSummary, unlisted types leave data at 0, and types 6 and 18 report
            // calories without an int cast.
            switch (sportType) {
                case 0:
                    data = sportRecord.getTotalSteps();
                    String.valueOf(sportRecord.getTotalSteps());
                    break;
                case 1:
                case 4:
                case 5:
                    data = bool ? sportRecord.getTotalDistance() / 1000f *
                            0.6213712F : sportRecord.getTotalDistance() / 1000f;
                    String.valueOf(
                            UnitUtil.round(sportRecord.getTotalDistance() / 1000f, 0d));
                    break;
                case 2:
                    if (WearableBleManager.getInstance().isLeMode()) {
                        data = sportRecord.getTotalCalorie();
                    } else {
                        data = bool ? sportRecord.getTotalDistance() / 1000f *
                                0.6213712F : sportRecord.getTotalDistance() / 1000f;
                        String.valueOf(
                                UnitUtil.round(sportRecord.getTotalDistance() / 1000f, 0d));
                    }
                    break;
                case 3:
                    data = bool ? sportRecord.getTotalAltitude() : sportRecord.getTotalAltitude();
                    String.valueOf(
                            UnitUtil.round(sportRecord.getTotalAltitude() / 1000f, 0d));
                    break;

                case 6:
                    data = sportRecord.getTotalCalorie();
                    break;
                case 18:
                    data = sportRecord.getTotalCalorie();
                    break;
                default:
                    break;
            }
            String str1 = String.valueOf(UnitUtil.round(data, 0d));
            // The date part joins the formatted month with the day number, separated by a space.
            String bubbleTime = DateUtils.formatMonth(sportRecord.getMonth()) + " " + sportRecord.getDay();

            StringBuilder contentBuilder = new StringBuilder();
            if ((sportType == 2) && WearableBleManager.getInstance().isLeMode()) {
                contentBuilder.append(HitFitApplication.getInstance().getResources().getString(R.string.commonSport_riding));
            } else if ((sportType == 3) && WearableBleManager.getInstance().isLeMode()) {
                contentBuilder.append(HitFitApplication.getInstance().getResources().getString(R.string.commonSport_climbing));
            } else
                contentBuilder.append(arrayOfString[sportType]);

            contentBuilder.append(" ");
            switch (sportType) {
                case 18:
                case 6:
                    contentBuilder.append(" consumed " + new Double(str1).intValue() + " " + "calories on " + bubbleTime);
                    break;
                case 0:
                    // Steps are parsed back to an int here, so the count prints without a
                    // fractional part.
                    contentBuilder.append(new Double(str1).intValue() + " " + "steps on " + bubbleTime);
                    break;
                case 2:
                    if (WearableBleManager.getInstance().isLeMode()) {
                        contentBuilder.append(" consumed " + new Double(str1).intValue() + " " + "calories on " + bubbleTime);
                    } else {
                        contentBuilder.append(str1 + " " + (bool ? "mi" : "km") + " on " + bubbleTime);
                    }
                    break;
                case 1:
                case 4:
                case 5:
                    contentBuilder.append(str1 + " " + (bool ? "mi" : "km") + " on " + bubbleTime);
                    break;
                case 3:
                    contentBuilder.append(" at an altitude of " + str1 + " " + "meters on " + bubbleTime);
                    break;
            }

            BubbleEvent bEvent = new BubbleEvent(contentBuilder.toString());
            bEvent.setType(2);
            bEvent.setGpsSportType(sportType);
            bEvent.setLink("" + sportId);
            Log.d(this.logTag, "gps sport type is\t" + sportType);
            org.greenrobot.eventbus.EventBus.getDefault().post(bEvent);
        } catch (Exception e) {
            Log.d(this.logTag, "Bubble manager  CHECK SPORT UPDATED exception is=\t" + e.toString());
        }

    }

    /**
     * Delegates to the marquee's jump and does nothing before a marquee is bound.
     */
    public void jumpBubble() {
        Log.i(this.logTag, "enter into bubbleJump");
        if (null != this.marquee) {
            this.marquee.jump();
        }
    }

    /**
     * Hides text, icon and layout in that order; showBubble makes them visible in the reverse
     * order, layout first.
     */
    public void hideBubble() {
        //文字
        Log.d(logTag, "enter into hideBubble");
        if (null != marquee) {
            marquee.setVisibility(View.GONE);
            Log.d(logTag, "hide text view");
        }
        //图标
        if (null != imageView) {
            imageView.setVisibility(View.GONE);
            Log.d(logTag, "hide image view");
        }
        //布局
        if (null != layout) {
            layout.setVisibility(View.GONE);
            Log.d(logTag, "hide layout");
        }
    }

    public void showBubble() {
        Log.d(logTag, "enter into showBubble");
        if (null != layout) {
            layout.setVisibility(View.VISIBLE);
            Log.d(logTag, "show layout");
        }
        if (null != imageView) {
            imageView.setVisibility(View.VISIBLE);
            Log.d(logTag, "show image view");
        }
        if (null != marquee) {
            marquee.setVisibility(View.VISIBLE);
            Log.d(logTag, "show text view");
        }
    }

    /**
     * Routes an incoming bubble event: type -1 triggers the count check in onSportSyncFinished,
     * and any other type is displayed. Before display the marquee is given the bound icon and
     * layout if it lacks them, the views are made visible, and the event, handler and
     * sportServerUpdate value are passed on to showMessage. The marquee is used without a null
     * check, so an unbound marquee ends in the catch and the event is dropped with only a log
     * line.
     */
    public void handleEventBusMsg(BubbleEvent bubbleEvent, Handler handler, int sportServerUpdate) {
        try {
            Log.d(logTag, "handleEventBusMsg");
            if (bubbleEvent.getType() == -1) {
                //只通知主框绘制泡泡。
                getInstance().onSportSyncFinished();
                Log.d(logTag, "handle 1");
            } else {
                Log.d(logTag, "handle 2");
                if (marquee.getImageView() == null) {
                    marquee.setImageView(imageView);
                    Log.d(logTag, "handle 3");
                }
                if (marquee.getLinearLayout() == null) {
                    marquee.setLinearLayout(layout);
                    Log.d(logTag, "handle 4");
                }
                Log.d(logTag, "handle 5");
                getInstance().showBubble();
                Log.d(logTag, "handle 6");
                marquee.showMessage(bubbleEvent, handler, sportServerUpdate);
                Log.d(logTag, "handle 7");
            }
        } catch (Exception e) {
            Log.d(logTag, "HANDLE EVENT BUS MSG" + e.toString());
        }
    }

    /**
     * Stops the marquee if one is bound, then hides every bound view.
     */
    public void dismissBubble() {
        if (marquee != null) {
            marquee.stop();
        }
        hideBubble();
    }
}
