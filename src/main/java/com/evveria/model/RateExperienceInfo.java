/*
 * Pairs an experience name and an int drawable id with a map from emoji name to checked flag. The
 * map is stored and returned by reference, so changes made through getEmoji are seen by every
 * holder of it.
 */
package com.evveria.model;

import java.util.HashMap;

public class RateExperienceInfo {

    public String experienceName;
    public int  drawableImage;
    public HashMap<String, Boolean> emoji;


    public HashMap<String, Boolean> getEmoji() {
        return emoji;
    }

    public void setEmoji(HashMap<String, Boolean> emoji) {
        this.emoji = emoji;
    }

    /**
     * Non-static inner class, so creating an Emoji needs an enclosing RateExperienceInfo instance;
     * nothing here links it to the emoji map.
     */
    public class Emoji {
        public String emojiName;
        public boolean isChecked;
        public Emoji(String emojiName, boolean isChecked) {
            this.emojiName = emojiName;
            this.isChecked = isChecked;
        }
    }
    public String getExperienceName() {
        return experienceName;
    }

    public void setExperienceName(String experienceName) {
        this.experienceName = experienceName;
    }

    /**
     * Returns the int drawableImage set by the constructor or by setImageUrl.
     */
    public int getImageUrl() {
        return drawableImage;
    }

    public void setImageUrl(int drawablePath ) {
        this.drawableImage = drawablePath;
    }

    public RateExperienceInfo(String experienceName,int drawableImage, HashMap<String, Boolean> emoji){
        this.experienceName = experienceName;
        this.drawableImage = drawableImage;
        this.emoji = emoji;
    }
}
