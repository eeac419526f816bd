/*
 * Exposes one shared log tag string, computed once from ClassInfo for CampaignsErrorEvent.
 */
package config;

import app.reflect.ClassInfo;

/**
 *Log Tags
 */
public abstract class LogTags {
    public static final String tag = ClassInfo.of(CampaignsErrorEvent.class).getSimpleName();  //CLASS NAME TAG

    public static final String getTag() {
        return tag;
    }
}
