/*
 * Draws one day's column of a step history chart: a thin vertical guide line through the centre
 * and, for a nonzero count, a rounded bar rising from the bottom whose height grows with steps up
 * to maxSteps. On each draw the goal is reloaded from storage. The bar is green above the goal and
 * red otherwise, and it fades downward unless the middle flag is set; then it is solid, with a
 * marker image and the formatted count above it. Filler columns draw nothing.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.dao.GoalDao;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.DailyGoal;
import com.dorlebex.hitfitpro.common.util.StringUtils;

public class StepHistoryItemView extends View {


    private String time;
    LinearGradient redGradient;
    LinearGradient redSolidGradient;
    LinearGradient greenGradient;
    LinearGradient greenSolidGradient;
    LinearGradient blueGradient;
    private int steps;
    private boolean filler;
    private boolean middle;

    /**
     * Starts at 0 and is overwritten in onDraw whenever a stored goal exists, so setGoal only
     * counts when none is found.
     */
    private int goal;

    private Paint barPaint = new Paint();
    private Paint linePaint = new Paint();
    private Paint middlePaint = new Paint();
    private Paint textPaint = new Paint();


    private int offset = 0;

    public StepHistoryItemView(Context context) {
        super(context);
    }

    public StepHistoryItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StepHistoryItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StepHistoryItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isFiller() {
        return filler;
    }

    public void setFiller(boolean filler) {
        this.filler = filler;
    }

    public void setMiddle(boolean middle) {
        this.middle = middle;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }


    /**
     * Step count at which the bar reaches full height; larger counts are drawn at that same
     * height.
     */
    private int maxSteps = 15000;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("yht0920recycle", "onDraw\t" + canvas.toString() + "\t" + steps);
        Log.d("yht1114stepsDraw","onDraw\t\t"+
                "time"+time+"\t"+
                "steps"+steps+"\t"+
                "isFiller"+filler+"\t"+
                "isMiddle"+middle);




        DailyGoal s = HealthDbManager.getInstance().loadGoal();

        if( s != null) {
            goal = s.getDayStep();
            Log.d("goalsync0417", "DataManager.getInstance().getDailyGoals()\t" + goal );
        }


        // Checked after HealthDbManager, so the GoalDao value wins when both exist; with neither,
        // goal keeps its previous value.
        DailyGoal dailyGoal = new GoalDao().getGoal();
        if (dailyGoal != null){
            goal = dailyGoal.getDayStep();
            Log.d("goalsync0417", "new GoalDao().getDailyGoal()\t" + goal);
        }



        int w = canvas.getWidth();
        int h = canvas.getHeight();


        // Both images are decoded on every draw; the green one goes to computeBarTop before the
        // colour is chosen, so its height sets the bar top even when red is drawn.
        Bitmap green = BitmapFactory.decodeResource(getResources(), R.drawable.img_green);
        Bitmap red = BitmapFactory.decodeResource(getResources(), R.drawable.img_red);

        Bitmap bitmap = green;

        barPaint.setAntiAlias(true);
        barPaint.setStrokeWidth(10);
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.mainGray));
        middlePaint.setAntiAlias(true);
        middlePaint.setColor(getResources().getColor(R.color.mainWhite));

        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.mainWhite));
        // Ten density-independent pixels; for example, density 2.0 gives a 20px text size.
        int textSize = (int) (getResources().getDisplayMetrics().density * 10);
        textPaint.setTextSize(textSize);

        float top = 0;

        // w / 4 is integer division, so w = 101 gives padding 25, left 25 and right 75; the bar
        // covers the middle half of the column.
        float padding = w / 4;
        float left = (w >> 1) - padding;
        float top2 = computeBarTop(steps, h, bitmap);
        float right = (w >> 1) + padding;
        float bottom = h;



        int centerX = (w >> 1);

        // Each gradient runs vertically from the bar top to the view bottom, so the fade spans the
        // bar's visible height; the solid variants use one colour at both ends.
        redGradient = new LinearGradient(centerX, top2, centerX, bottom, getResources()
                .getColor(R.color.mainRed), getResources().getColor(R.color.cardBg), Shader.TileMode.REPEAT);
        redSolidGradient = new LinearGradient(centerX, top2, centerX, bottom, getResources().getColor(R.color.mainRed), getResources().getColor(R.color.mainRed), Shader.TileMode.REPEAT);
        greenGradient = new LinearGradient(centerX, top2, centerX, bottom, getResources()
                .getColor(R.color.mainGreen), getResources().getColor(R.color.cardBg), Shader.TileMode.REPEAT);
        greenSolidGradient = new LinearGradient(centerX, top2, centerX, bottom, getResources()
                .getColor(R.color.mainGreen), getResources().getColor(R.color.mainGreen), Shader.TileMode.REPEAT);
        blueGradient = new LinearGradient(centerX, top2, centerX, bottom, getResources()
                .getColor(R.color.mainBlue), getResources().getColor(R.color.cardBg), Shader.TileMode.REPEAT);


        // A count exactly equal to the goal takes the red branch.
        if (steps > goal) {
            barPaint.setColor(getResources().getColor(R.color.mainGreen));
            if (!middle) {
                barPaint.setShader(greenGradient);
            } else {
                barPaint.setShader(greenSolidGradient);
            }

        } else {
            barPaint.setColor(getResources().getColor(R.color.mainRed));
            if (!middle) {
                barPaint.setShader(redGradient);
            } else {
                barPaint.setShader(redSolidGradient);
            }
            // Only changes the image drawn above a middle bar; the bar top was already computed
            // with the green one.
            bitmap = red;

        }

        String text = StringUtils.formatNumber(steps);
        Rect textBounds = new Rect();

        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        if (!this.isFiller()) {

            if (middle) {
                canvas.drawLine(centerX, top, centerX, bottom, middlePaint);

            } else {
                canvas.drawLine(centerX, top, centerX, bottom, linePaint);
            }
            // A zero count leaves just the guide line, white for the middle column and gray for
            // the others.
            if (steps != 0) {

                if (middle) {
                    // The image's bottom sits a tenth of its height above the bar and the text
                    // baseline sits halfway up it: with a 40px image, the image spans top2 - 44 to
                    // top2 - 4 and the baseline is at top2 - 20.
                    canvas.drawBitmap(bitmap, (w-bitmap.getWidth())/2, (int) (top2 - bitmap.getHeight() * 1.1), new Paint());
                    canvas.drawText(text, (w-textBounds.width())/2, (int) (top2 - bitmap.getHeight() * 0.5), textPaint);


                }


                // The bottom edge lies padding below the view and the corner radius is also
                // padding, so the lower rounded corners fall outside the view and only the top
                // shows rounded.
                canvas.drawRoundRect(left, top2, right, bottom + padding, padding, padding, barPaint);

            }
        }
        Log.d("yht0919", "onDraw\t" + steps);
    }


    // Bar top: a 20% base plus up to 80% of the free height, scaled by steps and capped at maxSteps.
    private float computeBarTop(int steps, int height, Bitmap bitmap) {

        int bitmapH = bitmap.getHeight();

        int maxBarLength = (int) (0.8 * (height - bitmapH));
        int offset = (int) ((height - bitmapH) * 0.2);

        // With height 200 and a 40px image, the free height 160 gives offset 32 and maxBarLength
        // 128. 7500 steps then yield 240 - 96 = 144, and any count of maxSteps or more yields 80,
        // twice the image height, which leaves room for the marker. Both parts are truncated to
        // int first.
        return (float) (height + bitmapH - (steps > maxSteps ? (offset + maxBarLength) : (offset + maxBarLength * 1.0 * (steps) / maxSteps)));
    }


}
