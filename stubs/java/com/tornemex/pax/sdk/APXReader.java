package com.tornemex.pax.sdk;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
enum APXReader {
    APR(APXPressItem.class), AVP(), AAP(APXAudioItem.class);

    final List<Class> managedItemClasses;

    APXReader(Class... classes) {
        managedItemClasses = Collections.unmodifiableList(Arrays.<Class>asList(classes));
    }
}
