/*
 * Holds the immutable settings for telemetry. Builder fills in defaults: the device's ANDROID_ID
 * as user id, intervals of 30, 15 and 1800, levels ALL and INDOOR, the ACTIVITY policy and empty
 * URIs. build() rejects a null token or user id, then passes the builder to the private
 * constructor. Instances cross process boundaries as a Parcelable, and writeToParcel and the
 * Parcel constructor must handle the fields in the same order. equals and hashCode cover all ten
 * fields, which lets TelemetryService.start tell whether a new config differs from the running
 * one.
 */
package com.fenrelio.sdk.telemetry;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;

import java.io.File;

@SuppressWarnings("unused")
public class TelemetryConfig implements Parcelable {
    public final String userId;
    /**
     * Filled from the builder's apiKey.
     */
    public final String accessToken;
    public final int locationInterval;
    /**
     * Seconds between tracking-data writes; TelemetryService multiplies it by 1000 to get the
     * postDelayed delay.
     */
    public final int saveInterval;
    public final int transmissionInterval;
    public final BeaconLevel beaconLevel;
    public final LocationLevel locationLevel;
    public final BackgroundPolicy backgroundPolicy;
    /**
     * Stays Uri.EMPTY unless Builder.baseUrl was called, and is then derived from the same base as
     * captureUri.
     */
    public final Uri listsUri;
    public final Uri captureUri;

