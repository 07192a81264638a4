/*
 * Runs one phone-tracked sport session and turns sensor input into running totals and a stored
 * record. startSport uses GpsSportServiceManager when it reports that it is available, and a
 * StepSensor otherwise. It then zeroes the totals, starts a one-second timer that posts a
 * SportStats snapshot, and loads the user's weight and height. Location fixes (outdoor types) and
 * step callbacks (indoor run) each append a SportSegment holding the distance, calorie and pace
 * since the previous segment, and add these to the totals. If at least 0.1 km was covered,
 * stopSport saves the record and a copy of the segments on a background thread, then posts an
 * EventMessage of type 7.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport.manager;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.SportRecord;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.listener.SportEventListener;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.listener.SportStateListener;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.EventMessage;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.RoutePath;
import com.dorlebex.hitfitpro.main.sportdetail.appgpssport.bean.SportStats;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SportTracker implements SportEventListener, SportStateListener, StepCounter.StepCallback
{
    /**
     * 运动监听器单例
     */
    private static SportTracker instance;

    /**
     * 状态：运动中
     */
    public static final int SPORT_STATE_SPORTING = 1;

    /**
     * 状态：运动完成
     */
    public static final int SPORT_STATE_COMPLETED = 2;

    /**
     * 运动的状态
     */
    private int state;

    /**
     * 计步器
     */
    StepSensor stepSensor;

    /**
     * 计步数
     */
    private int steps = 0;

    /**
     * 距离，公里
     */
    private float distance = 0F;

    /**
     * 运动计时
     */
    private int sportTime = 0;

    /**
     * 运动热量
     */
    private float calorie = 0F;

    /**
     * 速度
     */
    private float pace = 0F;

    /**
     * 记录开始运动的初始计步值。
     */
    private int firstStepCount = 0;

    /**
     * 运动开始时间
     */
    long startTime;

    /**
     * 最后一次分段时间
     */
    long lastSegmentTime;

    /**
     * 体重
     */
    private float weight;

    /**
     * Taken as centimetres: updateIndoorSegment divides it by 100 before applying the 0.56 stride
     * factor.
     */
    float height;

    /**
     * 运动类型
     */
    private int sportType;

    /**
     * 未开始运动时最近的轨迹点
     */
    List<LatLng> recentPoints = new ArrayList<>();

    /**
     * 运动分段
     */
    List<SportSegment> segments = new ArrayList<>();

    /**
     * 当前运动的所有轨迹点
     */
    List<LatLng> routePoints = new ArrayList<>();

    /**
     * 统计数据
     */
    SportStats stats = new SportStats();

    /**
     * 定时器
     */
    private java.util.Timer timer;

    /**
     * 定时任务
     */
    private TimerTask timerTask;

    /**
     * Single background thread for saveSport, so saves from successive stopSport calls run one at
     * a time and in order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set on the first onStepChanged call of a session. After that, onStepCounterChanged ignores
     * its input so steps are not counted from two sources.
     */
    boolean sensorActive;

    // Set by a pause: the next fix starts a fresh segment, so the way while paused is not counted.
    boolean pausedSinceLastSegment;

    public static SportTracker getInstance(){
        if(instance == null){
            instance = new SportTracker();
        }
        return instance;
    }

    /**
     * Kept separate from startSport, so fixes can arrive before a session begins; while state is
     * not sporting they only refresh recentPoints.
     */
    public void startLocationTracking()
    {
        LocationSensor.getInstance().start();
        LocationSensor.getInstance().setListener(this);
    }

    public void stopLocationTracking()
    {
        LocationSensor.getInstance().stop();
    }

    public void startSport(Context context, int sportType) {
        this.sportType = sportType;
        // Either the GPS service or a StepSensor is started, never both. A StepSensor that fails
        // to start is only logged.
        if (GpsSportServiceManager.getInstance().isAvailable(context))
        {
            GpsSportServiceManager.getInstance().start();
            GpsSportServiceManager.getInstance().setListener(this);
        } else
        {
            stepSensor = new StepSensor(context, this);
            boolean success = stepSensor.start();
            if (!success) {
                Log.d("tempcan", "startGpsSport:  not sensor ");
            }
        }
        // Totals are zeroed and state becomes sporting only after the sources have been started.
        resetState();
        startTimer();
        loadUserProfile();
    }

    /**
     * 重置状态
     */
    private void resetState()
    {
        sportTime = 0;
        firstStepCount = 0;
        steps = 0;
        distance = 0F;
        calorie = 0F;
        pace = 0F;
        segments.clear();
        routePoints.clear();
        sensorActive = false;
        state = SPORT_STATE_SPORTING;
        startTime = System.currentTimeMillis();
    }

    /**
     * 加载用户信息
     */
    private void loadUserProfile()
    {
        UserInfo user = HealthDbManager.getInstance().loadCurrentUser();
        weight = user.getWeight();
        height = user.getHeight();
    }

    public void stopSport(Context context)
    {
        // Every source is stopped, including LocationSensor, whichever one startSport used.
        GpsSportServiceManager.getInstance().stop();
        LocationSensor.getInstance().stop();
        if (stepSensor != null)
        {
            stepSensor.stop();
        }
        stopTimer();
        state = SPORT_STATE_COMPLETED;

        // Sessions under 0.1 km end without being saved.
        if(isDistanceEnough()){
            // The record and a copy of the segment list are built on the calling thread before the
            // hand-off, so a following startSport that clears segments cannot change what is
            // saved.
            final SportRecord sportRecord = buildSportRecord();
            final List<SportSegment> finishedSegments = new ArrayList<>(segments);
            executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    saveSport(sportRecord, finishedSegments);
                }
            });
        }
    }

    /**
     * 保存新的运动数据
     */
    private void saveSport(SportRecord sportRecord, List<SportSegment> sportSegments)
    {
        // The record is inserted first, so its new key can be set on every segment before each
        // segment is saved.
        long newKey = HealthDbManager.getInstance().saveSportForUser(sportRecord);
        for (SportSegment s : sportSegments)
        {
            s.setSportId(Long.valueOf(newKey));
            HealthDbManager.getInstance().saveSportSegment(s);
        }
        // 发送事件消息
        EventMessage msg = new EventMessage();
        // Posted only after all segments are saved, with the record key as its data.
        msg.setType(7);
        msg.setData(Long.valueOf(newKey));
        EventBus.getDefault().post(msg);
    }

    /**
     * 生成运动记录
     *
     * @return
     */
    private SportRecord buildSportRecord()
    {
        Calendar c = Calendar.getInstance();
        SportRecord sportRecord = new SportRecord();
        sportRecord.setAvgHeartRate(0);
        // distance is kept in kilometres but stored in metres, so 2.5 becomes 2500.
        sportRecord.setTotalDistance(distance*1000);
        // sportTime is in seconds and is turned into milliseconds for computePace. For a run, 2 km
        // in 600 s gives 600000 / 2 / 1000 = 300 s/km.
        sportRecord.setAvgPace(computePace(distance, sportTime * 1000));
        sportRecord.setDate(DateUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        sportRecord.setDay(c.get(Calendar.DAY_OF_MONTH));
        sportRecord.setMonth(c.get(Calendar.MONTH) + 1);
        sportRecord.setYear(c.get(Calendar.YEAR));
        sportRecord.setDeviceId("PHONE");
        // The end time is the time of the last segment, not the moment of stopping; both stored
        // times are in seconds.
        sportRecord.setEndTime(lastSegmentTime / 1000);
        sportRecord.setStartTime(startTime / 1000);
        sportRecord.setTotalSteps(steps);
        sportRecord.setMaxHeartRate(0);
        sportRecord.setTotalCalorie(calorie);
        sportRecord.setSportType(sportType);
        sportRecord.setSportTime(sportTime);
        sportRecord.setTotalAltitude(0);
        return sportRecord;

    }

    /**
     * 判断距离是否足够保存
     *
     * @return true 可以把数据保存到数据库   false 不保存到数据库
     */
    private boolean isDistanceEnough()
    {
        // 0.1 km, that is 100 m.
        if (distance >= 0.1)
        {
            return true;
        }
        return false;
    }

    /**
     * The first reading of a session becomes the baseline and steps stays 0; later readings are
     * counted from it. For example, readings 5000 then 5030 give 30 steps. A first reading of 0
     * leaves no baseline, so the next reading becomes the baseline.
     */
    @Override
    public void onStepChanged(int step)
    {
        if (state == SPORT_STATE_SPORTING)
        {
            sensorActive = true;
            if (firstStepCount == 0)
            {
                firstStepCount = step;
            } else
            {
                steps = step - firstStepCount;
            }
            recordIndoorSegment();
        }
        Log.d("tempcan", "onCallBack: " + step);
    }

    @Override
    public void onLocationUpdate(Location location)
    {
        // Indoor runs ignore location entirely, because their distance comes from steps.
        if (sportType != SportType.RUNINDOOR.value())
        {
            if (state == SPORT_STATE_SPORTING)
            {
                routePoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
                RoutePath path = new RoutePath(routePoints);
                EventBus.getDefault().post(path);
            } else
            {
                // Outside a session only the latest fix is kept and posted.
                recentPoints.clear();
                recentPoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
                RoutePath path = new RoutePath(recentPoints);
                EventBus.getDefault().post(path);
            }
            // A segment is added on every fix while the session is sporting.
            if (state == SPORT_STATE_SPORTING)
            {
                long segmentTime = System.currentTimeMillis();
                SportSegment segment = new SportSegment();
                // A zero-delta start segment opens the session and follows every pause, so
                // distance covered while paused is not added.
                if (segments.size() == 0 || pausedSinceLastSegment)
                {
                    // 第一段运动
                    pausedSinceLastSegment = false;
                    startSegment(location, segmentTime, segment);
                    segments.add(segment);
                } else
                {
                    // Otherwise the deltas are measured from the position stored in the previous
                    // segment.
                    updateSegment(location, segmentTime, segment, segments.get(segments.size() - 1));
                    segments.add(segment);
                }
                // Updated after the segment is built, because updateSegment reads it as the
                // previous segment's time.
                lastSegmentTime = segmentTime;
            }
            Log.d("tempcan", "onCallBack: " + location.getLatitude() + "   " + location.getLongitude() + " " + location.getAltitude());
        }
    }

    /**
     * Example for RUN: 50 m in 10000 ms gives distOffset 0.05 km and pace 10000 / 0.05 / 1000 =
     * 200 s/km. At 70 kg the calorie delta is 70 × 0.05 × 1.2 = 4.2.
     */
    private void updateSegment(Location location, long segmentTime, SportSegment segment, SportSegment lastSegment)
    {
        LatLng lastSegmentLocation = new LatLng(lastSegment.getLatitude(), lastSegment.getLongitude());
        long timeOffset = segmentTime - lastSegmentTime;
        // Location.distanceBetween returns metres, so dividing by 1000 gives kilometres.
        double distOffset = distanceBetween(toLatLng(location), lastSegmentLocation)/1000;//KM
        float caloriesOffset = computeCalorie((float) distOffset, timeOffset);
        float paceOffset = computePace((float) distOffset, timeOffset);

        distance += distOffset;
        calorie += caloriesOffset;
        // pace is replaced by the latest segment's value, not averaged.
        pace = paceOffset;

        segment.setDistance((float) distOffset);
        segment.setCalorie(caloriesOffset);
        segment.setPace(paceOffset);
        segment.setAltitude((float) location.getAltitude());
        segment.setLatitude((float) location.getLatitude());
        segment.setLongitude((float) location.getLongitude());
        segment.setSteps(steps);
        segment.setHeartRate(0);
        segment.setTime(segmentTime / 1000);
    }

    private void startSegment(Location location, long segmentTime, SportSegment segment){
        segment.setCalorie(0F);
        segment.setDistance(0F);
        segment.setAltitude((float) location.getAltitude());
        segment.setLatitude((float) location.getLatitude());
        segment.setLongitude((float) location.getLongitude());
        segment.setPace(0F);
        segment.setSteps(steps);
        segment.setHeartRate(0);
        segment.setTime(segmentTime / 1000);
    }

    /**
     * 计算速度
     *
     * @param distanceCount 距离 公里
     * @param time          时间 毫秒
     * @return
     */
    private float computePace(float distanceCount, long time)
    {
        // sportType is used as an index into SportType.values(), so the stored code must match the
        // enum's declaration order; an out-of-range code throws.
        SportType type = SportType.values()[sportType];
        float pace = 0F;
        // Zero distance or zero time returns 0 instead of dividing by zero. Types not in the
        // switch also return 0.
        if(distanceCount == 0 || time == 0)
        {
            return pace;
        }
        switch (type)
        {
            case BIKE:
                // 米/小时
                pace = distanceCount*1000 / (time / 1000F / 60 / 60);
                break;
            case HIKE:
                // 米/小时
                pace = distanceCount*1000 / (time / 1000F / 60 / 60);
                break;
            case WALK:
                // 秒/公里
                pace = time / distanceCount / 1000;
                break;
            case TRAILRUN:
                // 秒/公里
                pace = time / distanceCount / 1000;
                break;
            case RUNINDOOR:
                // 秒/公里
                pace = time / distanceCount / 1000;
                break;
            case RUN:
                // 秒/公里
                pace = time / distanceCount / 1000;
                break;
        }
        return pace;
    }

    /**
     * 计算热量
     *
     * @param distanceCount 距离 公里
     * @param time          时间 毫秒
     * @return
     */
    private float computeCalorie(float distanceCount, float time)
    {
        // Types not in the switch give 0. Apart from HIKE, the result depends only on weight and
        // distance. Example for BIKE: 70 kg over 10 km gives 0.6142 × 700 ≈ 429.9.
        SportType type = SportType.values()[sportType];
        float calorie = 0F;
        switch (type)
        {
            case BIKE:
                calorie = 0.6142F * (weight * distanceCount);
                break;
            case HIKE:
                // Uses time, not distance: weight × hours × 7.5. 60 kg over 3600000 ms (one hour)
                // gives 60 × 60000 × 7.5 / 1000 = 450.
                calorie = (weight * (time / 60F / 60F) * 7.5F)/1000;
                break;
            case WALK:
                calorie = 0.8214F * (weight * distanceCount);
                break;
            case TRAILRUN:
                calorie = weight * distanceCount * 1.2F;
                break;
            case RUNINDOOR:
                calorie = weight * distanceCount * 1.2F;
                break;
            case RUN:
                calorie = weight * distanceCount * 1.2F;
                break;
        }

        return calorie;
    }

    /**
     * 启动定时器，每秒发布一次运动统计
     */
    private void startTimer()
    {
        // A second startSport without a stopSport keeps the running timer instead of creating
        // another one.
        if (timer == null)
        {
            timer = new java.util.Timer();
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Ticks keep posting while not sporting, for example while paused, but time
                    // stops counting.
                    if (state == SportTracker.SPORT_STATE_SPORTING)
                    {
                        sportTime++;
                    }
                    stats.setCalorie(calorie);
                    stats.setDistance(distance);
                    stats.setPace(pace);
                    stats.setSteps(steps);
                    stats.setSportTime(sportTime);

                    EventBus.getDefault().post(stats);
                }
            };
            // Runs at once and then every 1000 ms on the Timer's own thread. EventBus subscribers
            // that use the default thread mode therefore receive stats on that thread.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * 停止定时器，并取消定时任务
     */
    private void stopTimer()
    {
        // Both are set to null so that the next startTimer builds new ones, because a cancelled
        // Timer cannot schedule again.
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Any non-sporting state marks a pause. Setting sporting again does not clear the flag; only
     * the next fix does.
     */
    public void setState(int state)
    {
        if (state != SPORT_STATE_SPORTING)
        {
            pausedSinceLastSegment = true;
        }
        this.state = state;
    }

    public LatLng toLatLng(Location location)
    {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Result in metres. If Location.distanceBetween throws, results[0] stays 0 and 0 is returned.
     */
    public double distanceBetween(LatLng start, LatLng end)
    {
        //调用计算方法，results[0]存放距离
        float[] results = new float[1];
        try
        {
            Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return results[0];
    }

    public int getState()
    {
        return state;
    }

    @Override
    public void onStepCounterChanged(int step)
    {
        // Ignored once onStepChanged has fired, so only one source drives steps. Unlike
        // onStepChanged, it records an indoor segment even when not sporting.
        if (sensorActive)
        {
            return;
        }
        Log.d("tempcan", "Step: " + step);
        if (state == SportTracker.SPORT_STATE_SPORTING)
        {
            if (firstStepCount == 0)
            {
                firstStepCount = step;
            } else
            {
                steps = step - firstStepCount;
            }
        }
        recordIndoorSegment();
    }

    /**
     * Acts only for indoor runs, adding one segment per step callback. Unlike onLocationUpdate, it
     * does not look at pausedSinceLastSegment.
     */
    private void recordIndoorSegment()
    {
        if (sportType == SportType.RUNINDOOR.value())
        {
            long segmentTime = System.currentTimeMillis();
            SportSegment segment = new SportSegment();
            if (segments.size() == 0)
            {
                // 第一段运动
                startIndoorSegment(segment, segmentTime);
                segments.add(segment);
            } else
            {
                updateIndoorSegment(segment, segments.get(segments.size() - 1), segmentTime);
                segments.add(segment);
            }
            lastSegmentTime = segmentTime;
        }
    }

    private void updateIndoorSegment(SportSegment segment, SportSegment lastSegment, long segmentTime)
    {
        Log.d("dorlebex1","noFirstSegment: " + segmentTime);
        // Relies on lastSegmentTime still holding the previous segment's time; recordIndoorSegment
        // updates it only after this returns.
        long timeOffset = segmentTime - lastSegmentTime;
        // 步数 * 步长(身高 * 0.56)，换算为公里
        double distOffset = ((steps - lastSegment.getSteps()) * (height / 100.0) * 0.56) / 1000;
        float caloriesOffset = computeCalorie((float) distOffset, timeOffset);
        float paceOffset = computePace((float) distOffset, timeOffset);

        distance += distOffset;
        calorie += caloriesOffset;
        pace = paceOffset;
        segment.setCalorie(caloriesOffset);
        segment.setDistance((float) distOffset);
        // Indoor segments have no position, so altitude and coordinates are stored as 0.
        segment.setAltitude(0F);
        segment.setLatitude(0F);
        segment.setLongitude(0F);
        segment.setPace(paceOffset);
        segment.setSteps(steps);
        segment.setHeartRate(0);
        segment.setTime(segmentTime / 1000);
    }

    private void startIndoorSegment(SportSegment segment, long segmentTime){
        segment.setCalorie(0F);
        segment.setDistance(0F);
        segment.setAltitude(0F);
        segment.setLatitude(0F);
        segment.setLongitude(0F);
        segment.setPace(0F);
        segment.setSteps(steps);
        segment.setHeartRate(0);
        segment.setTime(segmentTime / 1000);
    }
}
