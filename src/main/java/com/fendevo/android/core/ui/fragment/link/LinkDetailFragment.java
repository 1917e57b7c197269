/*
 * Shows a link either inside the app or in another app, as the presenter chooses by calling
 * showLinkIntern or showLinkExtern. createPresenter makes the same three-way choice from the
 * layout argument as the item detail screens. It uses the serialized menu and link, or for the
 * search layout their ids. The WebView made in onCreateView is the whole view and is released in
 * onDestroyView. Opening a link externally fires a view intent and then pops this fragment off the
 * back stack, so the user lands back on the previous screen.
 */
package com.fendevo.android.core.ui.fragment.link;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvodex.incrowd.android.framework.fragment.dialogs.GenericDialogFragment;
import com.welvodex.incrowd.android.framework.fragment.settings.HtmlPresenterFragment;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IntentBuilder;
import com.fendevo.android.core.dataproviders.LinkProvider;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.LinkDetailPresenter;
import com.fendevo.android.core.presenters.impl.LinkDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.LinkSearchDetailPresenter;
import com.fendevo.android.core.presenters.impl.LinkSingleItemPresenterImpl;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.screens.LinkDetailScreen;

/**
 * Shows a link inside in a WebView, or opens it outside (after a confirmation for EXTERN_CONFIRM)
 * and leaves this screen.
 */
public class LinkDetailFragment extends ScreenFragment<LinkDetailScreen, LinkDetailPresenter> implements LinkDetailScreen {

    private WebView mWebView;

    @Override
    public LinkDetailPresenter createPresenter() {
        Bundle args = getArguments();
        String layout = args.getString("incrowd.defines.LAYOUT", "");
        LinkProvider provider = DataProviderHolder.getInstance().get(LinkProvider.class);
        // Both may be null for the search layout, since the search list passes only ids; that
        // branch does not read them.
        Menu menu = (Menu) args.getSerializable("incrowd.defines.EXTRA_MENU");
        Link link = (Link) args.getSerializable("incrowd.defines.EXTRA_ITEM");
        if ("_detail".equals(layout)) {
            return new LinkDetailPresenterImpl(provider, menu, link);
        } else if ("_search_detail".equals(layout)) {
            return new LinkSearchDetailPresenter(DataProviderHolder.getInstance().get(MenuProvider.class), provider,
                    args.getInt("incrowd.defines.EXTRA_MENU_ID"), args.getInt("incrowd.defines.EXTRA_ITEM_ID"));
        }
        return new LinkSingleItemPresenterImpl(provider, menu, link);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is built in code rather than inflated, then given the shared set-up from
        // HtmlPresenterFragment.
        mWebView = HtmlPresenterFragment.setUpWebView(new WebView(getContext()));
        // Pages and their redirects stay in this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // showLinkIntern needs this view, so it must only be called between onCreateView and
        // onDestroyView.
        mWebView = null;
    }

    @Override
    public String getTitle() {
        Link link = getPresenter().getLink();
        Menu menu = getPresenter().getMenu();
        // Prefers the link's title, then the menu's display title, and gives null when the
        // presenter has neither yet.
        return link != null ? link.getTitle() : (menu != null ? menu.getDisplayTitle() : null);
    }

    @Override
    public void setContent(Link link) {
        // Only the title changes here; loading the page itself is left to showLinkIntern.
        setFragmentTitle(getTitle());
    }

    /**
     * The loading and content states have no visual form here, as the WebView is the only view.
     */
    @Override
    public void showLoading(boolean hasContent) {
    }

    @Override
    public void showContent() {
    }

    @Override
    public void showLinkIntern(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void showLinkExtern(final String url) {
        // The presenter's link must be non-null here. For EXTERN_CONFIRM, the confirmation
        // dialog's listener calls openExtern; any other target opens at once.
        if (Link.LinkTarget.EXTERN_CONFIRM == getPresenter().getLink().getTarget()) {
            GenericDialogFragment.newDialog((dialog, which) -> openExtern(url), null, getString(R.string.link_open_confirm, url), R.string.link_open)
                    .show(getChildFragmentManager(), "LinkConfirm");
        } else {
            openExtern(url);
        }
    }

    private void openExtern(String url) {
        IntentBuilder.get().tryOpenExternal(requireActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)), getString(R.string.link_open_failed));
        // The screen is left after the intent is handed off, whether or not opening worked,
        // because this fragment shows nothing for an external link.
        getParentFragmentManager().popBackStack();
    }
}
