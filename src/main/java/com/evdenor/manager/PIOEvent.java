/*
 * Collects an event's fields through setters and serialises them with getJson into one JSON object
 * keyed event, id, session, time and extra.
 */
package com.evdenor.manager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event sent to the push server: name, id, session, time and its extras (a URL query string).
 */
class PIOEvent {
    private String eventName;
    private String eventID;
    private String sessionID;
    private String timestamp;
    private String extra;

    void setEventName(String eventName) {
        this.eventName = eventName;
    }

    void setEventID(String eventID) {
        this.eventID = eventID;
    }

    void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    void setExtra(String extra) {
        this.extra = extra;
    }

    String getJson() {
        try {
            // JSONObject.put with a null value removes the key, so unset fields are simply absent
            // from the output. A JSONException yields "{}".
            return new JSONObject().put("event", eventName).put("id", eventID).put("session", sessionID)
                    .put("time", timestamp).put("extra", extra).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
