/*
 * Spinner of countries filled first from CountryListLoader. Then, when FeatureFlags.isActive() is
 * false, it is refilled from a country list request whose result arrives in onSuccess. Each list
 * moves a matching country to the front: the local list uses the loader's device country, and the
 * remote list uses LPUtils.getDeviceCountry after sorting by name. A failed, null or empty remote
 * result leaves the local list in place.
 */
package widget.midalix.com.widget.view;

import app.campaign.ResultCallback;

import app.midalix.adapter.CountryAdapter;
import app.midalix.network.LPApiClient;
import app.login.CountryListLoader;
import app.payment.CountryCallback;
import app.payment.OptionalContext;
import app.payment.OtpPresenter;
import app.resources.DimenRes;

import widget.midalix.com.widget.utility.FeatureFlags;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import androidx.appcompat.widget.AppCompatSpinner;

import widget.midalix.com.widget.model.LPCountry;
import widget.midalix.com.widget.model.LPResponseCountry;
import widget.midalix.com.widget.utility.LPUtils;

/**
 * Spinner for choosing the phone number country.
 * The list is first loaded locally and then replaced by the list fetched from the API,
 * with the device's country moved to the front.
 */
public class LPCountrySpinner extends AppCompatSpinner implements ResultCallback {

    public Context context;
    public CountryAdapter adapter;
    public String deviceCountry;
    public OtpPresenter countryPresenter ;

    public LPCountrySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }


    public final void initialize(Context context) {
        this.context = context;

        //-------- Using local list ---------
        CountryListLoader loader = new CountryListLoader(context);
        // Move the loader's default country to the front
        for (int i = 0; i < loader.countries.size(); i++) {
            LPCountry country = (LPCountry) loader.countries.get(i);
            if (country.getCountryCode().equalsIgnoreCase(loader.deviceCountry)) {
                loader.countries.remove(i);
                loader.countries.add(0, country);
                break;
            }
        }
        ArrayList<LPCountry> items = loader.countries;
        //--------

        setDropDownWidth(LPUtils.getScreenWidth(context) - (2 * context.getResources().getDimensionPixelSize(DimenRes.lp_spinner_dropdown_padding)));
        // Reaches Spinner's private mPopup by reflection. When it is a ListPopupWindow and there
        // are more than 5 countries, the dropdown is capped at 40% of the screen height, e.g.
        // 768px on a 1920px screen. Any lookup or cast failure is ignored and the popup keeps its
        // default height.
        try {
            Field popupField =
                    Spinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) popupField.get(this);
            if (items.size() > 5) {
                popup.setHeight((int) (LPUtils.getScreenHeight(context) * 0.4));
            }
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }

        // On the call from the constructor adapter is still null, so the local list is used; a
        // later call keeps the existing adapter.
        if (adapter == null)
            adapter = new CountryAdapter(context, items);
        setAdapter(adapter);

        // Stored for onSuccess; it comes from LPUtils, not from the loader's deviceCountry used
        // above.
        deviceCountry = LPUtils.getDeviceCountry(context);

        //-------- Using remote API ---------
        countryPresenter = new OtpPresenter(this, new OptionalContext(context));
        // The presenter holds this spinner as its view, so showProgress here is this class's empty
        // method. The request is only sent when the presenter's context is non-null.
        if (!FeatureFlags.isActive()) {
            ResultCallback view = countryPresenter.view;
            if (view != null) {
                view.showProgress();
            }
            OptionalContext source = countryPresenter.contextHolder;
            Context sourceContext = source.context;
            if (sourceContext != null) {
                LPApiClient client = new LPApiClient(sourceContext, 5);
                CountryCallback callback = new CountryCallback(source, countryPresenter);
                client.api.getCountryList().enqueue(callback);
            }
        }
        //--------

    }

    @Override
    public final void onSuccess(Object data) {
        // Any non-null object other than an LPResponseCountry throws ClassCastException here.
        LPResponseCountry response = (LPResponseCountry) data;
        if (response == null
                || (response.items == null || response.items.size() <= 0)) {
            return;
        }

        ArrayList<LPCountry> items = response.items;
        // Sorts the response's own list in place. The device country is then moved to index 0,
        // which is the entry selected.
        Collections.sort(items, LPCountry.SORT_BY_NAME);

        for (int i = 0; i < items.size(); i++) {
            LPCountry c = items.get(i);
            if (c.getCountryCode().equalsIgnoreCase(deviceCountry)) {
                items.remove(i);
                items.add(0, c);
                break;
            }
        }

        adapter = new CountryAdapter(context, items);
        setAdapter(adapter);
        setSelection(0);
    }

    @Override
    public final void showProgress() {

    }

    @Override
    public final void onFailure(String message, long statusCode) {

    }

    @Override
    public final void hideProgress() {

    }



}
