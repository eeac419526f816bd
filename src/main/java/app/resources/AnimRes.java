package app.resources;

/**
 * The anim type can't take its old ids (0x7f01....): aapt puts attr first, so these point at R.
 *
 * Abstract so it cannot be instantiated directly; holds only static int ids.
 */
public abstract class AnimRes {


    public static int lp_enter_from_left = R.anim.lp_enter_from_left;

    public static int lp_enter_from_right = R.anim.lp_enter_from_right;

    public static int lp_exit_to_left = R.anim.lp_exit_to_left;

    public static int lp_exit_to_right = R.anim.lp_exit_to_right;
}
