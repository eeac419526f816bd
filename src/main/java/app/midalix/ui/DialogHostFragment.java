package app.midalix.ui;

import androidx.fragment.app.Fragment;

/**
 * A screen shown under the "skippedFragment" tag whose back press asks before leaving the widget
 * (BaseActivity.onBackPressed); its dialog buttons close the host activity (CloseDialogListener).
 */
public class DialogHostFragment extends Fragment {
}
