/*
 * Reads an asset file name and a title from the fragment arguments in onCreate, makes a bare
 * WebView the whole view, and loads that file from the app's assets once the view exists. If no
 * file name was passed, the WebView stays blank. getTitle hands back the passed title.
 * setUpWebView is static and returns the WebView it was given, so the same settings can be applied
 * to any WebView.
 */
package com.welvodex.incrowd.android.framework.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvodex.incrowd.android.framework.fragment.ContentFragment;

/**
 * Sole job of this class is to take the given html-file (via argument) and show this in full on the screen
 *
 */
public class HtmlPresenterFragment extends ContentFragment {
    /**
     * Stays null when arguments are missing or lack the key, and onViewCreated then loads nothing.
     */
    private String htmlFileName;
    private String fragmentTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            htmlFileName = arguments.getString("incrowd.defines.html_file_name");
            fragmentTitle = arguments.getString("incrowd.defines.html_presenter_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is the entire view, so onViewCreated can cast the view straight back to
        // WebView.
        return new WebView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = setUpWebView((WebView) view);
        //Load the asset/file_name url
        if(null != htmlFileName) {
            webView.loadUrl("file:///android_asset/" + htmlFileName);
        }
    }

    @Override
    public String getTitle() {
        // Null when no title argument was passed.
        return fragmentTitle;
    }

    public static WebView setUpWebView(WebView webView) {
        WebChromeClient webChromeClient = new WebChromeClient();
        //webview setup
        WebSettings settings = webView.getSettings();
        // Overview mode together with the wide viewport zooms the page out to fit the screen
        // width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript and DOM storage are switched on, and scripts may open windows without a user
        // gesture.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(webChromeClient);
        return webView;
    }
}
