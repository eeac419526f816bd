package com.evveria.model;

import java.util.ArrayList;
import java.util.List;

/** A group of the smart-alert list: its title and its rows. */
public class GroupItem {
    private final String title;
    private final List<ChildItem> items = new ArrayList<>();

    public GroupItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<ChildItem> getItems() {
        return items;
    }
}
