/*
 * Draws this week's daily step counts, Sunday to Saturday, on seven vertical grid lines. Each
 * onDraw reads the week's seven dates from DailyDao and scales every count against the week's
 * largest count. It draws a dot for each earlier day with steps and a labelled balloon on a stem
 * for today. A day is green when its count exceeds todaySteps and red otherwise; setTodayStep
 * changes that threshold and redraws. All sizes come from the canvas width, so the chart scales
 * with the view.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.dao.DailyDao;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class StepsThisWeekView extends View {

    Path balloonPath;
    float barTop;
    float balloonTop;
    /**
     * Threshold for the green or red colour; TodayStepsActivity sets it to the stored daily step
     * goal. Until then it is 0, so every day with steps is drawn green.
     */
    int todaySteps = 0;
    Paint outlinePaint;
    Paint balloonPaint;
    Paint balloonArrowPaint;
    Paint labelPaint;
    Paint gridPaint;
    Paint balloonBorderPaint;
    Paint barPaint;
    /**
     * These geometry fields carry nothing between frames: onDraw recomputes all of them from the
     * canvas width before drawing.
     */
    float balloonHalfWidth;
    float balloonPadding;
    float balloonCornerRadius;
    float arrowHeight;
    float arrowHalfWidth;
    float dotStemHeight;
    float dotCornerRadius;
    float dotHalfWidth;
    float barCornerRadius;

    public StepsThisWeekView(Context context) {
        super(context);
        initPaints();
    }

    public StepsThisWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public StepsThisWeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public StepsThisWeekView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
//        初始化画笔
    }

    /**
     * Creates a fresh Paint for each chart element. onDraw calls it again on every frame, so
     * colours chosen for the previous frame are dropped before new ones are set.
     */
    private void initPaints() {
//        外框
        outlinePaint = new Paint();
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setStyle(Paint.Style.STROKE);
//        气球
        balloonPaint = new Paint();
        balloonPaint.setAntiAlias(true);
        balloonPaint.setAntiAlias(true);
//        气球下面的箭头
        balloonArrowPaint = new Paint();
        balloonArrowPaint.setAntiAlias(true);
        balloonArrowPaint.setStyle(Paint.Style.FILL);
//        气球里面的文字
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(getResources().getColor(R.color.mainWhite));
//        网格线
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(getResources().getColor(R.color.mainGray));
//        气球下方的圆点
        balloonBorderPaint = new Paint();
        balloonBorderPaint.setAntiAlias(true);

//        条形图
        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setStrokeWidth(5);
        barPaint.setStrokeWidth(20f);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
//        获取当天是周几
        int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
//        计算本周的开始和结束日期
        GregorianCalendar gc = new GregorianCalendar();
        // With Sunday as the first day, setting DAY_OF_WEEK from 1 to 7 walks the
        // Sunday-to-Saturday week containing today. The seven strings line up with stepsInt
        // indexes 0 to 6 and with w, where Sunday is 0.
        gc.setFirstDayOfWeek(Calendar.SUNDAY);
//        得到当前时间
        gc.setTime(new Date());
        gc.set(Calendar.DAY_OF_WEEK, 1);
        String timeStart = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 2);
        String timeMon = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 3);
        String timeTue = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 4);
        String timeWed = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 5);
        String timeThu = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 6);
        String timeFri = df.format(gc.getTime());
        gc.set(Calendar.DAY_OF_WEEK, 7);
        String timeStop = df.format(gc.getTime());

        // Odd multiples of spaceH (width/14) put each day at the centre of one of seven equal
        // slots; for width 1080 the columns fall at about 77, 231 and so on up to 1003 px.
        int[] dayColumn = {1, 3, 5, 7, 9, 11, 13};

        DailyDao dailyDao = new DailyDao();
        int[] stepsInt = new int[7];
        stepsInt[0] = dailyDao.getDailyByDate(timeStart).getTotalSteps();
        stepsInt[1] = dailyDao.getDailyByDate(timeMon).getTotalSteps();
        stepsInt[2] = dailyDao.getDailyByDate(timeTue).getTotalSteps();
        stepsInt[3] = dailyDao.getDailyByDate(timeWed).getTotalSteps();
        stepsInt[4] = dailyDao.getDailyByDate(timeThu).getTotalSteps();
        stepsInt[5] = dailyDao.getDailyByDate(timeFri).getTotalSteps();
        stepsInt[6] = dailyDao.getDailyByDate(timeStop).getTotalSteps();
