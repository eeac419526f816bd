package com.tornemex.pax.sdk;

import java.util.HashMap;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public interface APXItemProcessDelegate {
    void onDownloadRequiresAdditionalOperation(APXDownloadableItem item) throws Exception;

    void onGetKeyRequiresAdditionalOperation(APXDownloadableItem item) throws Exception;

    void onValidateRequiresAdditionalOperation(APXDownloadableItem item) throws Exception;

    HashMap<String, Object> onValidationAdditionalParameterNeeded();
}
