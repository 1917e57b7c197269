/*
 * Wraps the Android keystore for the biometrics module's AES/CBC/PKCS7 key. It creates the key,
 * checks for and deletes aliases, and hands out a fresh cipher and the key for callers to
 * initialise. The object keeps one loaded KeyStore for the alias checks, while getSecretKey loads
 * its own instance.
 */
package com.fendevo.android.core.auth.biometrics

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

object BiometricsKeySecretHelper {
    private val KEY_STORE_NAME = "AndroidKeyStore"
    private val ALGORITHM = KeyProperties.KEY_ALGORITHM_AES
    private val BLOCK_MODE = KeyProperties.BLOCK_MODE_CBC
    private val PADDING = KeyProperties.ENCRYPTION_PADDING_PKCS7
    /**
     * Yields AES/CBC/PKCS7Padding, which must match the block mode and padding the key was
     * generated with.
     */
    private val MODE = ALGORITHM + "/" + BLOCK_MODE + "/" + PADDING

    private val keyStore: KeyStore = KeyStore.getInstance(KEY_STORE_NAME)

    init {
        // An AndroidKeyStore instance must be loaded before use; this runs on first access to the
        // object.
        keyStore.load(null)
    }

    fun getCipher(): Cipher {
        // Each call returns a new uninitialised cipher, so concurrent prompts never share cipher
        // state.
        return Cipher.getInstance(MODE)
    }

    fun getSecretKey(keyName: String): SecretKey {
        val keyStore = KeyStore.getInstance(KEY_STORE_NAME)
        keyStore.load(null)
        // The cast throws if no key exists under keyName.
        return keyStore.getKey(keyName, null) as SecretKey
    }

    /**
     * Generates a new SecretKey for BioMetrics. If already generated will overwrite, invalidating all passwords
     * stored using the old key.
     */
    fun generateSecretKey(keyName: String, invalidatedByBiometricEnrollment: Boolean = false) {
        val builder = KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(BLOCK_MODE)
            .setEncryptionPaddings(PADDING)
            .setUserAuthenticationRequired(true)
            .setRandomizedEncryptionRequired(false)

        // This flag exists only from API 24; with the default false, enrolling new biometrics does
        // not invalidate the key.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment)
        }

        val keyGenerator = KeyGenerator.getInstance(ALGORITHM, KEY_STORE_NAME)
        keyGenerator.init(builder.build())
        keyGenerator.generateKey()
    }

    fun secretKeyExists(keyName: String) : Boolean {
        // Checks the object's shared KeyStore; an alias created by generateSecretKey is visible
        // here because both use AndroidKeyStore.
        return keyStore.containsAlias(keyName)
    }

    fun deleteSecretKey(keyName: String) {
        keyStore.deleteEntry(keyName)
    }
}
