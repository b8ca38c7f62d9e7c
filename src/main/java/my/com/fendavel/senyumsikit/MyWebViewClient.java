/*
 * Passes WebView URL loads through optional listeners and shows or hides a progress bar around
 * each page load. An activity, an HTMLView, or both may be set, and each callback checks them for
 * null or type before use. When a page starts, any view with id progressBar in either holder is
 * made visible. When it finishes, that bar is hidden and then the HTMLView is notified, and a load
 * error shows a long toast.
 */
package my.com.fendavel.senyumsikit;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class MyWebViewClient extends WebViewClient {

	private BaseActivity activity;
	private HTMLView htmlView;

	public MyWebViewClient() {
	}

	public MyWebViewClient(BaseActivity activity) {
		this.activity = activity;
	}

	public MyWebViewClient(BaseActivity activity, HTMLView htmlView) {
		this.activity = activity;
		this.htmlView = htmlView;
	}

	public MyWebViewClient(HTMLView htmlView) {
		this.htmlView = htmlView;
	}

	public HTMLView getHtmlView() {
		return htmlView;
	}

	public void setHtmlView(HTMLView htmlView) {
		this.htmlView = htmlView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {

			if (url != null) {
				App.logInfo(getClass() + " webview url=" + url);
				App.logInfo("shouldOverrideUrlLoading activity = " + activity);

				// The activity is asked first, then the HTMLView, and the first listener that
				// returns true stops the load. A null holder fails instanceof and is skipped.
				if (activity instanceof WebViewListener) {
					WebViewListener listener = (WebViewListener)activity;
					if (listener.shouldOverrideUrlLoading(view, url)) {return true;}
				}
				if (htmlView instanceof WebViewListener) {
					WebViewListener listener = (WebViewListener)htmlView;
					if (listener.shouldOverrideUrlLoading(view, url)) {return true;}
				}

				if (url.contains("app://")) {
					return true;
				}
			}
		} catch (Exception e) {
			// On any exception the error goes to App.handleException and false is returned, so the
			// WebView loads the URL itself.
			App.handleException(activity, e);
		}
		return false;
	}

	public BaseActivity getActivity() {
		return activity;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if (htmlView != null) {
			ProgressBar progressBar = htmlView.findViewById(R.id.progressBar);
			if (progressBar != null) {
				// INVISIBLE hides the bar but keeps its space in the layout.
				progressBar.setVisibility(View.INVISIBLE);
			}
			htmlView.onPageFinished(view, url);
		}

		if (activity != null) {
			ProgressBar progressBar = activity.findViewById(R.id.progressBar);
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (htmlView != null) {
			ProgressBar progressBar = htmlView.findViewById(R.id.progressBar);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		if (activity != null) {
			ProgressBar progressBar = activity.findViewById(R.id.progressBar);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
		Toast.makeText(getActivity(),
				"Your Internet Connection may not be active Or " + errorCode
						+ " description=" + description, Toast.LENGTH_LONG)
				.show();
	}
}
