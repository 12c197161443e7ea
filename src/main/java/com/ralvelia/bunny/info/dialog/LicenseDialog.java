/*
 * Turns a raw notices resource into a WebView holding the notices as HTML. The Builder collects a
 * context, a title and a resource id. build() parses the resource with NoticesXmlParser, renders
 * it with NoticesHtmlBuilder and wraps a new WebView loaded with that HTML, which
 * getLicenseWebView hands back.
 */
package com.ralvelia.bunny.info.dialog;

import android.content.Context;
import android.webkit.WebView;

import de.psdev.licensesdialog.NoticesHtmlBuilder;
import de.psdev.licensesdialog.NoticesXmlParser;

/**
 * The licence notices as a web view, for API 19 and below, where InfoMenuItemClickListener shows
 * it inside a MaterialDialog. Parsing and HTML come from LicensesDialog.
 */
public class LicenseDialog {
    private WebView licenseWebView;

    /**
     * Private, so build() is the only way to get one.
     */
    private LicenseDialog(WebView licenseWebView) {
        this.licenseWebView = licenseWebView;
    }

    public WebView getLicenseWebView() {
        return licenseWebView;
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * Stays 0 until setNotices is called.
         */
        private int rawNoticesId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNotices(int rawNoticesId) {
            this.rawNoticesId = rawNoticesId;
            return this;
        }

        public LicenseDialog build() {
            String html;
            try {
                html = NoticesHtmlBuilder.create(context)
                        .setNotices(NoticesXmlParser.parse(context.getResources().openRawResource(rawNoticesId)))
                        .build();
            } catch (Exception e) {
                // A read or parse failure produces no view at all; it surfaces as an unchecked
                // exception from build().
                throw new IllegalStateException(e);
            }
            WebView webView = new WebView(context);
            // The title only becomes the view's accessibility description; nothing here shows it
            // as text.
            webView.setContentDescription(title);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            return new LicenseDialog(webView);
        }
    }
}
