/*
 * Keeps one JavaScript-enabled WebView for the process and tracks whether its page is loading or
 * finished. Callers get it through getInstanceWithContext and start a page with loadUrl or
 * loadIfneeded. They may set a listener, which the page-finished callback calls after marking the
 * state LOADED. The state and the last url live on the single instance, so every caller sees the
 * same page.
 */
package com.greedygame.android.ads_head.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The one web view that shows the engagement page, shared by every ad view and AdHeadActivity so
 * that a page loaded in advance is ready when the window opens.
 */
@SuppressLint("ViewConstructor")
public class EngageWebView extends WebView {

    public static boolean alreadyClicked = false;

    public enum STATE {
        NOTLOADED, LOADING, LOADED
    }

    public interface WebViewInterface {
        void onPageLoad(WebView view, String url);
    }

    private static EngageWebView instance = null;
    private STATE state = STATE.NOTLOADED;
    private String url = null;
    private WebViewInterface listner = null;

    @SuppressLint("SetJavaScriptEnabled")
    private EngageWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                state = STATE.LOADED;
                if (listner != null) {
                    listner.onPageLoad(view, url);
                }
            }
        });
    }

    /**
     * Not synchronized. The first caller's context is the one kept, and later contexts are
     * ignored.
     */
    public static EngageWebView getInstanceWithContext(Context context) {
        if (instance == null) {
            instance = new EngageWebView(context);
        }
        return instance;
    }

    public STATE getState() {
        return state;
    }

    public void setListner(WebViewInterface listner) {
        this.listner = listner;
    }

    @Override
    public void loadUrl(String url) {
        this.url = url;
        state = STATE.LOADING;
        super.loadUrl(url);
    }

    public void loadIfneeded(String url) {
        // Loads only when nothing has loaded yet or the url differs. Asking again for the same url
        // while LOADING or LOADED does nothing, and a null url never loads.
        if (url != null && (state == STATE.NOTLOADED || !url.equals(this.url))) {
            loadUrl(url);
        }
    }
}
