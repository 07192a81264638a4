/*
 * Builds and stores the images used to share a sport detail page. captureView renders a View into
 * a bitmap. composeShareImage sizes a blank bitmap with createLayoutBitmap for the chosen layout
 * type, has drawLayout paint the background strip, map and data grid, then places the bottom bar
 * and an overlay bitmap on top. getImagePath and getImageFile name PNG files in the app cache by
 * current user, timestamp and page type, and saveBitmap or saveImageAsync write them there. For
 * each layout type, the height chosen by createLayoutBitmap and the drawing chosen by drawLayout
 * must describe the same arrangement, or parts are clipped or left blank.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.util.DensityUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 运动截图分享工具类
 */
public class SportShareImage {

    /**
     * Lazily created and shared. saveImageAsync is the only instance method, and everything else
     * is static.
     */
    static SportShareImage instance;

    public static SportShareImage getInstance() {
        if (null == instance) {
            instance = new SportShareImage();
        }
        return instance;
    }


    /**
     * 把view生成bitmap
     */
    public static Bitmap captureView(View view) {
        // A null view yields null, so callers must check before composing or saving.
        if (view == null) {
            return null;
        }
        //  创建一个和view同宽高的bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
        //  创建一个画布绘制到创建的bitmap上
        Canvas canvas = new Canvas(bitmap);
        //  将view移动到可见区域绘制绘制
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        // 绘制
        view.draw(canvas);
        //  返回bitmap
        return bitmap;
    }

    public static String getImagePath(Context context, long timestamp, int pageType) {
        // The directory is created on demand, and the result of mkdirs is not checked.
        File dir = new File(context.getCacheDir(), "sportDetail");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Builds the same name as getImageFile, so both must keep the user_timestamp_pageType.png
        // pattern in step.
        return new File(dir, "/" + HealthDbManager.getInstance().getCurrentUserId() + "_" + timestamp + "_" + pageType + ".png").getAbsolutePath();
    }

