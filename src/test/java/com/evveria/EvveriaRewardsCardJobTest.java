package com.evveria;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.CRMainFragment;
import com.evveria.fragments.CRRegisterFragment;
import com.evveria.fragments.CRRegisterOneCardFragment;
import com.evveria.fragments.CRRegisterTypeFragment;
import com.evveria.fragments.ChangiRewardsFragment;
import com.evveria.fragments.MyChangiFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rewards (CR) sign-up with a card in hand ("take one"): the card is validated with its PIN and issued to the new member. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaRewardsCardJobTest {

    /** Join now, "take one": the NRIC is free, the card in hand and its PIN are valid, the form is sent; the member holds that card. */
    @Test
    public void cardInHandIsIssuedToTheNewMember() throws Exception {
        Main main = EvveriaJobs.startMain();
        MyChangiFragment myChangi = EvveriaJobs.signIn(main, "mei@example.com", "Card2027");
        myChangi.getView().findViewById(R.id.layout_ChangiRewardPoints).performClick();
        EvveriaJobs.onMyChangi(main, ChangiRewardsFragment.class).getView().findViewById(R.id.tvJoinNow).performClick();
        View type = EvveriaRewardsSignUpTest.up(main, CRRegisterTypeFragment.class).getView();
        type.findViewById(R.id.radioTypeOne).performClick();
        type.findViewById(R.id.btnSubmit).performClick();

        View card = EvveriaRewardsSignUpTest.up(main, CRRegisterOneCardFragment.class).getView();
        ((TextView) card.findViewById(R.id.edNRIC)).setText("S9155123D");
        card.findViewById(R.id.btnValidate).performClick();
        // The web service finds no member with the NRIC: the card fields open.
        EvveriaJobs.waitFor(() -> card.findViewById(R.id.edCardNo).isEnabled());
        ((TextView) card.findViewById(R.id.edCardNo)).setText("8860-0000 02");
        ((TextView) card.findViewById(R.id.edPin)).setText("7305");
        card.findViewById(R.id.btnRegisterYourCard).performClick();

        View form = EvveriaRewardsSignUpTest.up(main, CRRegisterFragment.class).getView();
        form.findViewById(R.id.radioYes).performClick();
        form.findViewById(R.id.btnSubmit).performClick();

        View page = EvveriaRewardsSignUpTest.up(main, CRMainFragment.class).getView();
        assertEquals("Mei Lim", ((TextView) page.findViewById(R.id.nameofCR)).getText().toString());
        assertEquals("8860000002", ((TextView) page.findViewById(R.id.txtCardNumber)).getText().toString());
    }
}
