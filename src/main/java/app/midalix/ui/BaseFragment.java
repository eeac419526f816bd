/*
 * Shared base for the sign-up and account screens. It swaps the fragment shown in the
 * fragment_container view using slide animations. It also acts as the TextWatcher for subclasses,
 * which may override the before-change and on-change callbacks.
 */
package app.midalix.ui;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import resources.R;

public class BaseFragment extends Fragment implements TextWatcher {


    public BaseFragment() {
    }

    /**
     * Every call adds the transaction to the back stack. When addToBackStack is false, the entry
     * is named "skip" and the new fragment is tagged "skippedFragment"; otherwise both are left
     * unnamed.
     */
    public final void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transactionManager = getFragmentManager().beginTransaction();
        transactionManager.setCustomAnimations(R.anim.lp_enter_from_right, R.anim.lp_exit_to_left, R.anim.lp_enter_from_left, R.anim.lp_exit_to_right);

        if (addToBackStack) {
            transactionManager.replace(R.id.fragment_container, fragment);
        } else {
            transactionManager.replace(R.id.fragment_container, fragment, "skippedFragment");
        }

        transactionManager.addToBackStack(addToBackStack ? null : "skip");
        // Lets the replace go through even after the activity has saved its state, but the change
        // is then missing from that saved state.
        transactionManager.commitAllowingStateLoss();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Always fails with a NullPointerException.
        throw null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
