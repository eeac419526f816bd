/*
 * Loads meta data for a MetaQuery and hands a MetaQueryResult to the LoadListener stored for that
 * query in a shared static map. load validates the query and registers its listener. checkStatus
 * then picks one Status from the offline flag, the blacklist, an ongoing write, connectivity,
 * update settings and any pending update file, and handleLoadRequest acts on it. Data comes from
 * the MetaStorage cache, from a downloaded update file, or from a network request whose response
 * is written through MetaWriter and then read back. Per-type static slots mark a running network
 * update, so a second request of that type waits on a MetaWriter write listener instead of
 * fetching again.
 */
package com.fenrelio.sdk.meta;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenrelio.sdk.common.internal.FenrelioConnection;
import com.fenrelio.sdk.meta.internal.JSONContract;
import com.fenrelio.sdk.meta.internal.MetaStorage;
import com.fenrelio.sdk.meta.internal.MetaWriter;
import com.fenrelio.sdk.utils.Error;
import com.fenrelio.sdk.utils.internal.BackgroundFileUpdater;
import com.fenrelio.sdk.utils.internal.BaseLoader;
import com.fenrelio.sdk.utils.internal.ConnectivityUtils;
import com.fenrelio.sdk.utils.internal.FileCache;
import com.fenrelio.sdk.utils.internal.FileQueryFactory;
import com.fenrelio.sdk.utils.internal.Monitor;
import com.fenrelio.sdk.utils.internal.NetworkStats;
import com.fenrelio.sdk.utils.internal.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MetaLoader is used to send HTTP request to retrieve meta data
 */
public final class MetaLoader extends BaseLoader {
    private static final String TAG = "MetaLoader";
    /**
     * Bound to the main looper, so results sent through post reach listeners on the main thread
     * even when they come from OkHttp callback threads.
     */
    private static Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * One listener per query key. A later load with an equal query replaces the earlier listener,
     * and post and read remove the entry once they answer.
     */
    private static ConcurrentHashMap<MetaQuery, LoadListener> LISTENERS = new ConcurrentHashMap<>();
    /**
     * Each slot holds the proxy query of a running network update for one data type; non-null
     * means an update of that type is in flight. Any data type other than buildings or POIs uses
     * the beacon slot.
     */
    private static MetaQuery UPDATE_DB_QUERY_BUILDING, UPDATE_DB_QUERY_POI, UPDATE_DB_QUERY_BEACON;

    /**
     * Listener to be invoked when meta data is loaded
     */
    public interface LoadListener {
        /**
         * Notified when meta data has been fetched
         *
         * @param result Result of the query
         */
        void onLoaded(MetaQueryResult result);
    }

    /**
     * Creates new MetaLoader instance
     *
     * @deprecated Creating new MetaLoader instance is not needed. Use {@link MetaLoader#load(MetaQuery, LoadListener)}
     * instead
     */
    @Deprecated
    public static MetaLoader create() {
        // The instance holds no state; all loading goes through the static methods.
        return new MetaLoader();
    }

    /**
     * Removes references of the listener
     *
     * @param listener Listener to remove
     */
    public static void removeListener(LoadListener listener) {
        // Matching keys are gathered first and removed in a second pass. Every query mapped to
        // this listener is dropped, since one listener may have been registered for several
        // queries.
        ArrayList<MetaQuery> markedForDeletion = new ArrayList<>();
        for (Map.Entry<MetaQuery, LoadListener> entry : LISTENERS.entrySet()) {
            // Stored values are never null, because addListener skips null and ConcurrentHashMap
            // rejects null values, so a null argument simply matches nothing.
            if (entry.getValue().equals(listener)) {
                markedForDeletion.add(entry.getKey());
            }
        }

        for (MetaQuery matched : markedForDeletion) {
            LISTENERS.remove(matched);
        }
    }

    /**
     * Constructor, does nothing
     */
    private MetaLoader() {
    }

