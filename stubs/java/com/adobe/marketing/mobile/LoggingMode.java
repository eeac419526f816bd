// Stand-in for Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile:core), not served by Maven Central.
package com.adobe.marketing.mobile;

public enum LoggingMode {
    ERROR, WARNING, DEBUG, VERBOSE
}
