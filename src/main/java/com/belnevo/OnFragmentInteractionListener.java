package com.belnevo;

import android.net.Uri;

/** An activity that fragments report to. */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
}
