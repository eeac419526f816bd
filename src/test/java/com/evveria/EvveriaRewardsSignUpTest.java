package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.CRMainFragment;
import com.evveria.fragments.CRMyInformationFragment;
import com.evveria.fragments.CRRegisterFragment;
import com.evveria.fragments.CRRegisterOneCardFragment;
import com.evveria.fragments.CRRegisterTypeFragment;
import com.evveria.fragments.ChangiRewardsFragment;
import com.evveria.fragments.CommonLoginFragment;
import com.evveria.fragments.MyChangiFragment;
import com.evveria.fragments.NationalityListFragment;
import com.evveria.helpers.Prefs;
import com.galterio.cagapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.web.WebApiServer;

/** Rewards (CR) sign-up from the My Changi page: of a signed-in evveria ID that has no membership, or of a guest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaRewardsSignUpTest {

    /** The screen of the type that is up in the Home tab, wherever its container is. */
    static <F extends Fragment> F up(Main main, Class<F> type) throws Exception {
        return EvveriaJobs.waitFor(() -> {
            EvveriaJobs.homeScreens(main).executePendingTransactions();
            for (Fragment f : EvveriaJobs.homeScreens(main).getFragments()) {
                if (type.isInstance(f) && f.getView() != null) return type.cast(f);
                for (Fragment c : f.getChildFragmentManager().getFragments())
                    if (type.isInstance(c) && c.getView() != null) return type.cast(c);
            }
            return null;
        });
    }

    /** Join now from the My Changi page of a signed-in evveria ID: the sign-up's first page. */
    private static View signUpType(Main main, String email, String password) throws Exception {
        MyChangiFragment myChangi = EvveriaJobs.signIn(main, email, password);
        myChangi.getView().findViewById(R.id.layout_ChangiRewardPoints).performClick();
        EvveriaJobs.onMyChangi(main, ChangiRewardsFragment.class).getView().findViewById(R.id.tvJoinNow).performClick();
        return up(main, CRRegisterTypeFragment.class).getView();
    }

    /** Join now, the normal sign-up, the form filled from the evveria ID: the web service makes a member linked to the ID. */
    @Test
    public void signUpMakesAMemberLinkedToTheId() throws Exception {
        Main main = EvveriaJobs.startMain();
        View type = signUpType(main, "lee@example.com", "Changi2027");
        type.findViewById(R.id.radioTypeTwo).performClick();
        type.findViewById(R.id.btnSubmit).performClick();

        CRRegisterFragment register = up(main, CRRegisterFragment.class);
        View form = register.getView();
        TextView nric = form.findViewById(R.id.edNRIC);
        nric.setText("S9876543Z");
        // Leaving the field has the web service check that the NRIC is no member's yet; a free one shows nothing.
        nric.getOnFocusChangeListener().onFocusChange(nric, false);
        java.lang.reflect.Field checked = CRRegisterFragment.class.getDeclaredField("isValidMember");
        checked.setAccessible(true);
        EvveriaJobs.waitFor(() -> checked.get(register));
        form.findViewById(R.id.radioYes).performClick();
        form.findViewById(R.id.btnSubmit).performClick();

        View page = up(main, CRMainFragment.class).getView();
        // The new member's card, as the web service numbered it.
        assertEquals("Lee Wong", ((TextView) page.findViewById(R.id.nameofCR)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.txtCardNumber)).getText().toString().matches("88\\d{8}"));
        // The member's profile names the country of residence the form sent (CCSG), from the rewards country list.
        page.findViewById(R.id.nameofCR).performClick();
        View info = up(main, CRMyInformationFragment.class).getView();
        assertEquals("Singapore", EvveriaJobs.waitFor(() -> {
            String country = ((TextView) info.findViewById(R.id.edResidentialCountry)).getText().toString();
            return country.isEmpty() ? null : country;
        }));
    }

    /**
     * A guest joins with a card in hand that another member takes meanwhile: the evveria ID is made, the web service
     * refuses the card, and the request kept for the next try holds the form but not the password.
     */
    @Test
    public void refusedGuestSignUpKeepsNoPassword() throws Exception {
        Main main = EvveriaJobs.startMain();
        EvveriaJobs.myChangi(main).getView().findViewById(R.id.layout_ChangiRewardPoints).performClick();
        EvveriaJobs.onMyChangi(main, CommonLoginFragment.class).getView().findViewById(R.id.btnJoinNow).performClick();
        View type = up(main, CRRegisterTypeFragment.class).getView();
        type.findViewById(R.id.radioTypeOne).performClick();
        type.findViewById(R.id.btnSubmit).performClick();
        View card = up(main, CRRegisterOneCardFragment.class).getView();
        ((TextView) card.findViewById(R.id.edNRIC)).setText("S9276543B");
        card.findViewById(R.id.btnValidate).performClick();
        EvveriaJobs.waitFor(() -> card.findViewById(R.id.edCardNo).isEnabled());
        ((TextView) card.findViewById(R.id.edCardNo)).setText("8860-0000 03");
        ((TextView) card.findViewById(R.id.edPin)).setText("1968");
        card.findViewById(R.id.btnRegisterYourCard).performClick();
        CRRegisterFragment register = up(main, CRRegisterFragment.class);
        // Another member registers the card first.
        java.net.HttpURLConnection taken = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + WebApiServer.PORT
                + "/api/changi-rewards-registration/").openConnection();
        taken.setRequestMethod("POST");
        taken.setDoOutput(true);
        taken.setRequestProperty("Content-Type", "application/json");
        taken.getOutputStream().write("{\"email\":\"ravi@example.com\",\"registration_type\":\"takeone\",\"card_no\":\"8860000003\"}".getBytes());
        assertEquals(201, taken.getResponseCode());

        View form = register.getView();
        ((TextView) form.findViewById(R.id.edGivenName)).setText("Nora");
        ((TextView) form.findViewById(R.id.edFamilyName)).setText("Tan");
        form.findViewById(R.id.edDOB).performClick();
        android.app.DatePickerDialog birth = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        birth.updateDate(1990, 0, 5);
        birth.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.edResidentialCountry).performClick();
        ListView countries = up(main, NationalityListFragment.class).getView().findViewById(R.id.indexListView);
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if ("Singapore".equals(((java.util.Map<?, ?>) countries.getAdapter().getItem(i)).get("name").toString().trim())) {
                countries.performItemClick(null, i, i);
                break;
            }
        }
        EvveriaJobs.waitFor(() -> register.getView() != null && register.getView().findViewById(R.id.edResidentialCountry) != null);
        View filled = register.getView();
        ((TextView) filled.findViewById(R.id.edPostalCode)).setText("819663");
        ((TextView) filled.findViewById(R.id.edMobileNumber)).setText("81112222");
        TextView email = filled.findViewById(R.id.edEmailAddress);
        email.setText("nora@example.com");
        // Leaving the field has the web service check that no evveria ID has the email yet.
        email.getOnFocusChangeListener().onFocusChange(email, false);
        java.lang.reflect.Field free = CRRegisterFragment.class.getDeclaredField("isValidEmail");
        free.setAccessible(true);
        EvveriaJobs.waitFor(() -> free.get(register));
        ((TextView) filled.findViewById(R.id.edPassword)).setText("Changi2028");
        ((TextView) filled.findViewById(R.id.edConfirmPassword)).setText("Changi2028");
        filled.findViewById(R.id.radioYes).performClick();
        filled.findViewById(R.id.btnSubmit).performClick();

        EvveriaJobs.waitFor(() -> !Prefs.getCRRegisterPostFailJSON().isEmpty());
        JSONObject kept = new JSONObject(Prefs.getCRRegisterPostFailJSON());
        assertEquals("Nora", kept.getString("given_name"));
        assertEquals("8860000003", kept.getString("card_no").replaceAll("[-\\s]", ""));
        assertFalse(kept.has("password"));
    }

    /** Members must be 16: the ID's date of birth (2013) stops the sign-up on its first page. */
    @Test
    public void underSixteenIsTurnedAway() throws Exception {
        Main main = EvveriaJobs.startMain();
        View type = signUpType(main, "kai@example.com", "Young2026");
        type.findViewById(R.id.radioTypeTwo).performClick();
        type.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Sorry, applicants must be aged 16 years and above at the point of registration.", EvveriaJobs.lastDialog());
    }
}
