// Stand-in for the Tooltip library: a popup with the text beside its anchor.
package com.tooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    private final PopupWindow popup;

    private Tooltip(Builder builder) {
        View anchor = builder.anchor;
        Context context = anchor.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        // The style's android: attributes (text colour, size, padding...) apply to the text view.
        TextView text = new TextView(context, null, 0, builder.styleRes);
        text.setText(builder.text);
        TypedArray a = context.obtainStyledAttributes(builder.styleRes, new int[]{android.R.attr.textColor});
        if (!a.hasValue(0)) text.setTextColor(Color.WHITE);
        a.recycle();
        // No arrow is drawn toward the anchor, unlike the Tooltip library.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(builder.cornerRadius);
        background.setColor(text.getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) text.getBackground()).getColor() : 0xEE333333);
        text.setBackground(background);
        if (text.getPaddingLeft() == 0) text.setPadding((int) (8 * dp), (int) (6 * dp), (int) (8 * dp), (int) (6 * dp));
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int margin = (int) (8 * dp);
        text.setMaxWidth(screenWidth - 2 * margin);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(builder.cancelable);
        popup.setFocusable(builder.cancelable);
        if (builder.dismissOnClick) text.setOnClickListener(v -> dismiss());

        text.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * margin, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = text.getMeasuredWidth(), h = text.getMeasuredHeight();
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        int x = at[0] + (anchor.getWidth() - w) / 2, y;
        switch (Gravity.getAbsoluteGravity(builder.gravity, anchor.getLayoutDirection())) {
            case Gravity.TOP:
                y = at[1] - h - margin;
                break;
            case Gravity.LEFT:
                x = at[0] - w - margin;
                y = at[1] + (anchor.getHeight() - h) / 2;
                break;
            case Gravity.RIGHT:
                x = at[0] + anchor.getWidth() + margin;
                y = at[1] + (anchor.getHeight() - h) / 2;
                break;
            default:
                y = at[1] + anchor.getHeight() + margin;
        }
        x = Math.max(margin, Math.min(x, screenWidth - w - margin));
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, Math.max(0, y));
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static class Builder {
        private final View anchor;
        private final int styleRes;
        private boolean cancelable;
        private boolean dismissOnClick;
        private int gravity = Gravity.BOTTOM;
        private float cornerRadius;
        private CharSequence text;

        public Builder(View anchor, int styleRes) {
            this.anchor = anchor;
            this.styleRes = styleRes;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCornerRadius(float radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder setText(int stringRes) {
            text = anchor.getContext().getString(stringRes);
            return this;
        }

        public Tooltip show() {
            return new Tooltip(this);
        }
    }
}
