/*
 * Shows a bottom sheet with camera and gallery buttons and hands the picked file back to the
 * parent screen. The camera and gallery actions, their activity results and their permission
 * results all go to an ExternImageHelper, which turns the result into a Uri. The Uri is kept in a
 * field and the sheet dismisses itself. The dismissal then reports that Uri, or null, to the
 * parent that implements FileChooserDialogListener. onAttach must find that parent and onCreate
 * must create the helper before any button or result callback can run.
 */
package com.fendevo.android.core.ui.fragment.social;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.utils.ExternImageHelper;

public class FileChooserDialogFragment extends BottomSheetDialogFragment {

    private FileChooserDialogListener listener = null;
    private ExternImageHelper externImageHelper;
    private Uri chosenFile = null;

    public interface FileChooserDialogListener {
        void onFileChosen(Uri file);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is resolved from the parent activity or fragment, and attaching fails fast
        // if there is none, so onDismiss can call it without a null check.
        listener = FragmentUtils.getParent(this, FileChooserDialogListener.class);
        if (listener==null) throw new IllegalArgumentException("Parent activity or fragment should implement FileChooserDialogListener");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        externImageHelper = new ExternImageHelper(this);
    }

    @Override
    public void onDestroy() {
        externImageHelper = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This may be null when the helper yields no Uri, which the listener later receives as is.
        chosenFile = externImageHelper.onActivityResult(requestCode, resultCode, data);

        // Dismissing triggers onDismiss, which is the single place the result is delivered.
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Grant results are passed on to the helper, the object that starts the camera and gallery
        // actions.
        externImageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.dialog_social_filechooser, container);

        view.findViewById(R.id.camera).setOnClickListener(v -> externImageHelper.fromCamera());
        view.findViewById(R.id.gallery).setOnClickListener(v -> externImageHelper.fromGallery());

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal, including a swipe-away with nothing picked, so listeners
        // must accept a null Uri.
        listener.onFileChosen(chosenFile);

        super.onDismiss(dialog);
    }
}
