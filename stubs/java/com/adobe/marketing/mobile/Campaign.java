// Stands in for Campaign of the Adobe Experience Platform Campaign extension (not in a registry):
// keeps the linkage fields that identify the user to Campaign; they replace earlier ones.
package com.adobe.marketing.mobile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Campaign {
    public static Map<String, String> linkageFields = Collections.emptyMap();

    private Campaign() {
    }

    public static void setLinkageFields(Map<String, String> fields) {
        linkageFields = Collections.unmodifiableMap(new HashMap<>(fields));
    }
}
