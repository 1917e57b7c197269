// Stand-in for the Stfalcon image viewer, which the registry here does not serve: it shows the
// first image full screen in a plain dialog, loaded by the caller's loader, and calls the dismiss
// listener when the dialog closes. Only the calls the app makes exist.
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public final class StfalconImageViewer<T> {

    public interface ImageLoader<T> {
        void loadImage(ImageView imageView, T image);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Dialog mDialog;

    private StfalconImageViewer(Builder<T> builder) {
        mDialog = new Dialog(builder.mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(builder.mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> mDialog.dismiss());
        if (!builder.mImages.isEmpty()) {
            builder.mLoader.loadImage(imageView, builder.mImages.get(0));
        }
        mDialog.setContentView(imageView);
        if (builder.mDismissListener != null) {
            mDialog.setOnDismissListener(d -> builder.mDismissListener.onDismiss());
        }
    }

    public void show() {
        mDialog.show();
    }

    public static class Builder<T> {
        private final Context mContext;
        private final List<T> mImages;
        private final ImageLoader<T> mLoader;
        private OnDismissListener mDismissListener;

        public Builder(Context context, List<T> images, ImageLoader<T> loader) {
            mContext = context;
            mImages = images;
            mLoader = loader;
        }

        public Builder<T> withDismissListener(OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public StfalconImageViewer<T> show() {
            StfalconImageViewer<T> viewer = new StfalconImageViewer<>(this);
            viewer.show();
            return viewer;
        }
    }
}
