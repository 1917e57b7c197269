/*
 * Serializable user record holding API ids, notification and module flags, and an optional binding
 * to a quick-login AuthModule. encryptAsync takes the in-memory password and encrypts it with
 * AES-GCM, using a key that PBKDF2 derives from the module secret and a fresh salt. It then stores
 * the module key, ciphertext, salt and IV. decryptAsync reverses this into mPassword. Both do the
 * crypto on a new thread and apply field changes and callbacks on the main looper. save hands the
 * object to the app's UserStorage.
 */
package com.fendevo.android.core.auth;

import android.os.Handler;
import android.os.Looper;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A user of the app. The account password is never stored as it is: a quick login module keeps it
 * encrypted with a key derived from the module's secret, and decryptAsync restores it.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int KEY_ITERATIONS = 10000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String mUserName;
    /**
     * Transient fields are dropped by serialization, so a loaded user has a null password until it
     * is set or decrypted.
     */
    private transient String mPassword = null;
    private int mApiUserId = -1;
    private int mApiWhitelabelId = -1;
    private boolean mNotificationsEnabled = true;
    private boolean mOfferAuthModules = false;

    /**
     * The module key and the three byte arrays below form the binding. resetAuthModule clears all
     * four together, while hasAuthModule checks only the key.
     */
    private String mAuthModuleKey = null;
    private byte[] mEncryptedPassword = null;
    private byte[] mSalt = null;
    private byte[] mIv = null;

    public User(String userName) {
        mUserName = userName;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public int getApiUserId() {
        return mApiUserId;
    }

    public void setApiUserId(int apiUserId) {
        mApiUserId = apiUserId;
    }

    public void setApiWhitelabelId(int apiWhitelabelId) {
        mApiWhitelabelId = apiWhitelabelId;
    }

    public boolean getNotificationsEnabled() {
        return mNotificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        mNotificationsEnabled = notificationsEnabled;
    }

    public boolean getOfferAuthModules() {
        return mOfferAuthModules;
    }

    public void setOfferAuthModules(boolean offerAuthModules) {
        mOfferAuthModules = offerAuthModules;
    }

    public String getAuthModuleKey() {
        return mAuthModuleKey;
    }

    public boolean hasAuthModule() {
        return null != mAuthModuleKey;
    }

    public void resetAuthModule() {
        mAuthModuleKey = null;
        mEncryptedPassword = null;
        mSalt = null;
        mIv = null;
    }

    public void save() {
        LibraryApp.getCurrent().getUserStorage().saveUser(this);
    }

    /**
     * Encrypts the account password under the module's secret and binds the user to the module.
     * Calls back on the main thread; code 22 when it fails.
     */
    public void encryptAsync(final AuthModule module, final String modulePassword, final Callback<Void> callback) {
        // The password is read here, on the calling thread. A null password makes getBytes throw
        // on the worker thread, which is reported as code 22.
        final String password = mPassword;
        new Thread(() -> {
            try {
                final SecureRandom random = new SecureRandom();
                // A 16-byte salt and a 12-byte IV are generated on each call, so encrypting the
                // same password twice gives different ciphertexts.
                final byte[] salt = new byte[16];
                final byte[] iv = new byte[12];
                random.nextBytes(salt);
                random.nextBytes(iv);
                final Cipher cipher = Cipher.getInstance(CIPHER);
                cipher.init(Cipher.ENCRYPT_MODE, deriveKey(modulePassword, salt), new GCMParameterSpec(128, iv));
                final byte[] encrypted = cipher.doFinal(password.getBytes(UTF8));
                // Fields change only after success and only on the main thread, so a failure
                // leaves any earlier binding in place.
                postToMain(() -> {
                    mAuthModuleKey = module.getKey();
                    mEncryptedPassword = encrypted;
                    mSalt = salt;
                    mIv = iv;
                    callback.onSuccess(null);
                });
            } catch (Exception e) {
                postToMain(() -> callback.onError(new IncrowdException(22, "Failed to encrypt the password", e)));
            }
        }).start();
    }

    /**
     * Restores the account password with the module's secret. Calls back on the main thread; code
     * 26 for a wrong secret or a user that is not bound to the module.
     */
    public void decryptAsync(final AuthModule module, final String modulePassword, final Callback<Void> callback) {
        // Fields are captured before the thread starts. An unbound user or a different module key
        // still goes through the thread and reaches the callback as code 26.
        final boolean bound = module.getKey().equals(mAuthModuleKey) && null != mEncryptedPassword;
        final byte[] encrypted = mEncryptedPassword;
        final byte[] salt = mSalt;
        final byte[] iv = mIv;
        new Thread(() -> {
            try {
                if (!bound) {
                    throw new IllegalStateException("User has no password for " + module.getKey());
                }
                final Cipher cipher = Cipher.getInstance(CIPHER);
                cipher.init(Cipher.DECRYPT_MODE, deriveKey(modulePassword, salt), new GCMParameterSpec(128, iv));
                // A wrong secret derives a different key, so the GCM tag check fails inside
                // doFinal and the catch reports code 26 instead of returning wrong text.
                final String password = new String(cipher.doFinal(encrypted), UTF8);
                postToMain(() -> {
                    mPassword = password;
                    callback.onSuccess(null);
                });
            } catch (Exception e) {
                postToMain(() -> callback.onError(new IncrowdException(26, "Failed to decrypt the password", e)));
            }
        }).start();
    }

    /**
     * PBKDF2 with HMAC-SHA1, 10000 iterations and a 256-bit output used as the AES key. The same
     * secret and salt always give the same key, which is why the salt is stored.
     */
    private static SecretKeySpec deriveKey(String secret, byte[] salt) throws Exception {
        final PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), salt, KEY_ITERATIONS, 256);
        final byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        spec.clearPassword();
        return new SecretKeySpec(key, "AES");
    }

    private static void postToMain(Runnable runnable) {
        // Creates a new Handler on the main looper for each call. The runnable runs after the main
        // thread's current work.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