    @Override
    public String toString() {
        // Leaves out the access token, both URIs and saveInterval; the hex part comes from
        // hashCode, so equal configs print the same prefix.
        return TelemetryConfig.class.getSimpleName() + "@" + Integer.toHexString(hashCode()) + " [userId="
                + userId + ", locationInterval=" + locationInterval + ", transmissionInterval="
                + transmissionInterval + ", beaconLevel=" + beaconLevel + ", locationLevel=" + locationLevel
                + ", backgroundPolicy=" + backgroundPolicy + "]";
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TelemetryConfig)) {
            return false;
        }
        final TelemetryConfig config = (TelemetryConfig) o;
        // TelemetryService.start restarts tracking whenever this returns false, so a change to any
        // field compared here, saveInterval included, causes a restart. The other config's fields
        // are dereferenced first, so they must be non-null.
        return config.accessToken.equals(accessToken)
                && config.listsUri.equals(listsUri)
                && config.captureUri.equals(captureUri)
                && config.userId.equals(userId)
                && config.locationInterval == locationInterval
                && config.saveInterval == saveInterval
                && config.transmissionInterval == transmissionInterval
                && config.beaconLevel == beaconLevel
                && config.locationLevel == locationLevel
                && config.backgroundPolicy == backgroundPolicy;
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields equals compares, in a 17/31 fold, so equal configs hash
        // equally; int overflow just wraps.
        int result = 17;
        result = 31 * result + accessToken.hashCode();
        result = 31 * result + listsUri.hashCode();
        result = 31 * result + captureUri.hashCode();
        result = 31 * result + userId.hashCode();
        result = 31 * result + locationInterval;
        result = 31 * result + saveInterval;
        result = 31 * result + transmissionInterval;
        result = 31 * result + beaconLevel.hashCode();
        result = 31 * result + locationLevel.hashCode();
        result = 31 * result + backgroundPolicy.hashCode();
        return result;
    }

    /**
     * Private, so configs come only from Builder.build() or the Parcel constructor.
     */
    private TelemetryConfig(final Builder builder) {
        this.accessToken = builder.apiKey;
        this.listsUri = builder.listsUri;
        this.captureUri = builder.captureUri;
        this.userId = builder.userId;
        this.locationInterval = builder.locationInterval;
        this.saveInterval = builder.saveInterval;
        this.transmissionInterval = builder.transmissionInterval;
        this.beaconLevel = builder.beaconLevel;
        this.locationLevel = builder.locationLevel;
        this.backgroundPolicy = builder.backgroundPolicy;
    }

    public static class Builder {

        private String userId;
        /**
         * An empty default means build() succeeds without a token; only an explicit
         * accessToken(null) makes it throw.
         */
        private String apiKey = "";
        private Uri listsUri = Uri.EMPTY;
        private Uri captureUri = Uri.EMPTY;
        private int locationInterval = 30;
        private int saveInterval = 15;
        private int transmissionInterval = 1800;
        private BeaconLevel beaconLevel = BeaconLevel.ALL;
        private LocationLevel locationLevel = LocationLevel.INDOOR;
        private BackgroundPolicy backgroundPolicy = BackgroundPolicy.ACTIVITY;

        public Builder(final Context context) {
            // If this lookup yields null and userId(...) is never called with a value, build()
            // throws.
            this.userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        public Builder accessToken(final String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder baseUrl(final String baseUrl) {
            if (baseUrl == null) {
                throw new IllegalArgumentException("Telemetry baseUrl cannot be null");
            }
            final String url;
            if (baseUrl.endsWith(File.separator)) {
                url = baseUrl.substring(0, baseUrl.length() - 1);
            } else {
                url = baseUrl;
            }
            this.listsUri = Uri.parse(url + File.separator + "lists");
            this.captureUri = Uri.parse(url + File.separator + "capture");
            return this;
        }

        public Builder userId(final String userId) {
            this.userId = userId;
            return this;
        }

        public Builder locationInterval(final int locationInterval) {
            this.locationInterval = locationInterval;
            return this;
        }

        /**
         * Private, so code outside TelemetryConfig cannot change it and keeps the default of 15.
         */
        private Builder saveInterval(final int saveInterval) {
            this.saveInterval = saveInterval;
            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder transmissionInterval(final int transmissionInterval) {
            this.transmissionInterval = transmissionInterval;
            return this;
        }

        public Builder beaconLevel(final BeaconLevel beaconLevel) {
            this.beaconLevel = beaconLevel;
            return this;
        }

        public Builder locationLevel(final LocationLevel locationLevel) {
            this.locationLevel = locationLevel;
            return this;
        }

        public Builder backgroundPolicy(final BackgroundPolicy backgroundPolicy) {
            this.backgroundPolicy = backgroundPolicy;
            return this;
        }

        public TelemetryConfig build() {
            // Only the token and user id are checked; enum and URI setters accept whatever they
            // are given.
            if (apiKey == null) {
                throw new IllegalArgumentException("Telemetry apiKey cannot be null");
            }
            if (userId == null) {
                throw new IllegalArgumentException("Telemetry userId cannot be null");
            }
            return new TelemetryConfig(this);
        }
    }

    public enum BeaconLevel {
        NONE,
        KNOWN,
        ALL
    }

    public enum LocationLevel {
        NONE,
        INDOOR,
        ALL
    }

    public enum BackgroundPolicy {
        ACTIVITY,
        PROCESS
    }

    /*
     * Parcelable
     */

    public static final Creator CREATOR = new Creator() {
        // Rebuilds a config through the Parcel constructor, which reads fields in writeToParcel's
        // order.
        public TelemetryConfig createFromParcel(final Parcel in) {
            return new TelemetryConfig(in);
        }

        public TelemetryConfig[] newArray(final int size) {
            return new TelemetryConfig[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly, because a Parcel has no field names and a
     * shifted read would misassign every later field.
     */
    public TelemetryConfig(final Parcel in) {
        this.accessToken = in.readString();
        this.listsUri = in.readParcelable(Uri.class.getClassLoader());
        this.captureUri = in.readParcelable(Uri.class.getClassLoader());
        this.userId = in.readString();
        this.locationInterval = in.readInt();
        this.saveInterval = in.readInt();
        this.transmissionInterval = in.readInt();
        // Enums are stored by name, so valueOf throws IllegalArgumentException if the parcel holds
        // a name that no longer exists.
        this.beaconLevel = BeaconLevel.valueOf(in.readString());
        this.locationLevel = LocationLevel.valueOf(in.readString());
        this.backgroundPolicy = BackgroundPolicy.valueOf(in.readString());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Any field added here must be read at the same position in the Parcel constructor.
        dest.writeString(accessToken);
        dest.writeParcelable(listsUri, flags);
        dest.writeParcelable(captureUri, flags);
        dest.writeString(userId);
        dest.writeInt(locationInterval);
        dest.writeInt(saveInterval);
        dest.writeInt(transmissionInterval);
        dest.writeString(beaconLevel.name());
        dest.writeString(locationLevel.name());
        dest.writeString(backgroundPolicy.name());
    }

    @Override
    public int describeContents() {
        // Zero, since the parcel carries no file descriptors.
        return 0;
    }
}
