/*
 * Carries one map metadata feature as a value object with final fields: identity, position, floor
 * data, tags, beacon values and optional geometry. Instances come either from the nested Builder,
 * which supplies defaults for unset values, or from a Parcel through CREATOR. writeToParcel and
 * the Parcel constructor must stay in step, field for field. Getters for lists and arrays return a
 * new empty instance when the stored value is null, and geometry is kept as a JSON string that is
 * parsed on each request.
 */
package com.fenrelio.sdk.meta;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO object for metadata features.
 *
 */
public class MetaFeature implements Parcelable {
    /**
     * Integer encodings of hasArea, so the flag can be written and read with plain writeInt and
     * readInt.
     */
    private final static int sTrue = 1;
    private final static int sFalse = 0;

    private final String id,
            title,
            buildingRef,
            iconUrl,
            subType,
            localRef,
            assetTrackingId,
            geometryJson;
    private final int floor,
            hasArea, // Boolean stored as integer (1=true, 0=false).
            rssi1m,
            major,
            minor;
    private final double latitude,
            longitude;
    private final ArrayList<String> tags;
    private final int[] floorIndexList;
    private final String[] floorNameList;
    /**
     * Child features, parcelled as elements of this same type, which is why the Parcel constructor
     * passes this class's loader.
     */
    private final ArrayList<MetaFeature> floors;

    private MetaFeature(MetaFeature.Builder builder) {
        id = builder.id;
        title = builder.title;
        buildingRef = builder.buildingRef;
        floor = builder.floor;
        latitude = builder.latitude;
        longitude = builder.longitude;
        iconUrl = builder.iconUrl;
        subType = builder.subType;
        tags = builder.tags;
        // Converts the builder's boolean into sTrue or sFalse, the form that the parcel code
        // writes.
        hasArea = builder.hasArea ? sTrue : sFalse;
        localRef = builder.localRef;
        assetTrackingId = builder.assetTrackingId;
        rssi1m = builder.rssi1m;
        major = builder.major;
        minor = builder.minor;
        floorIndexList = builder.floorIndexList;
        floorNameList = builder.floorNameList;
        floors = builder.floors;
        geometryJson = builder.geometryJson;
    }

    @Override
    public String toString() {
        return MetaFeature.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode()) + " [id=" + id + ", title=" + title + ", buildingRef=" + buildingRef + ", localRef=" + localRef + ", floor=" + floor + ", tags=" + tags + "]";
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Defines the facility where the meta feature is located.
     *
     * @return building reference (short name).
     */
    public String getBuildingReference() {
        return buildingRef;
    }

