/*
 * Runs as a single test with no assertions; the lines it prints to stdout are its result. Every
 * module is fetched with host.module, so it must have been created by load from the application's
 * packages. If one is missing, the look-up returns null and the call on it throws. Widget and
 * web-view calls are followed by idling the main looper before their state is printed. Promise
 * answers and events are printed last, in the order in which they were recorded.
 */
package com.galterio.cagapp3;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.mellator.WebViewHostView;

import com.adobe.marketing.mobile.Campaign;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.fentenex.FenteNexModule;
import com.fentenex.MellaTorManagerModule;

import shadows.rn.ShadowGoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Example: plays the JS host of the rn shell. It takes MainApplication's packages, creates each
 * native module with a React context, calls each @ReactMethod with input it makes and prints what
 * comes back (promises, events, the home-screen widget, the linkage fields). Run it with
 * {@code mvn -B -o test -Dtest=JsHostExample -Dsurefire.failIfNoSpecifiedTests=false}; it prints to
 * target/surefire-reports/com.galterio.cagapp3.JsHostExample-output.txt.
 */
@RunWith(RobolectricTestRunner.class)
// The device has Play services, so the popup reaches the widget's allow-list check.
@Config(application = MainApplication.class, shadows = ShadowGoogleApiAvailability.class,
        instrumentedPackages = "com.google.android.gms.common")