    public static File getImageFile(Context context, long timestamp, int pageType) {
        File dir = new File(context.getCacheDir(), "sportDetail");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "/" + HealthDbManager.getInstance().getCurrentUserId() + "_" + timestamp + "_" + pageType + ".png");
    }

    /**
     * 保存图片
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        try {
            // The old file is removed first so each save replaces the earlier image completely.
            // PNG is lossless, so the quality argument of 100 has no effect.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 组合分享图片
     */
    public static Bitmap composeShareImage(boolean isNoRoute, Bitmap headMap, Bitmap headVectorEntrys, Bitmap combo, Bitmap entrys, int layoutType, int pageCount, boolean hasNoDisposableEntrySize) {
        // The application context is used because these static helpers only need it to convert dp
        // values to pixels.
        Context context = HitFitApplication.getInstance();
        // The no-route version leaves the paint white, so every rectangle drawLayout paints here
        // is a white background.
        if (isNoRoute) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#ffffff"));

            // The bitmap width is taken from combo, and the height depends on layout type, the
            // entry-size flag and the route flag.
            Bitmap layoutResult = createLayoutBitmap(combo, headMap, headVectorEntrys, context, layoutType, hasNoDisposableEntrySize, true);
            Canvas canvas = new Canvas(layoutResult);
            // Drawn first so that combo and entrys, drawn afterwards, sit on top of the background
            // and map.
            drawLayout(layoutType, pageCount, hasNoDisposableEntrySize, true, layoutResult, headVectorEntrys, headMap, combo, canvas, paint, context);
            // combo is pinned to the bottom edge. entrys is drawn last at the origin, over
            // everything else.
            canvas.drawBitmap(combo, 0, layoutResult.getHeight() - combo.getHeight(), paint);
            canvas.drawBitmap(entrys, 0, 0, paint);
            return layoutResult;

        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#ffffff"));
            Bitmap layoutResult = createLayoutBitmap(combo, headMap, headVectorEntrys, context, layoutType, hasNoDisposableEntrySize, false);

            Canvas canvas = new Canvas(layoutResult);
            // Paints the white background from the top down to map, grid, bar and 10 dp. In the
            // shorter layouts this rectangle is clipped at the bitmap edge.
            canvas.drawRect(0, 0, layoutResult.getWidth(), headMap.getHeight() + headVectorEntrys.getHeight() + combo.getHeight() + DensityUtils.dpToPxByDensity(10, context), paint);
            // The paint colour only affects the rectangles, so the strips drawn by drawLayout come
            // out grey, while bitmaps are drawn unchanged.
            paint.setColor(Color.parseColor("#5e5b5f"));
            // The map is centred horizontally against the bar width, which is also the image
            // width.
            canvas.drawBitmap(headMap, (combo.getWidth() - headMap.getWidth()) / 2, 0, paint);

            drawLayout(layoutType, pageCount, hasNoDisposableEntrySize, false, layoutResult, headVectorEntrys, headMap, combo, canvas, paint, context);

            canvas.drawBitmap(combo, 0, layoutResult.getHeight() - combo.getHeight(), paint);
            canvas.drawBitmap(entrys, 0, 0, paint);
            return layoutResult;
        }
    }

    /**
     * 生成适配不同布局的图片
     */
    public static Bitmap createLayoutBitmap(Bitmap combo, Bitmap headMap, Bitmap headVectorEntrys, Context context, int layoutType, boolean hasNoDisposableEntrySize, boolean isNoRoute) {
        // The mapping must stay the mirror of drawLayout. Any other type leaves the height at 0,
        // and createBitmap then throws.
        int bitmapHeight = 0;
        switch (layoutType) {
            case 0:
                if (hasNoDisposableEntrySize) {
                    bitmapHeight = calcLayoutOneHeight(combo, headMap, headVectorEntrys, context, isNoRoute);
                } else {
                    bitmapHeight = calcLayoutTwoHeight(combo, headMap, headVectorEntrys, context, isNoRoute);
                }
                break;

            case 1:
                bitmapHeight = calcLayoutOneHeight(combo, headMap, headVectorEntrys, context, isNoRoute);
                break;

            case 2:
                bitmapHeight = calcLayoutOneHeight(combo, headMap, headVectorEntrys, context, isNoRoute);
                break;

            case 3:
                bitmapHeight = calcLayoutTwoHeight(combo, headMap, headVectorEntrys, context, isNoRoute);
                break;

            case 4:
                bitmapHeight = calcLayoutTwoHeight(combo, headMap, headVectorEntrys, context, isNoRoute);
                break;

            default:
                break;
        }

        // ARGB_4444 keeps transparency at half the memory of ARGB_8888, with lower colour depth.
        return Bitmap.createBitmap(combo.getWidth(), bitmapHeight, Bitmap.Config.ARGB_4444);
    }

    /**
     * 计算layout1的高度
     */
    private static int calcLayoutOneHeight(Bitmap combo, Bitmap headMap, Bitmap headVectorEntrys, Context context, boolean isNoRoute) {
        if (isNoRoute) {
            // Despite the name, this is the height that drawLayoutTwo fills. Without a route, the
            // grid starts 110 dp above the map's bottom edge, so that overlap is subtracted. With
            // a route, the grid is centred 30 dp above the map's bottom edge, so only half its
            // height extends below it.
            return headMap.getHeight() - DensityUtils.dpToPxByDensity(110, context) + headVectorEntrys.getHeight() + combo.getHeight();

        } else {
            return headMap.getHeight() + headVectorEntrys.getHeight() / 2 + combo.getHeight() - DensityUtils.dpToPxByDensity(30, context);
        }

    }

    /**
     * 计算layout2的高度
     */
    private static int calcLayoutTwoHeight(Bitmap combo, Bitmap headMap, Bitmap headVectorEntrys, Context context, boolean isNoRoute) {
        if (isNoRoute) {
            // This is the height drawLayoutOne fills, with the grid starting 10 dp below the map
            // and the bar below the grid.
            return headMap.getHeight() + DensityUtils.dpToPxByDensity(10, context) + headVectorEntrys.getHeight() + combo.getHeight();

        } else {
            return headMap.getHeight() + headVectorEntrys.getHeight() + combo.getHeight() + DensityUtils.dpToPxByDensity(10, context);
        }

    }

    public static void drawLayout(int layoutType, int pageCount, boolean hasNoDisposableEntrySize, boolean isNoRoute, Bitmap layoutResult, Bitmap headVectorEntrys, Bitmap headMap, Bitmap combo, Canvas canvas, Paint paint, Context context) {
        // Type 0 with the flag set, and types 1 and 2, use drawLayoutTwo. Type 0 without it, and
        // types 3 and 4, use drawLayoutOne. Other types draw nothing.
        switch (layoutType) {
            case 0:

                if (hasNoDisposableEntrySize) {
                    drawLayoutTwo(layoutResult, headVectorEntrys, headMap, combo, canvas, paint, context, isNoRoute);

                } else {
                    drawLayoutOne(layoutResult, headVectorEntrys, headMap, combo, canvas, paint, context, isNoRoute);
                }
                break;

            case 1:
                drawLayoutTwo(layoutResult, headVectorEntrys, headMap, combo, canvas, paint, context, isNoRoute);
                break;

            case 2:
                drawLayoutTwo(layoutResult, headVectorEntrys, headMap, combo, canvas, paint, context, isNoRoute);
                break;

            case 3:
                drawLayoutOne(layoutResult, headVectorEntrys, headMap, combo, canvas, paint, context, isNoRoute);
                break;

            case 4:
                drawLayoutOne(layoutResult, headVectorEntrys, headMap, combo, canvas, paint, context, isNoRoute);
                break;
        }

    }

    /**
     * 布局1
     * 无路径: 整张图填充背景, 地图居中绘制在顶部, 运动数据格绘制在地图下方10dp处
     * 有路径: 在地图下方10dp + 数据格一半的位置绘制背景条, 数据格从地图下方10dp处开始绘制
     */
    public static void drawLayoutOne(Bitmap layoutResult, Bitmap headVectorEntrys, Bitmap headMap, Bitmap combo, Canvas canvas, Paint paint, Context context, boolean isNoRoute) {
        // With a route, the map is not drawn here, because composeShareImage has already drawn it.
        // The grid is indented by 10 dp so the grey strip shows at its sides.
        if (isNoRoute) {
            // 无路径
            // 1)背景
            canvas.drawRect(0, 0, layoutResult.getWidth(), layoutResult.getHeight(), paint);
            // 2)地图
            canvas.drawBitmap(headMap, (combo.getWidth() - headMap.getWidth()) / 2, 0, paint);

            // 3）运动六宫格
            canvas.drawBitmap(headVectorEntrys, 0, headMap.getHeight() + DensityUtils.dpToPxByDensity(10, context), paint);

        } else {
            // 1)地图高度+6宫格的一半
            canvas.drawRect(0, headMap.getHeight() + DensityUtils.dpToPxByDensity(10, context) + headVectorEntrys.getHeight() / 2, layoutResult.getWidth(), headMap.getHeight() + DensityUtils.dpToPxByDensity(10, context) + headVectorEntrys.getHeight(), paint);

            // 2）运动六宫格
            canvas.drawBitmap(headVectorEntrys, DensityUtils.dpToPxByDensity(10, context), headMap.getHeight() + DensityUtils.dpToPxByDensity(10, context), paint);
        }
    }

    /**
     * 布局2
     * 无路径: 运动数据格从地图底部往上110dp处开始绘制, 与地图重叠
     * 有路径: 数据格中线对齐地图底部往上30dp处, 背景条从该处画到数据格底部
     */

    public static void drawLayoutTwo(Bitmap layoutResult, Bitmap headVectorEntrys, Bitmap headMap, Bitmap combo, Canvas canvas, Paint paint, Context context, boolean isNoRoute) {
        if (isNoRoute) {
            // 1)背景
            canvas.drawRect(0, 0, layoutResult.getWidth(), headMap.getHeight() - DensityUtils.dpToPxByDensity(110, context) + headVectorEntrys.getHeight() + combo.getHeight(), paint);
            // 2)地图
            canvas.drawBitmap(headMap, (combo.getWidth() - headMap.getWidth()) / 2, 0, paint);

            // 3）运动六宫格
            canvas.drawBitmap(headVectorEntrys, 0, headMap.getHeight() - DensityUtils.dpToPxByDensity(110, context), paint);


        } else {
            // 1)地图底部到六宫格中线的背景条

            canvas.drawRect(0, headMap.getHeight() - DensityUtils.dpToPxByDensity(30, context), layoutResult.getWidth(), headMap.getHeight() - DensityUtils.dpToPxByDensity(30, context) + headVectorEntrys.getHeight() / 2, paint);

            // 2）运动六宫格
            canvas.drawBitmap(headVectorEntrys, DensityUtils.dpToPxByDensity(10, context), headMap.getHeight() - DensityUtils.dpToPxByDensity(30, context) - headVectorEntrys.getHeight() / 2, paint);
        }

    }


    /**
     * 保存图片
     */
    public void saveImageAsync(final Context context, final Bitmap imageBitmap, final long timestamp, final boolean isNoRoute) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bitmap is copied inside the background thread, so the source bitmap must
                // stay valid until the thread has run.
                Bitmap bitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                canvas.drawBitmap(imageBitmap, 0, 0, paint);
                // Only the no-route case is written, under page type 2. Otherwise the copy is made
                // and no file is saved.
                if (isNoRoute) {
                    saveBitmap(bitmap, getImageFile(context, timestamp, 2));
                }

            }
        }).start();
    }

}
