/*
 * Lets a host claim a WebView URL, and returning true stops its load.
 */
package my.com.fendavel.senyumsikit;

import android.webkit.WebView;

public interface WebViewListener {
    boolean shouldOverrideUrlLoading(WebView view, String url);
}
