/*
 * Drives a started MainActivity under Robolectric, whose content area holds HomeView as the root
 * of its NavigationController. The tests push HTMLView panels and check what is shown, the URL
 * loaded, the JavaScript bridge, the web view client, back handling and popping. After each push
 * or back-button pop the main looper is idled for a second so that posted UI work runs before the
 * assertions.
 */
package my.com.fendavel.senyumsikit;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HTMLViewTest {
    private MainActivity activity;
    private ViewGroup contentArea;
    private HomeView homeView;
    private NavigationController nav;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        contentArea = activity.findViewById(R.id.contentArea);
        // HomeView is the first child of contentArea, and its controller is the one under test.
        homeView = (HomeView) contentArea.getChildAt(0);
        nav = homeView.getNavigationController();
    }

    private HTMLView pushPanel() {
        // The panel gets a header title and a URL to load.
        HTMLView panel = new HTMLView(activity, "Help", "https://example.com/help");
        nav.pushView(panel);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return panel;
    }

    @Test
    public void panelShowsPageAndBackButtonPopsIt() {
        HTMLView panel = pushPanel();
        // Pushing a panel hides the view beneath it.
        assertEquals(View.GONE, homeView.getVisibility());
        assertEquals("Help", panel.getHeaderLabel().getText().toString());
        ShadowWebView webView = shadowOf(panel.getWebView());
        assertEquals("https://example.com/help", webView.getLastLoadedUrl());
        // The bridge is the object registered under the name "Android". It points back to its
        // panel, and a close message returns null.
        HTMLView.WebAppInterface bridge = (HTMLView.WebAppInterface) webView.getJavascriptInterface("Android");
        assertSame(panel, bridge.view);
        assertNull(bridge.onWebViewMessage("{\"action\":\"close\"}"));

        // The back button pops the panel: one view is left, home is visible again and the panel is
        // removed from contentArea.
        panel.getBackButton().performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, nav.getViews().size());
        assertEquals(View.VISIBLE, homeView.getVisibility());
        assertEquals(1, contentArea.getChildCount());
    }

    @Test
    public void backGoesBackInThePageFirst() {
        HTMLView panel = pushPanel();
        ShadowWebView webView = shadowOf(panel.getWebView());
        // With two history entries the web view can go back, so a back press goes back once in the
        // page and leaves the panel on the stack.
        webView.pushEntryToHistory("https://example.com/help");
        webView.pushEntryToHistory("https://example.com/more");
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertSame(panel, nav.getViews().getLast());
    }

    @Test
    public void webViewClientKeepsAppUrlsAndShowsProgress() {
        HTMLView panel = pushPanel();
        WebView webView = panel.getWebView();
        MyWebViewClient client = new MyWebViewClient(activity, panel);
        assertTrue(client.shouldOverrideUrlLoading(webView, "app://close"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        // The progress bar is shown when a page starts and set to INVISIBLE, not GONE, when it
        // finishes.
        client.onPageStarted(webView, "https://example.com/", null);
        assertEquals(View.VISIBLE, panel.getProgressBar().getVisibility());
        client.onPageFinished(webView, "https://example.com/");
        assertEquals(View.INVISIBLE, panel.getProgressBar().getVisibility());
    }

    /** A subclass, which popToViewClass must not take for HTMLView. */
    static class OtherPanel extends HTMLView {
        /**
         * Passes a null URL; these panels serve only to fill the stack.
         */
        OtherPanel(MainActivity activity) {
            super(activity, "Other", null);
        }
    }

    @Test
    public void navigationControllerPopsToRootAndToClass() {
        pushPanel();
        pushPanel();
        // Popping to the root leaves only HomeView, both on the stack and in contentArea.
        nav.popToRootViewController();
        assertEquals(1, nav.getViews().size());
        assertEquals(1, contentArea.getChildCount());
        assertEquals(View.VISIBLE, homeView.getVisibility());

        HTMLView panel = pushPanel();
        // Two OtherPanels are pushed above the HTMLView. popToViewClass(HTMLView.class, false)
        // must stop at that panel and not at the subclasses, which leaves two children in
        // contentArea (home and panel) with the panel visible again.
        nav.pushView(new OtherPanel(activity), false);
        nav.pushView(new OtherPanel(activity), false);
        nav.popToViewClass(HTMLView.class, false);
        assertSame(panel, nav.getViews().getLast());
        assertEquals(2, contentArea.getChildCount());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
