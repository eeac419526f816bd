/*
 * Describes one rated experience: a name, an int drawableImage, and a map from emoji name to a
 * checked flag. The constructor and setters store the given map itself, so later changes to that
 * map show through getEmoji.
 */
package com.belnevo.model;

import java.util.HashMap;

public class RateExperienceInfo {
    public HashMap<String, Boolean> emoji;
    public String experienceName;
    public int drawableImage;

    public HashMap<String, Boolean> getEmoji() {
        return emoji;
    }

    public void setEmoji(HashMap<String, Boolean> emoji) {
        this.emoji = emoji;
    }

    public String getExperienceName() {
        return experienceName;
    }

    public void setExperienceName(String experienceName) {
        this.experienceName = experienceName;
    }

    /**
     * Returns and sets drawableImage, an int, even though the method names say Url.
     */
    public int getImageUrl() {
        return drawableImage;
    }

    public void setImageUrl(int drawableImage) {
        this.drawableImage = drawableImage;
    }

    public RateExperienceInfo(String experienceName, int drawableImage, HashMap<String, Boolean> emoji) {
        this.experienceName = experienceName;
        this.drawableImage = drawableImage;
        this.emoji = emoji;
    }


    /**
     * Non-static inner class, so creating one needs an enclosing instance, as in info.new
     * Emoji(name, true).
     */
    public  class Emoji{

        public Emoji(String emojiName, boolean isChecked) {
            this.emojiName = emojiName;
            this.isChecked = isChecked;
        }

        public String emojiName;
        public boolean isChecked;

    }
}
