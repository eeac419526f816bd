/*
 * Walks the XML resource's start tags in order. The first must be network-security-config, each
 * domain-config sets whether cleartext is allowed, and each domain tag read while cleartext is
 * allowed adds its trimmed text to cleartextDomains.
 */
package netsecurity;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the widget's network security configuration (an XML resource) and keeps the domains that
 * it lets the widget reach without TLS; a resource that is no such configuration is refused.
 */
public final class SecurityConfigApplier {
    /**
     * Shared by all callers and only ever added to, so applying several resources, or one resource
     * twice, collects the union of their domains.
     */
    public static final Set<String> cleartextDomains = new HashSet<>();

    private SecurityConfigApplier() {
    }

    public static void apply(Context context, int xmlRes) {
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {
            boolean root = false;
            boolean cleartext = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!root) {
                    if (!"network-security-config".equals(parser.getName())) {
                        throw new IllegalStateException("not a network security config: " + parser.getName());
                    }
                    root = true;
                } else if ("domain-config".equals(parser.getName())) {
                    // The flag holds until the next domain-config start tag, and a missing
                    // attribute counts as false.
                    cleartext = parser.getAttributeBooleanValue(null, "cleartextTrafficPermitted", false);
                } else if ("domain".equals(parser.getName()) && cleartext) {
                    cleartextDomains.add(parser.nextText().trim());
                }
            }
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            // Parser and resource errors come out as an IllegalStateException that wraps the
            // cause, so callers catch one type.
            throw new IllegalStateException(e);
        }
    }
}
