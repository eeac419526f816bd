package app.resources;

/**
 * Abstract so it cannot be instantiated directly; holds only static int ids.
 */
public abstract class AnimRes {


    public static int lp_enter_from_left = 2130772011;

    public static int lp_enter_from_right = 2130772012;

    public static int lp_exit_to_left = 2130772013;

    public static int lp_exit_to_right = 2130772014;
}
