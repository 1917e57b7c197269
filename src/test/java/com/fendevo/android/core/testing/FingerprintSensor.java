package com.fendevo.android.core.testing;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.concurrent.Executor;

/**
 * The device's fingerprint sensor behind the system's biometric prompt (registered for all tests and the
 * start in robolectric.properties). Robolectric's prompt answers a recognised finger without the crypto
 * object the app authenticated with; the system hands it back, unlocked, and so does this one.
 */
@Implements(className = "android.hardware.biometrics.BiometricPrompt", minSdk = 28, isInAndroidSdk = false)
public class FingerprintSensor extends ShadowBiometricPrompt {

    private static BiometricPrompt.CryptoObject sCrypto;
    private static Executor sExecutor;
    private static BiometricPrompt.AuthenticationCallback sCallback;

    @Override
    @Filter(order = Filter.Order.AFTER)
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor, BiometricPrompt.AuthenticationCallback callback) {
        super.authenticate(crypto, cancel, executor, callback);
        sCrypto = crypto;
        sExecutor = executor;
        sCallback = callback;
    }

    /** A recognised finger: the open prompt closes, and its callback gets the result with the prompt's crypto object. */
    public static void recognise() {
        BiometricPrompt.AuthenticationResult result = new BiometricPrompt.AuthenticationResult(sCrypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
        reset();
        sExecutor.execute(() -> sCallback.onAuthenticationSucceeded(result));
    }
}
