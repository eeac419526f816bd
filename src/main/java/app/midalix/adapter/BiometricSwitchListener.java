package app.midalix.adapter;

import android.widget.CompoundButton;

/** The settings row's biometric switch: hands the new position to the settings screen. */
public final class BiometricSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsAdapter adapter;

    public BiometricSwitchListener(SettingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.listener.onBiometricToggled(buttonView, isChecked);
    }
}
