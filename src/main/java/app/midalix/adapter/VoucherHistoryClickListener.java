/*
 * Routes a voucher-history tap from a VoucherHistoryViewHolder through the adapter's fragment.
 * Users with saved auth tokens go to LPVoucherHistoryActivity, and others go to
 * LPOnBoardingActivity.
 */
package app.midalix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import widget.midalix.com.widget.utility.Tracer;
import widget.midalix.com.widget.activity.LPOnBoardingActivity;
import widget.midalix.com.widget.activity.LPVoucherHistoryActivity;
import widget.midalix.com.widget.utility.PrefsHelper;
import widget.midalix.com.widget.utility.SharedInstance;

public final class VoucherHistoryClickListener implements View.OnClickListener {

    public final VoucherHistoryViewHolder parent;

    public VoucherHistoryClickListener(VoucherHistoryViewHolder adapter) {
        parent = adapter;
    }

    @Override
public final void onClick(View v){
        Tracer.onClickEnter(v);
        try {
            Fragment fragment = parent.adapter.listener;
            // A null fragment makes the click do nothing apart from the Tracer calls.
            if(fragment != null){
                // Saved auth tokens decide the destination; without them the user is sent to
                // onboarding.
                if(PrefsHelper.hasAuthTokens(fragment.getContext())){
                    SharedInstance.getInstance().getClass();
                    Activity activity = fragment.getActivity();
                    activity.startActivity(new Intent(activity, LPVoucherHistoryActivity.class));
                }else{
                    Intent intent = new Intent(fragment.getActivity(), LPOnBoardingActivity.class);
                    fragment.getActivity().startActivity(intent);
                }
            }
            // Exit also runs in the catch before rethrowing, so the Tracer calls stay paired.
            Tracer.onClickExit();
        } catch (Throwable e) {
            Tracer.onClickExit();
            throw e;
        }
    }
}
