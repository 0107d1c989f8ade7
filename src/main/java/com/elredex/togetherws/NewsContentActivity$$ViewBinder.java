/*
 * Fills the four bound view fields of NewsContentActivity from its layout and clears them again.
 * bind finds each required id through the finder and casts it to the field type; the web view
 * comes from R.id.webview into mWebView. unbind nulls the same four fields, and ButterKnife.bind
 * runs all of this after setContentView.
 */
package com.elredex.togetherws;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class NewsContentActivity$$ViewBinder<T extends com.elredex.togetherws.NewsContentActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
        target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
    }

    /**
     * Clears exactly the fields that bind set.
     */
    @Override
    public void unbind(T target) {
        target.iv_back = null;
        target.progressBar = null;
        target.mWebView = null;
        target.title = null;
    }
}
