/*
 * Draws a seven-column weekly chart whose columns sit at multiples of one eighth of the screen
 * width. Each draw rebuilds the paints and derives every size from that spacing, then draws a gray
 * guide line per column. Columns up to today get a bar down to the bottom, coloured by whether
 * their value exceeds 100. Today's column also gets a rounded label box with the value and a
 * downward pointer, all placed by scaling against the largest data entry.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;

import java.util.Calendar;

public class StepsHistoryView extends View {

    Paint fillPaint;
    Paint axisPaint;
    Paint textPaint;
    Paint linePaint;
    Paint balloonStrokePaint;
    Paint barPaint;
    Paint highlightPaint;
    Path balloonPath;
    float gap;
    float labelPadding;
    float barHalfWidth;
    float cornerRadius;
    float balloonHalfWidth;
    float balloonTipHeight;
    float balloonTop;
    float tipGap;
    float shadowWidth;
    float shadowRadius;


    public StepsHistoryView(Context context) {
        super(context);
        initPaints();
    }

    public StepsHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public StepsHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        axisPaint = new Paint();
        axisPaint.setStrokeWidth(5);
        axisPaint.setStyle(Paint.Style.STROKE);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.mainWhite));

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.mainGray));

        balloonStrokePaint = new Paint();
        balloonStrokePaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setStrokeWidth(5);
        highlightPaint.setStrokeWidth(20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int h = canvas.getHeight();
        int w = canvas.getWidth();
        WindowManager wm = (WindowManager) HitFitApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The default display's width replaces the canvas width, so the columns are spaced across
        // the whole screen rather than across the view.
        w = wm.getDefaultDisplay().getWidth();

        float div = w / 8f;

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekDay is 0 to 6, column
        // weekDay + 1 is today, and column 1 is Sunday.
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

        int data[] = {0, 0, 0, 0, 0, 0, 0};

        int max = findMax(data);

        // Recreating the paints on each draw clears the colours and shader left by the previous
        // draw's last column.
        initPaints();
        // With w = 1080 this gives div 135, gap 16.875, text size 36, barHalfWidth 54,
        // labelPadding 27 and cornerRadius 9. The balloon half width, tip height and tip gap are
        // each 27, so topOffset is 124.875, truncated to 124.
        gap = div / 8;
        textPaint.setTextSize(w / 30);

        barHalfWidth = div / 2 * 0.8f;
        labelPadding = barHalfWidth / 2;
        cornerRadius = barHalfWidth / 6;

        balloonHalfWidth = barHalfWidth / 2;

        balloonTipHeight = balloonHalfWidth;
        tipGap = balloonTipHeight;

        shadowWidth = gap;
        shadowRadius = shadowWidth;
        int topOffset = (int) (((labelPadding * 2) + balloonTipHeight + tipGap + gap));

        // heightAdjust is the range over which balloon tops move below the space reserved for the
        // label box, pointer and gaps.
        int heightAdjust = h - topOffset;


        for (int index = 1; index <= 7; index++) {

            float startX = div * index;


            canvas.drawLine(startX, (topOffset - balloonTipHeight), startX, h, linePaint);

            // Days after today get only their guide line; on a Wednesday, for example, columns 1
            // to 4 are drawn fully.
            if (index > weekDay + 1) {
                continue;
            } else {

                float balloonLeft = startX;
                // The largest value gets top 0 and smaller values sit proportionally lower: 5000
                // against a max of 10000 with heightAdjust 500 gives 250. A max of 0 puts every
                // balloon at heightAdjust instead of dividing by zero.
                balloonTop = max == 0 ? heightAdjust : (int) ((1 - data[index - 1] * 1.0 / max) * heightAdjust);
                Log.d("yht0917", "balloon\t" + (1 - data[index - 1] * 1.0 / max));
                balloonPath = new Path();
                // Downward triangle hanging from the label box's bottom edge, with a base twice
                // balloonHalfWidth wide and its apex balloonTipHeight lower.
                balloonPath.moveTo((balloonLeft - balloonHalfWidth), balloonTop + labelPadding * 2);
                balloonPath.lineTo((balloonLeft + balloonHalfWidth), balloonTop + labelPadding * 2);
                balloonPath.lineTo(balloonLeft, balloonTop + labelPadding * 2 + balloonTipHeight);

                balloonPath.close();
                // Values over 100 are green, with a green-to-black gradient on the bar from its
                // top to the view bottom; values of 100 or less are solid red with the shader
                // cleared.
                if (data[index - 1] > 100) {
                    barPaint.setColor(getResources().getColor(R.color.mainGreen));
                    fillPaint.setColor(getResources().getColor(R.color.mainGreen));
                    balloonStrokePaint.setColor(getResources().getColor(R.color.mainGreen));

                    balloonStrokePaint.setShader(new LinearGradient(
                            startX, balloonTop + labelPadding * 2 + balloonTipHeight + tipGap,
                            startX, h,
                            Color.GREEN, Color.BLACK, Shader.TileMode.MIRROR));
                } else {
                    barPaint.setColor(getResources().getColor(R.color.mainRed));
                    fillPaint.setColor(getResources().getColor(R.color.mainRed));
                    balloonStrokePaint.setColor(getResources().getColor(R.color.mainRed));
                    balloonStrokePaint.setShader(null);
                }
                // Only today's column gets the label box, its text and the pointer.
                if (index == weekDay + 1) {





                    canvas.drawRoundRect(
                            (startX - barHalfWidth), balloonTop,
                            (startX + barHalfWidth), balloonTop + labelPadding * 2,
                            cornerRadius,
                            cornerRadius,
                            barPaint);

                    // The text starts half a text size inside the box's left edge, and its
                    // baseline lies half a text size below the box's vertical centre.
                    canvas.drawText("" + data[index - 1],
                            startX - barHalfWidth + textPaint.getTextSize() / 2,
                            balloonTop + labelPadding + textPaint.getTextSize() / 2,
                            textPaint);
                    canvas.drawPath(balloonPath, fillPaint);
                }
                // The bar starts tipGap below the pointer's apex and is 2 * shadowWidth wide;
                // every column up to today gets one.
                canvas.drawRoundRect(
                        (startX - shadowWidth),
                        (balloonTop + labelPadding * 2 + balloonTipHeight + tipGap),
                        (startX + shadowWidth),
                        h,
                        shadowRadius,
                        shadowRadius,
                        balloonStrokePaint);

            }

        }

    }

    /**
     * Returns the largest element; the array must be non-empty because arr[0] seeds the scan.
     */
    private int findMax(int[] arr) {
        int max = arr[0];
        int min = arr[0];
        System.out.print("这个数组为：");
        for (int i = 0; i < arr.length; i++) {
            if (max < arr[i]) {
                max = arr[i];
            }
            if (min > arr[i]) {
                min = arr[i];
            }
        }
        return max;
    }
}
