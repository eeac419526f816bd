package com.belnevo.model;

/** A filter tab of the iShopChangi orders list: order status type, label and icon. */
public class ISCCategoryItem {
    private String type;
    private String name;
    private int icon;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
}
