/*
 * Shows a sign-up intro screen with a collapsible info panel and a sign-in button that moves on to
 * CRRegister2Fragment. newInsatance stores a TAG that onCreateView reads back from the arguments,
 * and the same TAG is handed to the next fragment. Views are bound by ButterKnife in onCreateView,
 * so the click handlers can only run after it.
 */
package com.belnevo.changirewards.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevo.R;
import com.belnevo.activities.HomeActivity;
import com.belnevo.fragments.RootFragment;

public class CRTSignUpIntro extends RootFragment {

    @BindView(R.id.btnCRTInfo)
    Button btnCRTInfo;
    @BindView(R.id.btnSignIn)
    Button btnSignIn;
    @BindView(R.id.layoutCRTInfo)
    LinearLayout layoutCRTInfo;
    private View view = null;
    /**
     * Empty until newInsatance sets it or it is restored from the arguments. It is passed on
     * unchanged to the registration fragment.
     */
    private String TAG = "";

    /**
     * TAG is kept in a field and also in the arguments Bundle, so a fragment re-created by the
     * system restores it.
     */
    public static CRTSignUpIntro newInsatance(String TAG) {
        CRTSignUpIntro fragment = new CRTSignUpIntro();
        fragment.TAG = TAG;
        Bundle args = new Bundle();
        args.putString("TAG", TAG);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.crt_intro_layout, container, false);
        ButterKnife.bind(this, view);
        // The current field value is the default, so a missing "TAG" key keeps whatever
        // newInsatance set.
        if (getArguments() != null) {
            TAG = getArguments().getString("TAG", TAG);
        }

        // The main menu is hidden only when the host is HomeActivity. Other hosts are left
        // unchanged.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).hideMainMenu();
        }

        //Set Custom Toolbar
        setCustomToolbar(view,
                local.getNameLocalized("SIGN UP"),
                ContextCompat.getColor(getContext(), R.color.white)
        );
        // The panel starts collapsed each time the view is created, even if it was open before a
        // back navigation.
        layoutCRTInfo.setVisibility(View.GONE);

        return view;
    }

    @OnClick(R.id.btnCRTInfo)
    void onClickCRTInfo() {
        // Toggles between VISIBLE and GONE. INVISIBLE counts as not visible, so from that state
        // the panel becomes VISIBLE.
        if (layoutCRTInfo.getVisibility() == View.VISIBLE) {
            layoutCRTInfo.setVisibility(View.GONE);
        } else {
            layoutCRTInfo.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btnSignIn)
    void onClickSignIn() {
        GotoReigsetPage();
    }

    private void GotoReigsetPage() {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = CRRegister2Fragment.newInstance(TAG);

        //Mark the registration as coming from CRT
        Bundle bundle = new Bundle();
        // The "from" key marks the registration flow as coming from CRT for the next fragment.
        bundle.putString("from", "CRT");
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frameLayout, fragment);
        // The back stack entry is named after the fragment's class, so Back returns to this intro
        // screen.
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }
}
