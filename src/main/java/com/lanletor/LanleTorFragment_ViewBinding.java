/*
 * Binds the views of a LanleTorFragment layout to its fields and releases them again. The
 * constructor finds each view by id in the given root and assigns it to the fragment, cast to the
 * field's type. unbind clears the same fields. The constructor has to run on the UI thread after
 * the layout exists, and unbind may be called only once.
 */
package com.lanletor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnevo.R;
import com.belnevo.smartsearch.MapSearchWidget;

public class LanleTorFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind and set to null there, so a second call can be detected.
     */
    private LanleTorFragment target;

    @UiThread
    public LanleTorFragment_ViewBinding(LanleTorFragment target, View source) {
        this.target = target;

        // Butterknife's findRequiredViewAsType throws if the id is absent or the view has another
        // type; the quoted text names the field in that error.
        target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressbar'", ProgressBar.class);
        target.app_bar_layout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'app_bar_layout'", RelativeLayout.class);
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.mapSearchView, "field 'mSearchView'", MapSearchWidget.class);
        target.mapBackground = Utils.findRequiredViewAsType(source, R.id.mapBackground, "field 'mapBackground'", FrameLayout.class);
        target.DILayout = Utils.findRequiredViewAsType(source, R.id.DILayout, "field 'DILayout'", FrameLayout.class);
        target.containerDI = Utils.findRequiredViewAsType(source, R.id.containerDI, "field 'containerDI'", LinearLayout.class);
        target.goToCreateItinerary = Utils.findRequiredViewAsType(source, R.id.goToCreateItinerary, "field 'goToCreateItinerary'", TextView.class);
        target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", LinearLayout.class);
        target.saveIcon = Utils.findRequiredViewAsType(source, R.id.saveIcon, "field 'saveIcon'", ImageView.class);
        target.txtSaveTitle = Utils.findRequiredViewAsType(source, R.id.txtSaveTitle, "field 'txtSaveTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local before the field is cleared, so the fragment's fields can still be
        // nulled afterwards.
        LanleTorFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references means the fragment no longer holds the views of the unbound
        // layout.
        target.mProgressbar = null;
        target.app_bar_layout = null;
        target.mSearchView = null;
        target.mapBackground = null;
        target.DILayout = null;
        target.containerDI = null;
        target.goToCreateItinerary = null;
        target.btn_save = null;
        target.saveIcon = null;
        target.txtSaveTitle = null;
    }
}
