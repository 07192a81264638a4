/*
 * Confirmation dialog for pushing a watch face to a connected wearable. It shows the face preview,
 * the file size in kilobytes and a warning for large files, plus a button that displays transfer
 * progress. The layout and preview styling follow the mode that WearableBleManager reports when
 * onCreate runs. The caller supplies the file size, the dial entity with the preview URL and the
 * click listener for the bottom area, then drives progress through setProgress once the dialog is
 * created.
 */
package com.dorlebex.hitfitpro.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.device.WearableBleManager;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.WatchFaceButton;
import com.dorlebex.hitfitpro.main.sidepage.personalizedial.hetang.DialEntity;

public class WatchFaceDialog  extends Dialog {

    NormalTextView sizeText;
    ImageView iconView;
    NormalTextView tipText;
    WatchFaceButton progressButton;
    NormalTextView contentText;
    RelativeLayout bottomLayout;
    ImageView widthIcon;

    private Context context;
    private String progress;
    Handler handler = new Handler();
    long fileSize;
    int counter = 0;

    DialEntity dialEntity;
    View.OnClickListener clickListener;
    public WatchFaceDialog(@NonNull Context context, int themeResId, long fileSize,
                           DialEntity dialEntity, View.OnClickListener clickListener) {
        super(context, themeResId);
        this.context = context;
        this.dialEntity = dialEntity;
        this.fileSize = fileSize;
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view;
        // Mode 4 gets the round-face layout; every other mode falls back to the rectangular
        // layout.
        if(WearableBleManager.getInstance().getMode()==4) {
            view = View.inflate(context, R.layout.dialog_push_watch_face, null);
        }
        else {
            view = View.inflate(context, R.layout.dialog_push_watch_face_rect, null);
        }
        setContentView(view);
        // Window attributes get center gravity and a size of 395 dp high by 263 dp wide, converted
        // to pixels.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.height = DensityUtils.getInstance().dpToPx(395.0F, context);
        params.width = DensityUtils.getInstance().dpToPx(263.0F, context);
        sizeText = (NormalTextView) findViewById(R.id.tv_watch_face_size);
        iconView = (ImageView) findViewById(R.id.iv_watch_face_icon);
        tipText = (NormalTextView) findViewById(R.id.tv_watch_face_tip);
        progressButton = (WatchFaceButton) findViewById(R.id.tv_watch_face_progress);
        contentText = (NormalTextView) findViewById(R.id.tv_watch_face_text);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        widthIcon = (ImageView) findViewById(R.id.watch_width);
        // Integer division truncates, so 700000 bytes gives 683 and the label "683K", which is
        // above 600 and shows the large-face tip. 614400 bytes gives exactly 600 and leaves the
        // tip empty.
        long kb = fileSize / 1024;
        if (kb > 600) {
            tipText.setText(context.getResources().getString(R.string.dialPush_largeFace));
        } else {
            tipText.setText("");
        }
        sizeText.setText(kb + "K");

        // Only modes 4 and 16 set the width icon and load the preview, so any other mode leaves
        // both empty. Mode 4 crops the preview to a circle.
        if(WearableBleManager.getInstance().getMode() == 4) {
            widthIcon.setImageResource(R.drawable.watch_360);
            Glide.with(context).load(dialEntity.getPic_url()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(iconView);
        }
        else if(WearableBleManager.getInstance().getMode() == 16) {
            widthIcon.setImageResource(R.drawable.watch_240);
            Glide.with(context).load(dialEntity.getPic_url()).into(iconView);
        }
        // Tapping the bottom area runs only the caller's listener; nothing here dismisses the
        // dialog or starts a transfer.
        bottomLayout.setOnClickListener(clickListener);
    }

    public void setProgress(String progress) {
        this.progress = progress;
        // Unlike the text setters this has no null check, so onCreate must have run first, and the
        // string must parse as an integer.
        progressButton.setProgress(Integer.parseInt(progress));
    }

    public void setTipText(String text) {
        // The null check lets this be called before onCreate, when it does nothing; setContentText
        // behaves the same way.
        if (tipText != null) {
            tipText.setText(text);
        }
    }

    public void setContentText(String text) {
        if (contentText != null) {
            contentText.setText(text);
        }
    }
    public void setOutsideTouchCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

}
