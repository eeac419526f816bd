package com.tornemex.audioplayer.player;

import android.app.Application;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class AAPSetupParameter {
    private Application application;

    public static AAPSetupParameter getNewAAPSetupParameter() {
        return new AAPSetupParameter();
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void checkValidity() {
        if (application == null) {
            throw new IllegalStateException("Set the application of the audio player's setup parameter");
        }
    }
}
