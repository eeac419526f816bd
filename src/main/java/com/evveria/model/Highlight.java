/*
 * Carries one highlight's fields, all final and set once by the constructor, so an instance cannot
 * change after it is built. HighlightDataHandler.addHighlight copies each getter into a table
 * column.
 */
package com.evveria.model;

/** A highlight (what's on) of the highlight.json content, as saved by HighlightDataHandler. */
public class Highlight {
    private final int id;
    /**
     * order is text and goes into the TEXT column sort_order, so comparing it as text puts "10"
     * before "9".
     */
    private final String title, description, startDate, endDate, img, url, order;

    public Highlight(int id, String title, String description, String startDate, String endDate, String img, String url, String order) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.startDate = startDate;
        this.endDate = endDate;
        this.img = img;
        this.url = url;
        this.order = order;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getOrder() {
        return order;
    }
}
