/*
 * Listens for download callbacks for one attachment and mirrors them in a system notification.
 * initialize must run before any callback, because it creates mBuilder and mNotifyMgr and posts
 * the first indeterminate "downloading" notification. Each callback ignores other attachments by
 * comparing with equals. On success or error, the updater tells its listener, which unregisters
 * it, and then posts the final state. The listener also supplies the intent that runs when the
 * finished notification is tapped.
 */
package com.fendevo.android.core.app.attachment;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.api.AttachmentCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Attachment;

class AttachmentNotificationUpdater extends AttachmentCallbackReceiver {
    /**
     * Implemented by AttachmentController, which owns the updaters.
     */
    interface OnUpdateListener {
        void onDownloadComplete(AttachmentNotificationUpdater updater, Attachment attachment );
        void onDownloadError(AttachmentNotificationUpdater updater, Attachment attachment);
        Intent createOpenAttachmentIntent(AttachmentNotificationUpdater updater, Attachment attachment);
    }

    AttachmentNotificationUpdater.OnUpdateListener mListener = null;
    Attachment mAttachment = null;
    NotificationCompat.Builder mBuilder = null;
    NotificationManager mNotifyMgr = null;
    /**
     * Taken from a static counter, so each instance in the process gets its own id, and parallel
     * downloads don't replace each other's notification.
     */
    final int mNotificationId;

    static int mInstanceCount = 0;


    AttachmentNotificationUpdater( AttachmentNotificationUpdater.OnUpdateListener listener, Attachment attachment ) {
        mNotificationId = mInstanceCount++;
        mListener = listener;
        mAttachment = attachment;
    }

    Context getContext() {
        // Callbacks read their strings through the current LibraryApp, not the context given to
        // initialize.
        return LibraryApp.getCurrent();
    }

    void initialize( Context context ) {
        // An indeterminate bar (max 100, value 0) shows until the first progress callback with a
        // valid fraction.
        mBuilder = new NotificationCompat.Builder( context )
                            .setSmallIcon( android.R.drawable.stat_sys_download )
                            .setContentTitle( mAttachment.getFilename() )
                            .setContentInfo( context.getString( R.string.attachment_notify_info ) )
                            .setContentText( context.getString(R.string.attachment_notify_downloading) )
                            .setOngoing(true)
                            .setProgress( 100, 0, true );

        mNotifyMgr = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        mNotifyMgr.notify( mNotificationId, mBuilder.build() );

    }

    @Override
    public void onError(Intent intent, IncrowdException e, Attachment attachment) {
        if(  true == mAttachment.equals( attachment ) ) {
            // The listener first drops the failed file. The notification then switches to a
            // warning icon, stops being ongoing and loses its bar.
            mListener.onDownloadError(this, attachment);
            mBuilder.setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setContentText(this.getContext().getString(R.string.attachment_download_failed));
            // The updater is unregistered before the final notify, so later broadcasts no longer
            // reach it.
            mListener.onDownloadComplete(this, mAttachment);
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
    }

    @Override
    public void onSuccess(Intent intent, Attachment attachment) {
        if(  true == mAttachment.equals( attachment ) ) {
            final Intent previewIntent = mListener.createOpenAttachmentIntent( this, attachment );
            // Tapping the finished notification launches the listener's open intent, and
            // setAutoCancel removes the notification after the tap.
            final PendingIntent intentObj = PendingIntent.getActivity(this.getContext(), 0, previewIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setOngoing(false)
                    .setProgress(0, 0, false)
                    .setContentText(this.getContext().getString(R.string.attachment_notify_download_done))
                    .setAutoCancel(true)
                    .setContentIntent(intentObj);
            mListener.onDownloadComplete(this, mAttachment);
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }
    }

    @Override
    public void onProgress(Intent intent, Attachment attachment, float progress) {
        if(  true == mAttachment.equals( attachment ) ) {
            mBuilder.setSmallIcon( android.R.drawable.stat_sys_download )
                    .setOngoing(false)
                    .setContentText(this.getContext().getString(R.string.attachment_notify_downloading));
            // Progress is a fraction, so 0.42 shows 42 of 100. Values outside 0..1, such as -1,
            // fall back to an indeterminate bar.
            if( 0f <= progress && progress <= 1f ) {
                mBuilder.setProgress(100, (int) (progress * 100), false);
            } else {
                mBuilder.setProgress( 100, 0, true );
            }

            mNotifyMgr.notify( mNotificationId, mBuilder.build() );
        }
    }
}