    /**
     * Loads meta data asynchronously
     *
     * @param query    To query meta
     * @param listener Listener to be invoked on load completion
     * @deprecated Use {@link #load} instead
     */
    @Deprecated
    public static void loadAsync(MetaQuery query, LoadListener listener) {
        load(query, listener);
    }

    /**
     * Validates the query with {@link #validate} and loads meta data asynchronously.
     * An invalid query is reported to the listener as an error result.
     *
     * @param query    To query meta
     * @param listener Listener to be invoked on load completion
     */
    public static void load(MetaQuery query, LoadListener listener) {
        // A missing API key is answered at once on the calling thread, before any listener is
        // registered.
        if (query.getApiKey() == null) {
            if (listener != null) {
                listener.onLoaded(createMetaQueryResult(query, Error.INVALID_PARAMETERS, "API key not set"));
            }
            return;
        }
        try {
            MetaLoader.validate(query);
            // The listener must be in LISTENERS before status handling starts, because every later
            // step looks it up by query rather than receiving it directly.
            addListener(query, listener);
            final MetaStorage storage = getMetaStorage(query);
            handleLoadRequest(storage, query);
        } catch (InvalidMetaQueryException e) {
            // An invalid query is answered synchronously and its listener is never registered, so
            // nothing stays behind in the map.
            e.printStackTrace();
            if (listener != null) {
                listener.onLoaded(createMetaQueryResult(query, Error.INVALID_PARAMETERS, e.getMessage()));
            }
        }
    }

    /**
     * Validates passed the query before using it.
     *
     * @param query The instance to validate
     * @throws InvalidMetaQueryException if invalid {@link MetaQuery} is passed
     */
    public static void validate(MetaQuery query) throws InvalidMetaQueryException {
        if (query == null) {
            throw new InvalidMetaQueryException("Invalid MetaQuery.");
        }
        // Both latitude and longitude must be set to count as a location. With only latitude and a
        // radius, the query fails later with "With radius, you must set coordinate".
        boolean withLocation = query.getLatitude() != null && query.getLongitude() != null;
        boolean withRadius = query.getRadius() != null;
        boolean withBoundingBox = query.getBoundingBox() != null;

        if (withLocation) {
            // With a coordinate, any bounding box is rejected whether or not a radius is set; the
            // two branches throw the same message.
            if (withRadius && withBoundingBox) {
                throw new InvalidMetaQueryException("With coordinate, you must use radius instead of bounding box.");
            } else if (!withRadius && withBoundingBox) {
                throw new InvalidMetaQueryException("With coordinate, you must use radius instead of bounding box.");

            } else if (!withRadius) {
                throw new InvalidMetaQueryException("With coordinate, you must use radius.");
            }
        } else {
            // Without a coordinate, valid forms are a bounding box alone or no spatial filter at
            // all; a radius is never allowed here.
            if (withBoundingBox && withRadius) {
                throw new InvalidMetaQueryException("With bounding box, you must not use radius.");
            } else if (withRadius && !withBoundingBox) {
                throw new InvalidMetaQueryException("With radius, you must set coordinate");
            }
        }
        // A negative radius such as -5 is rejected whatever other fields are set.
        if (query.getRadius() != null && query.getRadius() < 0) {
            throw new InvalidMetaQueryException("Radius cannot be 0 or less");
        }
    }

    private static void addListener(MetaQuery query, LoadListener listener) {
        if (listener != null) {
            // A query loaded with a null listener still runs its status steps, but every delivery
            // then finds no listener.
            LISTENERS.put(query, listener);
        }
    }

    private static MetaStorage getMetaStorage(MetaQuery metaQuery) {
        // Storage is obtained per context and API key, so queries with different keys use
        // different caches.
        return MetaStorage.getInstance(metaQuery.getContext(), metaQuery.getApiKey());
    }

