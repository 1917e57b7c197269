/*
 * Builds a simple alert dialog from a title, a message and a button text kept in the fragment
 * arguments, so these survive recreation. The factory methods differ only in which of these values
 * they supply by default.
 */
package com.welvodex.incrowd.android.framework.fragment.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fendevo.android.core.R;

/**
 * Message dialog with a title (optional), a message and one button that closes it.
 */
public class GenericDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON = "button";

    /* Not kept over recreation; the button then only closes the dialog. */
    private DialogInterface.OnClickListener mListener;

    public static GenericDialogFragment newDialog(String title, String message) {
        // Uses the shared OK string as the button text and passes no listener.
        return newDialog(null, title, message, R.string.ok);
    }

    public static GenericDialogFragment newDialog(String title, String message, int buttonText) {
        return newDialog(null, title, message, buttonText);
    }

    public static GenericDialogFragment newDialog(DialogInterface.OnClickListener listener, String title, String message, int buttonText) {
        GenericDialogFragment dialog = new GenericDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_BUTTON, buttonText);
        dialog.setArguments(args);
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // With a null listener, the positive button only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getInt(ARG_BUTTON), mListener);
        // A null title adds no title area, so the dialog shows only the message and the button.
        if (args.getString(ARG_TITLE) != null) {
            builder.setTitle(args.getString(ARG_TITLE));
        }
        return builder.create();
    }
}
