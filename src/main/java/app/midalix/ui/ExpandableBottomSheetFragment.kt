/*
 * Base bottom-sheet dialog fragment that applies a shared style in onCreate and can make the sheet
 * fill the screen when it is shown. onCreateDialog asks shouldExpandSheet once, at dialog creation
 * time. If it returns true, the companion's expandSheetOnShow runs on show: it finds the material
 * sheet container and sets a near-full peek height and a MATCH_PARENT height. setExpanded changes
 * the behavior state later, and onCancelClicked dismisses.
 */
package app.midalix.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.resources.StyleResources
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class ExpandableBottomSheetFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, so it is called here rather than in
        // onCreateDialog.
        setStyle(STYLE_NORMAL, StyleResources.LPDefaultBottomSheetDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog; the typed
        // reference is needed for the show listener.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog

        if (shouldExpandSheet()) {
            // Only sheets that opt in get the listener; the others keep the library's default peek
            // behaviour.
            dialog.setOnShowListener(Companion::expandSheetOnShow)
        }

        return dialog
    }

    open fun onCancelClicked(view: View) {
        dismiss()
    }

    open fun shouldExpandSheet(): Boolean {
        // By default only DecisionDialogFragment subclasses expand; other subclasses override this
        // to opt in.
        return this is DecisionDialogFragment
    }

    /** Expands the sheet, or collapses it to its peek height. */
    fun setExpanded(expanded: Boolean) {
        (dialog as? BottomSheetDialog)?.behavior?.state =
            if (expanded) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Expands the sheet on presentation.
     */
    companion object {
        @JvmStatic
        fun expandSheetOnShow(dialogInterface: DialogInterface) {
            // The cast requires the listener to be attached only to BottomSheetDialog instances,
            // as onCreateDialog does.
            val d: BottomSheetDialog = dialogInterface as BottomSheetDialog
            val bottomSheetInternal: FrameLayout? =
                d.findViewById(com.google.android.material.R.id.design_bottom_sheet)
            // If the container view is not found, the sheet is left unchanged.
            if (bottomSheetInternal != null) {
                // The peek height is 97% of the full display height, truncated by toInt; for
                // example, 2000 px gives 1940 px.
                val bottomSheetBehavior =
                    BottomSheetBehavior.from(bottomSheetInternal)
                /**
                 * Sets the peek height
                 */
                bottomSheetBehavior.peekHeight = (Resources.getSystem().displayMetrics.heightPixels * 0.97).toInt() // 97%

                /**
                 * Fill the rest of the window
                 */
                bottomSheetInternal.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                // Changing layoutParams alone does not resize the view; requestLayout applies the
                // new height.
                bottomSheetInternal.requestLayout()
            }
        }
    }
}
