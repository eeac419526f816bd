package com.evdenor.manager.utils;

/**
 * The requests EvdeNorConfigurationManager builds URLs for.
 */
public enum EvdeNorHttpRequestType {
    TYPE_REGISTER, TYPE_UNREGISTER, TYPE_ENGAGEMENT, TYPE_MESSAGE_CENTER, TYPE_GEOFENCE_BEACON
}
