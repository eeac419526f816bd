package com.belnevo.smartsearch;

import com.belnevo.helpers.LocalizationHelper;

/**
 * One result of the web service's search/ call, read with Gson: id is the outlet's map reference, type its
 * document type (shop, dine, services …). Shown in the search lists as a point of interest.
 */
public class SmartItem implements IMetaItem {
    private String id;
    private String title;
    private String title_zh;
    private String type;
    private String name;
    private String name_zh;
    private String category;
    private String snippet;
    private String description;
    private String description_zh;
    private String mapname;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getType() { return type; }
    public String getName() { return name != null ? name : title; }
    public void setMapname(String mapname) { this.mapname = mapname; }

    @Override
    public String getCategory() { return category; }

    @Override
    public String getMetaTitle() {
        return !LocalizationHelper.isEnglish() && title_zh != null && !title_zh.isEmpty() ? title_zh : title;
    }

    @Override
    public String getEngMetaTitle() { return title; }

    @Override
    public String getMetaDesc() {
        String desc = !LocalizationHelper.isEnglish() && description_zh != null ? description_zh : description;
        return desc != null ? desc : snippet;
    }

    @Override
    public String getMetaMapname() { return mapname; }

    @Override
    public int getItemType() { return TYPE_POI; }
}
