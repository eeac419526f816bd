/*
 * Drives a web-view pool behind a JS module through a test host that records each promise's
 * outcome as one line in host.answers. The first test preloads three keys, touches "a", then adds
 * a fourth. It expects "b", the key left untouched longest, to be dropped, with the listing kept
 * as c, a, d. The second test builds the module without loading the package and expects an
 * immediate rejection.
 */
package com.galterio.cagapp3;

import static org.junit.Assert.assertEquals;

import app.mellator.MellaTorPackage;

import com.fentenex.FenteNexModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebViewPoolTest {
    @Test
    public void poolsThreeWebViewsAndDropsTheLeastRecentlyUsed() {
        JsHost host = new JsHost(RuntimeEnvironment.getApplication());
        host.load(Collections.singletonList(new MellaTorPackage()));
        FenteNexModule fenteNex = host.module(FenteNexModule.class);

        for (String key : new String[]{"a", "b", "c"}) {
            fenteNex.preloadWebView(key, "http://127.0.0.1/" + key);
        }
        // Runs the work queued on the main looper so the three preloads finish before "a" is
        // touched. The order of touches decides which key the fourth preload drops.
        ShadowLooper.idleMainLooper();
        fenteNex.canGoBack("a", host.promise("canGoBack a"));
        fenteNex.preloadWebView("d", "http://127.0.0.1/d");
        ShadowLooper.idleMainLooper();
        fenteNex.listKeys(host.promise("listKeys"));
        fenteNex.evaluateJavaScriptWithResult("b", "1+1", host.promise("eval b"));
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("canGoBack a resolved false", "listKeys resolved [c, a, d]",
                "eval b rejected ENOENT No webview for key=b"), host.answers);
    }

    @Test
    public void rejectsPromisesWhenTheManagerIsNotRegistered() {
        JsHost host = new JsHost(RuntimeEnvironment.getApplication());
        // Built directly instead of through host.load, so the manager is not registered. The
        // expected rejection is already in answers without any looper run.
        FenteNexModule fenteNex = new FenteNexModule(host.context);

        fenteNex.listKeys(host.promise("listKeys"));

        assertEquals(Collections.singletonList("listKeys rejected ENOENT Manager not available"), host.answers);
    }
}
