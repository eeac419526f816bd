/*
 * Holds the name TypeNames reports for ApiLogActionEntry, available as TAG or getTag().
 */
package app.logging;

import reflect.TypeNames;

public abstract class ApiLogTag {
    public static final String TAG = TypeNames.of(ApiLogActionEntry.class).getName();

    public static String getTag() {
        return TAG;
    }
}
