/*
 * Protects a random per-user password with an AES key kept in Android keystore that needs user
 * authentication, storing the ciphertext and IV in SecurePreferences under keys suffixed with the
 * user name. In setup, createCryptoObject(ENCRYPT_MODE) runs, then the prompt, then
 * encryptUserAsync, which creates and stores the password and hands it to User.encryptAsync. In
 * unlock, createCryptoObject(DECRYPT_MODE) reads the stored IV, then the prompt runs, then
 * decryptUserAsync decrypts the password for User.decryptAsync. Cipher and key failures are
 * rethrown as IncrowdException code 27, which the dialogs treat as biometrics no longer working.
 */
package com.fendevo.android.core.auth.biometrics

import android.app.Application
import android.content.SharedPreferences
import android.os.Build
import android.util.Base64
import androidx.biometric.BiometricPrompt
import androidx.core.content.edit
import com.welvodex.android.cdac.secure.SecurePreferences
import com.fendevo.android.core.R
import com.fendevo.android.core.app.IncrowdException
import com.fendevo.android.core.auth.AuthFactory
import com.fendevo.android.core.auth.AuthModule
import com.fendevo.android.core.auth.User
import com.fendevo.android.core.dataproviders.Callback
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec

class BiometricsAuthModule(private val context: Application) : AuthModule {
    init {
        // Creating the module ensures the shared keystore key exists on API 23 and above;
        // constructing it can therefore throw keystore errors.
        generateKeyIfNeeded()
    }

    override fun getKey(): String = AuthFactory.AUTH_KEY_BIO

    override fun getName(): Int = R.string.auth_bio_name

    override fun getDescription(): Int = R.string.auth_bio_description

    override fun getIcon(): Int = R.drawable.ic_fingerprint_24dp

    // Below API 23 there is no keystore key to protect the user's password with.
    override fun isAvailable(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    override fun createLoginFragment(): BiometricsLoginFragment {
        return BiometricsLoginFragment()
    }

    override fun createAuthDialog(): BiometricsAuthDialog {
        return BiometricsAuthDialog()
    }

    override fun createSetupDialog(): BiometricsSetupDialog {
        return BiometricsSetupDialog()
    }

    fun encryptUserAsync(user: User, crypto : BiometricPrompt.CryptoObject?, callback: Callback<Void?>) {
        // Stays as the module key string when no cipher is supplied, for example below API 23.
        var password = getKey()

        // If we have a crypto object encode the application password with it
        crypto?.cipher?.let { cipher ->
            try {
                // A new random password is made on every setup, replacing any earlier stored entry
                // for this user.
                password =UUID.randomUUID().toString()
                val encryptedPassword = cipher.doFinal(password.toByteArray(Charset.defaultCharset()))
                // The cipher was initialised without an IV, so it chose one; it must be stored
                // because decrypt mode needs the same IV.
                val iv = cipher.parameters.getParameterSpec(IvParameterSpec::class.java).iv
                val encodedIv = Base64.encodeToString(iv, Base64.DEFAULT)

                // Store password and IV
                getPreferences().edit {
                    // Ciphertext and IV are both written in one edit, so a later decrypt finds a
                    // matching pair for this user name.
                    putString(keyForUser(user), Base64.encodeToString(encryptedPassword, Base64.DEFAULT))
                    putString(ivKeyForUser(user), encodedIv)
                }
            } catch(ex : Exception) {
                // Thrown from inside let, so User.encryptAsync is not called and the callback is
                // never invoked; the caller must catch it.
                throw IncrowdException(27, "Failed to create/encrypt biometrics password", ex)
            }
        }

        user.encryptAsync(this, password, callback)
    }

    fun decryptUserAsync(user: User, crypto: BiometricPrompt.CryptoObject?, callback: Callback<Void?>) {
        var password = getKey()

        crypto?.cipher?.let { cipher ->
            // Decrypt password using biometrics
            try {
                // A missing or undecodable entry makes decoding or doFinal fail, which becomes
                // code 27.
                val encodedPassword = getPreferences().getString(keyForUser(user), "")
                val decryptedPassword = cipher.doFinal(Base64.decode(encodedPassword, Base64.DEFAULT))
                // Uses the default charset, matching the encoding used when the password was
                // encrypted.
                password = String(decryptedPassword)
            } catch(ex: Exception) {
                throw IncrowdException(27, "Failed to decode biometrics password", ex)
            }
        }

        user.decryptAsync(this, password, callback)
    }

    /**
     * Returns null below API 23. Decrypt mode needs the IV saved by encryptUserAsync for the same
     * user name. The listed exceptions become code 27, including
     * KeyPermanentlyInvalidatedException, which is an InvalidKeyException. Anything else is
     * rethrown unchanged, such as the failed cast when the key alias is missing.
     */
    fun createCryptoObject(user: User, mode: Int): BiometricPrompt.CryptoObject? {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val cipher = BiometricsKeySecretHelper.getCipher()
                val secretKey = BiometricsKeySecretHelper.getSecretKey(KEY_NAME)

                if (mode == Cipher.ENCRYPT_MODE) {
                    cipher.init(mode, secretKey)
                } else {
                    val encodedIv = getPreferences().getString(ivKeyForUser(user), "")
                    val iv = IvParameterSpec(Base64.decode(encodedIv, Base64.DEFAULT))
                    cipher.init(mode, secretKey, iv)
                }
                return BiometricPrompt.CryptoObject(cipher)
            } catch (ex: Exception) {
                when(ex) {
                    is CertificateException, is IllegalArgumentException, is InvalidKeyException, is IOException,
                    is KeyStoreException, is NoSuchAlgorithmException, is NoSuchPaddingException, is UnrecoverableKeyException,
                    is UnsupportedOperationException -> {
                        throw IncrowdException(27, "Failed to initialise biometrics cipher", ex)
                    }
                    else -> throw ex
                }
            }
        }

        return null
    }

    private fun getPreferences(): SharedPreferences {
        // A new SecurePreferences wrapper is built on each call; nothing is cached here.
        return SecurePreferences(context)
    }

    private fun keyForUser(user: User) : String {
        // For user name u1 this gives bio_module_password-u1; two users with the same name share
        // an entry.
        return KEY_PASSWORD + "-" + user.userName
    }

    private fun ivKeyForUser(user: User) : String {
        return KEY_PASSWORD_IV + "-" + user.userName
    }

    private fun generateKeyIfNeeded() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !BiometricsKeySecretHelper.secretKeyExists(KEY_NAME)) {
            BiometricsKeySecretHelper.generateSecretKey(KEY_NAME)
        }
    }

    companion object {
        const val TAG = "BiometricsAuthModule"
        /**
         * One keystore alias is shared by all users; only the stored passwords and IVs are per
         * user.
         */
        private val KEY_NAME = "bio_module_key"
        private val KEY_PASSWORD = "bio_module_password"
        private val KEY_PASSWORD_IV = "bio_module_password_iv"
    }
}
