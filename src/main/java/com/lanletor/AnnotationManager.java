/*
 * Keeps the map pins placed for features, plus the list of entries that tracks them, so pins can
 * be added, faded and removed in step with the map. There are two kinds of pin: one "shop" pin,
 * flagged as not allowing multiple pins, and any number of "amenity" pins, flagged as allowing
 * them. Every add first clears all amenity pins, so each batch replaces the last one, while the
 * shop pin is swapped or toggled off. Each removal takes the annotation off the map and drops its
 * entry together.
 */
package com.lanletor;

import com.lanletor.models.FeatureWrapper;
import com.lanletor.widgets.MyMarkerView;
import com.google.common.collect.Lists;
import com.fenrelio.sdk.maps.FenrelioAnnotation;
import com.fenrelio.sdk.maps.FenrelioMap;
import com.fenrelio.sdk.maps.model.IndoorBuilding;
import com.fenrelio.sdk.meta.MetaFeature;

import java.util.ArrayList;
import java.util.List;

public class AnnotationManager {

    private static final boolean REMOVE_MARKER_ON_LEVEL_CHANGED = true;
    /**
     * Last state applied through toggleMarkersVisibility; it starts true, so a first call with
     * isMinimized false does nothing.
     */
    private boolean markerVisibility = true;

    private List<MarkerViewToFloorMap> markerViews;

    /**
     * Returns the live list rather than a copy, so a caller's changes alter what later calls
     * remove or fade.
     */
    public List<MarkerViewToFloorMap> getAnnotationsRepo() {
        return markerViews;
    }

    private FenrelioAnnotation addAnnotation(FenrelioMap map, MetaFeature metaFeature) {
        return map.addAnnotation(AnnotationOptionsFactory.createAnnotationOptions(metaFeature));
    }

    public AnnotationManager() {
        markerViews = new ArrayList<>();
    }

    /**
     * Wraps the one feature in a list so that it takes the single-feature shop path of
     * addAllMarkers.
     */
    MarkerViewToFloorMap addMarker(FeatureWrapper featureWrapper, FenrelioMap map) {
        List<FeatureWrapper> featureWrapperList = new ArrayList<>();
        featureWrapperList.add(featureWrapper);
        return addAllMarkers(featureWrapperList, map);
    }

    /**
     * Returns the shop entry, or null when the pin was toggled off or the list did not hold
     * exactly one feature.
     */
    MarkerViewToFloorMap addAllMarkers(List<FeatureWrapper> featureWrappers, FenrelioMap map) {
        // Entries are collected first and removed after the loop, since removing inside a for-each
        // over markerViews would throw ConcurrentModificationException.
        ArrayList<MarkerViewToFloorMap> viewsToRemove = Lists.newArrayList();
        for (MarkerViewToFloorMap markerViewToFloorMap : markerViews) {
            if (markerViewToFloorMap.isAllowMulitplePins()) {
                final FenrelioAnnotation annotation = markerViewToFloorMap.getAnnotation();
                map.removeAnnotation(annotation);
                viewsToRemove.add(markerViewToFloorMap);
            }
        }
        markerViews.removeAll(viewsToRemove);


        // A list of one is always handled as a shop pin; an empty list adds nothing but has still
        // cleared the amenity pins.
        if (featureWrappers.size() == 1) {
            FeatureWrapper featureWrapper = featureWrappers.get(0);
            return addShopMarkersV1(map, featureWrapper);
        } else {
            for (FeatureWrapper featureWrapper : featureWrappers) {
                addAmenityMarkerV1(map, featureWrapper);
            }
            return null;
        }
    }

    /**
     * Runs after all amenity entries were cleared, so the search finds the existing shop entry if
     * there is one. Example: with pin A shown, adding A removes it and returns null; adding B
     * removes A and places B.
     */
    private MarkerViewToFloorMap addShopMarkersV1(FenrelioMap map, FeatureWrapper featureWrapper) {
        MarkerViewToFloorMap existingView = null;

        for (MarkerViewToFloorMap view : markerViews) {
            if (!view.isAllowMulitplePins()) {
                existingView = view;
                break;
            } else if (view.getLocalRef().equals(featureWrapper.getLocalRef())) {
                existingView = view;
                break;
            }
        }

        if (existingView != null) {
            final FenrelioAnnotation annotation = existingView.getAnnotation();

            map.removeAnnotation(annotation);
            markerViews.remove(existingView);

            // Adding the feature that is already shown acts as a toggle: it stays removed and no
            // new pin is placed.
            if (existingView.getLocalRef().equals(featureWrapper.getLocalRef())) {
                return null;
            }
        }

        FenrelioAnnotation annotation = addAnnotation(map, featureWrapper.getFeature());
        final MarkerViewToFloorMap markerViewToFloorMap = new MarkerViewToFloorMap(featureWrapper.getLocalRef(), annotation, featureWrapper.getFeature());
        markerViewToFloorMap.setAllowMulitplePins(false);
        markerViews.add(markerViewToFloorMap);
        return markerViewToFloorMap;
    }


