package com.tornemex.adr;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.tornemex.adr.core.ADRArticleDocument;
import com.tornemex.adr.core.ADRDocument;
import com.tornemex.adr.core.ADRPdfDocument;
import com.tornemex.adr.core.ADRRichDocument;
import com.tornemex.adr.core.pdf.ADRInitialisationException;
import com.tornemex.adr.core.pdf._PdfManager;
import com.tornemex.adr.core.pdf._PdfRenderer;
import com.tornemex.adr.core.preference.ADRPreferencesManager;
import com.tornemex.adr.view.article.ADRReadingActivity;
import com.tornemex.adr.view.article.image_screen.ADRMediaZoomActivity;
import com.tornemex.adr.view.tableOfContent.ADRAbstractToCActivity;

import java.io.File;
import java.util.ArrayList;

/*
Singleton class that manage the opening of the reader and its life cycle.

Please use Singleton.get() to retrieve the current manager instance
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class ADRManager implements ADRListener {

    // Public and static, so every manager shares it. It is overwritten on each setupAPR call.
    public static boolean isVerbose = false;

    //Maximum value for the zoom factor
    public static final int MAX_ZOOM_FACTOR = 5;

    //Security to close any opened activities if needed
    final ArrayList<ExternalViewListener> externalViews = new ArrayList<>();

    //Last document opened
    private ADRDocument document;

    public static boolean isVerbose() {
        return isVerbose;
    }

    /**
     * @return the document currently opened or null if no document has been opened previously
     */
    @Nullable
    public ADRDocument getDocument() {
        return document;
    }

    /**
     * @return the current article document opened in the library (null if nothing opened or pdf only)
     */
    @Nullable
    public static ADRArticleDocument getArticleDocument() {
        // A rich document returns its article part, which may itself be null.
        ADRDocument doc = ADRManager.Singleton.get().getDocument();

        if (doc != null) {
            if (doc instanceof ADRArticleDocument) {
                return (ADRArticleDocument) doc;
            } else if (doc instanceof ADRRichDocument) {
                return (((ADRRichDocument) doc).getArticleDocument());
            }
        }

        return null;
    }

    /**
     * @return the current pdf document opened in the library (null if nothing opened or article only)
     */
    @Nullable
    public static ADRPdfDocument getPdfDocument() {
        // A rich document returns its PDF part, which may itself be null.
        ADRDocument doc = ADRManager.Singleton.get().getDocument();

        if (doc != null) {
            if (doc instanceof ADRPdfDocument) {
                return (ADRPdfDocument) doc;
            } else if (doc instanceof ADRRichDocument) {
                return (((ADRRichDocument) doc).getPdfDocument());
            }
        }

        return null;
    }

    /**
     * @return true if the current Manager has an article document defined
     */
    public boolean hasArticle() {
        // True for any rich document, even when its article part is null, so this can differ from
        // getArticleDocument() != null.
        return document instanceof ADRArticleDocument || document instanceof ADRRichDocument;
    }

    /*
    Variable used to know how many activities are opened and if any activity is opened or not
     */
    private int activityCount;

    /**
     * Method only for internal usage, P.A.X use it to detect activity close and close the reader afterwards
     *
     * @param activity activity closed
     */
    public void onActivityStopped(@NonNull Activity activity) {

        // Only the reader's own activities affect the open count. Any other activity just logs a
        // warning.
        if (activity instanceof ADRPdfActivity ||
                activity instanceof ADRReadingActivity ||
                activity instanceof ADRAbstractToCActivity ||
                activity instanceof ADRMediaZoomActivity) {
            // Expected to mirror onActivityStarted for the same activity.
            activityCount--;

            // Android starts the next activity before stopping the previous one, so moving between
            // reader screens keeps the count above zero. Using <= still closes the document if
            // stops outnumber starts.
            if (activityCount <= 0) {
                onDocumentClosed();
            }
        } else {
            Log.w(getClass().getName(), "This method is designed for an internal use only");
        }
    }

    /**
     * Method only for internal usage, P.A.X use it to detect activity start
     *
     * @param activity activity started
     */
    public void onActivityStarted(@NonNull Activity activity) {
        if (activity instanceof ADRPdfActivity ||
                activity instanceof ADRReadingActivity ||
                activity instanceof ADRAbstractToCActivity ||
                activity instanceof ADRMediaZoomActivity) {
            activityCount++;
        } else {
            Log.w(getClass().getName(), "This method is designed for an internal use only");
        }
    }

    /*
    Reader setup parameter, allows customisation
     */
    private ADRSetupParameter setupParameter;

    /*
    Listener used to inform the client about the normal/error execution of the reader
     */
    private ADRListener listener;

    /**
     * Basic constructor for this manager
     */
    protected ADRManager() {
    }

    /**
     * @param setupParameter parameters used to customise the reader
     */
    public void setupAPR(@NonNull final ADRSetupParameter setupParameter) {

        if ("RELEASE".equals("SNAPSHOT")) {
            Log.w(ADRManager.class.getName(), "YOU ARE USING A SNAPSHOT RELEASE, THIS APK SHOULD NOT GO IN PROD");
        }

        //Check if setup object is valid to initialize the reader ?
        if (setupParameter == null) {
            throw new ADRInitialisationException("Setup parameter is required to initialize the reader");
        } else {
            // Invalid parameters are checked here, before anything is stored.
            setupParameter.checkValidity();
        }

        //Mark the parameters as applied
        setupParameter.applied = true;

        //Clone the setup parameter
        try {
            // The reader keeps its own clone, so later changes to the caller's object are not read
            // from this field.
            this.setupParameter = (ADRSetupParameter) setupParameter.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Copies the verbose flag into the static isVerbose that the logging checks in this class
        // read.
        isVerbose = this.setupParameter.verbose;
    }

    /**
     * @param doc          PDF or rich content document
     * @param activity     host activity
     * @param showReader   if true, reader activity is displayed, otherwise the reader
     *                     will only be initialize with the document without any display
     * @param adrListener  listener used to receive event information
     * @param isRestricted select if the document is in free mode
     * @param initPage     page to show when opening the document
     */
    public void openItem(@NonNull final ADRDocument doc,
                         @Nullable Activity activity,
                         boolean showReader, @Nullable ADRListener adrListener,
                         boolean isRestricted, int initPage) {

        //Check for reader setup
        if (setupParameter == null) {
            // openItem needs setupAPR to have stored parameters first.
            throw new ADRInitialisationException("Please setup the reader before opening any content.\n" +
                    "\tTo setup the reader when using the PAX SDK, please use setup method of APXManger\n" +
                    "\tTo setup the reader without the PAX SDK, please use setupADR method of ADRManager");
        }

        //Check for parameters validity
        if (doc == null) {
            throw new ADRInitialisationException("Please provide a non null item when opening the Adaptive Digital Reader)");
        } else if (activity == null) {
            // A null activity is accepted only for a PDF-only document with showReader false,
            // which opens in background mode.
            if (showReader) {
                throw new ADRInitialisationException("Please provide a host activity to enable the reader activity to be launched");
            } else if (doc instanceof ADRArticleDocument || doc instanceof ADRRichDocument) {
                throw new ADRInitialisationException("Please provide a host activity to enable the reader to retrieve the content");
            } else {
                Log.d(getClass().getName(), "No activity provided to the open method, reader would be opened in background mode only (nothing would be displayed)");
            }

        }

        //Check for listeners
        if (adrListener == null) {
            Log.d(getClass().getName(), "No listener provided to the Adaptive Digital Reader, error information might be lost");
        }

        //Manager initialization
        activityCount = 0;

        if (ADRManager.isVerbose) {
            Log.w(ADRManager.class.getName(), "Asked to open PDF with title : " + doc.getTitle());
        }

        // Stored before loading, so getDocument() returns this document even when opening it
        // fails.
        this.document = doc;

        //Retrieve designed PDF Manager and initialize
        final _PdfManager pdfManager = _PdfManager.Singleton.get();


        // The PDF manager is configured on every open, including article-only documents.
        pdfManager.setup(this.setupParameter.readerOption, this.setupParameter.displayOption, setupParameter.pageOption,
                this.setupParameter.layoutOption, this.setupParameter.navigationOption, this.setupParameter.renderOption,
                this.setupParameter.isFullPageZoom(), this.setupParameter.contentOption, this.setupParameter.cacheOption);

        // Set before loading so the error or opened callbacks below reach this listener and not
        // the one from an earlier open.
        this.listener = adrListener;

        //Documents retrieve
        ADRArticleDocument articleDocument;
        ADRPdfDocument pdfDocument;

        if (doc instanceof ADRArticleDocument) {
            articleDocument = (ADRArticleDocument) doc;
            pdfDocument = null;
        } else if (doc instanceof ADRPdfDocument) {
            pdfDocument = (ADRPdfDocument) doc;
            articleDocument = null;
        } else {
            // Any document that is neither an article nor a PDF document is cast to
            // ADRRichDocument, so a new ADRDocument kind must be handled above or this cast throws
            // ClassCastException.
            articleDocument = ((ADRRichDocument) doc).getArticleDocument();
            pdfDocument = ((ADRRichDocument) doc).getPdfDocument();
        }

        //Error variable used to get error from opening a document
        _PdfRenderer.OpenError error = null;

        //PDF loading
        if (pdfDocument != null) {
            if (ADRManager.isVerbose) {
                Log.d(ADRManager.class.getName(), "Initializing PDF document");
            }

            // activity may still be null here for a PDF-only document opened without display. A
            // null pdfLoadOption is passed on as an empty string.
            error = pdfManager.load(pdfDocument.getDocumentPath(), pdfDocument.getEncryptionKey(), initPage, isRestricted,
                    activity, setupParameter.pdfLoadOption == null ? "" : setupParameter.pdfLoadOption, doc.isRightToLeft());

            if (error == null) {
                Log.d(getClass().getName(), "Pdf successfully opened");
            }
        }

        //Loading of HTML/CSS files
        if (articleDocument != null) {
            // activity is non-null here because article and rich documents without an activity are
            // rejected earlier.
            ADRPreferencesManager.Singleton.get().updateTemplates();
            ADRPreferencesManager.Singleton.get().loadWebviewInterfaceJavascriptAsync(activity);
            ADRPreferencesManager.Singleton.get().loadPreferences(activity);
            articleDocument.loadArticles(this.setupParameter.contentOption);

            Log.d(getClass().getName(), "Articles successfully opened");
        }

        //Callback to client (with error or not)
        if (error != null) {

            String errorMessage = "";
            try {
                // Only the PDF branch sets error, so pdfDocument is non-null here. The folder path
                // is joined directly to "content.pdf", so it must end with a separator.
                File f = new File(pdfDocument.getFolderPath() + "content.pdf");

                errorMessage = "File to open information: " +
                        "\n\tFile exist : " + f.exists() +
                        "\n\tFile readable : " + f.canRead() +
                        "\n\tFile size : " + f.length() + "B";
            } catch (Exception e) {
                Log.e(getClass().getName(), "Issue faced while retrieving file information", e);
            }


            // An error value not listed here reaches no listener callback but still goes through
            // the cleanup below.
            switch (error) {

                case PDF_ISSUE:
                    onDocumentIssue(errorMessage);
                    break;

                case IO_ISSUE:
                    onIOIssue(errorMessage);
                    break;

                case NEED_PASSWORD:
                    onPasswordIssue();
                    break;

                case UNKNOWN_ENCRYPTION:
                    onEncryptionIssue();
                    break;
            }
            // Releases the renderer after any failed PDF open, after the listener has been told.
            _PdfRenderer.Singleton.get().cleanup();

        } else {
            // Also reached for article-only documents, which never set error. The page count then
            // comes from whatever state the renderer holds.
            onDocumentOpened(_PdfRenderer.Singleton.get().getPageCount());

            if (showReader) {
                if (ADRManager.isVerbose) {
                    Log.d(ADRManager.class.getName(), "Launching UI");
                }
                // activity is non-null here because showReader with a null activity was rejected
                // earlier.
                activity.startActivity(ADRPdfActivity.getIntent(activity, doc));
            }
        }
    }

    /**
     * Change the page currently displayed
     *
     * @param pageNum new page number to show
     */
    public void showPage(int pageNum) {
        // Adds one before passing the page on: showPage(0) asks the PDF manager for page 1.
        _PdfManager.Singleton.get().setCurrentPage(pageNum + 1);
    }

    /**
     * Move to next PDF page
     */
    public void showNextPage() {
        _PdfManager.Singleton.get().showNextPages();
    }

    /**
     * Move to previous PDF page
     */
    public void showPrevPage() {
        _PdfManager.Singleton.get().showPreviousPages();
    }

    /**
     * Ask the library to hide all external views
     */
    public void hideExternalView() {
        if (ADRManager.isVerbose) {
            Log.d(ADRManager.class.getName(), "Asked to close external views from the manager");
        }
        for (int i = externalViews.size() - 1; i >= 0; i--) {
            externalViews.get(i).hideExternalViews();
        }
    }

    /**
     * Display an external activity
     *
     * @param activityClass external activity to display
     * @param b             bundle to send to the external activity
     * @return true if the activity was started by the lib
     */
    public boolean showExternalActivity(final Class<? extends Activity> activityClass, final Bundle b) {
        // Passes true as the third argument, which listeners receive as onlyIfAlreadyShown.
        return showExternalActivity(activityClass, b, true);
    }

    /**
     * Display an external activity
     *
     * @param activityClass         external activity to display
     * @param extras                bundle to send to the external activity
     * @return true if the activity was started by the lib
     */
    public boolean showExternalActivity(final Class<? extends Activity> activityClass, final Bundle extras, boolean closeExternalActivity) {
        if (ADRManager.isVerbose) {
            Log.d(ADRManager.class.getName(), "Asked to show external views from the manager");
        }
        boolean used = false;
        // Iterating from the end lets a listener remove itself from externalViews during its
        // callback without the others being skipped.
        for (int i = externalViews.size() - 1; i >= 0; i--) {
            // The non-short-circuit |= asks every listener, even after one has already returned
            // true.
            used |= externalViews.get(i).showActivityAsked(activityClass, extras, closeExternalActivity);
        }

        return used;
    }

    /**
     * @return current setup parameters
     */
    public ADRSetupParameter getSetupParameter() {
        return setupParameter;
    }

    /**
     * Ask the library to close the reader
     */
    public void closeReader() {
        if (ADRManager.isVerbose) {
            Log.d(ADRManager.class.getName(), "Asked to close the reader from the manager");
        }

        for (int i = externalViews.size() - 1; i >= 0; i--) {
            externalViews.get(i).onCloseAsked();
        }
    }

    /**
     * @return the title of the document
     */
    public String getReaderTitle() {
        // Returns an empty string, never null, when no document is open.
        return document != null ? document.getTitle() : "";
    }

    /**
     * @return true if the current document is right to left, otherwise false
     */
    public boolean isRightToLeft() {
        // Throws NullPointerException if no document has been opened yet.
        return document.isRightToLeft();
    }

    /**
     * @return current design parameter object used by the reader to display views
     */
    public ADRDesignParameter getDesignParameter() {
        // Requires setupAPR to have been called first; otherwise setupParameter is null.
        return setupParameter.getDesignParameter();
    }

    /**
     * @return true if the manager has a content setup, otherwise false
     */
    public boolean hasContent() {
        return document != null;
    }

    /**
     * @see ADRListener for details
     */
    @Override
    public void onPasswordIssue() {
        if (ADRManager.isVerbose) {
            Log.e(ADRManager.class.getName(), "Password issue detected in PDF ");
        }
        try {
            // Client listener exceptions are caught in every callback, so a failing client cannot
            // break the reader's own flow. This one is always logged; the other callbacks log only
            // in verbose mode.
            if (listener != null) {
                listener.onPasswordIssue();
            }
        } catch (Exception e) {
            Log.d(ADRManager.class.getName(), "Issue faced in listener for method onPasswordIssue", e);
        }
    }

    /**
     * @see ADRListener for details
     */
    @Override
    public void onEncryptionIssue() {
        if (ADRManager.isVerbose) {
            Log.e(ADRManager.class.getName(), "Encryption issue detected in PDF ");
        }
        try {
            if (listener != null) {
                listener.onEncryptionIssue();
            }
        } catch (Exception e) {
            if (ADRManager.isVerbose) {
                Log.e(ADRManager.class.getName(), "Issue faced by client listener", e);
            }
        }
    }

    /**
     * @see ADRListener for details
     */
    @Override
    public void onDocumentIssue(String message) {
        if (ADRManager.isVerbose) {
            Log.e(ADRManager.class.getName(), "PDF issue detected in PDF " + message);
        }

        try {
            if (listener != null) {
                listener.onDocumentIssue(message);
            }
        } catch (Exception e) {
            if (ADRManager.isVerbose) {
                Log.e(ADRManager.class.getName(), "Issue faced by client listener", e);
            }
        }
    }

    /**
     * @see ADRListener for details
     */
    @Override
    public void onIOIssue(String message) {
        if (ADRManager.isVerbose) {
            Log.e(ADRManager.class.getName(), "IO issue detected in PDF " + message);
        }

        try {
            if (listener != null) {
                listener.onIOIssue(message);
            }
        } catch (Exception e) {
            if (ADRManager.isVerbose) {
                Log.e(ADRManager.class.getName(), "Issue faced by client listener", e);
            }
        }
    }

    /**
     * @see ADRListener for details
     */
    @Override
    public void onUnknownDocumentIssue(String message) {
        if (ADRManager.isVerbose) {
            Log.e(ADRManager.class.getName(), "Unknown issue detected in PDF " + message);
        }

        try {
            if (listener != null) {
                listener.onUnknownDocumentIssue(message);
            }
        } catch (Exception e) {
            if (ADRManager.isVerbose) {
                Log.e(ADRManager.class.getName(), "Issue faced by client listener", e);
            }
        }
    }

    /**
     * @see ADRListener for details
     */
    @Override
    public void onPageDisplayed(int pageNum) {
        try {
            if (listener != null) {
                listener.onPageDisplayed(pageNum);
            }
        } catch (Exception e) {
            if (ADRManager.isVerbose) {
                Log.e(ADRManager.class.getName(), "Issue faced by client listener", e);
            }
        }
    }

    /**
     * @see ADRListener for details
     */
    @Override
    public void onDocumentOpened(int pageCount) {
        if (ADRManager.isVerbose) {
            Log.d(ADRManager.class.getName(), "PDF correctly opened, found " + pageCount + " pages");
        }

        try {
            if (listener != null) {
                listener.onDocumentOpened(pageCount);
            }
        } catch (Exception e) {
            if (ADRManager.isVerbose) {
                Log.e(ADRManager.class.getName(), "Issue faced by client listener", e);
            }
        }
    }

    /**
     * @see ADRListener for details
     */
    @Override
    public void onDocumentClosed() {
        if (ADRManager.isVerbose) {
            Log.d(ADRManager.class.getName(), "Reader closed");
        }

        try {
            if (listener != null) {
                listener.onDocumentClosed();
            }
        } catch (Exception e) {
            if (ADRManager.isVerbose) {
                Log.e(ADRManager.class.getName(), "Issue faced by client listener", e);
            }
        }
    }

    /**
     * Singleton used to retrieve the unique manager
     */
    public static class Singleton extends ADRManager {

        private static ADRManager instance = null;

        /**
         * Retrieve this manager singleton
         *
         * @return the current manager object
         */
        public static ADRManager get() {
            // Created on first call and kept in a static field. get() creates a plain ADRManager,
            // not a Singleton.
            if (instance == null) {
                instance = new ADRManager();
            }

            return instance;
        }
    }

    /**
     * @return current ADR version
     */
    public static String getADRVersion() {
        return "1.1.2";
    }

    //Interface implemented by each external view to know events information
    interface ExternalViewListener {

        /**
         * Returns true if this view started the activity. showExternalActivity reports whether any
         * listener did.
         */
        boolean showActivityAsked(final Class<? extends Activity> activityClass, final Bundle b, boolean onlyIfAlreadyShown);

        void hideExternalViews();

        void onCloseAsked();
    }
}
