package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.CRMainFragment;
import com.evveria.fragments.CRMyInformationFragment;
import com.evveria.fragments.CRRegisterFragment;
import com.evveria.fragments.CRRegisterTypeFragment;
import com.evveria.fragments.ChangiRewardsFragment;
import com.evveria.fragments.MyChangiFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rewards (CR) sign-up from the My Changi page of a signed-in evveria ID that has no membership. */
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
