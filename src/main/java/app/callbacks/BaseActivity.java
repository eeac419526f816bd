/*
 * Abstract base activity for the widget's screens. In onCreate it marks the window secure, runs an
 * integrity check, applies the configured theme, and creates the shared view model and the
 * activity-result launcher. In onStart it lays out the toolbar and the root view for edge-to-edge
 * drawing. Subclasses give the title through getTitleResId and should call setupToolbar before
 * onStart, because applyWindowInsets reads the toolbar only at that moment. Every exit path
 * (success, exitWithStatus, integrity failure) clears the shared singleton and the status
 * listener, broadcasts a local WIDGET_STATUS intent, and closes the task's activities.
 */
package app.callbacks;

import app.midalix.ui.DialogHostFragment;
import app.midalix.ui.PaymentFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import intent.PassThroughContract;
import app.resources.ColorRes;
import app.resources.Drawable2;
import app.resources.StringResourceIds;
import app.resources.StyleResources;
import app.resources.ViewIds;
import widget.midalix.com.widget.utility.WidgetConfig;
import widget.midalix.com.widget.utility.FeatureFlags;
import androidx.core.graphics.Insets;
import integrity.IntegrityChecker;
import androidx.activity.result.ActivityResultLauncher;
import widget.midalix.com.widget.utility.Tracer;
import viewmodel.SharedViewModel;
import widget.midalix.com.widget.handler.LPWidgetStatus;
import widget.midalix.com.widget.model.LPGlobalSingleton;
import widget.midalix.com.widget.utility.SharedInstance;

public abstract class BaseActivity extends AppCompatActivity
{

    /**
     * Set by setupToolbar and null until it runs; applyWindowInsets pads the root view instead of
     * the toolbar while this is null.
     */
    public Toolbar toolbar;
    public TextView toolbarTitle;
    /**
     * When false, onBackPressed ignores every back press, including the toolbar's home arrow.
     */
    public boolean showBackArrow;

    /**
     * Created in onCreate; its processor receives every result delivered to
     * activityResultLauncher.
     */
    public SharedViewModel viewModel;

