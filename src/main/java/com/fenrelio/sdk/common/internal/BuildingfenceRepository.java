/*
 * Resolves a location to a building reference by registering one polygon geofence for each floor
 * of each building returned by a buildings metadata query, then hit-testing locations against
 * those geofences. The constructor starts the asynchronous load. If the result has no error, a
 * background task walks the buildings and their floors and adds geofences whose request ids share
 * a fixed prefix. Resolution looks only at geofences with that prefix, so it returns the fallback
 * value until registration has added a geofence that covers the location.
 */
package com.fenrelio.sdk.common.internal;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.fenrelio.sdk.directions.internal.BuildingRefResolver;
import com.fenrelio.sdk.geofence.Geofence;
import com.fenrelio.sdk.geofence.GeofencingApi;
import com.fenrelio.sdk.meta.MetaFeature;
import com.fenrelio.sdk.meta.MetaLoader;
import com.fenrelio.sdk.meta.MetaQuery;
import com.fenrelio.sdk.meta.MetaQueryResult;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildingfenceRepository implements BuildingRefResolver {

	private GeofencingApi api;

	public BuildingfenceRepository(Context context) {
		api = GeofencingApi.getApi(context);
		updateBuildingRefs(context);
	}

	private void updateBuildingRefs(Context context) {
		MetaLoader.load(new MetaQuery.Builder(context,
				MetaQuery.DataType.BUILDINGS).build(), new MetaLoader.LoadListener() {
			@Override
			public void onLoaded(MetaQueryResult metaQueryResult) {
				if (!metaQueryResult.hasError()) {
					// The task holds the repository weakly, so if the repository is collected
					// before the task runs, nothing is registered.
					final RegisterGeofenceTask task = new RegisterGeofenceTask(BuildingfenceRepository.this, metaQueryResult);
					task.execute();
				}
			}
		});
	}

	private void registerGeofenceAreas(MetaQueryResult queryResult){
		for (MetaFeature feature : queryResult.getMetaFeatures()) {
			for (MetaFeature floor : feature.getFloors()) {
				addGeofence(floor.getGeometryJson(),
						floor.getFloor(),
						"building-resolver-" + feature.getId() + "-" + floor.getFloor(),
						feature.getBuildingReference());
			}
		}
	}

	private void addGeofence(JSONObject poly, int floor, String requestId, String info) {
		// Floors without geometry are skipped, and a polygon that fails to parse is logged and
		// skipped.
		if (poly != null) {
			try {
				Geofence geofence = new Geofence.Builder()
						.addPolygon(poly)
						.setInfo(info)
						.setLevelIndex(floor)
						.setRequestId(requestId).build();
				api.addGeofence(geofence);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@NonNull
	@Override
	public String resolveBuildingRef(Location location) {
		// The first prefixed geofence in the hit list wins, and geofences added under other ids
		// are ignored.
		for (Geofence geofence : api.hitTest(location)) {
			if (geofence.getRequestId().startsWith("building-resolver-")) {
				return geofence.getInfo();
			}
		}
		return "no-building";
	}

	private static class RegisterGeofenceTask extends AsyncTask<Void, Void, Void> {

		private final WeakReference<BuildingfenceRepository> ref;
		private final MetaQueryResult result;

		private RegisterGeofenceTask(BuildingfenceRepository reference, MetaQueryResult result) {
			this.ref = new WeakReference<>(reference);
			this.result = result;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

		}

		@Override
		protected Void doInBackground(Void... voids) {
			BuildingfenceRepository repository = ref.get();
			if (repository != null) {
				repository.registerGeofenceAreas(result);
			}
			return null;
		}

		@Override
		protected void onCancelled() {

		}
	}
}
