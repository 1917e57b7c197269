/*
 * List adapter of authentication choices. populateList fills it from the registered modules that
 * report themselves available, optionally preceded by the shared "none" entry. Each row binds a
 * title and subtitle through AuthModuleViewHolder, taken from the module's string resources or
 * from the auth_none strings for the empty entry.
 */
package com.fendevo.android.core.auth;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.fendevo.android.core.R;
import com.fendevo.android.core.ui.adapters.ContentAdapter;

import java.util.ArrayList;

public class AuthModuleAdapter extends ContentAdapter<AuthModule, AuthModuleAdapter.AuthModuleContent, AuthModuleAdapter.AuthModuleViewHolder> {
    /**
     * A single shared instance; pickers detect the "none" row by reference comparison with this
     * field.
     */
    public static final AuthModuleContent EMPTY_CONTENT = new EmptyModule();

    public AuthModuleAdapter(Context context, int viewResourceId) {
        super(context, viewResourceId, AuthModuleViewHolder.class, new ArrayList<AuthModuleContent>() );
    }

    public void populateList( boolean addEmptyModule ) {
        // Clearing first makes repeated calls, such as one per resume, rebuild the rows instead of
        // adding duplicates.
        this.clear();
        if( addEmptyModule ) {
            this.add(EMPTY_CONTENT);
        }
        // Row order follows iteration of the factory's HashMap copy, not the order in which
        // modules were registered.
        for( AuthModule module : LibraryApp.getCurrent().getAuthFactory().getModules().values() ) {
            if( module.isAvailable() ) {
                this.add(new AuthModuleContent(module));
            }
        }
    }

    @Override
    public void populate(AuthModuleContent content, AuthModuleViewHolder holder, int position) {
        holder.populateFrom( this.getContext(), content );
    }

    public static class AuthModuleViewHolder extends ViewHolder {
        private final TextView title;
        private final TextView subtitle;

        public AuthModuleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }

        public void populateFrom( Context context, AuthModuleContent content ) {
            title.setText( content.getTitle(context) );
            subtitle.setText( content.getSubTitle(context) );
        }
    }

    public static class AuthModuleContent implements Content<AuthModule> {
        /**
         * Null only for the empty entry.
         */
        final AuthModule mContent;

        public AuthModuleContent( AuthModule content ) {
            mContent = content;
        }

        public String getTitle( Context context ) {
            if( null != mContent ) {
                // getName and getDescription are used as string resource ids.
                return context.getString( mContent.getName() );
            }
            return context.getString( R.string.auth_none );
        }
        public String getSubTitle( Context context ) {
            if( null != mContent ) {
                return context.getString( mContent.getDescription() );
            }
            return context.getString( R.string.auth_none_description );
        }

        @Override
        public AuthModule getContent() {
            return mContent;
        }
    }

    private static class EmptyModule extends AuthModuleContent {
        /**
         * With null content, getContent returns null for this row.
         */
        private EmptyModule() {
            super(null);
        }

        @Override
        public String getTitle(Context context) {
            return context.getString( R.string.auth_none );
        }

        @Override
        public String getSubTitle(Context context) {
            return context.getString( R.string.auth_none_description );
        }
    }
}
