/*
 * Turns a list of recorded sport segments into chart and map data, and hands each result to a
 * Handler as a Message with a numeric what code. analyzeSegments first resets the shared min/max
 * fields. It then walks the segments once, collecting heart rate, cadence, pace, altitude, time
 * labels, corrected GPS points and per-kilometre split times, and posts the results. computeBounds
 * and calcDistance turn the GPS points into the map centre and the diagonal span. One instance is
 * shared through getInstance, so its fields carry over between calls and two analyses must not run
 * at once. getScaleIndex and drawableToBitmap are stand-alone helpers that analyzeSegments does
 * not call.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dorlebex.hitfitpro.common.model.SportSegment;
import com.dorlebex.hitfitpro.common.util.DateUtils;
import com.dorlebex.hitfitpro.common.util.StringUtils;
import com.dorlebex.hitfitpro.common.util.UnitUtil;
import com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model.SportType;
import com.dorlebex.hitfitpro.main.sportdetail.coordinate.ConvertedCoordinate;
import com.dorlebex.hitfitpro.main.sportdetail.coordinate.CorrectedGpsPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运动数据详情统计类
 */
public class SportSegmentStats {

    /**
     * Created lazily by getInstance and then reused, so every caller sees the same min/max and
     * bounds fields.
     */
    static SportSegmentStats instance;

    /**
     * 轨迹点的边界
     */
    double minLatitude;
    /**
     * The four bounds are written only by computeBounds and are not cleared by resetStats. If a
     * call has no GPS points, the centre and span it posts come from the previous call, or from
     * the initial zeros.
     */
    double maxLatitude;
    double minLongitude;
    double maxLongitude;
    /**
     * 地图缩放程度
     */
    int[] distanceScales = {5000000, 2500000, 2000000, 1000000, 500000, 200000, 100000, 50000, 20000, 10000, 5000, 2000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5};

    int averageHeartRate;//平均心率
    float totalDistance;//累计值，发送时取整
    /**
     * Max and min use 0 to mean not set yet. Zero readings are skipped, so a 0 is left only when
     * no reading was counted.
     */
    int maxHeartRate = 0;
    int minHeartRate = 0;
    int maxCadence = 0;
    int minCadence = 0;

    float maxPace = 0; //最大的配速
    float minPace = 0; //最小的配速
    /**
     * Unlike the fields above, altitude extremes are seeded from the first recorded altitude and
     * not from a 0 sentinel, so zero or negative altitudes are kept correctly.
     */
    float maxAltitude = 0; //最高的海拔
    float minAltitude = 0; //最低的海拔

    /**
     * Not synchronized: the first caller creates the instance, and later callers get that same
     * object.
     */
    public static SportSegmentStats getInstance() {
        if (null == instance) {
            instance = new SportSegmentStats();
        }
        return instance;
    }

