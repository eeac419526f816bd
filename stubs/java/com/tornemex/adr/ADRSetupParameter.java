package com.tornemex.adr;

import android.app.Application;

import com.tornemex.adr.core.pdf.ADRInitialisationException;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ADRSetupParameter implements Cloneable {
    boolean applied;
    public boolean verbose;
    /** Reader options handed to the page manager; 0 is each one's default. */
    public int readerOption;
    public int displayOption;
    public int pageOption;
    public int layoutOption;
    public int navigationOption;
    public int renderOption;
    public int contentOption;
    public int cacheOption;
    public String pdfLoadOption;
    private boolean fullPageZoom = true;
    private Application application;
    private ADRDesignParameter designParameter = ADRDesignParameter.create();

    public static ADRSetupParameter getNewSetupParameter() {
        return new ADRSetupParameter();
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isFullPageZoom() {
        return fullPageZoom;
    }

    public void setFullPageZoom(boolean fullPageZoom) {
        this.fullPageZoom = fullPageZoom;
    }

    public ADRDesignParameter getDesignParameter() {
        return designParameter;
    }

    public void checkValidity() {
        if (application == null) {
            throw new ADRInitialisationException("Set the application of the reader's setup parameter");
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        ADRSetupParameter copy = (ADRSetupParameter) super.clone();
        copy.designParameter = (ADRDesignParameter) designParameter.clone();
        return copy;
    }
}
