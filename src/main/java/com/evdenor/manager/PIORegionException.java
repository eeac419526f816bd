package com.evdenor.manager;

/**
 * Why a region event was not reported; the description says what was wrong.
 */
enum PIORegionException {
    ERROR_INVALID_DATA, ERROR_INVALID_RESPONSE_STATUS;

    private String errorDescription;

    void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    String getErrorDescription() {
        return errorDescription;
    }
}