    private static void handleLoadRequest(final MetaStorage storage, final MetaQuery query) {
        checkStatus(storage, query, new StatusListener() {
            @Override
            public void onReady(StatusAndCache status) {
                Monitor.add("[PRFRMNC]", query + ", " + status);
                // Looked up after the status is known and may be null, for example if
                // removeListener ran meanwhile.
                final LoadListener listener = LISTENERS.get(query);
                switch (status.status) {
                    // There is no break here: a cache hit starts a background meta refresh and
                    // then falls through to deliver the cached JSON like READ_OFFLINE_CACHE.
                    // Delivery happens on whatever thread storage.read calls back on, and the
                    // listener stays registered.
                    case FOUND_IN_CACHE:
                        BackgroundFileUpdater.updateMeta(query);
                    case READ_OFFLINE_CACHE:
                        if (listener != null) {
                            listener.onLoaded(createMetaQueryResult(query, status.cache));
                        }
                        break;

                    case UPDATE_AVAILABLE:
                        // Writes the downloaded update file into storage, and the registered
                        // waiter then answers the listener with a fresh read.
                        installUpdate(storage, query);
                        // response pending
                        break;
                    case SHOULD_UPDATE_DATABASE:
                        // Starts a full network download of the data type; the listener is
                        // answered after the write finishes, or through post on failure.
                        updateMetaStorageAndQuery(storage, query);
                        // response pending
                        break;
                    case WRITING:
                        // Only waits when someone is listening, unlike DATABASE_UPDATE_IN_PROGRESS
                        // below, which registers a waiter regardless.
                        if (listener != null) {
                            waitForDbUpdateToFinishAndThenRead(storage, query);
                            // response pending
                        }
                        break;
                    case DATABASE_UPDATE_IN_PROGRESS:
                        waitForDbUpdateToFinishAndThenRead(storage, query);
                        // response pending
                        break;
                    case OFFLINE_DATA_UNAVAILABLE:
                        if (listener != null) {
                            listener.onLoaded(createMetaQueryResult(query, Error.NO_CONNECTION, "you have no network"));
                            // no more response
                        }
                        break;
                    case BLACKLISTED:
                        if (listener != null) {
                            listener.onLoaded(createMetaQueryResult(query, Error.BLACKLISTED, "no results"));
                            // no more response pending
                        }
                        break;
                    case OFFLINE:
                        // OFFLINE carries the JSON loaded from the query's raw offline resource,
                        // and it is returned without touching storage.
                        if (listener != null) {
                            listener.onLoaded(createMetaQueryResult(query, status.cache));
                            // no more response pending
                        }
                        break;
                    default:
                        // Statuses that checkStatus never produces, such as OK or NOT_MODIFIED,
                        // end up here.
                        throw new UnsupportedOperationException("Not implemented: " + status.status);
                }
            }
        });
    }

    private static MetaQueryResult createMetaQueryResult(MetaQuery query, JSONObject json) {
        MetaQueryResult result = new MetaQueryResult(json);
        result.setMetaQuery(query);
        // Beacon queries without their own parser get the default beacon parser. Every other query
        // passes its parser to parseFeatures as is, even when it is null.
        if (query.getDataType() == MetaQuery.DataType.BEACONS && query.getParser() == null) {
            result.setMetaFeatures(MetaFeatureFactory.parseFeatures(MetaFeatureFactory.createBeaconParser(), json));
        } else {
            result.setMetaFeatures(MetaFeatureFactory.parseFeatures(query.getParser(), json));
        }
        return result;
    }

    private static MetaQueryResult createMetaQueryResult(MetaQuery query, Error error, String errorMessage) {
        // Error results carry an empty JSON object, so callers read the error fields rather than
        // the data.
        MetaQueryResult result = new MetaQueryResult(new JSONObject());
        result.setMetaQuery(query);
        result.setError(error);
        result.setErrorMessage(errorMessage);
        return result;
    }

