/*
 * Checks that CustomTextView puts the drawables named by its drawable*Compat attributes on the
 * matching relative sides. It does this first in the add-car layout and then from a hand-built
 * attribute set, inside a right-to-left parent.
 */
package com.alvalia.alvalia;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** CustomTextView takes its four compound drawables from its own XML attributes. */
public class CustomTextViewTest extends AppTestBase {

    private static int resId(Drawable d) {
        // Robolectric's shadow records the resource a drawable was created from, so pictures are
        // compared by resource id rather than by instance.
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void drawablesFromAttributesLandOnTheirSides() {
        // The app theme is wrapped in so that theme attributes resolve while the layout inflates.
        Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FrameLayout rtl = new FrameLayout(ctx);
        rtl.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // the add-car form's "show more" toggle: start drawable only
        View form = LayoutInflater.from(ctx).inflate(R.layout.activity_add_car, rtl, true);
        CustomTextView showMore = form.findViewById(R.id.showHiddenInput);
        // The relative order is start, top, end, bottom. The show-more toggle fills only the start
        // slot.
        Drawable[] relative = showMore.getCompoundDrawablesRelative();
        assertEquals(R.drawable.show_more, resId(relative[0]));
        assertNull(relative[1]);
        assertNull(relative[2]);
        assertNull(relative[3]);

        // all four attributes, each a different picture, in a right-to-left parent
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawableStartCompat, "@drawable/fav_on")
                .addAttribute(R.attr.drawableEndCompat, "@drawable/fav_off")
                .addAttribute(R.attr.drawableTopCompat, "@drawable/grid")
                .addAttribute(R.attr.drawableBottomCompat, "@drawable/list")
                .build();
        CustomTextView view = new CustomTextView(ctx, attrs);
        rtl.addView(view);
        // Measuring makes the view resolve its layout direction from the right-to-left parent, and
        // that decides where start and end land in the absolute array.
        view.measure(0, 0);
        relative = view.getCompoundDrawablesRelative();
        assertEquals(R.drawable.fav_on, resId(relative[0]));
        assertEquals(R.drawable.grid, resId(relative[1]));
        assertEquals(R.drawable.fav_off, resId(relative[2]));
        assertEquals(R.drawable.list, resId(relative[3]));
        // right to left: start is on the right, end on the left
        Drawable[] absolute = view.getCompoundDrawables();
        // The absolute order is left, top, right, bottom. So here start sits at index 2 and end at
        // index 0, as the same instances.
        assertSame(relative[0], absolute[2]);
        assertSame(relative[2], absolute[0]);
    }
}
