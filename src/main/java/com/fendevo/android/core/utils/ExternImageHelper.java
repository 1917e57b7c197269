/*
 * Gets an image for a fragment from the camera or the gallery and returns it as a Uri. fromCamera
 * and fromGallery start the picker through the fragment. The fragment must pass its
 * onActivityResult and onRequestPermissionsResult calls on to the methods of the same name here.
 * For the camera, the target file's Uri waits in mCameraUri between start and result, since the
 * camera writes to that file. When the camera permission is missing, the permission result calls
 * fromCamera again once the permission is granted.
 */
package com.fendevo.android.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import java.io.File;
import java.util.Arrays;

/**
 * Picks an image from the camera or the gallery for a fragment. Activities and permission requests
 * are started through the fragment, which passes their results back here.
 */
public class ExternImageHelper {

    private static final String TAG = "ExternImageHelper";
    /**
     * Request codes that tell this helper's own results apart from other requests the fragment
     * receives.
     */
    private static final int REQUEST_CAMERA = 7301;
    private static final int REQUEST_GALLERY = 7302;
    private static final int REQUEST_CAMERA_PERMISSION = 7303;

    private final Fragment mFragment;
    /**
     * Content Uri of the file the camera writes into; set before the camera starts and returned as
     * its result.
     */
    private Uri mCameraUri;

    public ExternImageHelper(Fragment fragment) {
        mFragment = fragment;
    }

    public void fromCamera() {
        Context context = mFragment.requireContext();
        // A declared camera permission must be granted before the camera app may be started.
        if (declaresPermission(context, Manifest.permission.CAMERA)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mFragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        try {
            // Camera files go into the cache under attachments/downloads, and the timestamp in the
            // name gives each capture a new file.
            File dir = new File(context.getCacheDir(), "attachments/downloads");
            dir.mkdirs();
            File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            // The Uri comes from the app's FileProvider, so the camera app can write into private
            // cache storage; the intent flags grant it that access.
            mCameraUri = FileProvider.getUriForFile(context, LibraryApp.getGlobals().getFileProvider(), file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mFragment.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            DLog.e(TAG, "ExternImageHelper.fromCamera()", e);
            mCameraUri = null;
        }
    }

    public void fromGallery() {
        // Asks for any image type that can be opened, so the picker returns a content Uri readable
        // as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            mFragment.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (Exception e) {
            DLog.e(TAG, "ExternImageHelper.fromGallery()", e);
        }
    }

    /**
     * @return the chosen image, or null when nothing was chosen
     */
    public Uri onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera result carries no data; the file at mCameraUri holds the picture.
            return mCameraUri;
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            return data.getData();
        }
        return null;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission request is handled; a denial, or an empty result as when the
        // request is cancelled, does nothing.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            fromCamera();
        }
    }

    private static boolean declaresPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
