/*
 * Header-and-web-page panel that builds itself lazily. On the first viewWasAdded call it inflates
 * its layout, finds the header, buttons, progress bar and web view, enables JavaScript, and
 * installs a MyWebViewClient that is given this view. It then registers a script bridge named
 * "Android" and, only after that, loads any URL and title given to the constructor. Scripts reach
 * onWebViewMessage through the nested bridge class, and back presses walk the web history before
 * letting the panel go. Progress-bar toggles are posted to the activity's UI thread, so callers on
 * other threads can use them.
 */
package my.com.fendavel.senyumsikit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HTMLView extends BaseRelativeView implements WebViewListener {

    private TextView headerLabel;
    private View headerBar;
    private ImageButton backButton;
    private ImageButton closeButton;
    private ProgressBar progressBar;
    protected WebView webView;
    /**
     * Read only by the first viewWasAdded call, so setLayoutID has an effect only before that
     * call; a replacement layout must still contain the ids looked up there.
     */
    private int layoutID = R.layout.htmlview;
    /**
     * Guards viewWasAdded so inflation and listener setup happen once; setAdded(false) lets the
     * next call inflate the layout a second time into this view.
     */
    private boolean added;
    private String initURL;
    private String initTitle;

    public HTMLView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HTMLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTMLView(Context context) {
        super(context);
    }

    /**
     * Title and URL are only stored here; nothing loads until viewWasAdded runs.
     */
    public HTMLView(Context c, String title, String url) {
        super(c);
        initTitle = title;
        initURL = url;
    }

    public void viewWasAdded() {
        try {
            if (added) return;
            added = true;
            // Inflates with this view as the parent, so the findViewById calls below search only
            // this panel's children.
            inflate(getContext(), layoutID, this);
            headerBar = findViewById(R.id.headerBar);
            headerLabel = findViewById(R.id.headerLabel);
            backButton = findViewById(R.id.backButton);
            closeButton = findViewById(R.id.closeButton);
            progressBar = findViewById(R.id.progressBar);
            webView = findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // The client receives the activity and this view, which implements WebViewListener, so
            // page events can reach this class's listener methods.
            webView.setWebViewClient(new MyWebViewClient(getBaseActivity(), this));
            // Must come after webView is assigned above, because the bridge is attached to that
            // instance.
            setupJavaScriptInterface();
            backButton.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    getBaseActivity().onBackPressed();
                }
            });
            // The close button is optional: a layout without that id gives null and is skipped,
            // while both buttons lead to the activity's back handling.
            if (closeButton != null) {
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        getBaseActivity().onBackPressed();
                    }
                });
            }
            // Loading comes last, so the first page already goes through the client and can call
            // the bridge.
            if (initURL != null) {
                webView.loadUrl(initURL);
            }
            if (initTitle != null) {
                headerLabel.setText(initTitle);
            }
        } catch (Exception ex) {
            // Any failure here, such as a missing view id, is reported to the user instead of
            // being thrown to the caller.
            App.handleException(getActivity(), ex);
        }
    }

    // set up HTML message bridge
    @SuppressLint("AddJavascriptInterface") public void setupJavaScriptInterface() {
        try {
            if (webView == null) {
                App.logInfo("webView is null!?");
            }
            // expose onWebViewMessage to page scripts as "Android"
            webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        } catch (Exception ex) {
            App.handleException(getActivity(), ex);
        }
    }

    /**
     * Default bridge handler: logs the message and returns null to the calling script; subclasses
     * can override it to answer pages. Calls arrive on the WebView's bridge thread, not the UI
     * thread.
     */
    public String onWebViewMessage(final String jsonString) {
        App.logInfo(getClass()+" onWebViewMessage jsonString="+jsonString);
        return null;
    }

    class WebAppInterface {
        HTMLView view;
        WebAppInterface(HTMLView view) {
            this.view = view;
        }

        @JavascriptInterface
        public String onWebViewMessage(final String jsonString) {
            return view.onWebViewMessage(jsonString);
        }
    }

    public TextView getHeaderLabel() {
        return headerLabel;
    }

    public void setHeaderLabel(TextView headerLabel) {
        this.headerLabel = headerLabel;
    }

    public View getHeaderBar() {
        return headerBar;
    }

    public void setHeaderBar(View headerBar) {
        this.headerBar = headerBar;
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    public void setBackButton(ImageButton backButton) {
        this.backButton = backButton;
    }

    public ImageButton getCloseButton() {
        return closeButton;
    }

    public void setCloseButton(ImageButton closeButton) {
        this.closeButton = closeButton;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public int getLayoutID() {
        return layoutID;
    }

    public void setLayoutID(int layoutID) {
        this.layoutID = layoutID;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public String getInitURL() {
        return initURL;
    }

    public void setInitURL(String initURL) {
        this.initURL = initURL;
    }

    public String getInitTitle() {
        return initTitle;
    }

    public void setInitTitle(String initTitle) {
        this.initTitle = initTitle;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void showProgressBar() {
        // A no-op until viewWasAdded has set the progress bar, or when no activity is available.
        if (progressBar != null && getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void hideProgressBar() {
        if (progressBar != null && getBaseActivity() != null) {
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Returning false lets the WebView load every URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * While the web view can go back, back goes back in the page and the panel stays (false);
     * otherwise true, so that the panel is popped.
     */
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    public void onPageFinished(WebView view, String url) {

    }

}
