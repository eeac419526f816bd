/*
 * Keeps one process-wide default for each of four services (directions, fused location, guide
 * manager and geofencing), each stored as an Accessor. Each getter returns the stored default.
 * When it is unset, the getter forces static initialization of the matching class and then
 * re-reads the field, so a default stored during that initialization is returned; otherwise it
 * returns null. Each setter accepts a value only while its slot is null.
 */
package com.fenrelio.sdk.common;

import android.content.Context;

import com.fenrelio.sdk.directions.DirectionsApi;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.location.internal.FusedLocationProviderApiImpl;
import com.fenrelio.sdk.location.internal.ips.GuideManager;

public abstract class Accessor {

    /**
     * Volatile so a default stored on one thread is seen by getters on others.
     */
    private static volatile Accessor DIRECTIONS_API_DEFAULT;
    private static volatile Accessor FUSED_LOCATION_PROVIDER_DEFAULT;
    private static volatile Accessor GUIDE_MANAGER_DEFAULT;
    private static volatile Accessor GEOFENCING_DEFAULT;

    public static Accessor getDirectionsApi() {
        if (DIRECTIONS_API_DEFAULT != null) {
            return DIRECTIONS_API_DEFAULT;
        }

        try {

            // The true flag runs static initializers; a class already initialized is not run
            // again, so a later call still returns null if nothing was stored.
            Class.forName(DirectionsApi.class.getName(), true, DirectionsApi.class.getClassLoader());

        } catch (Exception e) {
            // Exceptions are printed and the caller gets null; errors such as
            // ExceptionInInitializerError are not caught here.
            e.printStackTrace();
        }

        return DIRECTIONS_API_DEFAULT;
    }

    public static void setDirectionsApiDefault(Accessor accessor) {
        if (DIRECTIONS_API_DEFAULT != null) {
            // A second setting throws IllegalStateException; storing null the first time leaves
            // the slot open for a later set.
            throw new IllegalStateException();
        }
        DIRECTIONS_API_DEFAULT = accessor;
    }

    public static Accessor getFusedLocationProviderApi() {

        if (FUSED_LOCATION_PROVIDER_DEFAULT != null) {
            return FUSED_LOCATION_PROVIDER_DEFAULT;
        }

        try {

            Class.forName(FusedLocationProviderApiImpl.class.getName(), true, FusedLocationProviderApiImpl.class.getClassLoader());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return FUSED_LOCATION_PROVIDER_DEFAULT;
    }

    public static void setFusedLocationProviderDefault(Accessor accessor) {
        if (FUSED_LOCATION_PROVIDER_DEFAULT != null) {
            throw new IllegalStateException();
        }
        FUSED_LOCATION_PROVIDER_DEFAULT = accessor;
    }

    public static Accessor getGuideManager() {

        if (GUIDE_MANAGER_DEFAULT != null) {
            return GUIDE_MANAGER_DEFAULT;
        }

        try {

            Class.forName(GuideManager.class.getName(), true, GuideManager.class.getClassLoader());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return GUIDE_MANAGER_DEFAULT;
    }

    public static void setGuideManagerDefault(Accessor accessor) {
        if (GUIDE_MANAGER_DEFAULT != null) {
            throw new IllegalStateException();
        }
        GUIDE_MANAGER_DEFAULT = accessor;
    }

    public static Accessor getGeofenceImpl() {

        if (GEOFENCING_DEFAULT != null) {
            return GEOFENCING_DEFAULT;
        }

        try {

            Class.forName(GeofencingApi.class.getName(), true, GeofencingApi.class.getClassLoader());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return GEOFENCING_DEFAULT;
    }

    public static void setGeofencingDefault(Accessor accessor) {
        if (GEOFENCING_DEFAULT != null) {
            throw new IllegalStateException();
        }
        GEOFENCING_DEFAULT = accessor;
    }

    protected abstract void alloc(Context context);

    protected abstract void free(Context context);

    protected abstract void registerToHealthMonitor();

}
