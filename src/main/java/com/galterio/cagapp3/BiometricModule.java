/*
 * Registers a bridge module named BiometricModule that holds prompt, prompt-info, executor and
 * result-key fields but offers JavaScript no @ReactMethod calls; only KEY_RESULT is assigned here.
 */
package com.galterio.cagapp3;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.concurrent.Executor;

public class BiometricModule extends ReactContextBaseJavaModule {
    
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Executor executor;
    private String KEY_RESULT = "RESULT";
    
    public BiometricModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    @NonNull
    public String getName() {
        return "BiometricModule";
    }


}
