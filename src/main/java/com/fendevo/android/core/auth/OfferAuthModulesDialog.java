/*
 * Non-cancelable dialog that offers authentication setup, with a "none" row and the available
 * modules. Choosing "none" turns off the offer, resets the user's module, saves and dismisses.
 * Choosing a module opens its setup dialog as a child; a successful setup clears the offer, sets
 * mAuthSelected, saves and dismisses. Dismissals outside a configuration change report
 * mAuthSelected to the parent listener resolved in onAttach.
 */
package com.fendevo.android.core.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.welvodex.android.cdac.utils.FragmentUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;

public class OfferAuthModulesDialog extends AppCompatDialogFragment implements AdapterView.OnItemClickListener, AuthListener {

    public interface FirstLoginPickerListener {
        void onOfferAuthDismiss(boolean hasSetUpAuthentication);

        void onOfferAuthError(IncrowdException exception);
    }

    private AuthModuleAdapter mListAdapter;
    private FirstLoginPickerListener mListener;
    private boolean mAuthSelected = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is resolved here, before onDismiss or onError can use it.
        mListener = FragmentUtils.getParent( this, FirstLoginPickerListener.class, true);
        // Not cancelable, so the back button and outside taps can't close it; only the "none"
        // choice or a successful setup calls dismiss.
        this.setCancelable( false );
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ListView listView = new ListView( getActivity() );
        mListAdapter = new AuthModuleAdapter(getActivity(), R.layout.cell_authentication_select_dialog);
        // Filled here because the adapter is created here, before the first resume. onResume fills
        // it again, and populateList clears the list first, so that call only refreshes it.
        mListAdapter.populateList( true );
        listView.setAdapter( mListAdapter );
        listView.setOnItemClickListener(this);

        return new AlertDialog.Builder( getActivity() )
                    .setView( listView )
                    .setTitle( R.string.auth_picker_first_message )
                    .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListAdapter.populateList( true );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AuthModuleAdapter.AuthModuleContent content = mListAdapter.getItem(position);
        if( AuthModuleAdapter.EMPTY_CONTENT == content ) {
            final User user = LibraryApp.getCurrent().getCurrentUser();
            user.setOfferAuthModules(false);
            user.resetAuthModule();
            user.save();
            dismiss();
        } else if( content != null ) {
            content.getContent().createSetupDialog()
                    .show(getChildFragmentManager(), "AuthDialog");
        }
    }

    @Override
    public void onAuthSuccess(User user) {
        mAuthSelected   = true;
        // Clears the offer flag as the "none" path does, so both ways of finishing leave the user
        // with the offer turned off.
        user.setOfferAuthModules(false);
        user.save();
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal but a configuration change, which shows the dialog again;
        // choosing "none" reports false.
        if (!requireActivity().isChangingConfigurations()) {
            mListener.onOfferAuthDismiss(mAuthSelected);
        }
    }

    @Override
    public void onError(IncrowdException exception) {
        // The error is passed to the parent listener, and the dialog stays open.
        mListener.onOfferAuthError(exception);
    }
}