public class JsHostExample {
    @Test
    public void play() {
        // The cast holds because @Config makes MainApplication the runtime application.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsHost host = new JsHost(app);
        host.context.onHostResume(activity);
        // getPackages is protected on ReactNativeHost, so it is called through reflection; this is
        // the same list that MainApplicationTest checks.
        List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(app.getReactNativeHost(), "getPackages");
        for (NativeModule module : host.load(packages)) {
            System.out.println("module " + module.getName() + " (" + module.getClass().getSimpleName() + ")");
        }

        JavaOnlyMap details = JavaOnlyMap.of("apiKey", "key-1", "apiSecret", "secret-1", "deviceToken", "token-1");
        // The second key set leaves out deviceToken, so each popup module is also run with
        // incomplete keys.
        JavaOnlyMap noDeviceToken = JavaOnlyMap.of("apiKey", "key-1", "apiSecret", "secret-1");
        JavaOnlyMap profile = JavaOnlyMap.of("firstName", "Ann", "lastName", "Tan", "email", "ann@example.com",
                "mobileDialingCode", "65", "mobileNumber", "91234567", "memberId", "M100");
        ChangiPayModule changiPay = host.module(ChangiPayModule.class);
        changiPay.changiPayPopup(details, profile, host.promise("ChangiPayModule.changiPayPopup"));
        changiPay.changiPayPopup(noDeviceToken, profile, host.promise("ChangiPayModule.changiPayPopup without deviceToken"));
        NativeChangiPayModule nativeChangiPay = host.module(NativeChangiPayModule.class);
        nativeChangiPay.changiPayPopup(details, profile, host.promise("NativeChangiPay.changiPayPopup"));
        nativeChangiPay.changiPayPopup(noDeviceToken, profile, host.promise("NativeChangiPay.changiPayPopup without deviceToken"));
        nativeChangiPay.closeChangiPay();

        DataModule data = host.module(DataModule.class);
        data.setBoolForKey("PERFORMANCE_TRACKING_COLLECTION", true);
        data.getBoolForKey("PERFORMANCE_TRACKING_COLLECTION", host.promise("DataModule.getBoolForKey"));
        // Here points is an int, unlike DataModuleTest's 1200.0, so the printed MyPrefs shows how
        // an integer is stored.
        data.saveObjectToLocalStorage("profile", JavaOnlyMap.of("name", "Ann", "points", 1200));
        System.out.println("MyPrefs " + app.getSharedPreferences("MyPrefs", 0).getAll());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Places one widget with the loading layout; both updates below are expected to redraw
        // this same widget id.
        int widgetId = widgets.createWidget(MyWidgetProvider.class, LayoutIds.widget_changi_reward_loading);
        System.out.println("widget placed: " + describe(widgets.getViewFor(widgetId)));
        host.module(UpdateWidgetModule.class).updateWidgetInfo(JavaOnlyMap.of("reward", Map.of("loading", false,
                "currentTierInfo", "Gold", "originalCurrentTier", "GOLD", "isStaff", false, "point", "1200")));
        // Idles the main looper so pending work runs before the widget's view is read again.
        ShadowLooper.idleMainLooper();
        System.out.println("widget after UpdateWidgetModule: " + describe(widgets.getViewFor(widgetId)));
        // A second update through NativeWidgetModule with another tier and staff set to true, so
        // the printout shows both modules acting on the same widget.
        host.module(NativeWidgetModule.class).updateWidgetInfo(JavaOnlyMap.of("reward", Map.of("loading", false,
                "currentTierInfo", "Monarch", "originalCurrentTier", "MONARCH", "isStaff", true, "point", "88000")));
        ShadowLooper.idleMainLooper();
        System.out.println("widget after NativeWidget: " + describe(widgets.getViewFor(widgetId)));

        host.module(AdobeModule.class).campaignSetLinkageFields(JavaOnlyMap.of("cusMemberId", "M100", "cusEmail",
                "ann@example.com", "points", 1200));
        System.out.println("Campaign linkage fields " + Campaign.linkageFields);

        // The host view is attached to the activity's content with a freshly generated id, and
        // that id is the tag the show calls target.
        WebViewHostView webHost = new WebViewHostView(activity);
        webHost.setId(View.generateViewId());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(webHost);
        int tag = webHost.getId();
        FenteNexModule fenteNex = host.module(FenteNexModule.class);
        fenteNex.preloadWebView("home", "http://127.0.0.1/home");
        fenteNex.preloadWebViewWithFlag("offers", "http://127.0.0.1/offers", true);
        fenteNex.preloadWebViewWithOptions("account", "http://127.0.0.1/account", true, true, "ua", "1", JavaOnlyArray.of("http://127.0.0.1*"));
        // home and offers were preloaded above, while help is shown below without any preload.
        fenteNex.showWebView("home", tag, null);
        fenteNex.showWebViewWithFlag("offers", tag, "http://127.0.0.1/offers", false);
        fenteNex.hideWebView("offers");
        fenteNex.showWebViewWithOptions("help", tag, "http://127.0.0.1/help", false, true, "ann", "pw", JavaOnlyArray.of("http://127.0.0.1*"));
        host.module(MellaTorManagerModule.class).setAutomaticallyAdjustContentInsets("help", true);
        fenteNex.evaluateJavaScript("help", "document.title");
        fenteNex.evaluateJavaScriptWithResult("help", "1+1", host.promise("FenteNex.evaluateJavaScriptWithResult"));
        // No web view is keyed nowhere, so this promise shows how a call on an unknown key
        // settles.
        fenteNex.evaluateJavaScriptWhenReady("nowhere", "1+1", host.promise("FenteNex.evaluateJavaScriptWhenReady"));
        fenteNex.canGoBack("help", host.promise("FenteNex.canGoBack"));
        fenteNex.canGoForward("help", host.promise("FenteNex.canGoForward"));
        fenteNex.goBack("help");
        fenteNex.goForward("help");
        fenteNex.reload("help");
        fenteNex.provideHttpAuth("help", "ann", "pw");
        fenteNex.cancelHttpAuth("help");
        // account is destroyed before listKeys, so the listed keys show what remains after the
        // calls above.
        fenteNex.destroyWebView("account");
        // Runs one second of main-looper time so that posted web-view work is done before the keys
        // are listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fenteNex.listKeys(host.promise("FenteNex.listKeys"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Prints the URL of the host's first child if it holds any view; otherwise it prints
        // nothing.
        System.out.println("web view host holds " + (webHost.getChildCount() > 0
                ? ((android.webkit.WebView) webHost.getChildAt(0)).getUrl() : "nothing"));
        host.answers.forEach(answer -> System.out.println("promise " + answer));
        host.events.forEach(event -> System.out.println("event " + event));
    }

    /**
     * Starts from the view's resource entry name and appends the text of the tier and points
     * fields; an id that is absent or not a TextView adds nothing.
     */
    private static String describe(View view) {
        StringBuilder out = new StringBuilder(view.getResources().getResourceEntryName(view.getId()));
        for (int id : new int[]{ViewIds.widget_tier, ViewIds.widget_points}) {
            View text = view.findViewById(id);
            if (text instanceof android.widget.TextView) {
                out.append(" ").append(((android.widget.TextView) text).getText());
            }
        }
        return out.toString();
    }
}
