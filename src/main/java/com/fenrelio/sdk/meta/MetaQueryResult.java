/*
 * Carries the outcome of one MetaQuery: the raw JSON given at construction, the parsed features,
 * an optional Error with its message, and the query itself. All but the JSON are filled in later
 * through setters. Success depends on the Error alone, so a result with only an error message set
 * still counts as successful.
 */
package com.fenrelio.sdk.meta;

import com.fenrelio.sdk.utils.Error;

import java.util.ArrayList;

import org.json.JSONObject;

public final class MetaQueryResult {

    private String errorMessage;
    private MetaQuery query;
    private final JSONObject json;
    private ArrayList<MetaFeature> metaFeatures;
    private Error error;

    public MetaQueryResult(JSONObject json) {
        // Starts with an empty list and no error, so a fresh result reports success and size 0
        // until the setters run.
        this.metaFeatures = new ArrayList<>();
        this.error = null;
        this.json = json;
    }

    @Override
    public String toString() {
        return "MetaQueryResult@"
                + Integer.toHexString(hashCode())
                + " [size=" + metaFeatures.size() + "]";
    }

    public JSONObject getJson() {
        return json;
    }

    public void setMetaFeatures(ArrayList<MetaFeature> metaFeatures) {
        this.metaFeatures = metaFeatures;
    }

    /**
     * Get the data result of a query.
     *
     * @return ArrayList&lt;MetaFeature&gt; the search result as a copied ArrayList of features.
     */
    public ArrayList<MetaFeature> getMetaFeatures() {
        // Copies into a new list on every call, so callers can change the returned list without
        // altering the stored one.
        ArrayList<MetaFeature> result = new ArrayList<>();
        result.addAll(metaFeatures);
        return result;
    }

    void setError(Error error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isSuccess() {
        return !hasError();
    }

    public Error getError() {
        return error;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    void setMetaQuery(MetaQuery query) {
        this.query = query;
    }

    public MetaQuery getMetaQuery() {
        return query;
    }
}
