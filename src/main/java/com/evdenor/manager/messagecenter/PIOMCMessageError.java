package com.evdenor.manager.messagecenter;

/**
 * Why a Message Center fetch failed.
 */
public enum PIOMCMessageError {
    ERROR_EMPTY_RESPONSE, ERROR_INVALID_PAYLOAD, ERROR_INVALID_RESPONSE_STATUS, ERROR_INVALID_URL, ERROR_MAX_RETRY_COUNT_REACHED
}