    /**
     * Registered in onCreate, because registerForActivityResult must be called before the activity
     * reaches STARTED.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher;
    /**
     * Maps a status code to a widget status and closes the task: only codes 400, 404 and 500 copy
     * msg onto the status, and 401–403 drop it. For example, exitWithStatus(402, "x") broadcasts
     * LuckyDrawPlayNowRedirectionError with ACTION 402. Any code other than 400–404 or 500 throws
     * after the shared state has already been cleared, so finishAffinity is not reached.
     */
    public final void exitWithStatus(int status,String msg){

        LPGlobalSingleton.getInstance().destroyInstance();
        WidgetConfig.getInstance();
        WidgetConfig.statusListener = null;
        switch (status){
            case 400:
                // setMessage stores msg on the shared static status value, so it travels with the
                // broadcast extra and stays on that value for later sends.
                LPWidgetStatus.LuckyDrawPlayNowIDRedirectionError.setMessage(msg);
                sendWidgetStatus(LPWidgetStatus.LuckyDrawPlayNowIDRedirectionError,status);
                break;
            case 401:
                sendWidgetStatus(LPWidgetStatus.LuckyDrawShopNowRedirectionError,status);
                break;
            case 402:

                sendWidgetStatus(LPWidgetStatus.LuckyDrawPlayNowRedirectionError,status);
                break;
            case 403:
                sendWidgetStatus(LPWidgetStatus.LuckyDrawFindMoreRedirectionError,status);
                break;
            case 404:
                LPWidgetStatus.AccountBlockedRedirectionError.setMessage(msg);
                sendWidgetStatus(LPWidgetStatus.AccountBlockedRedirectionError,status);
                break;
            case 500:
                LPWidgetStatus.InAppPaymentRedirectionStatus.setMessage(msg);
                sendWidgetStatus(LPWidgetStatus.InAppPaymentRedirectionStatus,status);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + status);
        }


        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity.
        finishAffinity();
    }
    /**
     * Matches DialogInterface.OnClickListener's signature so a dialog button can use it directly;
     * closes only this activity.
     */
    public void onExitConfirmed(DialogInterface dialogInterface, int i) {
        finish();
    }
    /**
     * The broadcast goes through LocalBroadcastManager, so it reaches only receivers in this
     * process registered for "WIDGET_STATUS". ACTION holds the numeric code, which is 0 on the
     * success and integrity paths.
     */
    public void sendWidgetStatus(LPWidgetStatus status,int action)
    {
        Intent i = new Intent ("WIDGET_STATUS");
        i.putExtra("ACTION",action);
        i.putExtra("STATUS", status);

        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(i);
    }
    /**
     * A negative value means no title, and setupToolbar then shows empty text.
     */
    public abstract int getTitleResId();
    /**
     * Must run after a layout containing lp_toolbar and lp_toolbar_title is set. If a view is
     * missing (NullPointerException) or the title resource is unknown, setup stops silently, and
     * the fields keep whatever was assigned before that point.
     */
    public final void setupToolbar(boolean showBackArrow)
    {
        try {
            this.showBackArrow = showBackArrow;

            toolbar = findViewById(ViewIds.lp_toolbar);
            toolbarTitle = findViewById(ViewIds.lp_toolbar_title);

            // The built-in title is blanked so that only the custom TextView shows text.
            toolbar.setTitle("");
            if (getTitleResId() < 0) {
                toolbarTitle.setText("");
            } else {
                toolbarTitle.setText(getTitleResId());
            }
            // After this, the home arrow's clicks arrive in onOptionsItemSelected as
            // android.R.id.home.
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(showBackArrow);
            if(showBackArrow)
            getSupportActionBar().setHomeAsUpIndicator(Drawable2.lp_arrow_black);
        }
        catch (NullPointerException ex)
        {
        }
        catch (Resources.NotFoundException r)
        {
        }
    }
    public void onExitCancelled(DialogInterface dialogInterface, int i) {
        finish();
    }
    @Override
    public void onPause() {
        super.onPause();

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Reports Success with ACTION 0 through finishWithStatus.
     */
    public void finishWithSuccess()
    {
        finishWithStatus(LPWidgetStatus.Success);
    }

    /**
     * Clears the shared state, sends the given status with code 0 and closes the widget.
     */
    private void finishWithStatus(LPWidgetStatus status)
    {
        LPGlobalSingleton.getInstance().destroyInstance();
        WidgetConfig.getInstance();
        WidgetConfig.statusListener = null;
        sendWidgetStatus(status,0);
        finishAffinity();
    }

    /**
     * Enables edge-to-edge drawing with dark status-bar icons. The toolbar is captured once here,
     * so a toolbar set up after onStart is never padded.
     */
    public final void applyWindowInsets() {

        Window window = getWindow();

        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(true);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        Toolbar toolbar = getToolbar();

        // Example: with a 63 px status-bar inset and a 147 px actionBarSize, the toolbar gets 63
        // px top padding and a height of 210 px, and the root gets top padding 0. Without a
        // toolbar, the root gets 63 px top padding instead.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());

            if (toolbar != null) {
                // Add padding equal to status bar height
                toolbar.setPadding(
                        toolbar.getPaddingLeft(),
                        statusBarInsets.top,  // This is the status bar height
                        toolbar.getPaddingRight(),
                        toolbar.getPaddingBottom()
                );


                ViewGroup.LayoutParams params = toolbar.getLayoutParams();
                TypedValue tv = new TypedValue();
                // If the theme lacks actionBarSize, the height is left unchanged, but the top
                // padding is still added.
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    int[] attrs = {android.R.attr.actionBarSize};
                    TypedArray ta = obtainStyledAttributes(tv.resourceId, attrs);
                    int baseHeight = ta.getDimensionPixelSize(0, -1);
                    ta.recycle();
                    params.height = baseHeight + statusBarInsets.top; // Include status bar height
                }
                toolbar.setLayoutParams(params);
            }

            // Apply insets to root content (excluding status bar if toolbar handles it)
            v.setPadding(
                    statusBarInsets.left,
                    toolbar == null ? statusBarInsets.top : 0, // Only apply if no toolbar
                    statusBarInsets.right,
                    statusBarInsets.bottom
            );

            // Consuming the insets keeps child views from receiving them, so the status bar is
            // padded only here.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Final so subclasses cannot skip this setup. setFilterTouchesWhenObscured drops touches that
     * arrive while another visible window covers this one, and the insets listener is reinstalled
     * on every start.
     */
    @Override
    public final void onStart() {
        super.onStart();

        getWindow().getDecorView().getRootView().setFilterTouchesWhenObscured(true);
        applyWindowInsets();
    }

    /**
     * Empty hook that subclasses may override; it runs just before the back stack is popped, but
     * not when a visible skippedFragment has already handled the press.
     */
    public void onBackNavigate()
    {

    }
    @Override
    public  void onBackPressed()
    {

        // Back handling runs in order: a visible "skippedFragment" is checked first, then
        // onBackNavigate runs, then the back stack pops one entry or the activity finishes when
        // the stack is empty.
        if(showBackArrow) {
            // A visible "skippedFragment" decides first. A DialogHostFragment asks for
            // confirmation, and a PaymentFragment closes the activity without calling
            // onBackNavigate.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("skippedFragment");
            if (fragment != null && fragment.isVisible())
            {
                if(fragment instanceof DialogHostFragment){
                    // The confirm button passes this activity to SkippedExitListener, and the
                    // cancel button uses DismissListener.
                    new AlertDialog.Builder(this, StyleResources.LPAlertDialogCustom)
                            .setTitle(null)
                            .setMessage(getString(StringResourceIds.lp_specification_msg_058))
                            .setPositiveButton(android.R.string.yes, new SkippedExitListener(this))
                            .setNegativeButton(android.R.string.cancel, new DismissListener())
                            .show();
                    return;
                }
                else if(fragment instanceof PaymentFragment){
                    finish();
                    return;
                }

            }

            onBackNavigate();


            FragmentManager fm = getSupportFragmentManager();
            // Check if you can go back in the fragment stack
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finish();
            }

        }

    }

    /**
     * FLAG_SECURE makes the window content secure, which blocks screenshots and display on
     * non-secure screens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);





        // On failure, RootedDeviceDetectionError is sent with ACTION 0 and the task is closed, but
        // the rest of onCreate still runs.
        try{
            IntegrityChecker.check();
        }catch (Exception r)
        {
            String message = r.getMessage();
            {
                finishWithStatus(LPWidgetStatus.RootedDeviceDetectionError);
            }
        }

        // setTheme comes before super.onCreate and any view inflation so that the theme applies to
        // this window.
        int theme = WidgetConfig.getInstance().theme;
        setTheme(theme);




        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);

        super.onCreate(savedInstanceState);

        // Results go to the view model's processor, which survives configuration changes, and the
        // processor is then attached to the current activity instance.
        activityResultLauncher = registerForActivityResult(
                new PassThroughContract(), result -> {
                    viewModel.processor.deliverResult(result);
                    viewModel.processor.attach(this);
                }
        );
        getWindow().setBackgroundDrawableResource(ColorRes.lp_color_f7);


    }

    @Override
    public void onResume() {
        super.onResume();

        // The check is repeated on every resume, with the same failure path as in onCreate.
        try{
            IntegrityChecker.check();
        }catch (Exception r)
        {
            String message = r.getMessage();
            {
                finishWithStatus(LPWidgetStatus.RootedDeviceDetectionError);
            }
        }
    }

    /**
     * Takes a View so it can be bound as an XML onClick handler. The title depends on the cashback
     * flag, and a null negative listener simply dismisses the dialog.
     */
    public void onExitWidget(View view) {
        SharedInstance.getInstance();
        boolean cashbackBool = FeatureFlags.isCashbackEnabled();
        new AlertDialog.Builder(this, StyleResources.LPAlertDialogCustom)
                .setTitle(cashbackBool ? StringResourceIds.lp_specification_msg_cag_title_088 : StringResourceIds.lp_specification_msg_title_088)
                .setMessage(StringResourceIds.lp_specification_msg_desc_088)
                .setPositiveButton(StringResourceIds.lp_button_exit, new SignOutConfirmListener(this))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
    /**
     * Always uses the cashback title; confirming goes to RewardRedirectErrorListener instead of
     * SignOutConfirmListener.
     */
    public void onRewardExitWidget(View view) {
        new AlertDialog.Builder(this, StyleResources.LPAlertDialogCustom)
                .setTitle(StringResourceIds.lp_specification_msg_cag_title_088)
                .setMessage(StringResourceIds.lp_specification_msg_desc_088)
                .setPositiveButton(StringResourceIds.lp_button_exit, new RewardRedirectErrorListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every path, including a rethrown exception, pairs Tracer.enterMenuItem with
        // exitMenuItem.
        Tracer.enterMenuItem(item);
        try {


            int id = item.getItemId();
            if (id == android.R.id.home) {

                // The toolbar's up arrow follows the same rules as system back, including the
                // showBackArrow check.
                onBackPressed();
                Tracer.exitMenuItem();
                return true;
            }



            // After showing the close dialog, control falls through, and the return value comes
            // from super.onOptionsItemSelected.
            if(id == ViewIds.menu_close) {
                SharedInstance.getInstance();
                boolean cashbackBool = FeatureFlags.isCashbackEnabled();

                new AlertDialog.Builder(this, StyleResources.LPAlertDialogCustom)
                        .setTitle(cashbackBool ? StringResourceIds.lp_specification_msg_cag_title_088 : StringResourceIds.lp_specification_msg_title_088)
                        .setMessage(StringResourceIds.lp_specification_msg_desc_088)
                        .setPositiveButton(StringResourceIds.lp_button_exit, new SignOutConfirmListener(BaseActivity.this))
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
            boolean b = super.onOptionsItemSelected(item);
            Tracer.exitMenuItem();
            return b;
        } catch (Throwable t) {
            Tracer.exitMenuItem();
            throw t;
        }
    }
}
