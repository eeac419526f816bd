/*
 * Computes MobileFormFragment's tag string once at class load through H_2.
 */
package app.screens;

import Bl.H_2;

public abstract class ScreenTag {
    public static final String tag = H_2.b(MobileFormFragment.class).c();

    public static final String getTag() {
        return tag;
    }
}
