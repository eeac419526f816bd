/*
 * Strategy that turns one JSON feature object into a MetaFeature.
 */
package com.fenrelio.sdk.meta;

import org.json.JSONObject;

public interface MetaFeatureParser {
    public MetaFeature parseFeature(JSONObject json);
}
