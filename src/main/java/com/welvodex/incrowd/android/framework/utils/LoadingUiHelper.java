/*
 * Controls the two loading views through three flags: one overall shown flag and one flag each for
 * the progress bar and the text. A view is visible only while both the overall flag and its own
 * flag are true, so showProgress(false) keeps the bar hidden even after show(true, ...). Only show
 * can animate; the two single flags take effect at once.
 */
package com.welvodex.incrowd.android.framework.utils;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.fendevo.android.core.R;

/**
 * Shows a progress bar and a message over a screen's content. The root view must contain a
 * ProgressBar with id loading_progress and a TextView with id loading_message.
 */
public class LoadingUiHelper {

    private final ProgressBar mProgress;
    private final TextView mMessage;

    private boolean mShowProgress = true;
    private boolean mShowText = true;
    /**
     * All three flags start true, but the views keep their layout visibility until one of the
     * methods is first called.
     */
    private boolean mShown = true;

    public LoadingUiHelper(View root) {
        mProgress = root.findViewById(R.id.loading_progress);
        mMessage = root.findViewById(R.id.loading_message);
    }

    public void showProgress(boolean show) {
        mShowProgress = show;
        update(mProgress, mShown && mShowProgress, false);
    }

    public void showLoadingText(boolean show) {
        mShowText = show;
        update(mMessage, mShown && mShowText, false);
    }

    public void setLoadingText(@StringRes int text) {
        mMessage.setText(text);
    }

    public void show(boolean showLoading, boolean animate) {
        mShown = showLoading;
        update(mProgress, mShown && mShowProgress, animate);
        update(mMessage, mShown && mShowText, animate);
    }

    private void update(final View view, boolean visible, boolean animate) {
        // Cancelling first also drops a running fade-out's end action, so a view that was just
        // asked to show is not set to GONE afterwards.
        view.animate().cancel();
        if (!animate) {
            view.setAlpha(1f);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (visible) {
            // A hidden view starts its fade-in fully transparent. A view that is already visible
            // fades up from its current alpha.
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                    // Alpha goes back to 1 once the view is gone, so it is opaque the next time
                    // anything makes it visible.
                    view.setAlpha(1f);
                }
            });
        }
    }
}
