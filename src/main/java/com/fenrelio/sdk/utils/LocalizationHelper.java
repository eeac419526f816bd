package com.fenrelio.sdk.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import com.fenrelio.sdk.R;

/**
 * Holds one process-wide translator that every caller shares.
 */
public class LocalizationHelper {
    /**
     * Never null, because setTranslator replaces a null argument with a new DefaultTranslator.
     */
    private static Translator TRANSLATOR = new DefaultTranslator();

    /**
     * Set custom translator. A translator reads sdk and service keys
     * and translates them to a readable format the currently used
     * locale.
     *
     * Works with: route instruction keys
     *
     * @param translator to use in translation. If null, then
     *                   a default translator will be used.
     */
    public static void setTranslator(Translator translator) {
        TRANSLATOR = (translator != null ? translator : new DefaultTranslator());
    }

    public static Translator getTranslator() {
        return TRANSLATOR;
    }

    /*
        Private constructor
     */
    private LocalizationHelper() {}


    /**
     * Works as a default translation engine.
     * Matches known route instruction keys with a string resource and returns that.
     * Unknown keys are returned as given.
     */
    public static class DefaultTranslator implements Translator {
        /**
         * Returns null only for a null key.
         */
        @Nullable
        @Override
        public String translate(Context context, @Nullable String key) {
            if (key == null)
                return null;

            // Keys match exactly and case-sensitively. Any other key, including an empty one, is
            // returned unchanged, so the caller still gets text to show.
            switch (key) {
                case "continue":
                    key = context.getString(R.string.sp_continue);
                    break;
                case "turn_left":
                    key = context.getString(R.string.sp_turn_left);
                    break;
                case "turn_slight_left":
                    key = context.getString(R.string.sp_turn_slight_left);
                    break;
                case "turn_sharp_left":
                    key = context.getString(R.string.sp_turn_sharp_left);
                    break;
                case "turn_right":
                    key = context.getString(R.string.sp_turn_right);
                    break;
                case "turn_slight_right":
                    key = context.getString(R.string.sp_turn_slight_right);
                    break;
                case "turn_sharp_right":
                    key = context.getString(R.string.sp_turn_sharp_right);
                    break;
                case "go_upwards":
                    key = context.getString(R.string.sp_go_up);
                    break;
                case "go_downwards":
                    key = context.getString(R.string.sp_go_down);
                    break;
                case "go":
                    key = context.getString(R.string.sp_go);
                    break;
                case "enter":
                    key = context.getString(R.string.sp_enter);
                    break;
                // Both destination and waypoint reuse the continue text.
                case "destination":
                case "waypoint":
                    key = context.getString(R.string.sp_continue);
                    break;
            }

            return key;
        }
    }

    /**
     * A basic interface for localization engines.
     * The engine should only take in given keys and translate them to a desired format.
     */
    public interface Translator {
        /**
         * Implementations must accept a null key and may return null.
         */
        @Nullable
        String translate(Context context, @Nullable String key);
    }
}
