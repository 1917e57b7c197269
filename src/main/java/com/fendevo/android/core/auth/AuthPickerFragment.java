/*
 * Settings screen that lists the available authentication modules below a "none" row. Choosing
 * "none" resets the current user's module, saves and pops back. Choosing a module shows its setup
 * dialog as a child fragment, and a successful setup also pops back. Errors go to the host
 * activity.
 */
package com.fendevo.android.core.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.utils.stylar.Stylar;

public class AuthPickerFragment extends ContentFragment implements AdapterView.OnItemClickListener, AuthListener {
    private ListView mListView;
    private AuthModuleAdapter mListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code rather than inflated; its listener, adapter and style are
        // attached in onViewCreated.
        mListView = new ListView( getActivity() );
        return mListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener( this );
        mListAdapter = new AuthModuleAdapter(getActivity(), R.layout.cell_auth_picker);
        mListView.setAdapter( mListAdapter );
        Stylar.get().style(mListView, R.style.List);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repopulated on every resume, so the rows reflect which modules are available at that
        // moment.
        mListAdapter.populateList( true );
    }

    @Override
    public String getTitle() {
        return getString( R.string.auth_picker_title );
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AuthModuleAdapter.AuthModuleContent content = mListAdapter.getItem(position);
        // Reference comparison with the shared instance identifies the "none" row.
        if( AuthModuleAdapter.EMPTY_CONTENT == content ) {
            final User user = LibraryApp.getCurrent().getCurrentUser();
            user.resetAuthModule();
            user.save();
            getFragmentManager().popBackStack();
        } else {
            // The setup dialog goes in the child fragment manager, under this fragment, which
            // implements AuthListener.
            content.getContent().createSetupDialog()
                    .show(getChildFragmentManager(), "AuthDialog");
        }
    }


    @Override
    public void onAuthSuccess(User user) {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onError(IncrowdException exception) {
        this.getHostActivity().onError( exception );
    }
}
