/*
 * Base fragment for the app's screens. On creation it stores the application context and a
 * localization helper, stops pending runnables posted through static handlers of three other
 * fragments, and then calls Helpers.fireAAM. Its toolbar helpers install a Toolbar as the
 * activity's support action bar and choose the back icon, title colour and status bar style from
 * the background colour. Their back icons call onBackPressed or pop the back stack. onBackPressed
 * resets the status bar colour and then hands the press to BaseBackPressedListener.
 */
package com.belnevo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletor.LanleTorFragment;
import com.belnevo.R;
import com.belnevo.helpers.BaseBackPressedListener;
import com.belnevo.helpers.Helpers;
import com.belnevo.helpers.LocalizationHelper;
import com.belnevo.helpers.OnBackPressedListener;

import timber.log.Timber;

public class RootFragment extends Fragment implements OnBackPressedListener {

    public Context context;
    public LocalizationHelper local;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity is non-null here because a fragment is attached before onCreate runs. The
        // application context is kept rather than the activity.
        context = getActivity().getApplicationContext();
        local = new LocalizationHelper(getActivity());

        // Each removal has its own try, so a failure in one still lets the others run.
        try {
            // The handlers are static, so creating any fragment that extends this one cancels the
            // pending runs of these screens.
            if (FlightDetailFragment.handlerFlightDetail != null) {
                FlightDetailFragment.handlerFlightDetail.removeCallbacks(FlightDetailFragment.runnableFlightDetail);
                Timber.d("Alex removed flight detail refresh handler");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (CarparkAvailabilityFragment.handler != null) {
                CarparkAvailabilityFragment.handler.removeCallbacks(CarparkAvailabilityFragment.runnable);
                Timber.d("Sam removed refresh handler");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (MyTripsFragment.handlerRefresh != null) {
                MyTripsFragment.handlerRefresh.removeCallbacks(MyTripsFragment.runnableRefresh);
                Timber.d("Alex : removed my trip refresh handler");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Helpers.fireAAM();
    }

    /**
     * The back icon here pops the back stack directly instead of calling onBackPressed, so the
     * status bar is not reset.
     */
    public void setToolbar(Toolbar toolbar, String toolbarTitle, int color) {
        toolbar.setBackgroundColor(color);

        // The cast throws ClassCastException unless the host activity is an AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setTitle(toolbarTitle);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("Alex back press");
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * White or background_blue counts as a light background and gets a light status bar, a black
     * back icon and a gray title. Any other colour clears the status bar colour and gets a white
     * icon and title.
     */
    public void setCustomToolbarWithImage(View view, String toolbarTitle, int color, int imgResourceID) {
        try {
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            TextView title = view.findViewById(R.id.title);
            ImageView imgToolbar = view.findViewById(R.id.imgToolbar);
            imgToolbar.setVisibility(View.VISIBLE);
            imgToolbar.setImageResource(imgResourceID);

            // Colours are compared as resolved ARGB ints, so callers must pass a colour value
            // rather than a resource id.
            if (color == ContextCompat.getColor(getContext(), R.color.white)
                    || color == ContextCompat.getColor(getContext(), R.color.background_blue)) {
                setLightStatusBar(view, getActivity(), color);
                toolbar.setNavigationIcon(R.drawable.ic_back_black);
                title.setTextColor(getResources().getColor(R.color.gray_33));
            } else {
                clearLightStatusBar(getActivity());
                toolbar.setNavigationIcon(R.drawable.ic_back_white);
                title.setTextColor(getResources().getColor(R.color.white));
            }

            toolbar.setBackgroundColor(color);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            title.setText(toolbarTitle);
            // This sets the icon again after the action bar setup, matching the branch above.
            toolbar.setNavigationIcon(color == ContextCompat.getColor(getContext(), R.color.white)
                    || color == ContextCompat.getColor(getContext(), R.color.background_blue)
                    ? R.drawable.ic_back_black : R.drawable.ic_back_white);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("Alex back icon press");
                    onBackPressed();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only light colours change the status bar. For any other colour the status bar is left as it
     * was, and the back icon is always black.
     */
    public void setCustomToolbar(View view, String toolbarTitle, int color) {
        try {
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            TextView title = view.findViewById(R.id.title);

            if (color == ContextCompat.getColor(getContext(), R.color.white) ||
                    color == ContextCompat.getColor(getContext(), R.color.background_blue)) {
                setLightStatusBar(view, getActivity(), color);
            }
            toolbar.setBackgroundColor(color);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            title.setText(toolbarTitle);
            toolbar.setNavigationIcon(R.drawable.ic_back_black);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("Alex back press");
                    onBackPressed();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing below API 23, since SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and this setup only apply
     * from Marshmallow.
     */
    public static void setLightStatusBar(View view, Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            // OR-ing keeps the view's other system UI flags.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    //Makes the status bar color transparent
    public static void clearLightStatusBar(Activity activity) {
        Timber.d("Alex clear status bar");
        // Only the window colour changes here. The view's light flag is cleared by the View
        // overload below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            //Set Status Bar Color to transparent
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.transparent));
        }
    }

    public static void clearLightStatusBar(@NonNull View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            // AND with the inverted flag clears just the light status bar bit and leaves the other
            // flags as they were.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
        }
    }

    //Toolbar with white upper-case title and white back icon
    public void setCustomToolbarWithWhiteText(View view, String toolbarTitle, int color) {
        try {
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            TextView title = view.findViewById(R.id.title);

            clearLightStatusBar(getActivity());

            toolbar.setBackgroundColor(color);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // toUpperCase uses the device's default locale.
            title.setText(toolbarTitle.toUpperCase());
            title.setTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_back_white);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Timber.d("Alex back press");
                    // Resets LanleTorFragment.isOnRouteChooserView before the back press is
                    // handled.
                    LanleTorFragment.isOnRouteChooserView = false;
                    onBackPressed();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the fragment currently in the container and sets the bundle only when it is non-null.
     * It then replaces the container's content and adds an unnamed back stack entry, so Back
     * undoes the replacement.
     */
    public void replaceFragment(int container, FragmentManager fragmentManager, HomeFragment fragment, Bundle bundle) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The current fragment is found through this fragment's own manager, not the
        // fragmentManager argument.
        Fragment currentFragment = getFragmentManager().findFragmentById(container);

        if (currentFragment != null)
            transaction.hide(currentFragment);

        if (bundle != null)
            fragment.setArguments(bundle);
        transaction.replace(container, fragment);
        transaction.addToBackStack(null);
        // commit schedules the transaction to run later instead of running it at once.
        transaction.commit();
    }

    /**
     * The status bar colour is cleared first, then the result of BaseBackPressedListener is
     * returned as this method's result.
     */
    @Override
    public boolean onBackPressed() {
        clearLightStatusBar(getActivity());

        return new BaseBackPressedListener(this).onBackPressed();
    }

    /**
     * Both update overloads are empty here and do nothing unless a subclass overrides them.
     */
    public void update(String data) {
    }

    public void update(boolean data) {
    }
}
