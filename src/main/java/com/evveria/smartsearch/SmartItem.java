package com.evveria.smartsearch;

/** A result of the search service (Gson bean of {id, doc_type, title, ...}). */
public class SmartItem {
    private String id;
    private String title;
    private String doc_type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return doc_type;
    }
}
