/*
 * Five mutable int values in an abstract class that is never instantiated; launch_screen shares
 * its name with DrawableIds.launch_screen but holds a different value.
 */
package com.galterio.cagapp3;

public abstract class LayoutIds {
    public static int launch_screen = 2131558509;
    public static int widget_changi_reward = 2131558821;
    public static int widget_changi_reward_loading = 2131558822;
    public static int widget_changi_reward_non_login = 2131558823;
    public static int widget_changi_reward_staff = 2131558824;
}
