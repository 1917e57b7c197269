/*
 * Shows a biometric prompt as soon as the dialog fragment is created, and on success uses the
 * prompt's cipher to recover the user's stored password and unlock the current user. Control runs
 * from onCreate to showBiometricsDialog, then to authCallback, then to decryptUserAsync, and ends
 * in decryptCallback, which reports to the AuthListener parent and dismisses. Failures from any
 * step go through handleError. Codes 26 and 27 reset the user's auth module and show a blocking
 * message, and any other code goes to the listener.
 */
package com.fendevo.android.core.auth.biometrics

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.DialogFragment
import com.welvodex.android.cdac.utils.DLog
import com.welvodex.android.cdac.utils.FragmentUtils
import com.welvodex.incrowd.android.framework.app.LibraryApp
import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.fendevo.android.core.R
import com.fendevo.android.core.app.IncrowdException
import com.fendevo.android.core.auth.AuthFactory
import com.fendevo.android.core.auth.AuthListener
import com.fendevo.android.core.auth.User
import com.fendevo.android.core.dataproviders.Callback
import java.util.concurrent.Executor
import javax.crypto.Cipher

class BiometricsAuthDialog : DialogFragment() {
    /**
     * Both user and module are read from LibraryApp when the fragment is constructed; the cast
     * throws if the factory returns another module type for AUTH_KEY_BIO.
     */
    private val user: User = LibraryApp.getCurrent().currentUser
    private val biometricsModule: BiometricsAuthModule = LibraryApp.getCurrent().authFactory.getModule(AuthFactory.AUTH_KEY_BIO) as BiometricsAuthModule
    /**
     * Lazy, so the parent lookup runs on first use, after the fragment is attached, rather than at
     * construction.
     */
    private val listener : AuthListener by lazy { FragmentUtils.getParent(this, AuthListener::class.java, true) }
    /**
     * Handler() binds to the Looper of the thread constructing the fragment, so prompt callbacks
     * are posted back to that thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is shown without dialog chrome; its spinner is the only visible content while
        // decryption runs.
        setStyle(STYLE_NO_FRAME, 0)

        // The prompt starts from onCreate, so a recreated fragment launches it again.
        showBiometricsDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_biometrics, container, false)
    }

    private fun showBiometricsDialog() {
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.auth_bio_auth_title))
            .setNegativeButtonText(getString(R.string.cancel))
            .setConfirmationRequired(false)
            .build()

        val executor: Executor = Executor { command -> handler.post(command) }
        val prompt = BiometricPrompt(this, executor, authCallback)

        try {
            // Returns null below API 23; the prompt then runs without a cipher and
            // decryptUserAsync falls back to the module key as password.
            val cryptoObject = biometricsModule.createCryptoObject(user, Cipher.DECRYPT_MODE)

            if(cryptoObject != null) {
                prompt.authenticate(promptInfo, cryptoObject)
            } else {
                prompt.authenticate(promptInfo)
            }
        } catch(ex : IncrowdException) {
            handleError(ex)
        }
    }

    /**
     * The 26/27 branch keeps this dialog open until the user taps OK on the message; every other
     * code closes it after informing the listener.
     */
    protected fun handleError(ex: IncrowdException) {
        when(ex.code) {
            26, 27 -> {
                // Biometrics don't work anymore
                user.resetAuthModule()
                // Saving persists the reset, so later sign-ins no longer choose the biometrics
                // module.
                user.save()

                val dialog = GenericDialogFragment.newDialog(
                    DialogInterface.OnClickListener { _, _ -> this.dismiss() },null,
                    getString(R.string.auth_bio_auth_error),
                    R.string.ok
                )
                // Non-cancelable, so the OK button is the only way to close the message and,
                // through its listener, this dialog.
                dialog.isCancelable = false
                dialog.show(parentFragmentManager, "Biometrics-failed")
            }
            else -> {
                listener.onError(ex)
                dismiss()
            }
        }
    }

    private val authCallback  = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            DLog.i(BiometricsAuthModule.TAG, "BiometricsAuthDialog.onAuthenticationError() $errorCode, $errString")
            when(errorCode) {
                // Plain cancellations only dismiss; the listener hears neither success nor error.
                BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON, BiometricPrompt.ERROR_USER_CANCELED ->
                    this@BiometricsAuthDialog.dismiss()
                // Missing enrolment is mapped to code 27 so it takes the same reset path as a
                // broken key.
                BiometricPrompt.ERROR_NO_BIOMETRICS ->
                    handleError(IncrowdException(27, "User removed biometrics..."))
                else -> {
                    // Any other prompt error only shows a snackbar and leaves this dialog open
                    // without notifying the listener.
                    activity?.window?.decorView?.let { Snackbar.make(it, errString, Snackbar.LENGTH_SHORT).show() }
                }
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            // requireView throws if the view was never created; the spinner stays visible until a
            // callback dismisses the dialog.
            val spinner : ProgressBar = requireView().findViewById(R.id.spinner)
            spinner.visibility = View.VISIBLE
            try {
                // The result's crypto object carries the decrypt-mode cipher created in
                // showBiometricsDialog, or null when the prompt ran without one.
                biometricsModule.decryptUserAsync(user, result.cryptoObject, decryptCallback)
            } catch(e: IncrowdException) {
                handleError(e)
            }
        }
    }

    /**
     * Receives the outcome of User.decryptAsync; success is reported before dismissing, so the
     * listener sees the user while this fragment is still attached.
     */
    private val decryptCallback = object : Callback<Void?> {
        override fun onSuccess(data: Void?) {
            listener.onAuthSuccess(user)
            this@BiometricsAuthDialog.dismiss()
        }

        override fun onError(ex: IncrowdException) {
            handleError(ex)
        }
    }
}
