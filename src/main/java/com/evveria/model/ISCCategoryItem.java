package com.evveria.model;

/** A category row of the iShopChangi order list. */
public class ISCCategoryItem {
    private String name = "";
    private int icon;
    private String type = "";

    public ISCCategoryItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
