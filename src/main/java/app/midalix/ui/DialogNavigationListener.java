/*
 * Dialog button handler that replaces the contacts screen with the top-up status screen, whichever
 * button was pressed.
 */
package app.midalix.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public final class DialogNavigationListener implements DialogInterface.OnClickListener {
    public final ContactsFragment fragment;

    public DialogNavigationListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The status fragment gets an empty argument bundle, so getArguments() there returns a
        // bundle rather than null.
        Bundle bundle = new Bundle();
        Fragment topupStatus = new TopupStatusFragment();
        topupStatus.setArguments(bundle);
        fragment.replaceFragment(topupStatus, true);
    }
}
