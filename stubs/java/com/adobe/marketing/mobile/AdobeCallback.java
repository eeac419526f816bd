// Stand-in for Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile:core), not served by Maven Central.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