    /**
     * 分析不同类型的数据,发送消息通知刷新
     */
    public void analyzeSegments(List<SportSegment> sportDetailData, int sportType, Handler mHandler) {
        //先重置数据
        resetStats();

        //定义不同数据类型的容器
        List<Integer> heartRateList = new ArrayList<>();//心率
        List<Integer> cadenceList = new ArrayList<>();//频率
        // paceList, altitudeList and timeList are filled together and only for segments with
        // non-zero speed, so they stay the same length and index-aligned for the chart.
        List<Float> paceList = new ArrayList<>();//配速
        List<Float> altitudeList = new ArrayList<>(); //海拔
        List<LatLng> gpsList = new ArrayList<>();//坐标
        List<String> timeList = new ArrayList<>();//时间

        // Counts per zone index 0 to 3, as returned by getPaceZone. They are stored as floats
        // because they are sent as-is to the handler.
        float[] heartRateZone = new float[4];//心率区间 分别为p1-p4
        // These three lists are parallel: one row per completed kilometre, plus one final row for
        // the remaining part.
        List<Long> speedPreKMList = new ArrayList<>();//每公里用时
        List<String> speedleftTextList = new ArrayList<>();//每一行的左边的文本
        List<String> speedRightTextList = new ArrayList<>();//每一行的右边的文本

        //记录每公里区间的长度的变量
        long timeTotal = 0L;
        // distanceInteval is the distance since the last kilometre boundary, and timeTotal is the
        // time spent over that distance.
        float distanceInteval = 0;

        // Only non-zero heart rates are counted, so the average at the end ignores missing
        // readings.
        int heartRateEffectCount = 0;
        int totalHeartRate = 0;

        //判断数据是否为空
        if (sportDetailData != null && sportDetailData.size() > 0) {
            // Splits need a previous segment, so the first segment adds no distance or time. With
            // a single segment no split rows are produced.
            SportSegment lastSportSegment = null;
            for (int i = 0; i < sportDetailData.size(); i++) {
                SportSegment sportSegment = sportDetailData.get(i);
                if (sportSegment.getHeartRate() != 0) {
                    heartRateEffectCount++;
                    totalHeartRate += sportSegment.getHeartRate();
                    heartRateList.add(sportSegment.getHeartRate());
                    if ((maxHeartRate == 0) || (maxHeartRate < sportSegment.getHeartRate())) {
                        maxHeartRate = sportSegment.getHeartRate();
                    }
                    if ((minHeartRate == 0) || (minHeartRate > sportSegment.getHeartRate())) {
                        minHeartRate = sportSegment.getHeartRate();
                    }
                }

                // Zero cadence is treated as missing. It is left out of both the sum and the count
                // used for the average cadence.
                if (sportSegment.getCadence() != 0) {
                    cadenceList.add(sportSegment.getCadence());//频次
                    totalDistance += sportSegment.getCadence();
                    if ((maxCadence == 0) || (maxCadence < sportSegment.getCadence())) {
                        maxCadence = sportSegment.getCadence();
                    }
                    if ((minCadence == 0) || (minCadence > sportSegment.getCadence())) {
                        minCadence = sportSegment.getCadence();
                    }
                }

                //计算每公里的图表数据
                if (lastSportSegment != null) {
                    // Timestamps are in seconds, since they are multiplied by 1000 for the time
                    // label below. The absolute value makes the order of the two segments
                    // irrelevant.
                    long duration = Math.abs(lastSportSegment.getTimestamp() - sportSegment.getTimestamp());  //两个个运动状态时间差(s)
                    // Each segment's distance is added as an increment since the previous segment.
                    distanceInteval += UnitUtil.convertDistance(sportSegment.getDistance(), 6);
                    // Example: at 900 so far, a segment adds 200 over 60 s, giving 1100. The
                    // remainder becomes 100, the kilometre gets 60 − 100/200·60 = 30 s added, and
                    // 30 s carries into the next kilometre.
                    if (distanceInteval > 1000) {
                        distanceInteval -= 1000;
                        timeTotal += duration - distanceInteval / UnitUtil.convertDistance(sportSegment.getDistance(), 6) * duration;//距离需要小于1000，如果跨过了1000，就用总的时间差去减本片段超过的部分，就是超过部分的时间，拿这部分的时间加上面已有的时间陪就是区间的时间
                        speedPreKMList.add(timeTotal);

                        // The split time is shown as minutes and seconds. For example, 330 s gives
                        // 5 and 30.
                        long timeSpoon = timeTotal/60;
                        long timeSpoon2 = timeTotal%60;
                        // The time of the overshoot starts the next kilometre, so no time is lost
                        // or counted twice across the boundary.
                        timeTotal = (long) (distanceInteval / UnitUtil.convertDistance(sportSegment.getDistance(), 6) * duration);//超出部分的时间
                        // The int addition happens before the string concatenation, so rows are
                        // labelled "1.0", "2.0" and so on.
                        speedleftTextList.add(speedleftTextList.size() + 1 + ".0");
                        speedRightTextList.add(DateUtils.padTwoDigits((int)timeSpoon)+":"+DateUtils.padTwoDigits((int)timeSpoon2));//转成时间格式 55:55

                    } else {
                        timeTotal += duration;
                    }
                    //记录最后一段未超过1000的距离
                    if (i == sportDetailData.size() - 1) {
                        speedPreKMList.add(timeTotal);
                        // The label is the partial kilometre. For example, 350 remaining gives
                        // formatDecimal(0.35).
                        speedleftTextList.add(StringUtils.formatDecimal(distanceInteval / 1000) + "");
                        long timeSpoon = timeTotal/60;
                        long timeSpoon2 = timeTotal%60;

                        speedRightTextList.add(DateUtils.padTwoDigits((int)timeSpoon)+":"+DateUtils.padTwoDigits((int)timeSpoon2));//转成时间格式 55:55

                    }
                }

                //计算配速值
                if (sportSegment.getSpeed() != 0) {
                    Log.d("dorlebex1", "sportSegment2HeartRateCal: " + sportSegment.getSpeed());
                    float speedPace;

                    // For types 2 and 3, pace is 60 divided by speed per thousand. For example, a
                    // speed of 5000 gives 1 / 5 · 60 = 12. Other types use speed / 60.
                    if (sportType == 2 || sportType == 3) {
                        speedPace = 1 / (sportSegment.getSpeed() / 1000) * 60;
                    } else {
                        speedPace = sportSegment.getSpeed() / 60;
                    }

                    //记录配速最大值和最小值
                    if ((maxPace == 0) || (maxPace < speedPace)) { //实现最大值的计算
                        maxPace = speedPace;
                    }
                    if ((minPace == 0) || (minPace > speedPace)) { //实现最小值的计算
                        minPace = speedPace;
                    }
                    paceList.add(speedPace);
                    // Altitude is recorded only alongside a pace value, so segments with zero
                    // speed add no altitude point.
                    altitudeList.add(sportSegment.getAltitude());
                    if (altitudeList.size() == 1 || maxAltitude < sportSegment.getAltitude()) { //实现最大海拔的计算
                        maxAltitude = sportSegment.getAltitude();
                    }
                    if (altitudeList.size() == 1 || minAltitude > sportSegment.getAltitude()) { //实现最小海拔的计算
                        minAltitude = sportSegment.getAltitude();
                    }
                    // The timestamp is converted from seconds to milliseconds before being
                    // formatted as an HH:mm axis label.
                    timeList.add(DateUtils.format(DateUtils.millisToDate(sportSegment.getTimestamp() * 1000L), "HH:mm"));//转成时间格式
                }

                // A latitude and longitude of exactly 0,0 is taken as no fix and left out of the
                // track.
                if (!(sportSegment.getLatitude() == 0 && sportSegment.getLongitude() == 0)) { //经纬度不为0时转换坐标后加入轨迹
                    gpsList.add(convertCoordinate(new LatLng(sportSegment.getLatitude(), sportSegment.getLongitude())));
                }

                lastSportSegment = sportSegment;
            }
            // The zone uses the final maximum, so the ratio is at most 1 and never divides by
            // zero. For example, with a maximum of 180, a rate of 150 gives 0.83, which is zone 1.
            for (int heartRate : heartRateList) {
                heartRateZone[getPaceZone(heartRate)]++;
            }
            // Integer division truncates. For example, 150 and 151 average to 150.
            averageHeartRate = heartRateEffectCount == 0 ? 0 : totalHeartRate / heartRateEffectCount;

            //图表需要的数据
            Map<String, Object> chartMap = new HashMap<>();
            chartMap.put("maxPace", maxPace);
            chartMap.put("minPace", minPace);
            chartMap.put("maxAlt", maxAltitude);
            chartMap.put("minAlt", minAltitude);
            chartMap.put("paceList", paceList);
            chartMap.put("altitudeList", altitudeList);
            chartMap.put("timeList", timeList);

            // For 1003 and 1004, arg1 carries the maximum, arg2 the minimum, and obj the sample
            // list.
            sendMessageWithArgs(1003, heartRateList, maxHeartRate, minHeartRate, mHandler); //心率数据
            sendMessageWithArgs(1004, cadenceList, maxCadence, minCadence, mHandler); //频率数据
            sendMessage(1005, chartMap, mHandler); //配速数据
            // arg2 is the average cadence: totalDistance holds the sum of the cadence samples.
            int averageCadence = cadenceList.size() == 0 ? 0 : (int) (totalDistance / cadenceList.size());
            sendMessageWithArgs(1007, "", averageHeartRate, averageCadence, mHandler);
            sendMessageWithArgs(1007, "", averageHeartRate, averageCadence, mHandler);
            sendMessage(1008, heartRateZone, mHandler);//心率zone

            sendMessage(1009, gpsList, mHandler); //轨迹点
            HashMap<String, Object> speedMap = new HashMap<>();
            speedMap.put("speedPreKm", speedPreKMList);
            speedMap.put("leftText", speedleftTextList);
            speedMap.put("rightText", speedRightTextList);
            // For swimming the handler receives an empty String instead of the split map, so the
            // 1012 receiver must handle both types in obj.
            if(sportType == SportType.SWIM.value()){
                sendMessage(1012, "", mHandler); //每公里数据
            }else {

                sendMessage(1012, speedMap, mHandler); //每公里数据
            }

            // Must run before the next two messages, which read the bounds fields it sets.
            computeBounds(gpsList);//计算边界点
            // The span is the straight-line distance in metres between the south-west and
            // north-east corners of the track.
            sendMessage(1011, calcDistance(minLatitude, minLongitude, maxLatitude, maxLongitude), mHandler); //计算距离
            // The centre is the arithmetic midpoint of the bounds.
            sendMessage(1010, new LatLng(((minLatitude + maxLatitude) / 2), ((minLongitude + maxLongitude) / 2)), mHandler); //地图中心点
        } else {
            // With null or empty input, only the split and track messages are sent. The track is
            // an empty list, and no charts, centre or span are posted.
            sendMessage(1012, "", mHandler); //每公里数据
            sendMessage(1009, gpsList, mHandler); //轨迹点

        }

    }

