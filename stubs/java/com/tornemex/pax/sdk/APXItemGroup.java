package com.tornemex.pax.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class APXItemGroup extends APXItem {
    final List<APXItem> items = new ArrayList<>();

    APXItemGroup(JSONObject json, URL base) throws MalformedURLException {
        super(json, base);
        JSONArray children = json.optJSONArray("items");
        for (int i = 0; children != null && i < children.length(); i++) {
            items.add(new APXPressItem(children.optJSONObject(i), base));
        }
    }

    public APXItem getFirstItem() {
        return items.isEmpty() ? this : items.get(0);
    }
}
