/*
 * Presents one link by showing the link given at construction, or one reloaded from the
 * LinkProvider, and opens its URL inside or outside the app depending on the link target. A link
 * flagged as resolvable is first sent to a background URL-resolve job. A receiver registered for
 * that job's callback stores the resolved URL and then shows the content. The presenter registers
 * for provider updates and reloads the link on each update from its own provider. The resolve
 * receiver exists only while a screen is attached.
 */
package com.fendevo.android.core.presenters.impl;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.fendevo.android.core.api.CallbackReceiver;
import com.fendevo.android.core.api.LinkResolveUrlJob;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.DataProvider;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.Listener;
import com.fendevo.android.core.dataproviders.UpdateArgs;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkDetailPresenter;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

public class LinkDetailPresenterImpl extends BaseContentPresenter<Link, LinkDetailScreen> implements LinkDetailPresenter, Listener {
    private LinkProvider mProvider;
    private Menu mMenu;
    private Link mLink;
    /**
     * Non-null once a resolve has started for the current attach, which prevents a second resolve.
     */
    private CallbackReceiver mResolveCallback;
    /**
     * URL returned by the resolve job; when it is empty, showContent uses the link's own URL.
     */
    private String mResolvedLink;

    /**
     * Shared with subclasses for provider lookups: results go to setContent and failures go to
     * handleError.
     */
    Callback<Link> mGetLinkCallback = new Callback<Link>() {

        @Override
        public void onSuccess(Link result) {
            setContent(result);
        }

        @Override
        public void onError(IncrowdException error) {

            handleError(error);
        }
    };

    /**
     * Constructs a new instance with the given {@link LinkProvider}, menu and initial link.
     * The presenter registers itself at the provider for updates.
     *
     * @param provider The {@link LinkProvider} the presenter will listen to and load the items from
     */
    public LinkDetailPresenterImpl(LinkProvider provider, Menu menu, Link link) {
        super();
        mProvider = provider;
        mLink = link;
        mMenu = menu;
        registerProviderForUpdates(provider);
    }

    @Override
    public void attachScreen(LinkDetailScreen screen) {
        super.attachScreen(screen);
        // Loading is shown first; with a known link, setContent either starts a resolve or shows
        // the link right away.
        showLoading();
        if(mLink != null){
            setContent(mLink);
        }
    }

    @Override
    public void detachScreen() {
        // The receiver is unregistered and dropped, so the next attach resolves the link again.
        if(mResolveCallback != null){
            mResolveCallback.unregister(LibraryApp.getCurrent());
            mResolveCallback = null;
        }
        super.detachScreen();
    }

    @Override
    protected void reloadContent() {
        // Without a link there is no id to reload, so nothing happens.
        if(mLink != null){
            mProvider.getLink(mLink.getObjectId(), mGetLinkCallback);
        }
    }

    @Override
    public void onUpdate(DataProvider provider, UpdateArgs updateArgs) {
        super.onUpdate(provider, updateArgs);
        // The base update handling runs for every provider, but a reload happens only for this
        // presenter's own provider.
        if(provider == mProvider){
            reloadContent();
        }
    }

    public LinkProvider getProvider() {
        return mProvider;
    }


    protected void setMenu(Menu menu) {
        mMenu = menu;
    }

    @Override
    public Menu getMenu() {
        return mMenu;
    }

    @Override
    public Link getLink() {
        return mLink;
    }

    @Override
    public void setContent(Link link) {
        // A null link is stored as well and is then reported as an error below.
        mLink = link;
        super.setContent(mLink);

        if (mLink != null) {
            // Example: a resolvable link waits for the resolve job before anything is shown, while
            // a plain link is shown immediately.
            if (mLink.getIsResolvable()){
                resolveLink();
            }else {
                showContent();
            }
        }else{
            handleError(new IncrowdException(30, "No item found..."));
        }
    }

    protected void resolveLink(){
        // At most one resolve per attach. The receiver is registered before the job starts, so a
        // fast reply is not missed.
        if(mResolveCallback == null && mLink != null){
            mResolveCallback = new CallbackReceiver(){
                @Override
                public void onSuccess(Intent intent) {
                    // getStringExtra gives null when the extra is missing, and showContent then
                    // falls back to the link URL.
                    mResolvedLink = intent.getStringExtra(LinkResolveUrlJob.EXTRA_RESOLVED_LINK);
                    showContent();
                }

                @Override
                public void onError(Intent intent, IncrowdException error) {
                    handleError(error);
                }
            };
            mResolveCallback.register(LibraryApp.getCurrent(), new IntentFilter(LinkResolveUrlJob.JOB_CALLBACK));
            APIServiceHelper.resolveUrlLink(LibraryApp.getCurrent(), mLink.getMenuId(), mLink.getObjectId());
        }
    }

    @Override
    protected void showContent() {
        // Called from both setContent and the resolve callback; without an attached screen or a
        // link, nothing is shown.
        if (isScreenAttached() && mLink != null) {
            String url = mResolvedLink;
            if (TextUtils.isEmpty(url)) {
                url = mLink.getUrl();
            }
            Link.LinkTarget target = mLink.getTarget();
            // Example: target EXTERN with no resolved URL calls showLinkExtern with
            // mLink.getUrl(); any other target, including null, is opened internally.
            if (Link.LinkTarget.EXTERN == target || Link.LinkTarget.EXTERN_CONFIRM == target) {
                getScreen().showLinkExtern(url);
            } else {
                getScreen().showLinkIntern(url);
            }
        }
    }
}
