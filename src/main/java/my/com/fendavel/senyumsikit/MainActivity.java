/*
 * Hosts a stack of screen views inside contentArea through a NavigationController. When the stack
 * is empty on resume, it pushes the cached home view. Back presses pop the top view, though an
 * HTMLView on top decides first, and activity results go to the top view. onCreate ties the
 * controller to this activity and contentArea, and that has to happen before any push.
 */
package my.com.fendavel.senyumsikit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MainActivity extends BaseActivity {
    private ViewGroup contentArea;
    private BaseRelativeView homeView;
    private NavigationController nav = new NavigationController();
    private ImageView splashImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contentArea = findViewById(R.id.contentArea);
        splashImageView = findViewById(R.id.splashImageView);
        nav.setActivity(this);
        nav.setContentArea(contentArea);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs each time the activity returns to the foreground, so the empty check
        // keeps the home view from being pushed again over an existing stack.
        if (nav.getViews().isEmpty()) {
            showHomeScreen();
        }
    }

    public void showHomeScreenAfterSplash() {
        // The no-argument Handler posts to the calling thread's looper. After 1500 ms the splash
        // image is removed from the layout and the home view is pushed without animation.
        new Handler()
            .postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            splashImageView.setVisibility(View.GONE);
                            showHomeScreen();
                        }
                    }, 1500);
    }

    public void showHomeScreen() {
        // Created once and reused by later calls.
        if (homeView == null) {
            homeView = new HomeView(this);
        }
        nav.pushView(homeView, false);
    }

    @Override
    public void onBackPressed() {
        try {
            App.logInfo(getClass() + " onBackPressed()");
            // With only the root view left, or none at all, the default back handling runs instead
            // of a pop.
            if (nav.getViews().size() <= 1) {
                super.onBackPressed();
            } else {
                //let HTMLView handle if it can goBack(). Else pop the view
                View currentView = nav.getViews().getLast();
                App.logInfo(getClass() + "onBackPressed getLast() = " + currentView.getClass());
                if (currentView instanceof HTMLView) {
                    if (((HTMLView)currentView).onBackPressed()) {
                        nav.popView();
                    }
                } else {
                    nav.popView();
                }
            }
        } catch (Exception e) {
            // Any exception while reading or popping the stack falls back to the default back
            // handling.
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        if (nav == null || nav.getViews().isEmpty()) {
            return;
        }
        // The result goes only to the top view, and only if it is a BaseRelativeView; one that
        // arrives before onResume has pushed any view is dropped.
        View currentView = nav.getViews().getLast();
        if (!(currentView instanceof BaseRelativeView)) {
            return;
        }
        ((BaseRelativeView)currentView).onActivityResult(requestCode, resultCode, intent);
    }
}