    /**
     * The order of the checks decides precedence. The offline flag wins over the blacklist, the
     * blacklist over an active write, and all three are checked before connectivity.
     */
    private static void checkStatus(final MetaStorage storage, final MetaQuery query, final StatusListener listener) {
        if (query.isOffline()) {
            listener.onReady(new StatusAndCache(Status.OFFLINE, Utils.toJSONObject(query.getContext(), query.getOfflineJsonResId())));
        } else if (storage.isBlacklisted(query)) {
            listener.onReady(new StatusAndCache(Status.BLACKLISTED, new JSONObject()));
        } else if (MetaWriter.isWriting(storage, query)) {
            listener.onReady(new StatusAndCache(Status.WRITING, new JSONObject()));
        } else if (ConnectivityUtils.isOnline(query.getContext())) {
            // A network update starts only when the offline bundle is disabled, database updates
            // are enabled, storage reports an update is due and the connection is fast. For
            // example, a device that is online but on a slow link is served from the pending
            // update file or the cache.
            if (FileQueryFactory.isOfflineBundleEnabled() || !query.isDbUpdateEnabled() || !storage.shouldUpdate(query) || !ConnectivityUtils.isConnectedFast(query.getContext())) {
                // For buildings and POIs, a downloaded update file takes precedence over the
                // cached data.
                if (isUpdateAvailable(query)) {
                    listener.onReady(new StatusAndCache(Status.UPDATE_AVAILABLE, new JSONObject()));
                } else {
                    storage.read(query, new MetaStorage.OnReadListener() {
                        @Override
                        public void onRead(JSONObject json) {
                            listener.onReady(new StatusAndCache(Status.FOUND_IN_CACHE, json));
                        }
                    });
                }
            } else {
                // If another request of the same type already owns the update slot, this one waits
                // for that write instead of sending a second download.
                if (!isAlreadyUpdatingDatabase(query)) {
                    listener.onReady(new StatusAndCache(Status.SHOULD_UPDATE_DATABASE, new JSONObject()));
                } else {
                    listener.onReady(new StatusAndCache(Status.DATABASE_UPDATE_IN_PROGRESS, new JSONObject()));
                }
            }
        } else {
            storage.read(query, new MetaStorage.OnReadListener() {
                @Override
                public void onRead(JSONObject json) {
                    // When offline, an empty cache read becomes OFFLINE_DATA_UNAVAILABLE, which is
                    // reported as a NO_CONNECTION error.
                    if (json.length() > 0) {
                        listener.onReady(new StatusAndCache(Status.READ_OFFLINE_CACHE, json));
                    } else {
                        listener.onReady(new StatusAndCache(Status.OFFLINE_DATA_UNAVAILABLE, json));
                    }
                }
            });
        }
    }

    /**
     * Only buildings and POIs have update files, so beacons and any other type always get false.
     */
    static boolean isUpdateAvailable(MetaQuery query) {
        boolean updateAvailable = false;
        if (query.getDataType() == MetaQuery.DataType.BUILDINGS) {
            updateAvailable = FileCache.isUpdateAvailable(FileQueryFactory.getBuildingsMetaFile(query.getContext()));
        } else if (query.getDataType() == MetaQuery.DataType.POINTS_OF_INTEREST) {
            updateAvailable = FileCache.isUpdateAvailable(FileQueryFactory.getPoisMetaFile(query.getContext()));
        }
        return updateAvailable;
    }

