/*
 * Turns a MetaFeature into map options placed at its latitude and longitude, tagged with its floor
 * where the options type carries one. createAnnotationOptions builds the MyMarkerViewOptions-based
 * options that AnnotationManager adds to the map. createMarkerOptions does the same for a list,
 * using plain MarkerViewOptions. The private builders make other shapes from one feature: a marker
 * with a fixed icon, a plain marker, a short line and a polygon. The constructor is private, so
 * the class is used through its static methods.
 */
package com.lanletor;

import android.content.Context;

import com.lanletor.widgets.MyMarkerViewOptions;
import com.belnevo.R;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.services.commons.models.Position;
import com.fenrelio.sdk.maps.FenrelioAnnotationOptions;
import com.fenrelio.sdk.maps.internal.FenrelioIcon;
import com.fenrelio.sdk.maps.internal.FenrelioMarkerViewOptions;
import com.fenrelio.sdk.meta.MetaFeature;

import java.util.ArrayList;
import java.util.List;

public class AnnotationOptionsFactory {

    private AnnotationOptionsFactory() {
    }

    /**
     * Returns one entry per feature, in list order; an empty list gives an empty result.
     */
    public static List<FenrelioAnnotationOptions> createMarkerOptions(Context context, ArrayList<MetaFeature> list) {
        List<FenrelioAnnotationOptions> markerViewsOptions = new ArrayList<>();

        for (MetaFeature feature : list) {
            MarkerViewOptions baseMarkerViewOptions = createMarkerViewOptions(feature);
            markerViewsOptions.add(new FenrelioAnnotationOptions((Object) baseMarkerViewOptions, feature.getFloor()));
        }

        return markerViewsOptions;
    }

    public static FenrelioAnnotationOptions createAnnotationOptions(MetaFeature metaFeature) {
        FenrelioAnnotationOptions.Builder optionsBuilder = new FenrelioAnnotationOptions.Builder();
        final MyMarkerViewOptions baseMarkerViewOptions = createMyMarkerViewOptions(metaFeature);
        // The floor is stored with the view options, so the built annotation carries the level it
        // belongs to.
        optionsBuilder.withBaseMarkerViewOptions(baseMarkerViewOptions);
        optionsBuilder.floor(metaFeature.getFloor());
        return optionsBuilder.build();
    }

    private static MyMarkerViewOptions createMyMarkerViewOptions(MetaFeature metaFeature) {
        // Anchor (0.5, 1) puts the bottom centre of the marker view on the coordinate, so the pin
        // tip sits on the feature. The title goes into the snippet, not the title.
        return new MyMarkerViewOptions()
                .position(new LatLng(metaFeature.getLatitude(), metaFeature.getLongitude()))
                .anchor(0.5f, 1f)
                .snippet(metaFeature.getTitle());
    }

    /**
     * Same position as the other builders, but always with the food-and-drink icon, whatever the
     * feature.
     */
    private static FenrelioMarkerViewOptions createFenrelioMarkerViewOptions(MetaFeature metaFeature) {
        return new FenrelioMarkerViewOptions()
                .position(new LatLng(metaFeature.getLatitude(),
                        metaFeature.getLongitude()))
                .fenrelioIcon(FenrelioIcon.FOOD_AND_DRINK)
                .title(metaFeature.getTitle());
    }

    private static MarkerViewOptions createMarkerViewOptions(MetaFeature metaFeature) {
        return new MarkerViewOptions()
                .position(new LatLng(metaFeature.getLatitude(),
                        metaFeature.getLongitude()))
                .title(metaFeature.getTitle());
    }

    private static MarkerOptions createMarkerOptions(MetaFeature metaFeature) {
        return new MarkerOptions()
                .position(new LatLng(metaFeature.getLatitude(),
                        metaFeature.getLongitude()))
                .title(metaFeature.getTitle());
    }

    private static PolylineOptions createPolylineOptions(MetaFeature metaFeature) {
        List<Position> positionList = new ArrayList<>();
        // Position takes longitude first and LatLng takes latitude first; the loop below swaps
        // them back. Each point steps 0.00005 degrees north and east, giving a short diagonal that
        // starts at the feature.
        positionList.add(Position.fromCoordinates(metaFeature.getLongitude(), metaFeature.getLatitude()));
        positionList.add(Position.fromCoordinates(metaFeature.getLongitude() + 0.00005, metaFeature.getLatitude() + 0.00005));
        positionList.add(Position.fromCoordinates(metaFeature.getLongitude() + 0.0001, metaFeature.getLatitude() + 0.0001));

        LatLng[] polylineLatLngs = new LatLng[positionList.size()];

        for (int i = 0; i < positionList.size(); i++) {
            polylineLatLngs[i] = new LatLng(positionList.get(i).getLatitude(), positionList.get(i).getLongitude());
        }

        return new PolylineOptions()
                .add(polylineLatLngs)
                .color(R.color.route)
                .width(8);
    }

    private static PolygonOptions createPolygonOptions(MetaFeature metaFeature) {
        List<LatLng> positions = new ArrayList<>();
        // lat and lng are the ratios of the feature coordinates to the last vertex's constants,
        // and each fixed vertex is scaled by them. Example: the last vertex gives 45.522585 * lat,
        // which is the feature latitude, and the same holds for longitude, so the ring ends on its
        // first point.
        double lat = metaFeature.getLatitude() / 45.522585;
        double lng = metaFeature.getLongitude() / -122.685699;
        positions.add(new LatLng(metaFeature.getLatitude(), metaFeature.getLongitude()));
        positions.add(new LatLng(45.534611 * lat, -122.708873 * lng));
        positions.add(new LatLng(45.530883 * lat, -122.678833 * lng));
        positions.add(new LatLng(45.547115 * lat, -122.667503 * lng));
        positions.add(new LatLng(45.530643 * lat, -122.660121 * lng));
        positions.add(new LatLng(45.533529 * lat, -122.636260 * lng));
        positions.add(new LatLng(45.521743 * lat, -122.659091 * lng));
        positions.add(new LatLng(45.510677 * lat, -122.648792 * lng));
        positions.add(new LatLng(45.515008 * lat, -122.664070 * lng));
        positions.add(new LatLng(45.502496 * lat, -122.669048 * lng));
        positions.add(new LatLng(45.515369 * lat, -122.678489 * lng));
        positions.add(new LatLng(45.506346 * lat, -122.702007 * lng));
        positions.add(new LatLng(45.522585 * lat, -122.685699 * lng));

        return new PolygonOptions()
                .addAll(positions)
                .fillColor(R.color.route);
    }
}
