/*
 * Crops once in onCreate and shows the result as a preview; onClick only writes that same bitmap.
 * croppedBitmap is the state the two methods share. It stays null when the path is missing or the
 * file cannot be decoded, and then confirm behaves like cancel. Every click ends the activity with
 * a result.
 */
package com.dorlebex.hitfitpro.main.sportdetail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片裁剪：把 CROP_FILE 指向的图片按 CROP_WIDTH x CROP_HEIGHT 的比例居中裁剪，
 * 确认后保存为 "<原文件名>_crop.jpg"，并以 CROP_PATH 返回其路径。
 */
public class CustomCropImgActivity extends AppCompatActivity implements View.OnClickListener {
    private Bitmap croppedBitmap;
    private String sourcePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_crop_img);
        Bundle extras = getIntent().getExtras();
        // Missing extras give sizes of 0, which centerCrop treats as keeping the whole picture.
        int width = extras == null ? 0 : extras.getInt(Constants.cropWidth);
        int height = extras == null ? 0 : extras.getInt(Constants.cropHeight);
        sourcePath = extras == null ? null : extras.getString(Constants.cropFile);
        // decodeFile gives null for a file it cannot read, so croppedBitmap stays null and the
        // preview is empty.
        Bitmap source = sourcePath == null ? null : BitmapFactory.decodeFile(sourcePath);
        if (source != null) {
            croppedBitmap = centerCrop(source, width, height);
        }
        ((ImageView) findViewById(R.id.iv_cropPreview)).setImageBitmap(croppedBitmap);
        findViewById(R.id.tv_cropConfirm).setOnClickListener(this);
        findViewById(R.id.tv_cropCancel).setOnClickListener(this);
    }

    /**
     * Cuts the largest centred part with the target's aspect ratio and scales it to the target
     * size. A target without a size keeps the whole picture.
     */
    static Bitmap centerCrop(Bitmap source, int width, int height) {
        if (width <= 0 || height <= 0) {
            return source;
        }
        int cropWidth = source.getWidth();
        // The crop starts at full width. Example: a 4000x3000 source with a 600x400 target gives
        // 4000*400/600 = 2666, which fits, so a 4000x2666 crop taken at offset (0, 167).
        int cropHeight = cropWidth * height / width;
        // Too tall, so the height is used instead. Example: 3000x1000 with 400x400 gives 3000 >
        // 1000, so the crop is 1000x1000 at offset (1000, 0).
        if (cropHeight > source.getHeight()) {
            cropHeight = source.getHeight();
            cropWidth = cropHeight * width / height;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        // Scaled with filtering to exactly the target size, so the output may be enlarged when the
        // source is smaller.
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cropConfirm && croppedBitmap != null) {
            // Only a ".jpg" suffix is stripped: "/a/b.jpg" becomes "/a/b_crop.jpg" but "/a/b.png"
            // becomes "/a/b.png_crop.jpg".
            String base = sourcePath.endsWith(".jpg") ? sourcePath.substring(0, sourcePath.length() - 4) : sourcePath;
            File output = new File(base + "_crop.jpg");
            // try-with-resources closes the stream on both paths. RESULT_OK is set only after
            // compress has run without an IOException.
            try (FileOutputStream out = new FileOutputStream(output)) {
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                Intent result = new Intent();
                result.putExtra(Constants.cropPath, output.getAbsolutePath());
                setResult(Activity.RESULT_OK, result);
            } catch (IOException e) {
                e.printStackTrace();
                // A failure to write reports a cancel.
                setResult(Activity.RESULT_CANCELED);
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