//        计算最大值
        int maxSteps = findMaxValue(stepsInt);

        initPaints();
//        获取本视图的高度
        int height = canvas.getHeight();
        int width = canvas.getWidth();
        int space = height / 4;

//        柱形图的宽度
        float spaceW = (float) width / 8;
        float spaceH = (float) width / 14;
        // For width 1080: spaceW is 135, spaceH is about 77.1 and barCornerRadius is 16.875, so
        // each dot is a circle about 34 px across.
        barCornerRadius = spaceW / 4 / 2;
        // Integer division, so width 1080 gives text size 36.
        labelPaint.setTextSize(width / 30);

//        计算气球图案的参数
        balloonHalfWidth = (spaceW / 2) * 0.8f;// 加一个尺寸控制参数比例
        // The balloon sizes chain off balloonHalfWidth, which is width/20 (54 px at width 1080).
        // That gives padding, arrow half-width, arrow height and stem height of 27, and a corner
        // radius of 9.
        balloonPadding = balloonHalfWidth / 2;
        balloonCornerRadius = balloonHalfWidth / 6;
        arrowHalfWidth = balloonHalfWidth / 2;
        arrowHeight = arrowHalfWidth;
        dotStemHeight = arrowHeight;
        dotHalfWidth = barCornerRadius;
        dotCornerRadius = dotHalfWidth;
        // Band reserved above the grid for the balloon body, arrow and stem, 54+27+27 = 108 at
        // width 1080. Adding it to a day's scaled offset puts a dot's top level with the top of
        // the stem under today's balloon.
        int balloonTotalHeight = (int) (balloonPadding * 2 + arrowHeight + dotStemHeight);

        // Vertical range the counts are scaled into, minus the balloon band on top and a dot
        // radius plus 20dp at the bottom. For example, height 600 at density 3 gives 600-108-76 =
        // 416.
        int gridHeight = height - balloonTotalHeight - (int) (barCornerRadius + DensityUtils.dpToPxByDensity(20, HitFitApplication.getInstance()));

        int gridLineTop = 0;
        int gridLineBottom = height;
        for (int i = 0; i < 7; i++) {
            // Grid lines span the full view height at each column and are drawn even when the
            // whole week is empty.
            canvas.drawLine(spaceH * dayColumn[i], gridLineTop, spaceH * dayColumn[i], gridLineBottom, gridPaint);
        }

        // With no steps all week there is nothing to scale against, so only the grid shows and the
        // divisions below never see a zero maximum.
        if (maxSteps == 0) {
            return;
        }

        for (int i = 1; i <= 7; i++) {
//画单独的柱形图
            if (stepsInt[i - 1] != 0) {
                if ("com.example.stepsapp".startsWith("com.example.stepsapp")) {
                    // Only days before today (index below w) get a dot; days after today stay
                    // empty.
                    if (i < w + 1) {
                        if (maxSteps > 0) {
                            // A day at the weekly maximum sits at balloonTotalHeight (108 in the
                            // example). Half the maximum lands at 108 + 0.5*416 = 316.
                            barTop = balloonTotalHeight + (int) ((1 - ((double) stepsInt[i - 1] * 1.0 / (double) maxSteps)) * gridHeight);
                            Log.d("yht0917", "dot\t" + (1 - ((double) stepsInt[i - 1] * 1.0 / (double) maxSteps)));
                        } else {
                            barTop = balloonTotalHeight + gridHeight;
                        }
                        if (stepsInt[i - 1] > todaySteps) {
                            barPaint.setColor(getResources().getColor(R.color.mainGreen));
                        } else {
                            barPaint.setColor(getResources().getColor(R.color.mainRed));
                        }
                        // A square of side 2*barCornerRadius with that same corner radius, so each
                        // day is drawn as a circle centred on barTop.
                        canvas.drawRoundRect(spaceH * dayColumn[i - 1] - barCornerRadius, barTop - barCornerRadius, spaceH * dayColumn[i - 1] + barCornerRadius, barTop + barCornerRadius, barCornerRadius, barCornerRadius, barPaint);
                    }
                }

                if (i == w + 1) {
                    if (maxSteps > 0) {
                        // Unlike barTop, this leaves out balloonTotalHeight, so the balloon body,
                        // arrow and stem fill the band above where the dot would sit. At the
                        // maximum, balloonTop is 0.
                        balloonTop = (int) ((1 - ((double) stepsInt[i - 1] * 1.0 / (double) maxSteps)) * gridHeight);
                        Log.d("yht0917", "balloon\t" + (1 - ((double) stepsInt[i - 1] * 1.0 / (double) maxSteps)));
                    } else {
                        balloonTop = gridHeight;
                    }
// 绘制气球的箭头那一块
                    balloonPath = new Path();
                    // Triangle hanging from the balloon's lower edge, arrowHalfWidth either side
                    // of the column, with its point arrowHeight lower.
                    balloonPath.moveTo(spaceH * dayColumn[i - 1] - arrowHalfWidth, balloonTop + balloonPadding * 2);
                    balloonPath.lineTo(spaceH * dayColumn[i - 1] + arrowHalfWidth, balloonTop + balloonPadding * 2);
                    balloonPath.lineTo(spaceH * dayColumn[i - 1], balloonTop + balloonPadding * 2 + arrowHeight);
                    balloonPath.close();

                    if (stepsInt[i - 1] > todaySteps) {
                        balloonPaint.setColor(getResources().getColor(R.color.mainGreen));
                        balloonArrowPaint.setColor(getResources().getColor(R.color.mainGreen));
                        balloonBorderPaint.setColor(getResources().getColor(R.color.mainGreen));
                    } else {
                        balloonPaint.setColor(getResources().getColor(R.color.mainRed));
                        balloonArrowPaint.setColor(getResources().getColor(R.color.mainRed));
                        balloonBorderPaint.setColor(getResources().getColor(R.color.mainRed));
                    }
//                    气球主体
                    canvas.drawRoundRect(spaceH * dayColumn[i - 1] - balloonHalfWidth,
                            balloonTop,
                            spaceH * dayColumn[i - 1] + balloonHalfWidth,
                            balloonTop + balloonPadding * 2,
                            balloonCornerRadius, balloonCornerRadius, balloonPaint);
                    // The label is the raw count. Its measured bounds centre it horizontally, and
                    // put the baseline half a text height below the body's middle.
                    String label = "" + stepsInt[i - 1];
                    Rect rect = new Rect();
                    // After the text and arrow comes the stem. Its top is at
                    // balloonTop+balloonTotalHeight-barCornerRadius, level with where dot tops
                    // sit. Its bottom runs one radius past the view height, so its lower corners
                    // are clipped.
                    labelPaint.getTextBounds(label,0,label.length(),rect);

//                    气球中的文字
                    canvas.drawText(label,
                            spaceH * dayColumn[i - 1] - rect.width() / 2,
                            balloonTop + balloonPadding + rect.height() / 2,
                            labelPaint);
//                    气球下边的三角
                    canvas.drawPath(balloonPath, balloonArrowPaint);
//                    绘制气球下方的点点的主体颜色画笔
                    canvas.drawRoundRect(spaceH * dayColumn[i - 1] - dotHalfWidth,
                            balloonTop + balloonPadding * 2 + arrowHeight + dotStemHeight - barCornerRadius,
                            spaceH * dayColumn[i - 1] + dotHalfWidth,
                            height + dotCornerRadius,
                            dotCornerRadius,
                            dotCornerRadius,
                            balloonBorderPaint);
                }
            }
        }
    }

    /***
     * 找出数组中的最大值
     * @param arr
     */

    private int findMaxValue(int[] arr) {
        //将数组的第一个数作为最大值赋给max
        int max = arr[0], min = arr[0];
        System.out.print("这个数组为：");
        //利用循环判断max中的值是否小于后面的数，若小于则接受数组中的值
        for (int i = 0; i < arr.length; i++) {
            // Starts from arr[0], so the array must be non-empty. When every count is zero it
            // returns 0, which onDraw treats as grid only.
            if (max < arr[i]) { //取大值
                max = arr[i];
            }
            if (min > arr[i]) { //取小值
                min = arr[i];
            }
        }

        return max;
    }

    /**
     * Called from TodayStepsActivity's main-thread Handler. invalidate schedules onDraw, which
     * rereads the week from DailyDao and recolours it with the new threshold.
     */
    public void setTodayStep(int today) {
        this.todaySteps = today;
        invalidate();
    }
}
