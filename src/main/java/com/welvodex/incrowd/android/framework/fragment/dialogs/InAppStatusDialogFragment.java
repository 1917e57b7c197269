/*
 * Builds a one-button alert dialog from a status message passed in through the fragment's
 * arguments. newDialog stores the message as a serializable argument, and onCreateDialog reads it
 * back to fill in the title and the text.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fendevo.android.core.R;
import com.fendevo.android.core.api.responsemodels.StatusMessageApiResponses;

/**
 * Shows the server's in-app status message.
 */
public class InAppStatusDialogFragment extends DialogFragment {

    private static final String ARG_STATUS = "incrowd.intent.extra.in_app_status";

    public static InAppStatusDialogFragment newDialog(StatusMessageApiResponses.StatusMessage statusMessage) {
        InAppStatusDialogFragment dialog = new InAppStatusDialogFragment();
        Bundle args = new Bundle();
        // The message is kept in the arguments, not in a field, because the system restores the
        // arguments when it recreates the fragment, and onCreateDialog reads the message from them
        // again.
        args.putSerializable(ARG_STATUS, statusMessage);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StatusMessageApiResponses.StatusMessage statusMessage = (StatusMessageApiResponses.StatusMessage) requireArguments().getSerializable(ARG_STATUS);
        return new AlertDialog.Builder(requireContext())
                .setTitle(statusMessage.getTitle())
                .setMessage(statusMessage.getMessage())
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
