package com.tornemex.videoreader.reader;

import android.app.Application;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class AVPSetupParameter {
    private Application application;

    public static AVPSetupParameter getNewAVPSetupParameter() {
        return new AVPSetupParameter();
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void checkValidity() {
        if (application == null) {
            throw new IllegalStateException("Set the application of the video player's setup parameter");
        }
    }
}
