/*
 * Splits the attachment download job's local broadcasts into progress, success and error callbacks
 * for a subclass. A subclass receives nothing until register adds it to the LocalBroadcastManager
 * for both actions, and unregister removes it again.
 */
package com.fendevo.android.core.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Attachment;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;

/**
 * Local receiver for the attachment download job: progress, success and error, each with the
 * attachment the broadcast is about.
 */
public abstract class AttachmentCallbackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Attachment attachment = (Attachment) intent.getSerializableExtra(AttachmentDownloadJob.EXTRA_ATTACHMENT);
        // The action is checked before isOk because progress broadcasts are built by the job
        // without createResultIntent, so they must never reach the isOk test.
        if (AttachmentDownloadJob.PROGRESS_CALLBACK.equals(intent.getAction())) {
            // -1 is the default when the extra is absent, the same value the job sends when the
            // length is unknown.
            onProgress(intent, attachment, intent.getFloatExtra(AttachmentDownloadJob.EXTRA_PROGRESS, -1f));
        } else if (APIServiceHelper.isOk(intent)) {
            onSuccess(intent, attachment);
        } else {
            onError(intent, IncrowdException.fromIntent(intent), attachment);
        }
    }

    public abstract void onSuccess(Intent intent, Attachment attachment);

    public abstract void onError(Intent intent, IncrowdException exception, Attachment attachment);

    /**
     * Empty by default, so subclasses that ignore progress need not override it; progress is 0..1,
     * or -1 for an unknown length.
     */
    public void onProgress(Intent intent, Attachment attachment, float progress) {
    }

    public void register(Context context) {
        // One receiver gets progress and results of every attachment download, so a subclass uses
        // the attachment argument to tell concurrent downloads apart.
        IntentFilter filter = new IntentFilter(AttachmentDownloadJob.JOB_CALLBACK);
        filter.addAction(AttachmentDownloadJob.PROGRESS_CALLBACK);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}
