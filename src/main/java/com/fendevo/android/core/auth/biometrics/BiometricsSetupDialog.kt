/*
 * Enrols the current user for biometric login. On creation it shows a biometric prompt bound to an
 * encrypting cipher. On success it asks the biometrics module to encrypt the user's login, then
 * saves the user and tells the parent AuthListener. The flow runs onCreate → showBiometricsDialog
 * → authCallback → encryptCallback, and each outcome ends by dismissing this dialog. The handler
 * and callbacks are fields, so they are already set when onCreate raises the prompt.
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
import com.fendevo.android.core.dataproviders.Callback

import java.util.concurrent.Executor
import javax.crypto.Cipher

class BiometricsSetupDialog: DialogFragment() {

    /**
     * Captured once when the dialog object is built; a later change of current user is not seen.
     */
    private val user = LibraryApp.getCurrent().currentUser
    private val biometricsModule = LibraryApp.getCurrent().authFactory.getModule(AuthFactory.AUTH_KEY_BIO) as BiometricsAuthModule
    private val listener: AuthListener by lazy {
        FragmentUtils.getParent(this, AuthListener::class.java, true)
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default theme for the no-frame style.
        setStyle(STYLE_NO_FRAME, 0)
        showBiometricsDialog()
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_biometrics, container, false)
    
    private fun showBiometricsDialog() {
        val promptInfo: BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.auth_bio_setup_title))
                .setDeviceCredentialAllowed(false)
                .setNegativeButtonText(getString(R.string.cancel))
                .setConfirmationRequired(false)
                .build()
    
        val prompt = BiometricPrompt(
            this,
            Executor { runnable ->
                handler.post(runnable)
            },
            authCallback
        )
    
        try {
            // Same binding as the login screen, but encrypting. A null crypto object falls back to
            // a prompt without one.
            biometricsModule.createCryptoObject(user, Cipher.ENCRYPT_MODE)?.apply {
                prompt.authenticate(promptInfo, this)
            } ?: prompt.authenticate(promptInfo)
        } catch(e: IncrowdException) {
            handleError(e)
        }
    }
    
    protected fun handleError(exception: IncrowdException) {
        // Codes 22 and 27 discard the auth module setup and show a blocking message. Other codes
        // are passed to the listener and the dialog closes.
        when(exception.code) {
            22,
            27 -> {
                // Don't try again
                user.resetAuthModule()
                user.save()
                
                GenericDialogFragment.newDialog(
                    DialogInterface.OnClickListener { _, _ -> dismiss() },
                    null,
                    getString(R.string.auth_bio_setup_error),
                    R.string.ok
                ).apply {
                    // The OK button is the only way out, and it dismisses this setup dialog, not
                    // just the message.
                    isCancelable = false
                }.show(parentFragmentManager, "Biometrics-failed")
            }
            else -> {
                listener.onError(exception)
                dismiss()
            }
        }
    }
    
    private val handler = Handler()
    private val authCallback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            DLog.i(TAG, "BiometricsSetupDialog.onAuthenticationError() $errorCode, $errString")
            when(errorCode) {
                // Cancelled: nothing to show
                BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                BiometricPrompt.ERROR_USER_CANCELED,
                BiometricPrompt.ERROR_CANCELED -> {
                }
        
                // Show the error
                else ->
                    activity?.window?.decorView?.apply {
                        Snackbar.make(this, errString, Snackbar.LENGTH_SHORT).show()
                    }
            }
    
            // Cancellation and errors both close the dialog without telling the listener.
            dismiss()
        }
        
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            // The spinner shows while encryption runs.
            requireView().findViewById<ProgressBar>(R.id.spinner).visibility = View.VISIBLE
            biometricsModule.encryptUserAsync(user, result.cryptoObject, encryptCallback)
        }
    }
    
    private val encryptCallback = object : Callback<Void?> {
        override fun onSuccess(data: Void?) {
            // The user is saved only after encryption succeeds, so a failed setup leaves the
            // stored user untouched unless handleError resets it.
            user.save()
            listener.onAuthSuccess(user)
            dismiss()
        }
        
        override fun onError(exception: IncrowdException) {
            handleError(exception)
        }
    }
    
    companion object {
        private val TAG = "BiometricsAuthModule"
    }
}
