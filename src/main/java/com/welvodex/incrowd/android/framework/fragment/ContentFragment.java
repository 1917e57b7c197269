package com.welvodex.incrowd.android.framework.fragment;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.welvodex.incrowd.android.framework.activity.ContentFragmentActivity;

/**
 * A screen shown in the content container of a ContentFragmentActivity. The activity shows its
 * title and passes back presses to it first.
 */
public abstract class ContentFragment extends Fragment {

    public abstract String getTitle();

    public ContentFragmentActivity getHostActivity() {
        return (ContentFragmentActivity) getActivity();
    }

    public void startFragment(Intent intent) {
        getHostActivity().startFragment(intent);
    }

    public void startFragment(Fragment fragment) {
        getHostActivity().startFragment(fragment);
    }

    /**
     * @return true when the press was handled here and the activity must not go back
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Called for the action bar's home (up) item; false lets the activity go back.
     */
    public boolean onBackItemSelected() {
        return false;
    }
}
