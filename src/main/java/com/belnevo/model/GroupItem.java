package com.belnevo.model;

import java.util.ArrayList;
import java.util.List;

/** A heading of the alerts list with the alerts under it. */
public class GroupItem {
    private String title;
    private final List<ChildItem> items = new ArrayList<>();

    public GroupItem(String title) {
        this.title = title;
    }

    public String getTitle() { return title; }
    public List<ChildItem> getItems() { return items; }
}