    /**
     * Appends a multi-pin entry without removing anything; earlier amenity pins were already
     * cleared by addAllMarkers.
     */
    private MarkerViewToFloorMap addAmenityMarkerV1(FenrelioMap map, FeatureWrapper featureWrapper) {
        String localRef = featureWrapper.getLocalRef();

        FenrelioAnnotation annotation = addAnnotation(map, featureWrapper.getFeature());
        final MarkerViewToFloorMap markerViewToFloorMap = new MarkerViewToFloorMap(localRef, annotation, featureWrapper.getFeature());
        markerViewToFloorMap.setAllowMulitplePins(true);
        markerViews.add(markerViewToFloorMap);

        return markerViewToFloorMap;
    }

    /**
     * Sets alpha 0 only on pins whose feature floor equals the focused building's active level and
     * whose view is a MyMarkerView; annotations stay on the map and in the list. With no focused
     * building it does nothing.
     */
    private void hideMarkers(FenrelioMap map) {
        if (map.getFocusedBuilding() != null) {
            int prevFloor = map.getFocusedBuilding().getActiveLevelIndex();
            for (MarkerViewToFloorMap viewToFloorMap : markerViews) {
                MetaFeature feature = viewToFloorMap.getFeature();
                if (feature.getFloor() == prevFloor &&
                        viewToFloorMap.getAnnotation().getConcreteView() instanceof MyMarkerView) {
                    ((MyMarkerView) viewToFloorMap.getAnnotation().getConcreteView()).setAlpha(0f);
                }
            }
        }
    }

    /**
     * Mirror of hideMarkers, restoring alpha 1 on the same selection of pins.
     */
    private void showMarkers(FenrelioMap map) {
        if (map.getFocusedBuilding() != null) {
            int currentFloor = map.getFocusedBuilding().getActiveLevelIndex();
            for (MarkerViewToFloorMap viewToFloorMap : markerViews) {
                MetaFeature feature = viewToFloorMap.getFeature();
                if (feature.getFloor() == currentFloor &&
                        viewToFloorMap.getAnnotation().getConcreteView() instanceof MyMarkerView) {
                    ((MyMarkerView) viewToFloorMap.getAnnotation().getConcreteView()).setAlpha(1f);
                }
            }
        }
    }

    /**
     * markerVisibility makes this act only on a change of state, so repeated calls with the same
     * isMinimized do not fade or show pins again.
     */
    void toggleMarkersVisibility(FenrelioMap map, boolean isMinimized) {
        if (isMinimized) {
            if (markerVisibility) {
                markerVisibility = false;
                hideMarkers(map);
            }
        } else {
            if (!markerVisibility) {
                markerVisibility = true;
                showMarkers(map);
            }
        }
    }

    /**
     * Keeps an entry only when its feature is in the focused building and on its active level;
     * every other pin is removed from both map and list. With no focused building nothing is
     * removed.
     */
    void removeMarkerOnLevelChanged(FenrelioMap map) {
        if (REMOVE_MARKER_ON_LEVEL_CHANGED) {
            IndoorBuilding focusedBuilding = map.getFocusedBuilding();
            if (focusedBuilding == null) {
                return;
            }
            boolean changeFloor;
            ArrayList<MarkerViewToFloorMap> viewsToRemove = new ArrayList<>();
            for (MarkerViewToFloorMap viewToFloorMap : markerViews) {
                MetaFeature feature = viewToFloorMap.getFeature();
                changeFloor = true;
                if (focusedBuilding.getId().equals(feature.getBuildingReference())
                        && feature.getFloor() == focusedBuilding.getActiveLevelIndex()) {
                    changeFloor = false;
                }
                if (changeFloor) {
                    map.removeAnnotation(viewToFloorMap.getAnnotation());
                    viewsToRemove.add(viewToFloorMap);
                }
            }
            markerViews.removeAll(viewsToRemove);
        }
    }

    /**
     * A null map leaves the list untouched, so its entries can still be removed by a later call
     * that passes a map.
     */
    public void removeAllMarkers(FenrelioMap map) {
        if (map != null) {
            ArrayList<MarkerViewToFloorMap> viewsToRemove = new ArrayList<>();
            for (MarkerViewToFloorMap viewToFloorMap : markerViews) {
                map.removeAnnotation(viewToFloorMap.getAnnotation());
                viewsToRemove.add(viewToFloorMap);
            }
            markerViews.removeAll(viewsToRemove);
        }
    }
}
