/*
 * Builds the info-window views that the Mapbox map shows for MyMarkerView markers, in one of two
 * modes fixed at construction. In itinerary mode a view shows only the marker's 1-based position
 * in LanleTorFragment.localrefs. Otherwise it shows the place name, styled as a shop or an
 * amenity, with route buttons. Each marker is tied to its localref by matching its id against the
 * AnnotationManager's repository. That localref keys the metadata lookup in MapUtils and is handed
 * to the route listener. Listeners are read at click time, so they can be set after views exist.
 * Every marker click is consumed by onMarkerClick.
 */
package com.lanletor.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletor.AnnotationManager;
import com.lanletor.LanleTorFragment;
import com.lanletor.MarkerViewToFloorMap;
import com.lanletor.helpers.MapUtils;
import com.lanletor.models.Metadata;
import com.belnevo.R;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public class MyMarkerAdapter extends MapboxMap.MarkerViewAdapter<MyMarkerView>
        implements MapboxMap.OnMarkerClickListener {

    private LayoutInflater inflater;
    /**
     * isItineraryView picks the layout and which ViewHolder fields exist, so it must not change
     * once views are built; isAccessibility only takes effect the next time a view is bound.
     */
    private boolean isItineraryView, isAccessibility;
    private Animation fadeOut;
    private AnnotationManager annotationManager;
    private InfoClickListener infoListener;
    private RouteClickListener routeListener;
    /**
     * One bold span and one color span are shared by every shop title; field initializers run
     * after super(context) returns, so getContext() is already usable for the color.
     */
    private StyleSpan bs = new StyleSpan(android.graphics.Typeface.BOLD);
    private ForegroundColorSpan fgs = new ForegroundColorSpan(ContextCompat.getColor(
            getContext(), R.color.light_purple));
    private static int position = 1;

    public MyMarkerAdapter(@NonNull Context context, AnnotationManager manager) {
        super(context);
        inflater = LayoutInflater.from(context);
        annotationManager = manager;
        isItineraryView = false;
        isAccessibility = false;
    }

    public MyMarkerAdapter(@NonNull Context context, AnnotationManager manager, boolean isItinerary) {
        super(context);
        inflater = LayoutInflater.from(context);
        annotationManager = manager;
        isItineraryView = isItinerary;
        isAccessibility = false;
    }

    public void setInfoClickListener(@NonNull InfoClickListener listener) {
        infoListener = listener;
    }

    public void setRouteClickListener(@NonNull RouteClickListener listener) {
        routeListener = listener;
    }

    public void setAccessibility(boolean accessibility) {
        isAccessibility = accessibility;
    }

    public boolean getAccessibility() {
        return isAccessibility;
    }

    /**
     * A recycled convertView must come from this adapter in the same mode, because its tag is cast
     * to ViewHolder and the route-button fields exist only in the non-itinerary layout.
     */
    @Nullable
    @Override
    public View getView(@NonNull MyMarkerView marker, @Nullable View convertView, @NonNull ViewGroup parent) {
        View result = convertView;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (isItineraryView) {
                result = inflater.inflate(R.layout.shop_info_window_itinerary, parent, false);
                viewHolder.lblTitle = (TextView) result.findViewById(R.id.lbl_title);
            } else {
                result = inflater.inflate(R.layout.shop_info_window, parent, false);
                viewHolder.lblTitle = (TextView) result.findViewById(R.id.lbl_title);
                viewHolder.btnRoutePopup = (ImageView) result.findViewById(R.id.img_shop_route_arrow);
                viewHolder.btnWheelchairRoutePopup = (ImageView) result.findViewById(R.id.img_wheelchair_route);
            }

            result.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) result.getTag();
        }

        if (isItineraryView) {
            // Any exception here, such as a null localrefs array, is swallowed and leaves the
            // label as it was.
            try {
                String localref = this.getLocalRef(marker);
                // The label is the 1-based index of the marker's localref in
                // LanleTorFragment.localrefs. For example, with localrefs {"A","B","C"}, marker
                // "B" shows "2". With duplicates the last match wins. With no match the label
                // keeps whatever text the view already had.
                for (int i = 1; i <= LanleTorFragment.localrefs.length; i++) {
                    if (LanleTorFragment.localrefs[i - 1].equals(localref)) {
                        viewHolder.lblTitle.setText(String.valueOf(i));
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // The non-itinerary path cannot work without a localref, since both the metadata
            // lookup and the route callbacks depend on it.
            String localref = this.getLocalRef(marker);
            if (localref == null) {
                throw new NullPointerException("LocalRef is null");
            }

            Metadata metadata = MapUtils.getInstance().getMetadataValue(localref);
            boolean isAmenity = true;
            if(metadata != null && metadata.isShop()) {
                isAmenity = false;
            }
            // With no metadata the marker snippet is shown as an amenity. A shop gets the bold
            // colored title. Any other metadata shows its localized name as an amenity.
            viewHolder.lblTitle.setText(metadata == null
                    ? getAmenityContent(marker.getSnippet())
                    : metadata.isShop()
                    ? getShopContent(metadata)
                    : getAmenityContent(metadata.getLocalizedName()));

            // Click event
            if (!isAmenity) {
                viewHolder.lblTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (infoListener != null) {
                            infoListener.onClick(metadata);
                        }
                    }
                });
            } else {
                // Recycled views may still carry a shop's listener, so amenities clear it
                // explicitly.
                viewHolder.lblTitle.setOnClickListener(null);
            }

            // Both route buttons report the same localref; which one the user sees depends on
            // isAccessibility below.
            viewHolder.btnRoutePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (routeListener != null) {
                        routeListener.onRouteClick(localref);
                    }
                }
            });

            viewHolder.btnWheelchairRoutePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (routeListener != null) {
                        routeListener.onRouteClick(localref);
                    }
                }
            });

            if (isAccessibility) {
                viewHolder.btnRoutePopup.setVisibility(View.GONE);
                viewHolder.btnWheelchairRoutePopup.setVisibility(View.VISIBLE);
            } else {
                viewHolder.btnRoutePopup.setVisibility(View.VISIBLE);
                viewHolder.btnWheelchairRoutePopup.setVisibility(View.GONE);
            }
        }

        return result;
    }

    /**
     * Returning true for every marker marks the click as handled, so the map's default
     * marker-click handling does not run.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        return true;
    }

    /**
     * Lazily creates one shared animation that fades alpha from 1 to 0.5 over 360 ms and back,
     * repeating forever.
     */
    private Animation getBlinkAnimation() {
        if (fadeOut == null) {
            fadeOut = new AlphaAnimation(1, 0.5f);
            fadeOut.setInterpolator(new LinearInterpolator());
            fadeOut.setDuration(360);
            fadeOut.setRepeatCount(Animation.INFINITE);
            fadeOut.setRepeatMode(Animation.REVERSE);
        }

        return fadeOut;
    }

    /**
     * A null value becomes an empty string so the span range 0..0 stays valid; the text is
     * enlarged 1.2 times.
     */
    private SpannableString getAmenityContent(String value) {
        if (value == null) {
            value = "";
        }
        SpannableString content = new SpannableString(value);
        content.setSpan(new RelativeSizeSpan(1.2f), 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return content;
    }

    /**
     * Linear search by marker id over the repository; returns null when no entry matches.
     */
    @Nullable
    private String getLocalRef(MyMarkerView marker) {
        for (MarkerViewToFloorMap map : annotationManager.getAnnotationsRepo()) {
            if (map.getMarkerView().getId() == marker.getId()) {
                return map.getLocalRef();
            }
        }

        return null;
    }

    /**
     * The localized name must be non-null here, since its length is read; the title is bold,
     * colored and enlarged 1.2 times.
     */
    private SpannableString getShopContent(Metadata metadata) {
        String title = metadata.getLocalizedName();
        SpannableString content = new SpannableString(title);
        content.setSpan(bs, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        content.setSpan(fgs, 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        content.setSpan(new RelativeSizeSpan(1.2f), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return content;
    }

    /**
     * In itinerary mode only lblTitle is filled; both button fields stay null.
     */
    private static class ViewHolder {
        private TextView lblTitle;

        private ImageView btnRoutePopup;
        private ImageView btnWheelchairRoutePopup;
    }

    public interface InfoClickListener {
        void onClick(Metadata metadata);
    }

    public interface RouteClickListener {
        void onRouteClick(String localRef);
    }
}
