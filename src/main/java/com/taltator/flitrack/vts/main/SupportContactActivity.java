/*
 * Shows the support help desk page in an in-app WebView, with swipe-to-refresh, back navigation
 * through the page history, and file uploads from the page. onCreate sets up cookies and web
 * settings, and setupWebView installs the chrome and page clients and loads the page. The page
 * client's callbacks share the pageLoading and urlRedirected flags so the loader is hidden only
 * when the final page finishes, not at a redirect. Files picked for an upload come back through
 * onActivityResult and are handed to the stored callback.
 */
package com.taltator.flitrack.vts.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.taltator.cartrack.vts.R;
import com.taltator.flitrack.vts.widgets.BaseActivity;

public class SupportContactActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    WebView wvSupportContact;
    /**
     * pageLoading becomes false at each page start and each intercepted navigation. It becomes
     * true again when a page finishes with no redirect pending.
     */
    boolean pageLoading = true;
    /**
     * Set when a navigation is intercepted while pageLoading is false, that is, during a load. The
     * next onPageFinished then keeps the loader showing and clears this flag.
     */
    boolean urlRedirected = false;

    SwipeRefreshLayout swipeSupportContact;

    Toolbar toolbar;

    /**
     * Held from onShowFileChooser until onActivityResult passes it the chosen file or null.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> filePathCallbackLegacy;
    /**
     * The same request code is used for the chooser launch and for its result check.
     */
    private int fileChooserRequestCode = 2;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_contact);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            androidx.appcompat.app.ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.contact_support);
        }

        toolbar.setNavigationOnClickListener(v -> onBackPressed());


        // The loader stays up until onPageFinished sees a page finish with no redirect pending.
        showLoading(true);

        // From Lollipop on, third-party cookies are enabled per WebView; older versions only have
        // the global cookie switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wvSupportContact, true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }

        wvSupportContact.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = wvSupportContact.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Zoom stays off even though the built-in controls are enabled, and the on-screen zoom
        // buttons are hidden.
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // With caching off, each load and each refresh fetches the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        setupWebView();

        swipeSupportContact.setOnRefreshListener(this);
    }

    /**
     * Installs both clients and loads the start page. onRefresh calls this again, which replaces
     * the clients and reloads from the start page rather than the current one.
     */
    private void setupWebView() {
        wvSupportContact.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(
                    WebView webView,
                    ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {

                // The callback is kept for onActivityResult; returning true tells the WebView that
                // the app will answer it.
                SupportContactActivity.this.filePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        fileChooserRequestCode);
                return true;
            }
        });

        wvSupportContact.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A plain load runs start (pageLoading false) and then finish (pageLoading true),
                // which hides the loader. A redirect during a load sets urlRedirected, so the
                // interrupted page's finish keeps the loader and clears the flag, and the next
                // finish hides it.
                if(!urlRedirected)
                    pageLoading = true;
                if (pageLoading && !urlRedirected) {
                    showLoading(false);
                } else
                    urlRedirected = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoading = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link followed after a page has finished has pageLoading true and is not
                // counted as a redirect.
                if(!pageLoading)
                    urlRedirected = true;
                pageLoading = false;
                // Every URL is loaded inside this WebView; returning true keeps the system from
                // opening it elsewhere.
                view.loadUrl(url);
                return true;
            }
        });

        wvSupportContact.loadUrl("https://helpdesk.example");
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is dropped at once rather than when the reload finishes.
        setupWebView();
        swipeSupportContact.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != fileChooserRequestCode || filePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            Uri[] results = null;

            // A cancel passes null, which still releases the page's chooser.
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode != fileChooserRequestCode
                    || filePathCallbackLegacy == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            Uri result = null;
            try {
                if (resultCode == RESULT_OK) {
                    if (intent != null)
                        result = intent.getData();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        "activity :" + e,
                        Toast.LENGTH_LONG).show();
            }
            filePathCallbackLegacy.onReceiveValue(result);
            filePathCallbackLegacy = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_close, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and only leaves the screen from its first page.
        if (wvSupportContact.canGoBack()) {
            wvSupportContact.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_close:
                super.onBackPressed();
                break;
        }
        return true;
    }
}
