/*
 * Shows a dialog with a progress bar for one attachment and listens for download broadcasts about
 * it while the dialog is started. On success it opens the attachment; on failure it shows a short
 * message. The attachment travels in the fragment arguments, so a recreated dialog gets it back in
 * onCreate. onStart registers the receiver and then checks whether the file is already there, and
 * onStop unregisters it. Every result path goes through finish, which closes the dialog before
 * acting.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fendevo.android.core.R;
import com.fendevo.android.core.api.AttachmentCallbackReceiver;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.model.Attachment;

/**
 * Shows the download progress of one attachment and opens it when the download is done.
 */
public class AttachmentDownloadDialog extends DialogFragment {

    private static final String ARG_ATTACHMENT = "attachment";

    private Attachment mAttachment;
    private ProgressBar mProgress;

    public static AttachmentDownloadDialog newDialog(Attachment attachment) {
        AttachmentDownloadDialog dialog = new AttachmentDownloadDialog();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ATTACHMENT, attachment);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the dialog was not created through newDialog.
        mAttachment = (Attachment) requireArguments().getSerializable(ARG_ATTACHMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mProgress = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setIndeterminate(true);
        mProgress.setMax(100);
        // Converts 24 density-independent pixels to pixels, for example 48 pixels on a screen with
        // density 2.0.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        mProgress.setPadding(padding, padding, padding, padding);
        // The negative button has a null listener, so it just closes the dialog; nothing in this
        // class stops the download.
        return new AlertDialog.Builder(requireContext())
                .setTitle(mAttachment.getFilename())
                .setMessage(R.string.attachment_notify_downloading)
                .setView(mProgress)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        mReceiver.register(requireContext());
        // A download that ended before the dialog listened sent its result already.
        if (AttachmentController.getInstance().isAttachmentAvailable(mAttachment)) {
            finish(true);
        }
    }

    @Override
    public void onStop() {
        mReceiver.unregister(requireContext());
        super.onStop();
    }

    private void finish(boolean success) {
        FragmentActivity activity = getActivity();
        // The activity is read before dismissing. dismissAllowingStateLoss lets this run even
        // after the activity has saved its state. With no activity left, nothing is opened or
        // shown.
        dismissAllowingStateLoss();
        if (activity == null) {
            return;
        }
        if (success) {
            AttachmentController.getInstance().openAttachment(activity, mAttachment);
        } else {
            Toast.makeText(activity, R.string.attachment_download_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private final AttachmentCallbackReceiver mReceiver = new AttachmentCallbackReceiver() {
        @Override
        public void onSuccess(Intent intent, Attachment attachment) {
            // Broadcasts can concern other attachments; the equals check keeps only the one this
            // dialog shows.
            if (mAttachment.equals(attachment)) {
                finish(true);
            }
        }

        @Override
        public void onError(Intent intent, IncrowdException exception, Attachment attachment) {
            if (mAttachment.equals(attachment)) {
                finish(false);
            }
        }

        @Override
        public void onProgress(Intent intent, Attachment attachment, float progress) {
            // Progress is a fraction from 0 to 1; other values keep the bar indeterminate.
            if (mAttachment.equals(attachment) && 0f <= progress && progress <= 1f) {
                mProgress.setIndeterminate(false);
                // Example: a progress of 0.425 sets the bar to 42 of 100, since the int cast drops
                // the fraction.
                mProgress.setProgress((int) (progress * 100));
            }
        }
    };
}
