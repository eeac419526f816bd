/*
 * Supplies the map's marker views and routes marker clicks to them. getView inflates a view only
 * when none is recycled, keeps it in a holder stored as the view's tag, and adds each new view to
 * a shared listener set. Each bind clears the previous icon, shows either the FenrelioIcon or the
 * marker's bitmap, and applies the checked state. onMarkerClick passes each map click to every
 * view in that set, locking the set against concurrent additions.
 */
package com.fenrelio.sdk.maps.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.fenrelio.sdk.R;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class FenrelioMarkerAdapter extends MapboxMap.MarkerViewAdapter<FenrelioMarkerView> implements MapboxMap.OnMarkerClickListener {

  private LayoutInflater inflater;
  private OnFenrelioMarkerClickListener markerClickListener;
  /**
   * Views are added to this set only when first inflated and are never removed, so it grows with
   * the number of distinct views created.
   */
  private final Set<MapboxMap.OnMarkerClickListener> listeners = new HashSet<>();

  public FenrelioMarkerAdapter(@NonNull Context context) {
    super(context);
    inflater = LayoutInflater.from(context);
  }

  @Nullable
  @Override
  public View getView(@NonNull final FenrelioMarkerView marker, @Nullable View convertView, @NonNull ViewGroup parent) {
    final ViewHolder viewHolder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.fenrelio_marker, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.locationView = (FenrelioMapMarkerView) convertView;
      addListener(viewHolder.locationView);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    // Both image sources are cleared first because a recycled view may still show the previous
    // marker's icon or bitmap.
    viewHolder.locationView.setImageBitmap(null);
    viewHolder.locationView.setFenrelioIcon(null);

    if (marker.getFenrelioIcon() != null) {
      viewHolder.locationView.setFenrelioIcon(marker.getFenrelioIcon());
    } else {
      // Without a FenrelioIcon the marker must carry an Icon, or this dereferences null.
      viewHolder.locationView.setImageBitmap(marker.getIcon().getBitmap());
    }

    // Each bind replaces the listener, so a recycled view reports only its current marker; the
    // selected state is read when the click happens.
    viewHolder.locationView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (markerClickListener != null) {
          markerClickListener.onMarkerClick(marker, viewHolder.locationView.isSelected(), viewHolder.locationView);
        }
      }
    });
    // Applying the checked state without animation keeps a rebind from replaying a transition.
    viewHolder.locationView.setSelectedWithoutAnimation(marker.isChecked());
    return convertView;
  }

  private void addListener(FenrelioMapMarkerView view) {
    // sync between adapter OnMarkerClickListener invocations and marker view creation
    synchronized (listeners) {
      listeners.add(view);
    }
  }

  public void setOnMarkerClickListener(OnFenrelioMarkerClickListener markerClickListener) {
    this.markerClickListener = markerClickListener;
  }

  @Override
  public boolean onMarkerClick(@NonNull Marker marker) {
    // sync between adapter OnMarkerClickListener invocations and marker view creation
    synchronized (listeners) {
      for (MapboxMap.OnMarkerClickListener listener : listeners) {
        listener.onMarkerClick(marker);
      }
    }
    // Returning true marks the click as handled after every registered view has seen it, not only
    // the view for this marker.
    return true;
  }

  private static class ViewHolder {
    FenrelioMapMarkerView locationView;
  }
}
