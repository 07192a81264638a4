package com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;

/**
 * Ring showing today's steps against the daily goal. The goal field starts at 3000, but onDraw
 * replaces it with the stored goal whenever one exists, so a value passed to setGoal is drawn only
 * while no goal is stored.
 */
public class StepGoalRingView extends View {

    private int steps;

    private int goal = 3000;

    private int max;

    Paint paint = new Paint();

    public StepGoalRingView(Context context) {
        super(context);
    }

    public StepGoalRingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StepGoalRingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StepGoalRingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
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

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (HealthDbManager.getInstance().loadGoal() != null) {
            goal = HealthDbManager.getInstance().loadGoal().getDayStep();
        }
        // Integer degrees against the stored goal when one exists. Example: 1500 steps against
        // 3000 gives 180. Above the goal the sweep passes 360, which drawArc renders as a full ring.
        int arcLength = steps * 360 / goal;

        Log.v("YHF_TEST", "arcLength = " + arcLength + " steps =" + steps + " goal =" + goal);

        int height = canvas.getHeight();
        int width = canvas.getWidth();
        // Integer division: a width of 400 gives padding 20, a 4px track stroke and a 20px
        // progress stroke.
        float padding = width / 20;



        Log.d("yht0319","goal="+goal);

        paint.setStrokeWidth(padding / 5);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.mainWhite));

        // Thin full-circle track. Both bounds come from the width, so the ring stays square and
        // ignores the height.
        canvas.drawArc(padding, padding, width - padding, width - padding, 0, 360, false, paint);

        // Strictly greater: exactly reaching the goal still draws red.
        if (steps > goal) {
            paint.setColor(getResources().getColor(R.color.mainGreen));
        } else {
            paint.setColor(getResources().getColor(R.color.mainRed));
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(padding);
        // Starts at 270 degrees (12 o'clock) and sweeps clockwise.
        canvas.drawArc(padding, padding, width - padding, width - padding, 270, arcLength, false, paint);

    }


}
