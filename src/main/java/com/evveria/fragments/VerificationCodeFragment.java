/*
 * Inflates verfication_code_frag and returns it as the fragment's view with no further setup; it
 * extends the platform android.app.Fragment.
 */
package com.evveria.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galterio.cagapp.R;

/**
 * Verification Code Fragment
 */

public class VerificationCodeFragment extends Fragment{

    /**
     * Empty public constructor, which the framework uses to re-create the fragment.
     */
    public VerificationCodeFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.verfication_code_frag,container,false);
        return view;
    }

}
