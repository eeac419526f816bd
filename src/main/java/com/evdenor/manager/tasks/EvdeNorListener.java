package com.evdenor.manager.tasks;

/**
 * Result of a registration (or unregistration) request sent by EvdeNorManager.
 */
public interface EvdeNorListener {
    void onEvdeNorSuccess();

    void onEvdeNorError(String error);
}
