package com.belnevo.model;

/** A promotion shown on an outlet's page: image URL, title and description. */
public class Promos {
    private final String img;
    private final String title;
    private final String description;

    public Promos(String img, String title, String description) {
        this.img = img;
        this.title = title;
        this.description = description;
    }

    public String getImg() { return img; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
}
