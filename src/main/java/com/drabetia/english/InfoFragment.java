/*
 * Shows a web page in a WebView, choosing the page from the "target" argument, with menu items for
 * back, forward and reload. onCreateView inflates the layout and finds the WebView.
 * onActivityCreated, which runs after it, configures the WebView and loads the link.
 * onPrepareOptionsMenu enables back and forward only when the WebView's history allows.
 */
package com.drabetia.english;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InfoFragment extends FragmentClass {

    WebView webview;

    boolean create = false;

    public InfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        create = true;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);

        // Starts from the default link. "facebook", "twitter" and "instagram" switch to the shared
        // page URLs and set the activity title; any other or absent target keeps the default link
        // and title.
        String link = getActivity().getString(R.string.bravolol_link);

        if (getArguments().getString("target") != null) {
            if (getArguments().getString("target").equals("facebook")) {
                link = SharedClass.fbPage;

                getActivity().setTitle("Facebook");
            }
            else if (getArguments().getString("target").equals("twitter")) {
                link = SharedClass.twitPage;

                getActivity().setTitle("Twitter");
            }
            else if (getArguments().getString("target").equals("instagram")) {
                link = SharedClass.instagram_page;

                getActivity().setTitle("Instagram");
            }
        }

        WebSettings webSettings;
        webSettings = webview.getSettings();
        // A fixed user-agent string replaces the WebView default. Zoom controls and JavaScript are
        // turned on.
        webSettings.setUserAgentString("silly_that_i_have_to_do_this");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);

        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(link);

        // Only after onCreate: registers a layout listener that unregisters itself on the first
        // global layout and does nothing else, ignoring any removal error. Resetting create stops
        // later calls from registering another one.
        if (create) {
            parent_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        parent_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } catch (Exception e) {
                    }
                }
            });
        }
        create = false;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(R.layout.info, container, false);

        // parent_view is assigned only when inflation returns a view.
        if (rootView != null)
            parent_view = rootView;

        webview = (WebView) rootView.findViewById(R.id.web_content);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.content_options, menu);
    }

    @Override

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // With no WebView, both navigation items are disabled.
        if (webview != null) {
            if (webview.canGoForward())
                menu.findItem(R.id.goforward).setEnabled(true);
            else
                menu.findItem(R.id.goforward).setEnabled(false);
            if (webview.canGoBack())
                menu.findItem(R.id.goback).setEnabled(true);
            else
                menu.findItem(R.id.goback).setEnabled(false);
        }
        else {
            menu.findItem(R.id.goforward).setEnabled(false);
            menu.findItem(R.id.goback).setEnabled(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ids, is reported as handled by returning true. Home goes
        // to the activity's back handling.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home: {
                getActivity().onBackPressed();

                break;
            }
            case R.id.goback: {
                webview.goBack();
                break;
            }
            case R.id.goforward: {
                webview.goForward();
                break;
            }
            case R.id.reload: {
                webview.reload();
                break;
            }
            default:
                break;
        }

        return true;
    }

}
