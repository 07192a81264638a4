package com.dorlebex.hitfitpro.common.widget.normal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The app's message dialog. A layout (usually R.layout.commondialog with a title, a main and a
 * minor message, and confirm/cancel areas) is given to the builder, which fills its texts, hides
 * views and wires the clicks by view id.
 */
public class CommonDialog extends Dialog {

    private final View contentView;
    private final int heightPx;
    private final int widthPx;

    private CommonDialog(CommonDialogBuilder builder) {
        super(builder.context, builder.styleRes);
        contentView = builder.view;
        heightPx = builder.heightPx;
        widthPx = builder.widthPx;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable && builder.canceledOnTouchOutside);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            setContentView(contentView);
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            if (heightPx > 0) {
                params.height = heightPx;
            }
            if (widthPx > 0) {
                params.width = widthPx;
            }
            window.setAttributes(params);
        }
    }

    public static class CommonDialogBuilder {
        private final Context context;
        private int styleRes;
        private int heightPx;
        private int widthPx;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private View view;

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Theme of the dialog window, e.g. R.style.Dialog.
         */
        public CommonDialogBuilder setStyle(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        /**
         * Window height from a dimension resource.
         */
        public CommonDialogBuilder setHeight(int dimenRes) {
            this.heightPx = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /**
         * Window width from a dimension resource.
         */
        public CommonDialogBuilder setWidth(int dimenRes) {
            this.widthPx = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * Inflates the dialog's layout. Call it before the setters that name view ids.
         */
        public CommonDialogBuilder setLayout(int layoutRes) {
            this.view = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        /**
         * Sets the text of a TextView of the layout.
         */
        public CommonDialogBuilder setText(int viewId, String text) {
            View target = find(viewId);
            if (target instanceof TextView) {
                ((TextView) target).setText(text);
            }
            return this;
        }

        /**
         * Shows a view of the layout, or hides it without keeping its space.
         */
        public CommonDialogBuilder setViewVisible(int viewId, boolean visible) {
            View target = find(viewId);
            if (target != null) {
                target.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        public CommonDialogBuilder setOnClickListener(int viewId, View.OnClickListener listener) {
            View target = find(viewId);
            if (target != null) {
                target.setOnClickListener(listener);
            }
            return this;
        }

        public CommonDialog build() {
            return new CommonDialog(this);
        }

        private View find(int viewId) {
            if (view == null) {
                throw new IllegalStateException("setLayout must come before the view setters");
            }
            return view.findViewById(viewId);
        }
    }
}
