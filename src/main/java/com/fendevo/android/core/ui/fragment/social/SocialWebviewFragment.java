/*
 * Hosts a WebView that loads a social HTML page from the API for either a Menu or an Item passed
 * in the fragment arguments. During setup a SocialWebviewApi bridge is registered with the session
 * token, the parent type and id, and a route string built from the pending route. File inputs on
 * the page reach the WebChromeClient, which stores the WebView's callback and shows
 * FileChooserDialogFragment as a child. The picked Uri comes back through onFileChosen, which
 * answers and clears that callback. onCreate must validate the arguments before onViewCreated
 * builds the WebView, and onDestroyView detaches the clients.
 */
package com.fendevo.android.core.ui.fragment.social;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.app.LibraryGlobals;
import com.fendevo.android.core.R;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.model.Item;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Route;
import com.fendevo.android.core.ui.fragment.ScreenFragment;
import com.fendevo.android.core.utils.MenuUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SocialWebviewFragment extends ScreenFragment<SocialWebviewScreen, SocialWebviewPresenter> implements SocialWebviewScreen, FileChooserDialogFragment.FileChooserDialogListener {

    //PUBLIC CONSTANTS
    public static final String TAG = "Social";

    //PRIVATE MEMBERS
    private WebView webview;
    /**
     * This holds the one outstanding file-chooser request from the page, and it is null when none
     * is waiting.
     */
    private ValueCallback<Uri[]> uploadFileArrayCallback;

    //PROTECTED MEMBERS
    protected Menu argsMenu;
    protected Item argsItem;
    /**
     * Read in onCreate and used once in initWebView to build the route handed to the page.
     */
    private Route pendingRoute;

    //ANDROID OVERRIDES
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When both keys are present, the Menu wins, because createPresenter, getTitle and
        // initWebView all test argsMenu first.
        if (getArguments().containsKey("incrowd.defines.EXTRA_MENU")) argsMenu = (Menu) getArguments().getSerializable("incrowd.defines.EXTRA_MENU");
        if (getArguments().containsKey("incrowd.defines.EXTRA_ITEM")) argsItem = (Item) getArguments().getSerializable("incrowd.defines.EXTRA_ITEM");

        // At least one of the two is required, since later code dereferences argsItem whenever
        // argsMenu is null.
        if (argsMenu == null && argsItem == null) throw new IncrowdException(32, "Missing Defines.EXTRA_MENU or Defines.EXTRA_ITEM");

        // After re-creation the route comes from the saved state. Otherwise it comes from the
        // launch arguments.
        if (savedInstanceState != null) pendingRoute = Route.cast(savedInstanceState.getSerializable("incrowd.intent.extra.ROUTE"));
        else pendingRoute = Route.cast(getArguments().getSerializable("incrowd.intent.extra.ROUTE"));

        // This enables the refresh entry inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_webview, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webview = view.findViewById(R.id.webview);

        // The message names the view id that must exist in the inflated layout.
        if (webview==null) throw new RuntimeException("Missing view id: 'R.id.webview' or R.id.webview_progress'");

        initWebView();
    }

    @Override
    public void onDestroyView() {
        // Both clients are cleared before the reference is dropped, so callbacks such as the
        // chooser client stop reaching this fragment once its view is gone.
        webview.setWebViewClient(null);
        webview.setWebChromeClient(null);
        webview = null;

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(final android.view.Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_social_webview, menu);
        MenuUtils.tintIcon(menu, R.id.menu_refresh, R.style.AppBar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.menu_refresh) {
            // Refresh reloads the page URL with a freshly built Authorization header.
            loadSocialHtml();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // Back navigates the page's own history first and only falls through to the screen when
        // there is nothing to go back to.
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        }

        return super.onBackPressed();
    }

    //PUBLIC ABSTRACT IMPLEMENTATIONS
    @Override
    public SocialWebviewPresenter createPresenter() {
        if (argsMenu!=null) return new SocialWebviewPresenter(argsMenu);
        else return new SocialWebviewPresenter(argsItem);
    }

    //PUBLIC ABSTRACT IMPLEMENTATIONS
    @Override
    public String getTitle() {
        return argsMenu!=null ? argsMenu.getDisplayTitle() : argsItem.getTitle();
    }

    //PROTECTED METHODS
    protected Route getPendingRoute() {
        return pendingRoute;
    }

    protected boolean hasRoutePending() {
        return getPendingRoute()!=null;
    }

    //PRIVATE HELPERS
    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // Remote debugging of web contents is turned on whenever checkBuild(PROD, false) returns
        // false.
        if (!LibraryApp.getGlobals().checkBuild(LibraryGlobals.Stage.PROD, false)) WebView.setWebContentsDebuggingEnabled(true);

        String sessionToken = LibraryApp.getCurrent().getCurrentSession().getSessionToken();
        final String parentType, route;
        final int parentId;

        if (argsMenu!=null) { parentId = argsMenu.getObjectId(); parentType = "menu"; }
        else { parentId = argsItem.getObjectId(); parentType = "item"; }

        // The route joins the text of the "social" parts in order, with no separator. For example,
        // parts "feed/" and "12" give "feed/12". It is an empty string when no route is pending or
        // none of its parts is social.
        StringBuilder builder = new StringBuilder();
        if (hasRoutePending()) {
            for (Route.Part part : getPendingRoute().getParts()) {
                if (part.isType("social")) builder.append(part.getPart());
            }

            DLog.i("Route", getClass().getSimpleName() + "initWebview() route: " + builder.toString());
        }
        route = builder.toString();

        SocialWebviewApi socialApi = new SocialWebviewApi(getActivity(), sessionToken, parentType, parentId, route);
        // Page script reaches the bridge as a global named by getName().
        webview.addJavascriptInterface(socialApi, socialApi.getName());

        // The field initializer has already run when the fragment was constructed, so the client
        // is non-null here.
        webview.setWebChromeClient(webChromeClient);

        loadSocialHtml();
    }

    private void loadSocialHtml() {
        String url = getSocialHtmlEndpoint();

        final Map<String, String> headerMap = new HashMap<>();
        // The basic-auth value is attached as a header on this page request.
        headerMap.put("Authorization", LibraryApp.getGlobals().buildBasicAuthHeaderValue());
        webview.loadUrl(url, headerMap);

        DLog.i(TAG, getClass().getSimpleName() + "loadSocialHtml() started loading: " + url);
    }

    protected String getSocialHtmlEndpoint() {
        // Builds API_URL followed by "/whitelabel/<id>/file/social/v1.html/binary". For example,
        // whitelabel id 42 gives ".../whitelabel/42/file/social/v1.html/binary". Locale.US keeps
        // the digits ASCII.
        return String.format(Locale.US, "%s/whitelabel/%d/file/social/v1.html/binary", LibraryApp.getGlobals().API_URL, LibraryApp.getCurrent().getCurrentSession().getWhitelabelId());
    }

    protected void showFileChooserDialog() {
        // The dialog is shown as a child of this fragment, which implements the dialog's listener.
        new FileChooserDialogFragment().show(getChildFragmentManager(), "FileChooserDialogFragment");
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // An earlier request that was never answered is completed with null before being
            // replaced, so it is not left open.
            if (uploadFileArrayCallback!=null) uploadFileArrayCallback.onReceiveValue(null);

            uploadFileArrayCallback = filePathCallback;

            showFileChooserDialog();

            // Returning true tells the WebView the app will answer filePathCallback itself.
            return true;
        }
    };

    @Override
    public void onFileChosen(Uri file) {
        // Results that arrive with no pending request are ignored.
        if (uploadFileArrayCallback!=null) {
            //Create array with single item
            if (file != null) uploadFileArrayCallback.onReceiveValue(new Uri[]{file});
            else uploadFileArrayCallback.onReceiveValue(null);

            // Clearing the field stops a later dismissal from answering the same request twice.
            uploadFileArrayCallback = null;
        }
    }
}
