/*
 * Shows a fixed-size centered dialog with a horizontal progress bar, a percentage label, a cancel
 * text and a hide icon. onCreate inflates the layout and looks up the views, so setProgress,
 * setCancelText and setHideVisible must be called only after the dialog has been created. Callers
 * push progress in as a numeric string. Both the hide icon and the cancel text just dismiss the
 * dialog.
 */
package com.dorlebex.hitfitpro.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.util.DensityUtils;
import com.dorlebex.hitfitpro.common.widget.normal.NormalTextView;
import com.dorlebex.hitfitpro.common.widget.progressbar.ZzHorizontalProgressBar;

public class LoadingDialog2 extends Dialog {

    NormalTextView cancelText;
    NormalTextView progressText;
    ImageView hideButton;
    ZzHorizontalProgressBar progressBar;

    private Context context;
    private String progress;

    public LoadingDialog2(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view=View.inflate(context, R.layout.dialog_loading,null);
        setContentView(view);
        // Gravity and size are written into the window's attributes object: 204 dp high and 205 dp
        // wide, converted to pixels for the current screen density.
        WindowManager.LayoutParams params= getWindow().getAttributes();
        params.gravity=Gravity.CENTER;
        params.height=DensityUtils.getInstance().dpToPx(204.0F,context);
        params.width= DensityUtils.getInstance().dpToPx(205.0F,context);
        cancelText = (NormalTextView) findViewById(R.id.tv_cancel);
        progressText = (NormalTextView) findViewById(R.id.tv_progressText);
        progressBar = (ZzHorizontalProgressBar) findViewById(R.id.progress);
        hideButton = (ImageView) findViewById(R.id.iv_hide);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setProgress(String progress) {
        this.progress=progress;
        // The string must parse as an integer, or parseInt throws NumberFormatException. The same
        // string is shown with a percent sign, so "45" gives a bar at 45 and the label "45%".
        progressBar.setProgress(Integer.parseInt(progress));
        progressText.setText(progress+"%");
        // Colours and the rectangular show mode are reapplied on every progress update.
        progressBar.setBgColor(getContext().getResources().getColor(R.color.huise));
        progressBar.setProgressColor(getContext().getResources().getColor(R.color.main_dialog_blue));
        progressBar.setShowMode(ZzHorizontalProgressBar.ProgressShowMode.RECT);
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
    }

    public void setHideVisible(boolean show){
        // GONE rather than INVISIBLE, so a hidden icon also takes no room in the layout.
        hideButton.setVisibility(show? View.VISIBLE:View.GONE);
    }
}
