/*
 * Click handler on the transfer-amount screen that opens the contacts screen, but first asks for
 * the read-contacts permission when it is not yet granted.
 */
package app.midalix.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import widget.midalix.com.widget.utility.Tracer;

public final class ContactsPermissionClickListener implements View.OnClickListener {
    public final TransferAmountFragment fragment;

    public ContactsPermissionClickListener(TransferAmountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Tracer.onClickEnter(view);
        try {
            // A result other than 0 (granted) sends the permission request with code 80 instead.
            // This click then does not open the contacts screen.
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.READ_CONTACTS") != 0) {
                fragment.requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 80);
            } else {
                fragment.replaceFragment(new ContactsFragment(), true);
            }
        } finally {
            Tracer.onClickExit();
        }
    }
}
