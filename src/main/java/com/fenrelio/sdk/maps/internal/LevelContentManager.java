/*
 * Positions the user-location dot from location updates and keeps the displayed building and level
 * in step with the annotation manager. Each update records the user's building and level from the
 * location's extras, then decides whether the dot may show for the displayed level. The dot then
 * jumps into place or animates from its current spot, with a radius corrected for the provider. An
 * accuracy override from onAccuracyRadiusChanged and a timeout flag change how later updates and
 * level switches act. Annotation calls are passed straight to the BuildingAnnotationManager built
 * in the constructor.
 */
package com.fenrelio.sdk.maps.internal;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.fenrelio.sdk.location.LocationSource;
import com.fenrelio.sdk.maps.FenrelioAnnotation;
import com.fenrelio.sdk.maps.FenrelioAnnotationOptions;
import com.fenrelio.sdk.maps.FenrelioLayerOptions;
import com.fenrelio.sdk.maps.FenrelioMap;

import java.util.List;

/**
 * Class stores map's visible level and building id.
 *
 * Class manages position of the user marker.
 */
public class LevelContentManager implements LocationSource.OnLocationChangedListener {

    private static final String TAG = LevelContentManager.class.getSimpleName();
    /**
     * Sentinel for "outside any building"; also the default when a location's extras carry no
     * building id.
     */
    private static final String NO_BUILDING = "no_building";

    private final UserLocationView userLocationView;
    private final BuildingAnnotationManager buildingAnnotationManager;
    private Location userLocation = null;
    private boolean userLocationViewEnabled = true;

    private int visibleLevel = 0;
    private String visibleBuilding = NO_BUILDING;
    private String userBuilding = NO_BUILDING;
    private int userFloor = 0;
    /**
     * Cap on the bluedot radius for the "Fenrelio" provider, in the units of
     * Location.getAccuracy().
     */
    private float bluedotMaxAccuracy = 15;
    /**
     * -1 means no override; any other value replaces the reported accuracy for the "Fenrelio"
     * provider until the next update that shows the dot.
     */
    private float bluedotAccuracyDeterioration = -1;
    /**
     * Mirrors the state last pushed to userLocationView.setTimeout; while true, setActiveLevel
     * does not re-run update.
     */
    private boolean didTimeout;
    private ObjectAnimator locationAnimator;

    public LevelContentManager(FenrelioMap map, UserLocationView userLocationView) {
        this.userLocationView = userLocationView;
        this.buildingAnnotationManager = new BuildingAnnotationManager(map);
    }

