package com.evdenor.manager;

import java.util.UUID;

/**
 * One session id for the life of the process, sent with each event.
 */
enum PIOSessionManager {
    INSTANCE;

    private final String sessionId = UUID.randomUUID().toString();

    String getSessionId() {
        return sessionId;
    }
}
