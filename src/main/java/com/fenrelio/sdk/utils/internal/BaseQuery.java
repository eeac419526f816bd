/*
 * Holds the settings for one request to the server (context, api key, storage, newer-than and
 * expiry dates, name), filled in through a self-typed Builder that subclasses extend. Every field
 * except the etag is final and copied from the builder in the constructor. The etag is
 * package-private and mutable: BaseLoader.updateEtag copies a cached value into it, and
 * BaseLoader.createRequest sends it as If-None-Match when it is non-empty. Subclasses return the
 * real location from getDataLocation, since the base version throws.
 */
package com.fenrelio.sdk.utils.internal;

import android.content.Context;

import java.util.Date;

/**
 * @hide
 */
public class BaseQuery {

    public static final String STORAGE_REQUEST = "request";
    public static final String STORAGE_FILEPATH = "filepath";
    public static final String STORAGE_BLOB = "blob";

    private final Context context;
    private final String apiKey;
    private final String storage;
    private final Date newerThanDate;
    private final Date expiryDate;
    private final String name;

    /**
     * Stays null until updateEtag runs while FileCache is initialized.
     */
    private String etag = null;


    public BaseQuery(Builder builder) {
        apiKey = builder.apiKey;
        context = builder.context;
        storage = builder.storage;
        this.newerThanDate = builder.newerThanDate;
        this.expiryDate = builder.expiryDate;
        this.name = builder.name;
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getStorage() {
        return storage;
    }

    @Deprecated
    public Date getNewerThanDate() {
        // Read by BaseLoader.requestingNewerThanLocallyCached; null there means no newer version
        // is asked for.
        return newerThanDate;
    }

    @Deprecated
    public Date getExpiryDate() {
        // BaseLoader.getExpiry turns a null value into 0.
        return expiryDate;
    }

    public String getName() {
        return name;
    }


    /**
     * Overridden at the child class.
     *
     * @return filename or api request
     */
    public String getDataLocation() {
        throw new UnsupportedOperationException("Base implementation is not supposed to be called.");
    }

    /*
        Private package methods
     */

    void setEtag(String etag) {
        this.etag = etag;
    }

    String getEtag() {
        return this.etag;
    }


    /**
     * Base builder for child classes.
     *
     * @param <T>
     */
    public abstract static class Builder<T extends Builder<T>> {

        private final Context context;
        private String apiKey = null;
        private String storage;
        private Date newerThanDate = null;
        private Date expiryDate = null;
        private String name = null;

        public Builder(Context context) {
            // The api key is looked up with the original context, so an Activity's intent extras
            // and meta-data are still checked before the stored context is reduced to the
            // application context.
            this.context = context.getApplicationContext();
            // May be null; BaseLoader.createRequest throws a RuntimeException when the key is
            // still null.
            this.apiKey = ApiKeyExtractor.getApiKey(context);
            // The default expiry is set at builder creation and can be replaced with expires().
            this.expiryDate = CacheOptions.getFileExpiryFromNow();
        }

        /**
         * Returning T lets chained calls such as name(...).apiKey(...) keep the subclass builder
         * type.
         */
        protected abstract T getThis();

        public T apiKey(String apiKey) {
            this.apiKey = apiKey;
            return getThis();
        }

        @Deprecated
        public T newerThan(Date newerThan) {
            this.newerThanDate = newerThan;
            return getThis();
        }

        @Deprecated
        public T expires(Date expires) {
            this.expiryDate = expires;
            return getThis();
        }

        public T storage(String storage) {
            this.storage = storage;
            return getThis();
        }

        public T name(String name) {
            this.name = name;
            return getThis();
        }

        /**
         * The BaseQuery built here throws from getDataLocation.
         */
        public BaseQuery build() {
            return new BaseQuery(this);
        }
    }

}