    /**
     * 重置数据
     */
    private void resetStats() {
        // Clears every per-analysis aggregate, but not the bounds, which computeBounds overwrites
        // only when points exist.
        averageHeartRate = 0;
        totalDistance = 0;
        maxHeartRate = 0;
        minHeartRate = 0;
        maxCadence = 0;
        minCadence = 0;
        maxPace = 0;
        minPace = 0;
        maxAltitude = 0;
        minAltitude = 0;
    }

    /**
     * 发送消息
     */
    public void sendMessage(int what, Object param, Handler mHandler) {
        // Message.obtain takes a message from the shared pool. The handler then processes it on
        // its own looper thread, which is why results are passed in obj and not returned.
        Message dataMessage = Message.obtain();
        dataMessage.what = what;
        dataMessage.obj = param;
        mHandler.sendMessage(dataMessage);
    }

    /**
     * 发送消息带上两个参数
     *
     * @param what  消息类型
     * @param param object
     * @param max   arg1
     * @param min   arg2
     */
    public void sendMessageWithArgs(int what, Object param, int max, int min, Handler mHandler) {
        // arg1 and arg2 are plain ints, so any value computed as a float is truncated before it
        // reaches them.
        Message dataMessage = Message.obtain();
        dataMessage.what = what;
        dataMessage.obj = param;
        dataMessage.arg1 = max;
        dataMessage.arg2 = min;
        mHandler.sendMessage(dataMessage);
    }

