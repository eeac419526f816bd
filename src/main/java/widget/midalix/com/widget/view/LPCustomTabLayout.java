/*
 * Tab layout that, right after construction, writes a quarter of the screen width into TabLayout's
 * private field y by reflection, e.g. 270px on a 1080px-wide screen.
 */
package widget.midalix.com.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

import widget.midalix.com.widget.utility.LPUtils;

/**
 * TabLayout that sets its tab width field to 1/4 of the screen width.
 */

public class LPCustomTabLayout extends TabLayout {


    public LPCustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTabMinWidth();
    }


    public final void applyTabMinWidth() {

        final int[] displaySize = LPUtils.getScreenSize(getContext());
        int minWidth = displaySize[0] / 4;

        Field field ;
        try {
            field = TabLayout.class.getDeclaredField("y");
            field.setAccessible(true);
            field.set(this, minWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