    private static HttpUrl createHttpUrl(MetaQuery query) {
        Uri defaultUri = FenrelioConnection.getInstance().getMetaUri();
        if (query.getUri() != null) {
            defaultUri = query.getUri();
        }

        String path = defaultUri.getPath();
        String subPath = path;
        // Removes one leading separator because OkHttp's addPathSegments would otherwise add an
        // empty segment. For example, "/api/meta" becomes "api/meta", and with data location
        // "buildings" the path is api/meta/buildings.
        if (subPath.startsWith(File.separator)) {
            subPath = subPath.substring(1);
        }

        HttpUrl.Builder queryBuilder = new HttpUrl.Builder()
                .scheme(defaultUri.getScheme())
                .host(defaultUri.getHost())
                .port(defaultUri.getPort() != -1 ? defaultUri.getPort() : HttpUrl.defaultPort(defaultUri.getScheme()))
                .addPathSegments(subPath)
                .addPathSegments(query.getDataLocation());
        if (query.getLatitude() != null) {
            // Locale.US keeps a dot as the decimal mark on any device locale, and eight decimals
            // are kept; 60.1699 becomes "60.16990000".
            queryBuilder.addQueryParameter("lat", String.format(Locale.US, "%.8f", query.getLatitude()));

        }
        if (query.getLongitude() != null) {
            queryBuilder.addQueryParameter("lon", String.format(Locale.US, "%.8f", query.getLongitude()));
        }
        if (query.getRadius() != null) {
            // The radius is sent as a whole number, so 150.6 becomes "151".
            queryBuilder.addQueryParameter("radius", String.format(Locale.US, "%.0f", query.getRadius()));
        }
        double[] boundingBox = query.getBoundingBox();
        if (boundingBox != null) {
            // Sent in array order as four comma-joined values; the array must hold at least four
            // entries.
            queryBuilder.addQueryParameter("bbox", String.format(Locale.US, "%.8f,%.8f,%.8f,%.8f", boundingBox[0], boundingBox[1], boundingBox[2], boundingBox[3]));
        }
        String[] assetTrackingIds = query.getAssetTrackingIds();
        if (assetTrackingIds != null) {
            // Values are comma-joined, so {"a", "b"} becomes "a,b".
            queryBuilder.addQueryParameter("assetTrackingIds", TextUtils.join(",", assetTrackingIds));
        }
        String[] tagsAll = query.getAllTags();
        if (tagsAll != null) {
            queryBuilder.addQueryParameter("tags_all", TextUtils.join(",", tagsAll));
        }
        String[] tagsAny = query.getAnyTags();
        if (tagsAny != null) {
            queryBuilder.addQueryParameter("tags_any", TextUtils.join(",", tagsAny));
        }
        if (query.getBuildingReference() != null) {
            queryBuilder.addQueryParameter("building", query.getBuildingReference());
        }

        return queryBuilder.build();
    }


    private static boolean hasContent(JSONObject json) {
        // A response counts as content when its features array has at least one entry.
        JSONArray features = JSONContract.getFeatures(json);
        return features.length() > 0;
    }

    private static void updateMetaStorageAndQuery(final MetaStorage storage, final MetaQuery query) {
        // The proxy sets only type, API key, name and parser, not the caller's location, bounding
        // box or tags. The download therefore covers the data type as a whole, and the caller's
        // query is answered by reading storage afterward.
        MetaQuery proxy = createProxyMetaQuery(query);
        if (query.getDataType() == MetaQuery.DataType.BUILDINGS) {
            // The slot is filled before the request is sent, so a query arriving during the
            // download sees DATABASE_UPDATE_IN_PROGRESS.
            UPDATE_DB_QUERY_BUILDING = proxy;
        } else if (query.getDataType() == MetaQuery.DataType.POINTS_OF_INTEREST) {
            UPDATE_DB_QUERY_POI = proxy;
        } else {
            UPDATE_DB_QUERY_BEACON = proxy;
        }
        HttpUrl url = createHttpUrl(proxy);
        updateEtag(proxy, url.toString());
        Request request = createRequest(url, proxy);
        // The proxy is what gets written to storage and what clears the slot, while the original
        // query is the key whose listener is answered.
        updateDataBase(storage, request, query, proxy);
    }

