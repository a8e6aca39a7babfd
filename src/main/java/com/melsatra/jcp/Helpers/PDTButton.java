/*
 * A text view that takes up to four icons (start, end, top, bottom) from custom XML attributes and
 * shows them as compound drawables, all at one configured size. The constructor reads the
 * attributes and wraps each icon, even a missing one, in WrappedDrawable. It then sets the bounds
 * and installs the wrappers as absolute and, where the platform supports it, relative compound
 * drawables. WrappedDrawable reports its wrapped drawable's bounds as its intrinsic size, so the
 * configured size wins over the image's own size.
 */
package com.melsatra.jcp.Helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

import com.melsatra.jcp.R;

public class PDTButton extends androidx.appcompat.widget.AppCompatTextView {
    private Drawable mDrawable;

    public PDTButton(Context context) {
        super(context);
    }

    public PDTButton(Context context, AttributeSet set) {
        super(context, set);

        // Default style attribute and default style resource are both 0, so only the XML
        // attributes and the theme supply values; the array must be recycled at the end.
        TypedArray a = context.getTheme().obtainStyledAttributes(set, R.styleable.PDTButton, 0, 0);

        Drawable startDrawable = null;
        Drawable endDrawable = null;

        Drawable topDrawable = null;
        Drawable bottomDrawable = null;

        // Indices into R.styleable.PDTButton; width and height share one attribute
        float width = a.getDimension(R.styleable.PDTButton_pdtIconWidth, 0);
        float height = a.getDimension(R.styleable.PDTButton_pdtIconWidth, 0);

        // From API 21 the array resolves drawables directly, vectors included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            startDrawable = a.getDrawable(R.styleable.PDTButton_pdtIconStart);
            endDrawable   = a.getDrawable(R.styleable.PDTButton_pdtIconEnd);
            bottomDrawable = a.getDrawable(R.styleable.PDTButton_pdtIconBottom);
            topDrawable = a.getDrawable(R.styleable.PDTButton_pdtIconTop);
        }
        else
        {
            // Below API 21 only the resource id is read, with -1 meaning the attribute is absent,
            // and the drawable is then loaded through AppCompatResources, which can also inflate
            // vector drawables on older platforms.
            int startResID = a.getResourceId(R.styleable.PDTButton_pdtIconStart, -1);
            int endResID = a.getResourceId(R.styleable.PDTButton_pdtIconEnd, -1);
            int bottomResID = a.getResourceId(R.styleable.PDTButton_pdtIconBottom, -1);
            int topResID = a.getResourceId(R.styleable.PDTButton_pdtIconTop, -1);

            if (startResID != -1)
                startDrawable = AppCompatResources.getDrawable(context, startResID);
            if (endResID != -1)
                endDrawable = AppCompatResources.getDrawable(context, endResID);
            if (bottomResID != -1)
                bottomDrawable = AppCompatResources.getDrawable(context, bottomResID);
            if (topResID != -1)
                topDrawable = AppCompatResources.getDrawable(context, topResID);
        }

        // Example: pdtIconWidth of 24dp at density 2 gives 48px, so bounds become (0,0,48,48) and
        // the icon later lays out at 48x48, whatever the bitmap's own size. A null icon still gets
        // a wrapper, which then reports 0x0 and draws nothing.
        Drawable wrappedDrawableStart = new WrappedDrawable(startDrawable);
        wrappedDrawableStart.setBounds(0,0, (int) width, (int) height);
        // The start and end icons each get a second wrapper for the relative slots, while the top
        // and bottom wrappers are shared by both calls.
        Drawable wrappedDrawableRTLStart = new WrappedDrawable(startDrawable);
        wrappedDrawableRTLStart.setBounds(0,0, (int) width, (int) height);


        Drawable wrappedDrawableEnd = new WrappedDrawable(endDrawable);
        wrappedDrawableEnd.setBounds(0,0, (int) width, (int) height);
        Drawable wrappedDrawableRTLEnd = new WrappedDrawable(endDrawable);
        wrappedDrawableRTLEnd.setBounds(0,0, (int) width, (int) height);

        Drawable wrappedDrawableBottom = new WrappedDrawable(bottomDrawable);
        wrappedDrawableBottom.setBounds(0,0, (int) width, (int) height);

        Drawable wrappedDrawableTop = new WrappedDrawable(topDrawable);
        wrappedDrawableTop.setBounds(0,0, (int) width, (int) height);

        // The order of arguments is left, top, right, bottom; the intrinsic-bounds call sizes each
        // wrapper from getIntrinsicWidth/Height, which return the bounds set just above.
        setCompoundDrawablesWithIntrinsicBounds(wrappedDrawableStart, wrappedDrawableTop, wrappedDrawableEnd, wrappedDrawableBottom);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // From API 17 the start and end slots follow the layout direction, so in a
            // right-to-left layout the start icon is drawn on the right.
            setCompoundDrawablesRelativeWithIntrinsicBounds(wrappedDrawableRTLStart, wrappedDrawableTop, wrappedDrawableRTLEnd, wrappedDrawableBottom);
        }

        // The attribute values were all read above, so the array can be returned to the pool now.
        a.recycle();
    }

    public Drawable getmDrawable() {
        return mDrawable;
    }

    /*
     * To resize drawable icons
     */
    private Drawable resize(Drawable image) {
        int DRAWABLE_WIDTH = 50;
        int DRAWABLE_HEIGHT = 50;

        // Only BitmapDrawable input works here; any other drawable type throws ClassCastException
        // at this cast.
        Bitmap b = ((BitmapDrawable)image).getBitmap();
        // The size is fixed at 50x50 px, and passing false turns off bilinear filtering during
        // scaling.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, DRAWABLE_WIDTH, DRAWABLE_HEIGHT, false);
        return new BitmapDrawable(getResources(), bitmapResized);
    }

    /**
     * Passes drawing, alpha and color filter on to the wrapped drawable, checking for null each
     * time, so a missing attribute yields an empty, zero-size slot instead of a crash. As a
     * non-static inner class, it keeps a reference to its button.
     */
    class WrappedDrawable extends Drawable {
        private final Drawable _drawable;

        public WrappedDrawable(Drawable drawable) {
            _drawable = drawable;
        }

        protected Drawable getDrawable() {
            return _drawable;
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            // Records the bounds on the wrapper, then copies the same rectangle to the wrapped
            // drawable so that it draws exactly where the wrapper is placed.
            super.setBounds(left, top, right, bottom);
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setBounds(left, top, right, bottom);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(cf);
            }
        }

        @Override
        public int getOpacity() {
            Drawable drawable = getDrawable();
            // With nothing wrapped, it reports PixelFormat.UNKNOWN rather than claiming
            // transparency or opacity.
            return drawable != null ? drawable.getOpacity() :
                    PixelFormat.UNKNOWN;
        }

        @Override
        public void draw(Canvas canvas) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            Drawable drawable = getDrawable();
            // The width is taken from the wrapped drawable's current bounds and not from its own
            // intrinsic width, which is how the configured icon size overrides the image size;
            // before any setBounds it is 0.
            return drawable != null ? drawable.getBounds().width() : 0;
        }

        @Override
        public int getIntrinsicHeight() {
            Drawable drawable = getDrawable();
            return drawable != null ? drawable.getBounds().height() : 0;
        }
    }
}
