package com.fendevo.android.core.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.welvodex.incrowd.android.framework.fragment.ContentFragment;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.presenters.Presenter;
import com.fendevo.android.core.ui.screens.Screen;

/**
 * Content fragment that is the screen of a presenter. The presenter is created on first use and
 * kept for the fragment's lifetime; it is attached while the fragment has a view.
 */
public abstract class ScreenFragment<S extends Screen, P extends Presenter<S>> extends ContentFragment {

    private P mPresenter;

    public abstract P createPresenter();

    public P getPresenter() {
        // Created lazily, so subclasses may read their arguments in onCreate before
        // createPresenter needs them.
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        return mPresenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getPresenter().attachScreen((S) this);
    }

    @Override
    public void onDestroyView() {
        if (mPresenter != null) {
            mPresenter.detachScreen();
        }
        super.onDestroyView();
    }

    /**
     * Shows a changed title while this fragment is the resumed one; otherwise the activity reads
     * getTitle when the fragment resumes.
     */
    protected void setFragmentTitle(String title) {
        if (isResumed()) {
            requireActivity().setTitle(title);
        }
    }

    public void onError(IncrowdException exception) {
        if (getHostActivity() != null) {
            getHostActivity().onError(exception);
        }
    }
}
