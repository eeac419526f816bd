/*
 * Runs the account flows through Main's account page against the account web service: sign in,
 * profile change, log out and sign up. Each test starts Main through EvveriaJobs, signs in or
 * opens the login screen, clicks through the fragments that onMyChangi returns, and uses waitFor
 * until the page's login label or a dialog shows the server's answer. The login label is the entry
 * point both ways: it opens the profile when signed in and the login screen when not.
 */
package com.evveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evveria.activities.Main;
import com.evveria.fragments.AccountLoginFragment;
import com.evveria.fragments.AccountRegisterFragment;
import com.evveria.fragments.AccountUpdateFragment;
import com.evveria.fragments.MyChangiFragment;
import com.galterio.cagapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The evveria ID account from the home's My Changi page: log in, profile, sign up, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.evveria.main.Application.class)
public class EvveriaAccountJobsTest {

    /**
     * Sets the field's text directly by view id, in place of typing.
     */
    private static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void loginShowsTheAccountsName() throws Exception {
        // signIn returns the account fragment once the login has gone through.
        MyChangiFragment myChangi = EvveriaJobs.signIn(EvveriaJobs.startMain(), "alice@example.com", "Passw0rd!");
        // The last name may have been changed by belnevo's profile job (same web service).
        String name = ((TextView) myChangi.getView().findViewById(R.id.tvLogin)).getText().toString();
        // Only the first name is checked, with the failing name as the assertion message.
        assertTrue(name, name.startsWith("Alice "));
    }

    @Test
    public void profileChangeIsSavedAndShown() throws Exception {
        Main main = EvveriaJobs.startMain();
        MyChangiFragment myChangi = EvveriaJobs.signIn(main, "bob@example.com", "Secret123");
        // Signed in, a tap on the login label opens the profile screen.
        myChangi.getView().findViewById(R.id.tvLogin).performClick();
        View profile = EvveriaJobs.onMyChangi(main, AccountUpdateFragment.class).getView();
        // The first name appearing shows the profile has loaded, so the country and gender checks
        // below read server data and not empty fields.
        EvveriaJobs.waitFor(() -> ((TextView) profile.findViewById(R.id.txtFirstName)).getText().toString().equals("Bob"));
        assertEquals("Singapore", ((TextView) profile.findViewById(R.id.edResidentialCountry)).getText().toString());
        // The account's own gender is preset.
        assertTrue(((android.widget.RadioButton) profile.findViewById(R.id.radioMale)).isChecked());
        // Only the first name changes, so the label's expected full name keeps the loaded last
        // name.
        type(profile, R.id.txtFirstName, "Robert");
        profile.findViewById(R.id.btnSubmit).performClick();
        TextView name = myChangi.getView().findViewById(R.id.tvLogin);
        EvveriaJobs.waitFor(() -> name.getText().toString().equals("Robert Lim"));
    }

    @Test
    public void logoutForgetsTheAccount() throws Exception {
        Main main = EvveriaJobs.startMain();
        MyChangiFragment myChangi = EvveriaJobs.signIn(main, "chen@example.com", "Changi2026");
        myChangi.getView().findViewById(R.id.tvLogin).performClick();
        // The logout button sits on the same profile screen that the label opens.
        EvveriaJobs.onMyChangi(main, AccountUpdateFragment.class).getView().findViewById(R.id.btnLogout).performClick();
        TextView name = myChangi.getView().findViewById(R.id.tvLogin);
        EvveriaJobs.waitFor(() -> name.getText().toString().equals("Log in with your EvveRia ID"));
        // Logging out leaves the stored login details as an empty string.
        assertEquals("", com.evveria.helpers.Prefs.getCommonLoginDetails());
    }

    @Test
    public void signUpCreatesAnInactiveAccount() throws Exception {
        Main main = EvveriaJobs.startMain();
        MyChangiFragment myChangi = EvveriaJobs.myChangi(main);
        // Signed out, the same label opens the login screen instead.
        myChangi.getView().findViewById(R.id.tvLogin).performClick();
        // btnAlreadyAMember on the login screen leads to the registration form.
        EvveriaJobs.onMyChangi(main, AccountLoginFragment.class).getView().findViewById(R.id.btnAlreadyAMember).performClick();
        View form = EvveriaJobs.onMyChangi(main, AccountRegisterFragment.class).getView();
        // An email that is no address is refused as the field is left, with what is wrong.
        form.findViewById(R.id.txtEmail).requestFocus();
        // The bad address is typed while the email field has focus; moving focus away is what
        // makes the form check it.
        type(form, R.id.txtEmail, "dana.example.com");
        form.findViewById(R.id.txtFirstName).requestFocus();
        assertEquals("Invalid email format", ((TextView) form.findViewById(R.id.lblEmail)).getText().toString());
        type(form, R.id.txtEmail, "dana@example.com");
        type(form, R.id.txtFirstName, "Dana");
        type(form, R.id.txtLastName, "Ong");
        type(form, R.id.txtPassword, "Dana2026!x");
        type(form, R.id.edRetypePassword, "Dana2026!x");
        type(form, R.id.edDOB, "1995-06-01");
        type(form, R.id.edResidentialCountry, "Singapore");
        form.findViewById(R.id.btnSubmit).performClick();
        // lastDialog may be null, so String.valueOf turns it into text that waitFor can test.
        EvveriaJobs.waitFor(() -> String.valueOf(EvveriaJobs.lastDialog()).startsWith("An activation email"));
        // My Changi reloads the new account's details.
        TextView name = myChangi.getView().findViewById(R.id.tvLogin);
        EvveriaJobs.waitFor(() -> name.getText().toString().equals("Dana Ong"));
    }
}