    /**
     * 获取心率所在区间
     */
    private int getPaceZone(float heartRate) {
        // The ratio uses float division. With a maximum of 180, 170 gives 0.94 (zone 0), 140 gives
        // 0.78 (zone 2) and 120 gives 0.67 (zone 3).
        int zone = 0;
        if (heartRate / maxHeartRate >= 0.9F) {
            zone = 0;
        } else if (heartRate / maxHeartRate >= 0.8F) {
            zone = 1;
        } else if (heartRate / maxHeartRate >= 0.7F) {
            zone = 2;
        } else {
            zone = 3;
        }
        return zone;
    }

    public LatLng convertCoordinate(LatLng latLng) {
        // Each raw point goes through CorrectedGpsPoint.toCorrected, and the map uses the
        // resulting coordinates.
        ConvertedCoordinate convertedCoordinate = new CorrectedGpsPoint(latLng.latitude, latLng.longitude).toCorrected();
        return new LatLng(convertedCoordinate.getLatitude(), convertedCoordinate.getLongitude());
    }


    /**
     * drawable转bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables with no intrinsic size report -1, and Bitmap.createBitmap throws on a size
        // that is not positive.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use the smaller RGB_565 format. Anything with transparency needs
        // ARGB_8888 to keep its alpha.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 两点间距离
     */
    public double calcDistance(double lat_a, double lng_a, double lat_b,
                               double lng_b) {
        // Location.distanceBetween writes the distance in metres into the first array element.
        float[] disResults = new float[1];
        Location.distanceBetween(lat_a, lng_a, lat_b, lng_b, disResults);
        return disResults[0];
    }

    /**
     * 计算轨迹点的边界
     */
    public void computeBounds(List<LatLng> positions) {
        // The first point seeds all four bounds. An empty list leaves the fields unchanged.
        for (int index = 0; index < positions.size(); ++index) {
            LatLng latLng = positions.get(index);
            if (index == 0) {
                minLatitude = latLng.latitude;
                maxLatitude = latLng.latitude;
                minLongitude = latLng.longitude;
                maxLongitude = latLng.longitude;
            } else {
                if (latLng.latitude < minLatitude) {
                    minLatitude = latLng.latitude;
                }
                if (latLng.latitude > maxLatitude) {
                    maxLatitude = latLng.latitude;
                }
                if (latLng.longitude < minLongitude) {
                    minLongitude = latLng.longitude;
                }
                if (latLng.longitude > maxLongitude) {
                    maxLongitude = latLng.longitude;
                }
            }
        }
    }

    /**
     * 计算最好显示的比例
     */
    public int getScaleIndex(double distance) {
        // Returns 2 when the distance is at or above the largest scale, because no entry matches
        // then.
        int index = 2;
        for (int i = distanceScales.length - 1; i >= 0; i--) {
            // The scan runs from the smallest scale up, so the first match is the smallest scale
            // above the distance. For 300, that is 500 at index 14. The midpoint with 200 is 350,
            // and since 350 > 300 the result is 17.
            if (distance < distanceScales[i]) {
                if (i != distanceScales.length - 1) {
                    int middleDistance = (distanceScales[i + 1] + distanceScales[i]) / 2;
                    if (middleDistance > distance) {
                        index = i + 3;
                    } else {
                        index = i + 2;
                    }
                } else {
                    // Distances under the smallest scale of 5 map straight to 22.
                    index = 22;
                }
                break;
            } else if (distance < distanceScales[i]) {
                index = i + 3;
                break;
            }
        }
        return index;
    }
}
