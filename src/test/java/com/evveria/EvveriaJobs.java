package com.evveria;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.HomeFragment;
import com.evveria.fragments.MyMainFragment;
import com.evveria.helpers.FileReadWriteHelper;
import com.evveria.helpers.Prefs;
import com.evveria.main.Application;
import com.galterio.cagapp.R;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.web.WebApiServer;

/** What evveria's job tests share: Main started as the splash starts it, with the stand-ins running. */
final class EvveriaJobs {
    static final String DEVICE = "device-token-1";

    private EvveriaJobs() {
    }

    /** Main, as the splash opens it once the tutorial has been seen. */
    static Main startMain() throws Exception {
        WebApiServer.start();
        // On a device FirebaseInitProvider does this at start; Robolectric creates no providers by itself.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Prefs.setFirstTime(true);
        // A device has an id (Settings.Secure.ANDROID_ID); Main and the account screens send it.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The token (GcmPreferences.GCM_REGISTRATION_TOKEN) FCM hands MyFirebaseInstanceIdService on a device: the device's id at the web service.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("registration_token", DEVICE).apply();
        // The file helper keeps the Application of the test that made it; each test has its own files.
        java.lang.reflect.Field files = FileReadWriteHelper.class.getDeclaredField("instance");
        files.setAccessible(true);
        files.set(null, null);
        // Local broadcasts go through one manager per JVM: receivers another program's test left registered go too.
        java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // The splash's content auto-update: Main reads the code lists and places it brings.
        Application.getInstance().autoupdate();
        for (String file : new String[]{"city.json", "airline.json", "shop_category.json", "dine_category.json",
                "route_destination-nd.json", "shop-nd.json", "dine-nd.json", "attraction.json"}) {
            waitFor(() -> !FileReadWriteHelper.getInstance().readFromFile(file, FileReadWriteHelper.AUTO_UPDATE_FOLDER).isEmpty());
        }
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The home screen of the Home tab. */
    static HomeFragment home(Main main) {
        return (HomeFragment) homeScreens(main).findFragmentById(R.id.realtabcontent);
    }

    /** The fragment manager of the Home tab's screens. */
    static FragmentManager homeScreens(Main main) {
        return tab(main, 0).getChildFragmentManager();
    }

    /** A row of the Home tab's shop screen's shop list, once the list has it (row 0 is the header with the tabs). */
    static View shopListRow(Main main, int row) throws Exception {
        home(main).GoToShop();
        Fragment shops = shownIn(homeScreens(main), R.id.realtabcontent, com.evveria.fragments.ShopDineFragment.class);
        shops.getView().findViewById(R.id.txtShopList).performClick();
        ListView list = waitFor(() -> {
            ListView l = shops.getView().findViewById(R.id.listShop);
            return l.getAdapter() != null && l.getAdapter().getCount() > row ? l : null;
        });
        return list.getAdapter().getView(row, null, list);
    }

    /** The arrivals list, opened as the home's centre button opens it, once the web service has filled it. */
    static ListView openFlightList(Main main) throws Exception {
        Main.SEARCH_DATE = "";
        Main.DATE_TO_SHOW = "today";
        MyMainFragment flights = new MyMainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("flow", "1");
        bundle.putString("from", "here");
        flights.setArguments(bundle);
        homeScreens(main).beginTransaction().replace(R.id.realtabcontent, flights).addToBackStack(null).commit();
        return waitFor(() -> {
            ListView list = flights.getView() == null ? null : flights.getView().findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1 ? list : null;
        });
    }

    /** The page fragment of a bottom tab (the pager's adapter adds its pages to Main's fragment manager). */
    /** The flight list switched to tomorrow's flights (none has landed or left yet). */
    static ListView openTomorrowsFlights(Main main) throws Exception {
        ListView list = openFlightList(main);
        android.widget.ListAdapter today = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        list.getAdapter().getView(0, null, list).findViewById(R.id.txtTomorrow).performClick();
        waitFor(() -> list.getAdapter() instanceof android.widget.HeaderViewListAdapter
                && ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != today && list.getAdapter().getCount() > 1);
        return list;
    }

    static Fragment tab(Main main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The fragment now shown in a container of a fragment manager. */
    static Fragment shown(FragmentManager fm, int container) {
        fm.executePendingTransactions();
        return fm.findFragmentById(container);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The My Changi page, opened as the home's ticker opens it. */
    static com.evveria.fragments.MyChangiFragment myChangi(Main main) throws Exception {
        home(main).GoToMyChangi();
        return waitFor(() -> {
            Fragment f = shown(homeScreens(main), R.id.realtabcontent);
            return f instanceof com.evveria.fragments.MyChangiFragment && f.getView() != null
                    ? (com.evveria.fragments.MyChangiFragment) f : null;
        });
    }

    /** The screen now shown in the My Changi page's container, once it is of the type and up. */
    static <F extends Fragment> F onMyChangi(Main main, Class<F> type) throws Exception {
        return shownIn(homeScreens(main), R.id.myflight, type);
    }

    /** The screen of a class once it shows in a container of a fragment manager. */
    static <F extends Fragment> F shownIn(FragmentManager screens, int container, Class<F> type) throws Exception {
        return waitFor(() -> {
            Fragment f = shown(screens, container);
            return type.isInstance(f) && f.getView() != null ? type.cast(f) : null;
        });
    }

    /** Logs in on the My Changi page with the evveria ID; back on the page once it shows the name. */
    static com.evveria.fragments.MyChangiFragment signIn(Main main, String email, String password) throws Exception {
        com.evveria.fragments.MyChangiFragment myChangi = myChangi(main);
        myChangi.getView().findViewById(R.id.tvLogin).performClick();
        View login = onMyChangi(main, com.evveria.fragments.AccountLoginFragment.class).getView();
        ((TextView) login.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLoginSubmit).performClick();
        TextView name = myChangi.getView().findViewById(R.id.tvLogin);
        waitFor(() -> !name.getText().toString().startsWith("Log in"));
        waitFor(() -> !(shown(homeScreens(main), R.id.myflight) instanceof com.evveria.fragments.AccountLoginFragment));
        return myChangi;
    }

    /** The message of the dialog shown last. */
    static String lastDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null ? null : org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage().toString();
    }

    /** Whether a dialog comes up showing that text in that view (several dialogs may be up). */
    static boolean dialogShows(int id, String text) throws Exception {
        return waitFor(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                android.widget.TextView view = d.isShowing() ? d.findViewById(id) : null;
                if (view != null && view.getText().toString().equals(text)) return true;
            }
            return null;
        });
    }

    /** Runs the main looper until the activity starts another one (replies arrive on other threads). */
    static android.content.Intent nextStarted(android.app.Activity activity) throws Exception {
        return waitFor(() -> org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            line.append(" \"").append(((TextView) view).getText()).append('"');
        System.out.println(line);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
