/*
 * Base detail screen for one item. It shows the item's HTML in a WebView, a button that opens its
 * social feedback, and loading or error states. A presenter created by the subclass loads the item
 * and calls back through setContent, setHtmlContent, showLoading, showContent and onError. The
 * menu, item and a pending route come from the fragment arguments and are restored from saved
 * state, together with the first-load flag and any image open in the zoom viewer. Links clicked in
 * the page are matched against the item's attachments. Matches open as zoomed images or through
 * the attachment controller, other links open in an external app, and attachments already stored
 * locally are served from file. A pending route is followed once the item arrives.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.AnalyticsController;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.welvodex.incrowd.android.framework.imageloader.IncrowdScheme;
import com.welvodex.incrowd.android.framework.utils.LoadingUiHelper;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.app.attachment.AttachmentController;
import com.fendevo.android.core.model.Attachment;
import com.fendevo.android.core.model.BinaryFile;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.ui.screens.ItemDetailScreen;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.stfalcon.imageviewer.StfalconImageViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Locale;

public abstract class ItemDetailFragment<ItemType extends Item> extends ScreenFragment<ItemDetailScreen<ItemType>, ItemDetailPresenter<ItemType>> implements ItemDetailScreen<ItemType> {

    public static final String TAG = "ItemDetailFragment";
    public static final String IMG_CLICK_CLASS = "fullscreen";

    private static final String SAVED_ATTACH = "SAVED_ATTACHMENT";
    private static final String SAVED_FIRST_LOAD = "SAVED_FIRST_LOAD";

    private LoadingUiHelper mLoadingHelper = null;
    private WebView mWebView = null;
    private Button mShowSocial = null;

    /**
     * True until setContent first receives a non-null item while a menu is known. It guards the
     * one-time screen tracking and mark-as-opened, and it survives recreation through saved state.
     */
    private Boolean mFirstLoad = true;

    /**
     * Attachment currently open in the zoom viewer. It is set on open and cleared on dismiss, and
     * it is saved so the viewer reopens after recreation.
     */
    private Attachment mImageAttach;

    /**
     * The menu and item from the arguments, replaced by saved state after recreation; subclasses
     * pass them to their presenters.
     */
    protected Menu mArgsMenu;
    protected ItemType mArgsItem;

    /**
     * Item delivered by the presenter. It is null until setContent runs, and getItem falls back to
     * mArgsItem until then.
     */
    private ItemType mItem;

    /**
     * Route to continue from this screen; openPendingRoute clears it after one attempt.
     */
    private Route pendingRoute;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments are read first and then overwritten by saved state if present; the cast
        // assumes the caller passed an ItemType under this key.
        mArgsMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        mArgsItem = (ItemType) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");
        if(null != savedInstanceState) {
            // If the key is missing, the default false counts the item as already tracked.
            mFirstLoad = savedInstanceState.getBoolean(SAVED_FIRST_LOAD, false);
            mArgsMenu = (Menu) savedInstanceState.getSerializable("incrowd.defines.EXTRA_MENU");
            mImageAttach = (Attachment) savedInstanceState.getSerializable(SAVED_ATTACH);
            if (null != mImageAttach) {
                // The viewer needs only a context, which is available in onCreate, so it reopens
                // before any view exists.
                showZoomImage(mImageAttach);
            }
            // Saved state holds the item shown (the loaded one, else the argument one), so it
            // replaces the argument item after recreation.
            mArgsItem = (ItemType) savedInstanceState.getSerializable("incrowd.defines.EXTRA_ITEM");
        }

        // Saved state wins over the arguments, so a route already followed (and therefore saved as
        // null) is not followed again after recreation.
        if(null != savedInstanceState) {
            pendingRoute = Route.cast(savedInstanceState.getSerializable("incrowd.intent.extra.ROUTE"));
        } else {
            pendingRoute = Route.cast(getArguments().getSerializable("incrowd.intent.extra.ROUTE"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // These fields are set before calling super, so they are in place for whatever the base
        // class does with the new view.
        mWebView = view.findViewById(R.id.webview);
        if(null == mWebView) {
            // Subclass layouts must contain this WebView; failing here gives a clear message
            // instead of a later NullPointerException.
            throw new RuntimeException("Your content must have a WebView with id:'R.id.webview'");
        }
        mShowSocial = view.findViewById(R.id.show_social);
        mLoadingHelper = new LoadingUiHelper(view);
        super.onViewCreated(view, savedInstanceState);
        initWebView();

        mShowSocial.setOnClickListener(v -> openSocial());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests the social count on every start, not only when the fragment is first created.
        getPresenter().getSocialCount();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the loaded item, or the argument item if nothing was loaded yet.
        outState.putSerializable("incrowd.defines.EXTRA_ITEM", getItem());
        outState.putSerializable("incrowd.defines.EXTRA_MENU", mArgsMenu);
        // Saved as it is now, which is null once the route has been followed.
        outState.putSerializable("incrowd.intent.extra.ROUTE", pendingRoute);
        outState.putSerializable(SAVED_ATTACH, mImageAttach);
        outState.putBoolean(SAVED_FIRST_LOAD, mFirstLoad);
    }

    @Override
    public void onDestroyView() {
        // Drops view references so the destroyed hierarchy is not held while the fragment lives
        // on; onViewCreated sets them again.
        mWebView = null;
        mShowSocial = null;
        mLoadingHelper = null;
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return getPresenter().getDisplayTitle();
    }

    protected Route getPendingRoute(){
        return pendingRoute;
    }

    protected boolean hasRoutePending() {
        return getPendingRoute() != null;
    }

    protected void openPendingRoute() {
        // Asks the route for the part that follows "item" with this item's object id.
        Route.Part routePart = pendingRoute.getNextPart("item", getItem().getObjectId());
        // Only a "social" part is opened here, and the route is cleared either way, so it is acted
        // on at most once.
        if(routePart != null && routePart.isType("social")) {
            // open it in here since we know we are for real this screen
            openSocial();
            pendingRoute = null;
        } else {
            // if there is no next part then we do not need to open it in here. This is valid.
            pendingRoute = null;
        }
    }

    @Override
    public void setContent(ItemType item) {
        // Tracks the screen as "type:id:title", so menu type T, id 42 and title Match give
        // "T:42:Match". Locale.US keeps the %d digits in ASCII.
        if(mFirstLoad && null != item && null != getPresenter().getMenu()) {
            AnalyticsController.getInstance().trackScreen(String.format(Locale.US, "%s:%d:%s", getPresenter().getMenu().getType(), item.getObjectId(), item.getTitle()));
            getPresenter().markItemAsOpened();
            mFirstLoad = false;
        }
        mItem = item;
        // The title comes from the presenter, so it is refreshed on every content update.
        setFragmentTitle(this.getTitle());

        if(mItem != null) {
            // A null social count is shown as zero, which uses the plain show_social text.
            setSocialReaction(mItem.getSocialCount() != null?mItem.getSocialCount():0);
        }

        if(hasRoutePending()) {
            openPendingRoute();
        }
    }

    /**
     * Returns the presenter's item if one was delivered, otherwise the argument item; it is null
     * when neither is set.
     */
    protected ItemType getItem() {
        return null == mItem?mArgsItem:mItem;
    }
    @Override
    public void setHtmlContent(String url) {
        // If the WebView already shows this URL the page is reloaded; otherwise the new URL is
        // loaded.
        if(TextUtils.equals(mWebView.getUrl(), url)) {
            mWebView.reload();
        }else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onError(IncrowdException exception) {
        DLog.e(TAG, getClass().getSimpleName()+".onError()", exception);
        mLoadingHelper.showProgress(false);
        mLoadingHelper.showLoadingText(true);
        // Code 30 gets the empty-item text and any other code the generic load-failure text; the
        // content stays hidden in both cases.
        if(30 == exception.getCode()) {
            mLoadingHelper.setLoadingText(R.string.empty_single_item);
        } else {
            mLoadingHelper.setLoadingText(R.string.load_failed_item_detail_html);
        }
        showContent(false, true);
    }

    @Override
    public void showLoading(boolean loading) {
        mLoadingHelper.showLoadingText(true);
        mLoadingHelper.showProgress(true);
        showContent(false, true);
    }

    @Override
    public void showContent() {
        showContent(true, true);
    }

    private void showContent(boolean isContent, boolean animate) {
        // When isContent is false the loading UI shows and the WebView fades to transparent; when
        // it is true the reverse happens. The WebView stays in the layout, and only its alpha
        // changes.
        mLoadingHelper.show(!isContent, animate);
        if(animate) {
            mWebView.animate().alpha(!isContent ? 0.0f : 1.0f);
        } else {
            mWebView.setAlpha(!isContent ? 0.0f : 1.0f);
        }

        // The social button appears only when content is shown, an item has been delivered (mItem,
        // not the argument item) and reading or writing feedback is enabled.
        boolean showSocial = isContent && mItem != null && (mItem.isFeedbackReadEnabled() || mItem.isFeedbackWriteEnabled());
        if(showSocial) {
            mShowSocial.setVisibility(View.VISIBLE);
        } else {
            mShowSocial.setVisibility(View.GONE);
        }
    }

    private void setSocialReaction(int countReactions) {
        if(countReactions == 0) {
            mShowSocial.setText(R.string.show_social);
        } else {
            // The plural resource picks its form from the count and also receives the count as its
            // format argument; zero uses a separate plain string instead.
            mShowSocial.setText(getResources().getQuantityString(R.plurals.show_social, countReactions, countReactions));
        }
    }

    /**
     * Opens feedback in a new fragment.
     */
    protected void openSocial() {
        // When called from openPendingRoute the route is still set here, because it is cleared
        // only after this returns, so the social screen receives it.
        Intent intent = new Intent();
        intent.putExtra("incrowd.defines.TYPE", "social");
        intent.putExtra("incrowd.defines.LAYOUT", "webview");
        intent.putExtra("incrowd.defines.EXTRA_ITEM", mItem);
        intent.putExtra("incrowd.intent.extra.ROUTE", getPendingRoute());
        startFragment(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(mWebViewClient);

        // Debugging of WebView contents is a process-wide static switch, turned on here for every
        // build the check does not treat as production.
        if (false == LibraryApp.getGlobals().checkBuild(LibraryGlobals.Stage.PROD, false)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        mWebView.setWebChromeClient(mWebChromeClient);
    }

    /**
     * WebChromeClient
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Copies the page's console output into the app log.
            DLog.i(TAG, getClass().getSimpleName()+".onConsoleMessage()"+consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    };

    /**
     * WebView Client
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        // The request-based overload (API 24 and up) and the string overload below both go through
        // openAttachment.
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest request) {
            return openAttachment(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return openAttachment(url);
        }

        /**
         * Opens the given url as an attachment if it is one, otherwise externally.
         * @param url string
         * @return whether the url was handled
         */
        private boolean openAttachment(String url) {
            DLog.i(TAG, getClass().getSimpleName()+"openAttachment()"+url);
            // check if the clicked url is attachement or not
            Attachment attach = findAttachment(url);
            if(null != attach) { // open attachement
                onAttachmentClicked(attach);
                return true;
            }else { // open the link externally
                // A link that is not an attachment goes to an external app, and returning true
                // stops the WebView from loading it. If startActivity throws, returning false lets
                // the WebView load the URL itself.
                Intent i = new Intent(Intent.ACTION_VIEW);
                try {
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                } catch (Exception e) {
                    DLog.w(TAG, getClass().getSimpleName()+".shouldOverrideUrlLoading()", e);
                    return false;
                }
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Attachment attach = findAttachment(url);
            AttachmentController controller = AttachmentController.getInstance();
            // An attachment the controller already has on disk is served from that file with a
            // generic image MIME type. Anything else, or a file that cannot be opened, falls back
            // to the default loading.
            if(null != attach && controller.isAttachmentAvailable(attach)) {
                File f = controller.get(attach);
                try {
                    return new WebResourceResponse("image/*", null, new FileInputStream(f));
                } catch (FileNotFoundException e) {
                    DLog.w(TAG, "ItemDetailFragment.shouldInterceptRequest() failed to load thumbnail", e);
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        // Both error callbacks only log and then defer to the default handling; the loading UI is
        // left unchanged.
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DLog.w(TAG, "onReceivedError(deprecated) code:"+errorCode+" description:"+description+" failingUrl:"+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            DLog.w(TAG, "onReceivedError() request:" + request.getUrl() + " error:" + error.getErrorCode() + "-" + error.getDescription());
            super.onReceivedError(view, request, error);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP error responses are only logged; the page stays as the WebView renders it.
            DLog.w(TAG, "onReceivedHttpError() request:"+request.getUrl()+" error:"+errorResponse.getStatusCode()+"-"+errorResponse.getReasonPhrase());
            super.onReceivedHttpError(view, request, errorResponse);
        }
    };

    private void showZoomImage(Attachment attach) {
        // Shows a single image, loaded by its URI through the image loader. Dismissing the viewer
        // clears mImageAttach, so it is not reopened after recreation.
        new StfalconImageViewer.Builder<String>(requireContext(), Collections.singletonList(attach.getUri()), (view, s) -> ImageLoader.getInstance().displayImage(s, view))
                .withDismissListener(() -> mImageAttach = null)
                .show();
    }

    /**
     * Looks up the attachment of the current item whose hash matches the given url,
     * after stripping a thumbnail or attachment scheme.
     * @param _clickedUrl the url to look up
     * @return the attachment, null otherwise
     */
    protected Attachment findAttachment(final String _clickedUrl) {
        String clickedUrl = _clickedUrl;
        // Strips a thumbnail or attachment scheme so the remainder can be compared with attachment
        // hashes; other URLs are compared unchanged.
        if(IncrowdScheme.THUMBNAIL.belongsTo(_clickedUrl)) {
            clickedUrl = IncrowdScheme.THUMBNAIL.crop(_clickedUrl);
        }else if (IncrowdScheme.ATTACHMENT.belongsTo(_clickedUrl)) {
            clickedUrl = IncrowdScheme.ATTACHMENT.crop(_clickedUrl);
        }
        // loop over the avaiable attachments to see if the clicked url is one of them
        // the hash is supposed to be unique
        for (Attachment attach : mItem.getAttachments() ) {

            // Searches the delivered item's attachments (mItem, not the argument fallback).
            // TextUtils.equals treats two nulls as equal, and the first match wins.
            if (TextUtils.equals(clickedUrl, attach.getHash())) {
                // found it :)
                return attach;
            }
        }
        return null;
    }

    /**
     * Invoked when an attachment is clicked. Images available offline are shown zoomed,
     * anything else is opened through the AttachmentController.
     * @param attach
     */
    protected void onAttachmentClicked(final Attachment attach) {
        // Only images available offline open in the zoom viewer and are remembered for restore.
        // Other types, and images not yet stored, go to the controller together with the activity.
        if(attach.isOfflineAvailable() && BinaryFile.MimeType.IMAGE == attach.getMimeType()) {
            mImageAttach = attach;
            showZoomImage(attach);
        }else {
            AttachmentController.getInstance().openAttachment(getActivity(), attach);
        }
    }
}
