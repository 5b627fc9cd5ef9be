/*
 * Shows either an HTML string or a URL from the launching Intent inside a WebView, with a title
 * bar, a back button and a progress bar. onCreate reads the extras before it calls initWebview,
 * because initWebview sets up the WebView and loads the content from those fields straight away. A
 * WebChromeClient keeps the title text and the progress bar in step with the page. A WebViewClient
 * loads each followed link in this same WebView, except a logout link, which clears the session
 * and returns to StartActivity. Back, by button or key, walks the WebView history before it closes
 * the screen.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import and.utils.data.check.EmptyCheck;
import and.utils.data.file2io2data.SharedUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.base.BaseActivity;
import com.evlebex.dlw.mystore_buiness.util.MessageManager;
import com.evlebex.dlw.mystore_buiness.widght.ColorProgressBar;

public class WebviewActivity extends BaseActivity {


    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String HTML_STRING = "htmlString";
    /**
     * Read once in onCreate; when both mUrl and mHtmlString are set, initWebview loads the HTML
     * string and ignores the URL.
     */
    private String mUrl;
    private String mHtmlString;
    private String mTitle;
    private WebView mWebView;
    private ColorProgressBar mColorProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mUrl = getIntent().getStringExtra(URL);
        mHtmlString = getIntent().getStringExtra(HTML_STRING);
        mTitle = getIntent().getStringExtra(TITLE);
        // With no title extra the text stays as laid out until onReceivedTitle fills it; with one,
        // the page title still overwrites it once received.
        if (!EmptyCheck.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
        }
        findViewById(R.id.titlebar).setBackgroundColor(Color.parseColor("#FFFFFF"));
        initWebview();
        // Steps back one page in the WebView history, and closes the screen only when there is no
        // page left to go back to.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

//      业务：【我】-【帮助与意见反馈】
        if ("http://web.shop.example/News/Index".equals(mUrl)) {
            // For the help-and-feedback index, the view with id view replaces the normal title bar
            // and gets the same back behaviour; onPageStarted shows the bar again on inner pages.
            findViewById(R.id.titlebar).setVisibility(View.GONE);
            findViewById(R.id.view).setVisibility(View.VISIBLE);
            findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    private void initWebview() {
        mWebView = (WebView) findViewById(R.id.webview);
        mColorProgressBar = (ColorProgressBar) findViewById(R.id.pb);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TextView titleTv = (TextView) findViewById(R.id.tv_title);
                titleTv.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar is hidden at 100, and shouldOverrideUrlLoading shows it again when the
                // next link is followed.
                mColorProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mColorProgressBar.setVisibility(View.GONE);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Shown again here because onProgressChanged hid it when the previous page reached
                // 100.
                mColorProgressBar.setVisibility(View.VISIBLE);

                System.out.println("====>url:" + url);

                // Any URL containing this substring counts as logout: the stored session is
                // cleared, this screen closes, StartActivity opens and message code 0 goes out
                // through MessageManager.
                if (url.contains("Account/LogOut")) {
                    SharedUtils.logout(WebviewActivity.this);
                    WebviewActivity.this.finish();
                    startActivity(new Intent(WebviewActivity.this, StartActivity.class));
                    // 退出登录
                    MessageManager.getInstance().sendMessage(0, new Object());
                } else {
                    view.loadUrl(url);
                }
                // Returning true after loading the URL in this same WebView keeps every link
                // inside the screen rather than handing it to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                System.out.println("====>url2:" + url);

//                业务：【我】-【帮助与意见反馈】
                if ("http://web.shop.example/News/Index".equals(mUrl)) {
                    // Applies only when the screen was opened on the help index: the title bar
                    // hides on URLs ending in News/Index and shows on any other page, such as a
                    // detail page reached from the index.
                    if (url.endsWith("News/Index")) {
                        findViewById(R.id.titlebar).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        if (!EmptyCheck.isEmpty(mHtmlString)) {
            // With a null base URL, relative links in the string have no page address to resolve
            // against.
            mWebView.loadDataWithBaseURL(null, mHtmlString, "text/html", "UTF-8", null);
        } else {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits each press to one history step, so holding the key does not
        // rewind several pages; with no history left, the default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
