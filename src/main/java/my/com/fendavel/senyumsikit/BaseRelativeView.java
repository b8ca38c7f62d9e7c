/*
 * Base class for screens that a NavigationController stacks. Each screen holds a reference to its
 * controller, set from outside, and offers empty lifecycle hooks for subclasses to override.
 * getBaseActivity casts the view's context, so the view must be built with a BaseActivity as its
 * context or that call throws ClassCastException.
 */
package my.com.fendavel.senyumsikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Base of the screens on the navigation stack; its context is the BaseActivity that hosts it.
 */
public class BaseRelativeView extends RelativeLayout {

    /**
     * Stays null until setNavigationController is called.
     */
    private NavigationController navigationController;

    public BaseRelativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRelativeView(Context context) {
        super(context);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getContext();
    }

    public Activity getActivity() {
        return getBaseActivity();
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    public void setNavigationController(NavigationController navigationController) {
        this.navigationController = navigationController;
    }

    /**
     * These hooks do nothing here, so a subclass overrides only the ones it needs.
     */
    public void viewWasAdded() {
    }

    public void viewDidAppear() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
