package com.evdenor.manager.iam;

/**
 * How an in-app message is shown.
 */
public enum EvdeNorMessageViewType {
    ALERT, FULLSCREEN, BANNER
}