    /**
     * Method shows user location bluedot if the user is on the visible level.
     * If not, hide bluedot.
     */
    private void update() {
        if (!userLocationViewEnabled) {
            userLocationView.setVisibility(View.GONE); // hide bluedot
            return;
        }
        // The floor comparison matters only when the user's building is the displayed one. A user
        // in building "A" on floor 2 is hidden while "A" level 1 is shown, but shown while any
        // other building, or none, is displayed.
        boolean showBluedot = userLocation != null // if user location is known
                && (!userBuilding.equals(visibleBuilding) || userFloor == visibleLevel); // if is visible in user's current floor in current building

        if (showBluedot) {

            // A shown update ends any accuracy override from onAccuracyRadiusChanged, so the
            // corrected radius below uses the reported accuracy again.
            bluedotAccuracyDeterioration = -1; // set accuracy deterioration back to default value

            // user location is already visible => animate to new position
            if (userLocationView.getPosition() != null && userLocationView.getVisibility() == View.VISIBLE) {
                // Any update that shows the dot clears a pending timeout first.
                setTimeout(false);
                animate();
            } else { // user location is not visible => set bluedot just to the user's last known location without animation

                setTimeout(false);
                userLocationView.setPosition(new LatLng(
                        userLocation.getLatitude(),
                        userLocation.getLongitude()
                ));
                userLocationView.setAccuracy(doAccuracyCorrection(userLocation));
                userLocationView.setVisibility(View.VISIBLE);
            }

        } else { // hide bluedot

            if (userLocationView.getVisibility() == View.VISIBLE) {
                userLocationView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method animates bluedot to new user's location.
     *
     */
    private void animate() {
        // animate to new location
        if (locationAnimator != null) {
            // Cancels the running animator so two animations do not drive the same position
            // property at once.
            locationAnimator.cancel();
        }
        // ObjectAnimator sets the view's "position" property by name, so userLocationView must
        // expose a matching setter taking a LatLng. The animation runs from the dot's current
        // position to the new location over 2000 ms.
        locationAnimator =
                ObjectAnimator.ofObject(userLocationView, "position", new LatLngEvaluator(), userLocationView.getPosition(), new LatLng(
                        userLocation.getLatitude(),
                        userLocation.getLongitude()
                ));
        locationAnimator.setDuration(2000);
        locationAnimator.start();

        // animate accuracy
        userLocationView.animateAccuracy(doAccuracyCorrection(userLocation));
    }

    private static class LatLngEvaluator implements TypeEvaluator<LatLng> {

        /**
         * One LatLng instance is reused and returned for every frame, so a caller must not keep
         * the returned object between frames.
         */
        private LatLng latLng = new LatLng();

        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {

            // Linear interpolation per axis: start 10.0, end 10.2 and fraction 0.5 give 10.1.
            latLng.setLatitude(startValue.getLatitude()
                    + (endValue.getLatitude() - startValue.getLatitude()) * fraction);

            latLng.setLongitude(startValue.getLongitude()
                    + (endValue.getLongitude() - startValue.getLongitude()) * fraction);

            return latLng;
        }
    }

    /**
     * For the "Fenrelio" provider the accuracy is clamped to bluedotMaxAccuracy: 22 becomes 15,
     * while 8 stays 8. An active override wins. Other providers pass through unchanged.
     */
    private float doAccuracyCorrection(Location location) {
        // Provider names are compared exactly and are case-sensitive; a non-"Fenrelio" provider
        // keeps its raw accuracy even if an override is set.
        if (location.getProvider().equals("Fenrelio")) {
            if (bluedotAccuracyDeterioration == -1) {
                float accuracy = location.getAccuracy();
                return accuracy > bluedotMaxAccuracy ? bluedotMaxAccuracy : accuracy;
            } else {
                return bluedotAccuracyDeterioration; // add loss of accuracy
            }
        } else {
            return location.getAccuracy();
        }
    }

    @UiThread
    @Override
    public void onLocationChanged(Location location) {

        // A null location is ignored, so the last known location stays in use.
        if (location == null) {
            return;
        }

        userLocation = location;

        if (location != null && location.getExtras() != null) {
            // Missing keys fall back to NO_BUILDING and level 0, the same values used for a
            // location without extras.
            userBuilding = location.getExtras().getString("com.fenrelio.location.building_id", NO_BUILDING);
            userFloor = location.getExtras().getInt("com.fenrelio.location.level", 0);
        } else { // location without building info
            userBuilding = NO_BUILDING;
            userFloor = 0;
        }

        update();
    }

    public boolean isUserInFocusedBuilding() {

        // True only when both names are known, equal, and not the NO_BUILDING sentinel, so two
        // "outside" states do not count as a match.
        return (userBuilding != null
                && visibleBuilding != null
                && userBuilding.equals(visibleBuilding)
                && !userBuilding.equals(NO_BUILDING));
    }

    @UiThread
    public void setActiveLevel(@NonNull String building, int level) {
        this.visibleBuilding = building;
        this.visibleLevel = level;
        // The annotation manager receives the new building and level through both calls before the
        // dot is reconsidered.
        buildingAnnotationManager.setActiveLevel(visibleBuilding, visibleLevel);
        buildingAnnotationManager.setLevel(visibleBuilding, visibleLevel);

        // While a timeout is active, a level switch leaves the dot as it is; the next location
        // update clears the timeout and runs update.
        if (!didTimeout) {
            update();
        }
    }

    @Deprecated
    public void addAnnotation(long annotationId, int floor) {
        buildingAnnotationManager.addAnnotationFloor(annotationId, floor);
    }

    @Deprecated
    public void removeAnnotation(long annotationId) {
        buildingAnnotationManager.removeAnnotation(annotationId);
    }

    public FenrelioAnnotation add(Context context, FenrelioAnnotationOptions options) {
        return buildingAnnotationManager.add(context, options);
    }

    public void remove(FenrelioAnnotation annotation) {
        buildingAnnotationManager.remove(annotation);
    }

    public void remove(@NonNull List<FenrelioAnnotation> annotations) {
        buildingAnnotationManager.remove(annotations);
    }

    @Nullable
    public FenrelioAnnotation getAnnotation(long id) {
        return buildingAnnotationManager.getAnnotation(id);
    }

    public List<FenrelioAnnotation> getAnnotations() {
        return buildingAnnotationManager.getAnnotations();
    }

    public void update(FenrelioLayerOptions options) {
        buildingAnnotationManager.update(options);
    }

    @Override
    public void onLocationTimeout() {
        setTimeout(true);
    }

    @Override
    public void onAccuracyRadiusChanged(float accuracy) {
        // use the given accuracy radius until the next location update
        if (userLocationView != null && userLocation != null) {
            // The new radius stays in effect until a later shown update resets it to -1. animate
            // reuses the last location, so the dot re-animates in place with the new radius.
            bluedotAccuracyDeterioration = accuracy;
            // animate accuracy
            if (userLocationView.getPosition() != null) {
                animate();
            }
        }
    }

    private void setTimeout(boolean bool) {
        // no need to update timeout if state is same
        if (didTimeout != bool) {
            // The flag changes only when the view accepts the call, so didTimeout keeps matching
            // what the view was told.
            if ((userLocationView != null)) {
                userLocationView.setTimeout(bool);
                didTimeout = bool;
            }
        }
    }

    public void start() {
        userLocationView.start();
    }

    public void stop() {
        userLocationView.stop();
    }

    public boolean didTimeout() {
        return didTimeout;
    }

    /**
     * A new cap applies from the next accuracy correction; the dot already shown keeps its radius.
     */
    void setBluedotMaxAccuracy(float bluedotMaxAccuracy) {
        this.bluedotMaxAccuracy = bluedotMaxAccuracy;
    }

    /**
     * Disabling does not hide the dot at once; the next update hides it.
     */
    void setUserLocationViewEnabled(boolean enabled) {
        this.userLocationViewEnabled = enabled;
    }

}
