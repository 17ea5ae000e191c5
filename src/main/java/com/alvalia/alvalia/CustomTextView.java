/*
 * Extends the AppCompat text view so that four compound drawables can be set from custom XML
 * attributes, read from the CustomTextView styleable in the constructors that receive an
 * AttributeSet and applied in relative start/top/end/bottom positions.
 */
package com.alvalia.alvalia;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CustomTextView extends AppCompatTextView {

    /**
     * Instances created this way skip initAttrs, so no drawables are set.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            Drawable drawableLeft = null;
            Drawable drawableRight = null;
            Drawable drawableBottom = null;
            Drawable drawableTop = null;

            // Styleable indices: 2 start, 1 end, 0 bottom, 3 top
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableLeft = typedArray.getDrawable(2);
                drawableRight = typedArray.getDrawable(1);
                drawableBottom = typedArray.getDrawable(0);
                drawableTop = typedArray.getDrawable(3);
            } else {
                // -1 marks an unset attribute, so that side keeps a null drawable.
                int drawableLeftId = typedArray.getResourceId(2, -1);
                int drawableRightId = typedArray.getResourceId(1, -1);
                int drawableBottomId = typedArray.getResourceId(0, -1);
                int drawableTopId = typedArray.getResourceId(3, -1);

                if (drawableLeftId != -1)
                    drawableLeft = AppCompatResources.getDrawable(context, drawableLeftId);
                if (drawableRightId != -1)
                    drawableRight = AppCompatResources.getDrawable(context, drawableRightId);
                if (drawableBottomId != -1)
                    drawableBottom = AppCompatResources.getDrawable(context, drawableBottomId);
                if (drawableTopId != -1)
                    drawableTop = AppCompatResources.getDrawable(context, drawableTopId);

            }
            // The relative setter takes start, top, end, bottom, so drawableLeft lands at start
            // and drawableRight at end, which swap sides in a right-to-left layout; null sides get
            // no drawable.
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight,
                    drawableBottom);
            // Recycled only after every read, since the typed array must not be used once
            // returned.
            typedArray.recycle();
        }
    }
}
