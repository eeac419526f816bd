/*
 * Reports geofence and beacon entry and exit events and routes each outcome back to listeners.
 * Each region call first queues its caller's listener, then validates the region; invalid input is
 * reported at once with ERROR_INVALID_DATA and sends nothing. Valid input becomes a
 * URL-query-string extras block inside a PIOEvent, whose JSON goes to a PIORegionRequestManager.
 * That manager answers through onRegionRequestComplete, which informs every registered listener
 * and the oldest queued listener for the same event type and region id. The single instance is
 * built by the first getInstance call, using that call's Context.
 */
package com.evdenor.manager;

import android.content.Context;

import com.evdenor.manager.utils.CommonUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@hide}
 *
 */

class PIORegionManager implements PIORegionRequestCompletionListener
{
    /**
     * Set once by the first getInstance call; a Context passed to later calls is ignored.
     */
    private static PIORegionManager INSTANCE = null;
    private PIORegionRequestManager mRegionRequestManager;
    private List<PIORegionCompletionListener> mCompletionListeners;
    /**
     * Per-key FIFO queues of one-shot listeners, keyed by event type and region id joined with
     * "|". A null region id becomes the text "null" in the key, so a report for a null region
     * still finds the listener queued for it.
     */
    private Map<String, List<PIORegionCompletionListener>> mPendingListeners = new HashMap<String, List<PIORegionCompletionListener>>();

    /**
     * init must run before registerCompletionListener, because the request manager drops
     * registrations until init has created its listener list.
     */
    private PIORegionManager(Context context)
    {
        if (mCompletionListeners == null)
        {
            mCompletionListeners = new ArrayList<PIORegionCompletionListener>();
        }

        mRegionRequestManager = new PIORegionRequestManager();
        mRegionRequestManager.init(context);
        mRegionRequestManager.registerCompletionListener(this);
    }

    /**
     * Registered listeners stay for the life of the singleton and receive every report. Null and
     * already-present listeners are ignored.
     */
    void registerCompletionListener(PIORegionCompletionListener completionListener)
    {
        if(mCompletionListeners == null)
        {
            mCompletionListeners = new ArrayList<PIORegionCompletionListener>();
        }

        if (completionListener != null && !mCompletionListeners.contains(completionListener))
        {
            mCompletionListeners.add(completionListener);
        }
    }

    /**
     * Queues a listener for a single report of the given region and event type.
     */
    private void addPendingListener(String regionId, PIORegionEventType eventType, PIORegionCompletionListener listener)
    {
        // notifyCompletionListener builds this key with the same expression, so the two must stay
        // in step. For example, an entry for fence "f1" keys as the event type's text followed by
        // "|f1".
        String key = eventType + "|" + regionId;
        List<PIORegionCompletionListener> pending = mPendingListeners.get(key);
        if (pending == null)
        {
            pending = new ArrayList<PIORegionCompletionListener>();
            mPendingListeners.put(key, pending);
        }
        // A null listener is queued too; it holds its slot, so later reports for the same key
        // still reach their callers in call order.
        pending.add(listener);
    }

    /**
     * Lazily creates the shared instance; the request manager inside it is initialised and wired
     * up only on that first call.
     */
    public static PIORegionManager getInstance(Context context)
    {
        if (INSTANCE == null)
        {
            INSTANCE = new PIORegionManager(context);
        }
        return INSTANCE;
    }

