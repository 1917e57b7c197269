/*
 * Unlocks a stored login for the user passed in the fragment arguments, using a biometric prompt.
 * The prompt's success hands its crypto object to the biometrics module to decrypt the login. The
 * decrypt callback then starts the login through AuthLoginHandler, which reports back through this
 * fragment's onError, onSuccess and setIsBusy. Results and cancellation go to the parent
 * AuthLoginListener. handleError is the single error path for prompt, decrypt and login failures.
 */
package com.fendevo.android.core.auth.biometrics

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment

import com.welvodex.android.cdac.utils.DLog
import com.welvodex.android.cdac.utils.FragmentUtils
import com.welvodex.incrowd.android.framework.app.LibraryApp
import com.fendevo.android.core.R
import com.fendevo.android.core.app.IncrowdException
import com.fendevo.android.core.auth.AuthFactory
import com.fendevo.android.core.auth.AuthLoginHandler
import com.fendevo.android.core.auth.AuthLoginListener
import com.fendevo.android.core.auth.User
import com.fendevo.android.core.dataproviders.Callback

import java.util.concurrent.Executor
import javax.crypto.Cipher

class BiometricsLoginFragment: Fragment(), AuthLoginHandler.AuthLoginScreen {
    
    /**
     * The cast throws when the fragment object is built if the factory returns anything other than
     * a BiometricsAuthModule.
     */
    private val biometricsModule = LibraryApp.getCurrent().authFactory.getModule(AuthFactory.AUTH_KEY_BIO) as BiometricsAuthModule
    private val loginHandler = AuthLoginHandler()
    /**
     * Read once, on first use; the cast to non-null User throws if there are no arguments or no
     * "EXTRA_USER" entry.
     */
    private val user: User by lazy {
        arguments?.getSerializable("EXTRA_USER") as User
    }
    /**
     * Looked up again on every access rather than cached.
     */
    private val loginListener: AuthLoginListener
        get() = FragmentUtils.getParent(this, AuthLoginListener::class.java, true)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // If we don't have a current user, we haven't logged in yet
        if(LibraryApp.getCurrent().currentUser == null)
            // When someone is already logged in, no prompt is raised here, and the retry button is
            // the only way to show it.
            showBiometricsPrompt()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_login_module_bio, container, false)
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts in the idle state: back and retry visible, spinner hidden.
        setIsBusy(false)
        
        requireView().findViewById<TextView>(R.id.message).text = user.userName
        
        requireView().findViewById<Button>(R.id.back).setOnClickListener {
            loginListener.cancelModule()
        }
        
        requireView().findViewById<ImageButton>(R.id.retry).setOnClickListener {
            showBiometricsPrompt()
        }
    }
    
    override fun onStart() {
        super.onStart()
        // Passing this as the screen is what routes login results to onError, onSuccess and
        // setIsBusy; onStop detaches it again.
        loginHandler.start(context, this)
    }
    
    override fun onStop() {
        loginHandler.stop(context)
        super.onStop()
    }
    
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * prompt's callbacks are posted back to that thread.
     */
    private val handler = Handler()
    private fun showBiometricsPrompt() {
        val title = getString(R.string.auth_bio_login_title, getString(R.string.app_name))
        
        val promptInfo: BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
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
            // With a crypto object, the fingerprint unlocks the decrypting cipher and it comes
            // back in the result; with null, the plain prompt runs and result.cryptoObject is
            // null.
            biometricsModule.createCryptoObject(user, Cipher.DECRYPT_MODE)?.apply {
                prompt.authenticate(promptInfo, this)
            } ?: prompt.authenticate(promptInfo)
        } catch(e: IncrowdException) {
            handleError(e)
        }
    }
    
    /**
     * Begin the actual login.
     */
    private fun startLogin() {
        // Stops a second login from starting while one is still running.
        if(!loginHandler.isBusy) {
            loginHandler.login(user)
        }
    }
    
    private fun handleError(exception: IncrowdException) {
        DLog.i(TAG, "BiometricsLoginFragment.handleError()", exception)
        // Codes 21, 26 and 27 drop the stored biometric login, mark the user to be offered auth
        // modules again, save, report and leave this module. Every other code is only reported, so
        // the screen stays up for a retry.
        when(exception.code) {
            21,
            26,
            27 -> {
                // Don't try again
                user.resetAuthModule()
                user.setOfferAuthModules(true)
                user.save()
                loginListener.onError(exception)
                loginListener.cancelModule()
            }
            else -> {
                loginListener.onError(exception)
            }
        }
    }
    
    /**
     * Error from loginHandler. For example, -4003 becomes code 21, so the reset branch of
     * handleError runs and the stored login is discarded.
     */
    override fun onError(exception: IncrowdException) {
        handleError(
            if(exception.code == -4003) {
                // Treat this as a biometrics failure so the stored login gets reset
                IncrowdException(21, exception)
            } else {
                exception
            }
        )
    }
    
    override fun onSuccess(user: User) {
        loginListener.onAuthSuccess(user)
    }
    
    /**
     * While busy, back and retry are hidden, so the user cannot leave or re-prompt mid-login.
     * INVISIBLE keeps their layout space, so the spinner appears without the views shifting.
     */
    override fun setIsBusy(isBusy: Boolean) {
        requireView().findViewById<Button>(R.id.back).visibility =
            if(isBusy) View.INVISIBLE else View.VISIBLE
    
        requireView().findViewById<ImageButton>(R.id.retry).visibility =
            if(isBusy) View.INVISIBLE else View.VISIBLE
    
        requireView().findViewById<ProgressBar>(R.id.spinner).visibility =
            if(isBusy) View.VISIBLE else View.INVISIBLE
    }
    
    /**
     * Receives the result of decryptUserAsync: success moves on to the login, failure restores the
     * buttons before handling the error.
     */
    private val decryptCallback = object : Callback<Void?> {
        override fun onSuccess(success: Void?) {
            setIsBusy(true)
            startLogin()
        }
        
        override fun onError(exception: IncrowdException) {
            setIsBusy(false)
            handleError(exception)
        }
    }
    
    /**
     * Cancel codes put the user name back; any other code shows the system's error text. Both
     * paths return to the idle state.
     */
    private val authCallback = object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            DLog.i(TAG, "BiometricsLoginFragment.onAuthenticationError() $errorCode: $errString")
            when(errorCode) {
                // Cancelled: show the user name again
                BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                BiometricPrompt.ERROR_USER_CANCELED,
                BiometricPrompt.ERROR_CANCELED ->
                    requireView().findViewById<TextView>(R.id.message).text = user.userName
                
                // Show the error
                else ->
                    requireView().findViewById<TextView>(R.id.message).text = errString
            }
    
            setIsBusy(false)
        }
    
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            // Cleared while decryption and login run under the spinner.
            requireView().findViewById<TextView>(R.id.message).text = ""
            setIsBusy(true)
            try {
                biometricsModule.decryptUserAsync(user, result.cryptoObject, decryptCallback)
            } catch(e: IncrowdException) {
                handleError(e)
            }
        }
    }
    
    companion object {
        private val TAG = "BiometricsAuthModule"
    }
}