    public int getFloor() {
        return floor;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSubType() {
        return subType;
    }

    public boolean hasArea() {
        // Any stored value other than sTrue reads as false, including an unexpected value read
        // from a parcel.
        return hasArea == sTrue;
    }

    @NonNull
    public ArrayList<String> getTags() {
        // The empty list is created on each call and not stored, so adding to it does not change
        // this feature.
        if (tags == null) {
            return new ArrayList<String>();
        }
        return tags;
    }

    public String getLocalRef() {
        return localRef;
    }

    /**
     * The tracking id.
     *
     * @return asset tracking id, empty if none
     */
    public String getAssetTrackingId() {
        return assetTrackingId;
    }


    /**
     * Signal strength in 1 meter distance.
     *
     * @return rssi 1m signal strength
     */
    public int getRssi1m() {
        return rssi1m;
    }

    /**
     * IBEACON.major.
     *
     * @return -1 if no major present.
     */
    public int getMajor() {
        return major;
    }

    /**
     * IBEACON.minor
     *
     * @return -1 if no minor present
     */
    public int getMinor() {
        return minor;
    }

    @NonNull
    public int[] getFloorIndexList() {
        if (floorIndexList == null) {
            // Arrays follow the same null handling: a new empty array is returned per call, while
            // the field stays null so the parcel still writes the absent flag.
            return new int[0];
        }
        return floorIndexList;
    }

    @NonNull
    public String[] getFloorNameList() {
        if (floorNameList == null) {
            return new String[0];
        }
        return floorNameList;
    }

    @NonNull
    public ArrayList<MetaFeature> getFloors() {
        if (floors == null) {
            return new ArrayList<MetaFeature>();
        }
        return floors;
    }

    /**
     * Returns the geometry as geojson, if available.
     */
    @Nullable
    public JSONObject getGeometryJson() {
        // Parses the text again on every call, so each caller gets its own JSONObject. Malformed
        // text prints the stack trace and yields null, the same result as having no geometry.
        if (geometryJson != null) {
            try {
                return new JSONObject(geometryJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static class Builder {
        /**
         * Shared default for string fields, so strings that are never set are empty rather than
         * null.
         */
        private static String sEmpty = "";
        private String id, title, buildingRef, iconUrl, subType, localRef, assetTrackingId, geometryJson;
        private int floor, rssi1m, major, minor;
        private double latitude, longitude;
        private ArrayList<String> tags;
        private boolean hasArea;
        private int[] floorIndexList;
        private String[] floorNameList;
        private ArrayList<MetaFeature> floors;

        /**
         * Defaults are: strings empty, major and minor -1 (meaning absent), rssi1m 0, and lists,
         * arrays and geometry null. Floor, latitude and longitude keep the field default of 0.
         */
        public Builder() {
            id = sEmpty;
            title = sEmpty;
            buildingRef = sEmpty;
            iconUrl = sEmpty;
            subType = sEmpty;
            tags = null;
            hasArea = false;
            localRef = sEmpty;
            assetTrackingId = sEmpty;
            rssi1m = 0;
            major = -1;
            minor = -1;
            floorIndexList = null;
            floorNameList = null;
            floors = null;
            geometryJson = null;
        }

        public Builder id(String i) {
            id = i;
            return this;
        }

        public Builder title(String t) {
            title = t;
            return this;
        }

        public Builder building(String buildingShortName) {
            buildingRef = buildingShortName;
            return this;
        }

        public Builder floor(int f) {
            floor = f;
            return this;
        }

        public Builder latitude(double l) {
            latitude = l;
            return this;
        }

        public Builder longitude(double l) {
            longitude = l;
            return this;
        }

        public Builder icon(String i) {
            iconUrl = i;
            return this;
        }

        public Builder subtype(String s) {
            subType = s;
            return this;
        }

        public Builder tags(ArrayList<String> t) {
            tags = t;
            return this;
        }

        public Builder hasArea(boolean in) {
            hasArea = in;
            return this;
        }

        public Builder localRef(String l) {
            localRef = l;
            return this;
        }

        public Builder assetTrackingId(String a) {
            assetTrackingId = a;
            return this;
        }

        public Builder rssi1m(int sig) {
            rssi1m = sig;
            return this;
        }

        public Builder major(int a) {
            major = a;
            return this;
        }

        public Builder minor(int i) {
            minor = i;
            return this;
        }

        public Builder floorIndexList(int[] list) {
            floorIndexList = list;
            return this;
        }

        public Builder floorNameList(String[] list) {
            floorNameList = list;
            return this;
        }

        public Builder floors(ArrayList<MetaFeature> in) {
            floors = in;
            return this;
        }

        /**
         * Stores the serialised text, so later edits to g are not seen. A null g throws
         * NullPointerException from toString.
         */
        public Builder geometryJson(JSONObject g) {
            geometryJson = g.toString();
            return this;
        }

        /**
         * Fields are handed over by reference, so lists and arrays passed to the builder are
         * shared with the built feature.
         */
        public MetaFeature build() {
            return new MetaFeature(this);
        }
    }

    /**
     * Constructor for Parcelling pre-deserialization.
     */
    public MetaFeature(Parcel in) {
        // Reads values in exactly the order writeToParcel writes them. Any field that is added,
        // removed or moved must change both methods the same way, or every later value is read
        // from the wrong position.
        id = in.readString();
        title = in.readString();
        buildingRef = in.readString();
        floor = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        iconUrl = in.readString();
        subType = in.readString();
        // A null loader selects the default one, which is enough for string elements.
        tags = in.readArrayList(null);
        hasArea = in.readInt();
        localRef = in.readString();
        assetTrackingId = in.readString();
        rssi1m = in.readInt();
        major = in.readInt();
        minor = in.readInt();

        // A presence flag of 1 is followed by the length and then the array. A flag of 0 means
        // null, so null and empty arrays stay distinct after the round trip.
        if (in.readInt() == 1) {
            // The length written before the array sizes the array that readIntArray then fills.
            floorIndexList = new int[in.readInt()];
            in.readIntArray(floorIndexList);
        } else {
            floorIndexList = null;
        }

        if (in.readInt() == 1) {
            floorNameList = new String[in.readInt()];
            in.readStringArray(floorNameList);
        } else {
            floorNameList = null;
        }

        // The elements are MetaFeature parcelables, so this class's loader is needed to find their
        // CREATOR when reading them.
        floors = in.readArrayList(MetaFeature.class.getClassLoader());
        geometryJson = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(buildingRef);
        dest.writeInt(floor);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(iconUrl);
        dest.writeString(subType);
        dest.writeList(tags);
        dest.writeInt(hasArea);
        dest.writeString(localRef);
        dest.writeString(assetTrackingId);
        dest.writeInt(rssi1m);
        dest.writeInt(major);
        dest.writeInt(minor);

        if (floorIndexList != null) {
            dest.writeInt(1);
            dest.writeInt(floorIndexList.length);
            dest.writeIntArray(floorIndexList);
        } else {
            dest.writeInt(0);
        }

        if (floorNameList != null) {
            dest.writeInt(1);
            dest.writeInt(floorNameList.length);
            dest.writeStringArray(floorNameList);
        } else {
            dest.writeInt(0);
        }

        dest.writeList(floors);
        dest.writeString(geometryJson);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MetaFeature> CREATOR = new Parcelable.Creator<MetaFeature>() {
        @Override
        public MetaFeature createFromParcel(Parcel in) {
            return new MetaFeature(in);
        }

        @Override
        public MetaFeature[] newArray(int size) {
            return new MetaFeature[size];
        }
    };
}
