/*
 * Shows one news article in a WebView. onCreate reads the NewsModel passed in the intent and loads
 * the first stored Account if there is one; initView then builds the article address from the
 * model's id, configures the WebView and loads it. Links on the article's own host stay in the
 * WebView, while other links and downloads are handed to outside apps. After each page finishes,
 * injected script collects all image sources and sends image clicks through the pyb JavaScript
 * interface to goToView, which opens PhotoviewActivity at the tapped image. Back presses step
 * through WebView history before leaving, and onDestroy tears the WebView down.
 */
package com.elredex.togetherws;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.entity.NewsModel;
import com.elredex.togetherws.util.Contast;

public class NewsContentActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.webview)
    WebView mWebView;

    @Bind(R.id.title)
    TextView title;


    @Bind(R.id.iv_back)
    ImageView iv_back;

    private Context ctx;

    private NewsModel newsModel;

    /**
     * Article address built in initView. isNewsHost compares hosts against it and returns false
     * while it is null.
     */
    private String url;


    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newscontent);
        ButterKnife.bind(this);
        // initView reads this model's title and id, so the intent must carry it.
        newsModel = (NewsModel) getIntent().getSerializableExtra("newsModel");
        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0)
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        ctx = this;
        initView();

        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0)
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        // Set after initView, so it replaces the history-aware listener installed there. The back
        // image then reaches onClick and closes the screen, while the hardware back key still goes
        // through onKeyDown.
        iv_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }

    }

    protected void initView() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        setTitle(getString(R.string.loading));
        // With an empty model title, the loading string stays as the window title until the page
        // reports its own title.
        if (!TextUtils.isEmpty(newsModel.getTitle())) {
            setTitle(newsModel.getTitle());
            title.setText(newsModel.getTitle());
        }
        // The article id fills the format placeholder in Contast.newsreadurl.
        url = String.format(Contast.newsreadurl, newsModel.getId() + "");
        progressBar.incrementProgressBy(1);

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, here goToView, to page script as
        // window.pyb.
        mWebView.addJavascriptInterface(this, "pyb");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-host links load in place, and any other link is offered to an outside app
                // and dropped if none can open it. Returning true in both cases stops the WebView
                // from loading the link by itself.
                if (isNewsHost(url)) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // 没有可以打开该链接的应用
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Joins every img src with a trailing comma, so two images give 'a,b,'. Each
                // image's click passes that list and its own src to goToView.
                String imgSRCjs = "javascript:(function(){  var imgScr = '';  var imgs=document.getElementsByTagName('img');  for(var i=0;i<imgs.length;i++){    imgScr = imgScr + imgs[i].src + ',';    img=imgs[i];    img.onclick=function(){      window.pyb.goToView(imgScr,this.src);    }  }})()";
                view.loadUrl(imgSRCjs);
            }
        });
        //设置访问的url地址
        mWebView.loadUrl(url);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitle(title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants location only to origins on the article's host, and the false flag keeps
                // the WebView from remembering the decision.
                callback.invoke(origin, isNewsHost(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    // When loading ends and the title view still shows the loading text, the
                    // page's own title is used instead.
                    if (title.getText().toString().contains(getString(R.string.loading))) {
                        setTitle(view.getTitle());
                    }
                }
                super.onProgressChanged(view, newProgress);
            }

            //  不同网页在同一个WebView内弹窗
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The popup gets a new WebView with script enabled and this same chrome client,
                // handed back through the transport message. It is not added to the layout.
                WebView newWebView = new WebView(NewsContentActivity.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });
        // 下载链接交给外部应用打开
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2,
                                        String s3, long l) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有可以打开该链接的应用
                }
            }
        });
    }

    /**
     * Compares hosts without regard to letter case. A null target, a null url or an address with
     * no host counts as a different host.
     */
    private boolean isNewsHost(String target) {
        if (target == null || url == null) {
            return false;
        }
        String host = Uri.parse(target).getHost();
        String newsHost = Uri.parse(url).getHost();
        return host != null && newsHost != null && host.equalsIgnoreCase(newsHost);
    }

    /**
     * 从网页返回"js控制启动图片查看器"
     *
     * @param imgs    该页中包含的所有图片url地址
     * @param viewimg 查看的图片src
     */
    @JavascriptInterface
    public void goToView(String imgs, String viewimg) {
        int position = 0;//点击的图片在集合中的索引，下面会用到
        if (imgs.endsWith(",")) {
            //最后一张图片的url结尾会多一个逗号，去掉后才能通过逗号分割成数组
            imgs = imgs.substring(0, imgs.length() - 1);
        }
        String[] values = imgs.split(",");//把图片集合转换成数组
        // For example, imgs 'a,b,' loses its trailing comma and splits into [a, b], so viewimg 'b'
        // gives position 1. An unmatched viewimg leaves position 0, and with duplicate sources the
        // last match wins.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(viewimg)) {
                //找到点击的图片，获取到它的索引
                position = i;
            }
        }
        //启动PhotoviewActivity，参数imgs-图片集合；position-点击图片的索引
        startActivity(new Intent(this, PhotoviewActivity.class).putExtra("imgs", imgs).putExtra("position", position));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            //点击返回上一页面而不是退出浏览器
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Hides and destroys the WebView before the activity's own teardown in super.onDestroy.
        mWebView.setVisibility(View.GONE);
        mWebView.destroy();
        super.onDestroy();
    }
}