    /**
     * The result is not returned here; it arrives asynchronously through onRegionRequestComplete
     * with the same regionId and event type.
     */
    private void createAndSendEventRequest(String regionId, PIORegionEventType regionEventType, String extra)
    {
        PIOEvent event = new PIOEvent();
        // The event timestamp carries milliseconds and a zone offset. It is taken separately from
        // the RSYS time inside extras, which has no milliseconds.
        event.setTimestamp(CommonUtils.getCurrentDateStr("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
        event.setSessionID(PIOSessionManager.INSTANCE.getSessionId());
        event.setExtra(extra);
        event.setEventName(regionEventType.toString());
        event.setEventID(EvdeNorEventManager.INSTANCE.generateEventID());

        String payloadInfo = event.getJson();

        PIOLogger.v("PIORM cSER payload: " + payloadInfo);
        // The request manager tags the request with regionId and event type, and that tag is what
        // routes the response back to the right pending listener.
        mRegionRequestManager.sendRequest(payloadInfo, regionId, regionEventType);
    }

    //=================================================================
    // Geo Fence methods
    //=================================================================

    void onGeoRegionEntered(PIOGeoRegion geoRegion, PIORegionCompletionListener listener)
    {
        // The listener is queued before validation, so it also hears about invalid-data
        // failures.
        addPendingListener(geoRegion != null ? geoRegion.getGeofenceId() : null, PIORegionEventType.GEOFENCE_ENTRY, listener);

        // validateData returns null when the region passes and otherwise a non-empty message, so
        // this null check matches the isEmpty checks in the other three handlers.
        String validationError = validateData(geoRegion, PIORegionEventType.GEOFENCE_ENTRY);
        if(validationError != null)
        {
            PIOLogger.v("PIORM oGRE Invalid data: " + validationError);
            // The description is stored on the ERROR_INVALID_DATA value itself, which is then
            // handed to listeners, so they read the latest message from it.
            PIORegionException.ERROR_INVALID_DATA.setErrorDescription("Error Response: " + validationError);
            notifyCompletionListener(geoRegion != null ? geoRegion.getGeofenceId() : null, PIORegionEventType.GEOFENCE_ENTRY, PIORegionException.ERROR_INVALID_DATA);
            return;
        }
        // geoRegion is non-null here because validateData rejects a null region first.
        String extras = formGeoEntryExtra(geoRegion, geoRegion.getExtra());
        createAndSendEventRequest(geoRegion.getGeofenceId(), PIORegionEventType.GEOFENCE_ENTRY, extras);
    }

    /**
     * Same flow as onGeoRegionEntered, but for exits: queue the listener, validate, report invalid
     * data, or build exit extras and send.
     */
    void onGeoRegionExited(PIOGeoRegion geoRegion, PIORegionCompletionListener listener)
    {
        addPendingListener(geoRegion != null ? geoRegion.getGeofenceId() : null, PIORegionEventType.GEOFENCE_EXIT, listener);

        String validationError = validateData(geoRegion, PIORegionEventType.GEOFENCE_EXIT);
        if(!TextUtils.isEmpty(validationError))
        {
            PIOLogger.v("PIORM oGRE Invalid data: " +  validationError);
            PIORegionException.ERROR_INVALID_DATA.setErrorDescription("Error Response: " + validationError);
            notifyCompletionListener(geoRegion != null ? geoRegion.getGeofenceId() : null, PIORegionEventType.GEOFENCE_EXIT, PIORegionException.ERROR_INVALID_DATA);
            return;
        }
        String extras = formGeoExitExtra(geoRegion, geoRegion.getExtra());
        createAndSendEventRequest(geoRegion.getGeofenceId(), PIORegionEventType.GEOFENCE_EXIT, extras);
    }

    //=================================================================
    // Beacon methods
    //=================================================================
    void onBeaconRegionEntered(PIOBeaconRegion beaconRegion, PIORegionCompletionListener listener)
    {
        // The beacon id is the region id, both for the pending key and for the request tag.
        addPendingListener(beaconRegion != null ? beaconRegion.getBeaconId() : null, PIORegionEventType.BEACON_ENTRY, listener);
        String validationError = validateData(beaconRegion, PIORegionEventType.BEACON_ENTRY);
        if(!TextUtils.isEmpty(validationError))
        {
            PIOLogger.v("PIORM oBRE Invalid data: " +  validationError);
            PIORegionException.ERROR_INVALID_DATA.setErrorDescription("Error Response: " + validationError);
            notifyCompletionListener(beaconRegion != null ? beaconRegion.getBeaconId() : null, PIORegionEventType.BEACON_ENTRY, PIORegionException.ERROR_INVALID_DATA);
            return;
        }
        String extras = formBeaconEntryExtra(beaconRegion, beaconRegion.getExtra());
        createAndSendEventRequest(beaconRegion.getBeaconId(), PIORegionEventType.BEACON_ENTRY, extras);
    }

    void onBeaconRegionExited(PIOBeaconRegion beaconRegion, PIORegionCompletionListener listener)
    {
        // Queued before validation, so an invalid beacon still produces one report for this
        // listener.
        addPendingListener(beaconRegion != null ? beaconRegion.getBeaconId() : null, PIORegionEventType.BEACON_EXIT, listener);
        String validationError = validateData(beaconRegion, PIORegionEventType.BEACON_EXIT);
        if(!TextUtils.isEmpty(validationError))
        {
            PIOLogger.v("PIORM oBRE Invalid data: " +  validationError);
            PIORegionException.ERROR_INVALID_DATA.setErrorDescription("Error Response: " + validationError);
            notifyCompletionListener(beaconRegion != null ? beaconRegion.getBeaconId() : null, PIORegionEventType.BEACON_EXIT, PIORegionException.ERROR_INVALID_DATA);
            return;
        }

        // beaconRegion is non-null here; validation already rejected a null region.
        String extras = formBeaconExitExtra(beaconRegion, beaconRegion.getExtra());
        createAndSendEventRequest(beaconRegion.getBeaconId(), PIORegionEventType.BEACON_EXIT, extras);
    }

    //=================================================================
    // form Entry and Exit descriptions
    //=================================================================
    private String formGeoEntryExtra(PIOGeoRegion geoRegion, Map<String, String> extras)
    {
        // Fixed RSYS_GEN fields go in first, then the caller's extras. The result is one
        // query-string text that becomes the event's extra.
        Map<String, String> mExtras = new HashMap<String, String>();
        mExtras.put("RSYS_GEN_TIME", CommonUtils.getCurrentDateStr("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        mExtras.put("RSYS_GEN_SOURCE", geoRegion.getSource());
        mExtras.put("RSYS_GEN_ZONE_ID", geoRegion.getZoneId());
        mExtras.put("RSYS_GEN_ZONE_NAME", geoRegion.getZoneName());
        mExtras.put("RSYS_GEN_FENCE_ID", geoRegion.getGeofenceId());
        mExtras.put("RSYS_GEN_FENCE_NAME", geoRegion.getGeofenceName());
        mExtras.put("RSYS_GEN_DEVICE_SPEED", geoRegion.getDeviceSpeed());
        mExtras.put("RSYS_GEN_DEVICE_BEARING", geoRegion.getDeviceBearing());

        if (extras != null)
        {
            // Caller extras are added last, so a caller key equal to a fixed key wins. For
            // example, an extra "RSYS_GEN_SOURCE" replaces the region's source.
            mExtras.putAll(extras);
        }

        // The map is a HashMap, so the order of pairs in the returned string is not fixed.
        return CommonUtils.mapToUrlQueryString(mExtras, false);
    }

    /**
     * Exit extras use the RSYS_GEX prefix and carry dwell time in place of the entry's speed and
     * bearing; caller extras again override fixed keys.
     */
    private String formGeoExitExtra(PIOGeoRegion geoRegion,  Map<String, String> extras)
    {
        Map<String, String> mExtras = new HashMap<String, String>();
        mExtras.put("RSYS_GEX_TIME", CommonUtils.getCurrentDateStr("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        mExtras.put("RSYS_GEX_SOURCE", geoRegion.getSource());
        mExtras.put("RSYS_GEX_ZONE_ID", geoRegion.getZoneId());
        mExtras.put("RSYS_GEX_ZONE_NAME", geoRegion.getZoneName());
        mExtras.put("RSYS_GEX_FENCE_ID", geoRegion.getGeofenceId());
        mExtras.put("RSYS_GEX_FENCE_NAME", geoRegion.getGeofenceName());
        mExtras.put("RSYS_GEX_DWELL_TIME", geoRegion.getDwellTime());

        if (extras != null)
        {
            mExtras.putAll(extras);
        }

        return CommonUtils.mapToUrlQueryString(mExtras, false);
    }


    /**
     * Beacon entry extras use the RSYS_BEN prefix and include the iBeacon and Eddystone
     * identifiers and proximity; caller extras override fixed keys.
     */
    private String formBeaconEntryExtra(PIOBeaconRegion beaconRegion, Map<String, String> extras)
    {
        Map<String, String> mExtras = new HashMap<String, String>();
        mExtras.put("RSYS_BEN_TIME", CommonUtils.getCurrentDateStr("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        mExtras.put("RSYS_BEN_SOURCE", beaconRegion.getSource());
        mExtras.put("RSYS_BEN_ZONE_ID", beaconRegion.getZoneId());
        mExtras.put("RSYS_BEN_ZONE_NAME", beaconRegion.getZoneName());
        mExtras.put("RSYS_BEN_BEACON_ID", beaconRegion.getBeaconId());
        mExtras.put("RSYS_BEN_BEACON_NAME", beaconRegion.getBeaconName());
        mExtras.put("RSYS_BEN_BEACON_TAG", beaconRegion.getBeaconTag());
        mExtras.put("RSYS_BEN_IBEACON_UUID", beaconRegion.getiBeaconUUID());
        mExtras.put("RSYS_BEN_IBEACON_MAJOR", beaconRegion.getiBeaconMajor());
        mExtras.put("RSYS_BEN_IBEACON_MINOR", beaconRegion.getiBeaconMinor());
        mExtras.put("RSYS_BEN_EDDY_ID1", beaconRegion.getEddyStoneID1());
        mExtras.put("RSYS_BEN_EDDY_ID2", beaconRegion.getEddyStoneID2());
        mExtras.put("RSYS_BEN_PROXIMITY", beaconRegion.getBeaconProximity());

        if (extras != null)
        {
            mExtras.putAll(extras);
        }
        return CommonUtils.mapToUrlQueryString(mExtras, false);
    }

    /**
     * Beacon exit extras use the RSYS_BEX prefix and carry dwell time in place of proximity;
     * caller extras override fixed keys.
     */
    private String formBeaconExitExtra(PIOBeaconRegion beaconRegion, Map<String, String> extras)
    {
        Map<String, String> mExtras = new HashMap<String, String>();
        mExtras.put("RSYS_BEX_TIME", CommonUtils.getCurrentDateStr("yyyy-MM-dd'T'HH:mm:ssZZZZZ"));
        mExtras.put("RSYS_BEX_SOURCE", beaconRegion.getSource());
        mExtras.put("RSYS_BEX_ZONE_ID", beaconRegion.getZoneId());
        mExtras.put("RSYS_BEX_ZONE_NAME", beaconRegion.getZoneName());
        mExtras.put("RSYS_BEX_BEACON_ID", beaconRegion.getBeaconId());
        mExtras.put("RSYS_BEX_BEACON_NAME", beaconRegion.getBeaconName());
        mExtras.put("RSYS_BEX_BEACON_TAG", beaconRegion.getBeaconTag());
        mExtras.put("RSYS_BEX_IBEACON_UUID", beaconRegion.getiBeaconUUID());
        mExtras.put("RSYS_BEX_IBEACON_MAJOR", beaconRegion.getiBeaconMajor());
        mExtras.put("RSYS_BEX_IBEACON_MINOR", beaconRegion.getiBeaconMinor());
        mExtras.put("RSYS_BEX_EDDY_ID1", beaconRegion.getEddyStoneID1());
        mExtras.put("RSYS_BEX_EDDY_ID2", beaconRegion.getEddyStoneID2());
        mExtras.put("RSYS_BEX_DWELL_TIME", beaconRegion.getDwellTime());

        if (extras != null)
        {
            mExtras.putAll(extras);
        }

        return CommonUtils.mapToUrlQueryString(mExtras, false);
    }

    /**
     * Checks run in order: null region, mandatory id and name, extras count, then string lengths.
     * The first failure's message is returned. The casts rely on callers pairing geofence event
     * types with PIOGeoRegion and beacon types with PIOBeaconRegion.
     */
    private String validateData(PIORegion region, PIORegionEventType eventType)
    {
        if(region == null)
        {
            PIOLogger.v("PIORM vD region is null");
            return "Region object should not be empty";
        }

        switch (eventType)
        {
            case GEOFENCE_ENTRY:
            case GEOFENCE_EXIT:
            {
                PIOGeoRegion geoRegion = (PIOGeoRegion)region;
                // Null and empty ids or names both count as missing.
                if(   TextUtils.isEmpty(geoRegion.getGeofenceId())
                   || TextUtils.isEmpty(geoRegion.getGeofenceName()))
                {
                    return "Mandatory parameters are missing";
                }
                // More than five entries is rejected: five extras pass and six fail.
                if ( geoRegion.getExtra() != null && geoRegion.getExtra().size() > 5)
                {
                    return "Custom Parameters should be less than 5";
                }

                // A false result here means some checked field or extra value has 256 or more
                // characters.
                if(!isValidRegion(geoRegion))
                {
                    return "Maximum String length allowed is 256";
                }
            }
            break;

            case BEACON_ENTRY:
            case BEACON_EXIT:
            {
                PIOBeaconRegion beaconRegion = (PIOBeaconRegion)region;
                if(   TextUtils.isEmpty(beaconRegion.getBeaconId())
                   || TextUtils.isEmpty(beaconRegion.getBeaconName()))
                {
                    return "Mandatory parameters are missing";
                }

                if ( beaconRegion.getExtra() != null && beaconRegion.getExtra().size() > 5)
                {
                    return "Custom Parameters should be less than 5";
                }

                if(!isValidRegion(beaconRegion))
                {
                    return "Maximum String length allowed is 256";
                }
            }
            break;

            // Any other event type gets no checks and passes.
            default:
                break;
        }
        return null;
    }

    /**
     * A null region is invalid. A region that is neither a geo nor a beacon region passes with no
     * checks. For extras, only values are length-checked, not keys.
     */
    private boolean isValidRegion(PIORegion region)
    {
        if (region != null)
        {
            if (region instanceof PIOGeoRegion)
            {
                final PIOGeoRegion geoRegion = (PIOGeoRegion) region;
                if (!(isValidStringLength(geoRegion.getGeofenceName()) &&
                       isValidStringLength(geoRegion.getGeofenceId()) &&
                       isValidStringLength(geoRegion.getZoneName()) &&
                       isValidStringLength(geoRegion.getZoneId()) &&
                       isValidStringLength(geoRegion.getSource())))
                {
                    return false;
                }

                if(geoRegion.getExtra() != null)
                {
                    for (Map.Entry<String, String> entry : geoRegion.getExtra().entrySet())
                    {
                        if(!isValidStringLength(entry.getValue()))
                        {
                            return false;
                        }
                    }
                }
            }
            else if (region instanceof PIOBeaconRegion)
            {
                final PIOBeaconRegion beaconRegion = (PIOBeaconRegion) region;
                if (!(
                           isValidStringLength(beaconRegion.getBeaconName()) &&
                           isValidStringLength(beaconRegion.getBeaconId()) &&
                           isValidStringLength(beaconRegion.getZoneName()) &&
                           isValidStringLength(beaconRegion.getZoneId()) &&
                           isValidStringLength(beaconRegion.getSource()) &&
                           isValidStringLength(beaconRegion.getBeaconProximity()) &&
                           isValidStringLength(beaconRegion.getBeaconTag()) &&
                           isValidStringLength(beaconRegion.getEddyStoneID1()) &&
                           isValidStringLength(beaconRegion.getEddyStoneID2()) &&
                           isValidStringLength(beaconRegion.getiBeaconMajor()) &&
                           isValidStringLength(beaconRegion.getiBeaconMinor()) &&
                           isValidStringLength(beaconRegion.getiBeaconUUID())
                ))
                {
                    return false;
                }

                if(beaconRegion.getExtra() != null)
                {
                    for (Map.Entry<String, String> entry : beaconRegion.getExtra().entrySet())
                    {
                        if(!isValidStringLength(entry.getValue()))
                        {
                            return false;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean isValidStringLength(String value)
    {
        // Null or empty passes; otherwise at most 255 characters. A 255-character value passes and
        // a 256-character one fails.
        return TextUtils.isEmpty(value) || value.length() < 256;
    }

    /**
     * Every registered listener receives every report, whatever region it registered for. A
     * listener passed with a region call receives only the report for that call.
     */
    private void notifyCompletionListener(String regionId, PIORegionEventType eventType, PIORegionException exception)
    {
        // Registered listeners are called first, for every report and whatever region they
        // registered for.
        if (mCompletionListeners != null)
        {
            for(PIORegionCompletionListener listener: mCompletionListeners)
            {
                listener.onRegionReported(regionId, eventType, exception);
            }
        }

        String key = eventType + "|" + regionId;
        List<PIORegionCompletionListener> pending = mPendingListeners.get(key);
        if (pending != null && !pending.isEmpty())
        {
            // The oldest queued listener for this key is consumed, so repeated calls for the same
            // region are answered in the order they were made.
            PIORegionCompletionListener pendingListener = pending.remove(0);
            if (pending.isEmpty())
            {
                // Empty queues are dropped so the map holds only keys still waiting for a report.
                mPendingListeners.remove(key);
            }
            // A listener that is also registered was already called in the loop above, so it is
            // skipped here to avoid a second call.
            if (pendingListener != null && (mCompletionListeners == null || !mCompletionListeners.contains(pendingListener)))
            {
                pendingListener.onRegionReported(regionId, eventType, exception);
            }
        }
    }

    @Override
    public void onRegionRequestComplete(PIOInternalResponse response, String regionId, PIORegionEventType regionEventType, PIORegionException exception)
    {
        // The request manager calls this only from onResponse, which has already checked that the
        // response is non-null.
        PIOLogger.v("PIORM oRRC " + response.getResponseCode() + " for regionId: " + regionId + " and regionEventType: " + regionEventType);

        // regionId and event type are parsed from the request tag; if the tag could not be parsed
        // both are null and no queued listener matches.
        notifyCompletionListener(regionId, regionEventType, exception);
    }
}
