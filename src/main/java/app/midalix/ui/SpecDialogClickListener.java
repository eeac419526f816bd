/*
 * Starts biometric authentication for BiometricFragment when tapped. On API 28 (Android P) and
 * below it uses the fragment's own fingerprint dialog. Above that it uses an androidx
 * BiometricPrompt whose title, description and cancel text come from string resources. The prompt
 * is created once and cached in pendingTask, so later taps reuse it.
 */
package app.midalix.ui;

import android.os.Build;
import android.view.View;

import app.resources.StringResourceIds;
import androidx.biometric.BiometricPrompt;
import widget.midalix.com.widget.utility.Tracer;

public final class SpecDialogClickListener implements View.OnClickListener {
    public final BiometricFragment fragment;

    public SpecDialogClickListener(BiometricFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracer.enter(v);
        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                BiometricFragment.showFingerprintDialog(fragment);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // A new callback is made on every tap, but it only reaches the prompt when
                // pendingTask is first built; later taps keep the first callback.
                BiometricCallback callback = new BiometricCallback(fragment);
                if (fragment.pendingTask == null) {
                    fragment.pendingTask = new BiometricPrompt(fragment, fragment.dialogHolder, callback);
                }

                // The negative button text is required here: PromptInfo.Builder.build throws
                // without it when device credential login is not allowed.
                BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(fragment.getString(StringResourceIds.lp_specification_msg_title_004))
                        .setDescription(fragment.getString(StringResourceIds.lp_specification_msg_desc_004))
                        .setNegativeButtonText(fragment.getString(StringResourceIds.lp_button_cancel))
                        .build();
                fragment.pendingTask.authenticate(info);
            }
        } finally {
            Tracer.exit();
        }
    }
}