    private static MetaQuery createProxyMetaQuery(MetaQuery query) {
        MetaQuery.DataType dataType = query.getDataType();
        MetaQuery proxy;
        if (dataType == MetaQuery.DataType.BUILDINGS) {
            proxy = new MetaQuery.Builder(query.getContext(), MetaQuery.DataType.BUILDINGS)
                    .apiKey(query.getApiKey())
                    .name("proxy-buildings")
                    .parser(query.getParser())
                    .build();
        } else if (dataType == MetaQuery.DataType.POINTS_OF_INTEREST) {
            proxy = new MetaQuery.Builder(query.getContext(), MetaQuery.DataType.POINTS_OF_INTEREST)
                    .apiKey(query.getApiKey())
                    .name("proxy-pois")
                    .parser(query.getParser())
                    .build();
        } else {
            proxy = new MetaQuery.Builder(query.getContext(), MetaQuery.DataType.BEACONS)
                    .apiKey(query.getApiKey())
                    .name("proxy-beacons")
                    .parser(query.getParser())
                    .build();
        }
        return proxy;
    }

    private static void updateDataBase(final MetaStorage storage, final Request request, final MetaQuery query, final MetaQuery proxy) {
        DEFAULT_OK_HTTP_CLIENT
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Status status = validateResponse(response);
                        // This callback runs on an OkHttp thread, not the main thread.
                        final LoadListener listener = LISTENERS.get(query);
                        if (status == Status.OK) {
                            try {
                                long time = System.currentTimeMillis();
                                // The body can be read only once, so the string is kept for size
                                // accounting and parsing.
                                String responseBody = response.body().string();
                                Monitor.add("[PRFRMNC]", query.getDataType() + " processing data took: " + Utils.toDurationSince(time));
                                long dataSize = Utils.getSizeInBytes(responseBody);
                                long duration = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                                Monitor.addNetworkActivityInfo(query.getContext(), proxy.getName(), dataSize, duration, status.toString(), response.code());
                                NetworkStats.add(request.url().toString(), response.code(), dataSize, duration);
                                if (FileCache.isInitialized()) {
                                    // Records the URL with the response ETag and the query's
                                    // expiry in the file cache when it has been set up.
                                    FileCache.getUrlCache().addToFilePath(request.url().toString(), null, getEtag(response), System.currentTimeMillis(), getExpiry(query));
                                }
                                // The slot is cleared before parsing, so a JSON error below leaves
                                // no stale slot; only a failed body read comes before this point.
                                resetDbUpdateQuery(proxy);
                                JSONObject fileJSON = new JSONObject(responseBody);
                                if (hasContent(fileJSON)) {
                                    if (listener != null) {
                                        // The waiter is registered before the write starts, so the
                                        // write-finished notification cannot arrive before anyone
                                        // is listening. The listener is then answered by the read
                                        // after the write.
                                        waitForDbUpdateToFinishAndThenRead(storage, query);
                                    }

                                    MetaQueryResult result = createMetaQueryResult(query, fileJSON);
                                    MetaWriter.write(storage, proxy, result);
                                } else {
                                    Monitor.add("[ ERROR ]", "server returned no results: " + response);
                                    MetaQueryResult result = createMetaQueryResult(query, new JSONObject());
                                    // An empty feature list is answered at once with an empty
                                    // result through post.
                                    post(result);
                                    // Signals the end of the update without a write, so requests
                                    // waiting on this data type go on to read storage.
                                    MetaWriter.notifyWritingFinished(storage, proxy);
                                }
                            } catch (JSONException e) {
                                // The slot was already cleared before parsing, so only the error
                                // result and the writing-finished signal are needed here.
                                Monitor.add("[ ERROR ]", "invalid meta JSON: " + e.getMessage());
                                e.printStackTrace();
                                post(createMetaQueryResult(query, Error.MALFORMED_JSON, e.getMessage()));
                                MetaWriter.notifyWritingFinished(storage, proxy);
                            } catch (IOException e) {
                                // The body could not be read (for example it timed out), so the
                                // slot is cleared here as on a failed call.
                                resetDbUpdateQuery(proxy);
                                post(createMetaQueryResult(query, Error.IO_ERROR, e.getMessage()));
                                MetaWriter.notifyWritingFinished(storage, proxy);
                            }
                        } else if (status == Status.NOT_MODIFIED) {
                            // A not-modified answer means storage already holds current data; no
                            // body is parsed, and the read below answers the listener.
                            long duration = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
                            Monitor.addNetworkActivityInfo(query.getContext(), request.url().toString(), 0L, duration, status.toString(), response.code());
                            NetworkStats.add(request.url().toString(), response.code(), 0L, duration);
                            // Closing the unused body releases the connection.
                            response.body().close();
                            resetDbUpdateQuery(proxy);
                            if (listener != null) {
                                read(storage, query);
                            }
                            MetaWriter.notifyWritingFinished(storage, proxy);
                        } else {
                            Monitor.add("[ ERROR ]", "failed to load from meta: " + response);
                            response.body().close();
                            resetDbUpdateQuery(proxy);
                            // The status is mapped to a public Error, and the HTTP code goes into
                            // the message.
                            post(createMetaQueryResult(query, toError(status), "http response code: " + response.code()));
                            MetaWriter.notifyWritingFinished(storage, proxy);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network-level failure: the slot is cleared and waiters released just as
                        // after an error response.
                        Monitor.add("[ ERROR ]", "failed to load: " + e.getMessage());
                        resetDbUpdateQuery(proxy);
                        post(createMetaQueryResult(query, Error.IO_ERROR, e.getMessage()));
                        MetaWriter.notifyWritingFinished(storage, proxy);
                    }
                });
    }

    private static void resetDbUpdateQuery(MetaQuery query) {
        // Compares by identity, so a response for an older proxy cannot clear a slot that a newer
        // update has taken. For example, if the slot holds proxy B, a late response for proxy A
        // leaves it set.
        if (query == UPDATE_DB_QUERY_BUILDING) {
            UPDATE_DB_QUERY_BUILDING = null;
        } else if (query == UPDATE_DB_QUERY_POI) {
            UPDATE_DB_QUERY_POI = null;
        } else if (query == UPDATE_DB_QUERY_BEACON) {
            UPDATE_DB_QUERY_BEACON = null;
        }
    }

    private static void post(final MetaQueryResult result) {
        // The listener is captured before removal, so it is still called on the main thread even
        // though its entry is gone by the time the Runnable runs.
        final LoadListener listener = LISTENERS.get(result.getMetaQuery());
        if (listener != null) {
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoaded(result);
                }
            });
        }
        // Removed even when absent, so a query is answered at most once through this path.
        LISTENERS.remove(result.getMetaQuery());
    }

    private static boolean isAlreadyUpdatingDatabase(MetaQuery query) {
        // A data type is busy only while its own slot is set, so a buildings update never holds
        // back a POI request.
        if (query.getDataType() == MetaQuery.DataType.BUILDINGS && UPDATE_DB_QUERY_BUILDING != null) {
            return true;
        } else if (query.getDataType() == MetaQuery.DataType.POINTS_OF_INTEREST && UPDATE_DB_QUERY_POI != null) {
            return true;
        } else if (query.getDataType() == MetaQuery.DataType.BEACONS && UPDATE_DB_QUERY_BEACON != null) {
            return true;
        }
        return false;
    }

    private static void waitForDbUpdateToFinishAndThenRead(final MetaStorage storage, final MetaQuery query) {
        // The write listener hears the end of writes, and of updates that end without one, for
        // every data type. It reacts only to this query's type and unregisters itself on the first
        // match, so it reads at most once.
        MetaWriter.addWriteListener(storage, new MetaWriter.WriteListener() {
            @Override
            public void onWritingFinished(MetaStorage storage, MetaQuery.DataType dataType) {
                if (query.getDataType().equals(dataType)) {
                    MetaWriter.removeWriteListener(this);
                    read(storage, query);
                }
            }
        });
    }

    private static void read(MetaStorage storage, final MetaQuery query) {
        // The listener is called on the thread storage.read calls back on, not through HANDLER.
        storage.read(query, new MetaStorage.OnReadListener() {
            @Override
            public void onRead(JSONObject json) {
                final LoadListener listener = LISTENERS.get(query);
                if (listener != null) {
                    Monitor.add("[ DEBUG ]", "finish pending request: " + query);
                    MetaQueryResult result = createMetaQueryResult(query, json);
                    listener.onLoaded(result);
                }
                // The entry is removed whether or not a listener was found, which ends the pending
                // request.
                LISTENERS.remove(query);
            }
        });
    }

    private static void installUpdate(MetaStorage storage, MetaQuery query) {
        Monitor.add("[ CACHE ]", "updating database: " + query);
        // Null for data types other than buildings and POIs, which leads to the IO_ERROR below.
        File updateFile = getUpdateFile(query);
        if (updateFile != null) {
            try {
                // The file is parsed before the waiter is registered, so a parse error goes
                // straight to the catch without leaving a waiter behind.
                JSONObject fileJSON = new JSONObject(Utils.getStringFromFile(updateFile));
                waitForDbUpdateToFinishAndThenRead(storage, query);
                MetaWriter.write(storage, query, createMetaQueryResult(query, fileJSON));

                // The ETag is keyed by the meta URI string with the data location appended, after
                // the data has been handed to the writer.
                FileCache.updateEtag(FenrelioConnection.getInstance().getMetaUri().toString() + query.getDataLocation(), updateFile);
                Utils.deleteDirOrFile(updateFile);
            } catch (Exception e) {
                e.printStackTrace();
                Monitor.add("[ ERROR ]", "couldn't update database: " + e.getLocalizedMessage());
                // Any exception from reading, parsing, writing or cleanup is reported as
                // FAILED_TO_WRITE_FILE through post.
                post(createMetaQueryResult(query, Error.FAILED_TO_WRITE_FILE, e.getLocalizedMessage()));
            }
        } else {
            Monitor.add("[ ERROR ]", "update file not available: " + query);
            post(createMetaQueryResult(query, Error.IO_ERROR, "update file does not exist for: " + query));
        }
    }

    private static File getUpdateFile(MetaQuery query) {
        File file = null;
        if (query.getDataType() == MetaQuery.DataType.BUILDINGS) {
            file = FileCache.getUpdateFile(FileQueryFactory.getBuildingsMetaFile(query.getContext()));
        } else if (query.getDataType() == MetaQuery.DataType.POINTS_OF_INTEREST) {
            file = FileCache.getUpdateFile(FileQueryFactory.getPoisMetaFile(query.getContext()));
        }
        return file;
    }

    /**
     * A callback is needed because storage.read answers asynchronously, so checkStatus cannot
     * simply return a status.
     */
    private interface StatusListener {
        void onReady(StatusAndCache status);
    }

    /**
     * The constructor is private, so only MetaLoader creates these, and callers catch them from
     * validate.
     */
    public static class InvalidMetaQueryException extends Exception {
        private InvalidMetaQueryException(String message) {
            super(message);
        }
    }

    /**
     * Pairs the chosen status with the JSON to deliver; statuses that carry no data use an empty
     * object.
     */
    private static class StatusAndCache {
        private final Status status;
        private final JSONObject cache;

        private StatusAndCache(Status status, JSONObject cache) {
            this.status = status;
            this.cache = cache;
        }

        @Override
        public String toString() {
            // Reports how many features the cached JSON holds for the performance log. It stays 0
            // when the key is missing or is not an array.
            int length = 0;
            if (cache.has("features")) {
                try {
                    JSONArray array = cache.getJSONArray("features");
                    length = array.length();
                } catch (JSONException e) {
                    // default zero
                }
            }
            return StatusAndCache.class.getSimpleName() + "@[status=" + status + ", results=" + length + "]";
        }
    }
}
