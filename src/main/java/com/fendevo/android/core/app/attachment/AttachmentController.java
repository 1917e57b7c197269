/*
 * Routes attachment files between two on-disk caches, and opens, downloads or tracks them. One
 * process-wide instance is created by initInstance and fetched with getInstance. Each get, put and
 * remove picks the offline-available cache or the downloads cache from the attachment's
 * isOfflineAvailable flag. openAttachment shows a file already on disk (or any video) and
 * otherwise starts a download and shows a dialog. Download notifications are tracked per
 * attachment hash in mUpdaters, and each updater calls back here to build the open intent, drop a
 * failed file and remove itself when finished.
 */
package com.fendevo.android.core.app.attachment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.dialogs.AttachmentDownloadDialog;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.BinaryFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AttachmentController implements AttachmentNotificationUpdater.OnUpdateListener {
    public static final String TAG = "AttachmentController";

    /**
     * Holds the singleton; it stays null until initInstance finishes constructing it.
     */
    public static AttachmentController sCtrl = null;

    /**
     * Must run once before any getInstance call; a second call throws. If either cache constructor
     * throws FileNotFoundException, the assignment never happens and sCtrl stays null.
     */
    public static void initInstance(File cache, File downloads, Context context) throws FileNotFoundException {
        if( null != sCtrl ) {
            throw new RuntimeException("AttachmentController already initialized!");
        }
        // The long-lived singleton keeps the application context, not whatever context the caller
        // passed.
        context = context.getApplicationContext();
        sCtrl = new AttachmentController(cache, downloads, context);
        // The downloads cache is purged once, right after construction.
        sCtrl.initialize();
    }

    public static AttachmentController getInstance() {
        if( null == sCtrl ) {
            throw new RuntimeException("AttachmentController not initialized!");
        }
        return sCtrl;
    }

    LibraryApp mApp = null;
    AttachmentCache mOfflineAvailableCache = null;
    DownloadCache mDownloadsCache = null;


    private AttachmentController( File cache, File downloads, Context context ) throws FileNotFoundException {
        // The cast requires the application object to be a LibraryApp; any other type throws
        // ClassCastException here.
        mApp = (LibraryApp) context.getApplicationContext();
        mOfflineAvailableCache = new AttachmentCache(cache);
        mDownloadsCache = new DownloadCache(downloads);
    }

    private void initialize() {
        mDownloadsCache.purge();
    }

    /**
     * Videos skip the availability check and go straight to showAttachment. Any other type not yet
     * on disk starts a download and shows AttachmentDownloadDialog under the tag
     * "dialog_attachment_download".
     */
    public void openAttachment( FragmentActivity activity,  Attachment attachment ) {
        if ( isAttachmentAvailable(attachment) || BinaryFile.MimeType.VIDEO == attachment.getMimeType() ) {
            showAttachment(activity, attachment);
        } else {
            this.downloadAttachment(activity, attachment);
            AttachmentDownloadDialog.newDialog(attachment).show(activity.getSupportFragmentManager(), "dialog_attachment_download");
        }

    }

    /**
     * For videos, only the thumbnail variant is fetched, into the same file that get() resolves
     * for the attachment. For example, hash "abc" requests
     * "attachment/abc/binary?variant[]=thumbnail".
     */
    public void downloadAttachment(Context context, Attachment attachment) {
        if( BinaryFile.MimeType.VIDEO == attachment.getMimeType() ) {
            final String url = "attachment/" + attachment.getHash() + "/binary?variant[]=thumbnail";
            APIServiceHelper.downloadFile(context, this.get(attachment), url);
        } else {
            APIServiceHelper.downloadAttachment(context, attachment);
        }
    }

    /**
     * Availability means only that the file resolved by get() exists in its cache.
     */
    public boolean isAttachmentAvailable( Attachment attachment ) {
        final File file = this.get(attachment);
        return file.exists();
    }

    /**
     * Mime types other than VIDEO, OTHER and IMAGE fall to the default branch and are ignored.
     */
    private void showAttachment(Context context, Attachment attachment) {
        switch( attachment.getMimeType() ) {
            case VIDEO:
                IntentBuilder.get()
                        .openVideoAttachment( context, attachment );
                break;
            case OTHER:
            case IMAGE:
                IntentBuilder.get()
                        .tryOpenExternal(context, createOpenExternalIntent(context, attachment), context.getString(R.string.attachment_open_failed));
                break;
            default:
                break;
        }
    }

    /**
     * Returns null when the file is missing or FileProvider throws, for example for a file outside
     * the provider's configured paths. The error is logged under TAG.
     */
    private Uri createUriForAttachment(Context context, Attachment attachment) {
        try {
            final File file = this.get(attachment);
            if (file.exists()) {
                // Content Uri is used for downloaded files.
                return FileProvider.getUriForFile(context, LibraryApp.getGlobals().getFileProvider(), file);
            }
        } catch ( Exception e ) {
            DLog.e(TAG, this.getClass().getSimpleName() + ".createUriForAttachment()", e);
        }
        return null;
    }

    /**
     * The Uri can be null here, and the intent is still built with only the mime type set.
     */
    private Intent createOpenExternalIntent(Context context, Attachment attachment) {
        final Uri uri = createUriForAttachment(context, attachment);
        // Calculate open intent
        final Intent openIntent = new Intent(Intent.ACTION_VIEW);
        // Set intent data to new downloads Uri.
        openIntent.setDataAndType(uri, attachment.getMimeTypeValue());
        // Set flags
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the receiving app open the FileProvider content Uri.
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return openIntent;
    }




    /**
     * put and remove branch on the same flag, so a file is stored, found and deleted in one cache
     * only as long as isOfflineAvailable doesn't change between calls.
     */
    public File get(Attachment attachment) {
        if( attachment.isOfflineAvailable() ) {
            return mOfflineAvailableCache.get(attachment);
        } else {
            return mDownloadsCache.get(attachment);
        }
    }

    public void put(Attachment attachment, InputStream stream) {
        if( attachment.isOfflineAvailable() ) {
            mOfflineAvailableCache.put(attachment, stream);
        } else {
            mDownloadsCache.put(attachment, stream);
        }
    }

    public void remove(Attachment attachment) {
        if( attachment.isOfflineAvailable() ) {
            mOfflineAvailableCache.remove(attachment);
        } else {
            mDownloadsCache.remove(attachment);
        }
    }

    /**
     * Empties both caches, the offline-available one first.
     */
    public void clean() {
        mOfflineAvailableCache.clean();
        mDownloadsCache.clean();
    }

    /**
     * Keyed by attachment hash, so one attachment has at most one live notification updater.
     */
    final Map<String, AttachmentNotificationUpdater> mUpdaters = new HashMap<>();

    /**
     * A repeat call for a hash that already has an updater does nothing. The entry is removed in
     * onDownloadComplete, after which a new call creates a fresh updater with a new notification
     * id.
     */
    public void showDownloadNotificationForAttachment(Attachment attachment) {
        if ( null == attachment ) {
            throw new IllegalArgumentException("Attachment == null");
        }

        if( !mUpdaters.containsKey(attachment.getHash()) ) {
            AttachmentNotificationUpdater updater = new AttachmentNotificationUpdater(this, attachment);
            updater.initialize( mApp );
            updater.register( mApp );
            mUpdaters.put(attachment.getHash(), updater);
        }
    }





    @Override
    public void onDownloadComplete(AttachmentNotificationUpdater updater, Attachment attachment) {
        // Unregistering the updater stops further download broadcasts from reaching it.
        LocalBroadcastManager.getInstance( mApp ).unregisterReceiver(updater);
        mUpdaters.remove( attachment.getHash() );
    }
    @Override
    public Intent createOpenAttachmentIntent(AttachmentNotificationUpdater updater, Attachment attachment) {
        // Built with the application context, because the listener call passes in no other
        // context.
        return this.createOpenExternalIntent(mApp, attachment);
    }

    @Override
    public void onDownloadError(AttachmentNotificationUpdater updater, Attachment attachment) {
        // Deletes the failed file from its cache, so isAttachmentAvailable won't later report it
        // as present.
        this.remove(attachment);
    }
}
