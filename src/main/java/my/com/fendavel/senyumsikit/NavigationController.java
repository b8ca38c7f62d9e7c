/*
 * Keeps a stack of views, with the top at the end of the list, mirrored as children of
 * contentArea. A push puts the new view on top and hides the previous one once the new one shows.
 * A pop removes the top view and reveals the one beneath, and both can use a slide animation.
 * BaseRelativeView instances get the controller on push, lose it on pop, and receive viewWasAdded
 * and viewDidAppear calls. setActivity and setContentArea must be called before any push or pop.
 */
package my.com.fendavel.senyumsikit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.LinkedList;

import org.dalvelor.UIUtils;

public class NavigationController {
	private Activity activity;
	private ViewGroup contentArea;
	/**
	 * getViews returns this live list, so a caller that changes it changes the stack directly.
	 */
	private LinkedList<View> views = new LinkedList<>();

	public void pushView(View newView) {
		pushView (newView, true);
	}
	
	public void pushView(final View newView, boolean animated) {
		final View current;
		if (views.isEmpty()) {
			current = null;
		} else {
			current = views.getLast();
		}

		// The new view joins the list and contentArea before any animation, so both it and the
		// previous view are on screen during the slide-in. The previous view is hidden only
		// afterwards, and viewDidAppear waits for the animation to end.
		newView.setVisibility(View.VISIBLE);
		views.add(newView);
		contentArea.addView(newView);
		boolean isRelative = newView instanceof BaseRelativeView;
		if (isRelative) {
			final BaseRelativeView relativeView = (BaseRelativeView)newView;
			relativeView.setNavigationController(this);
			relativeView.viewWasAdded();
		}

		if (animated) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.pull_in_right);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (current != null) {
						current.setVisibility(View.GONE);
					}
					if (newView instanceof BaseRelativeView) {
						final BaseRelativeView relativeView = (BaseRelativeView)newView;
						relativeView.viewDidAppear();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

			});
			newView.startAnimation(animation);
		} else {
			if (current != null) {
				current.setVisibility(View.GONE);
			}
			if (isRelative) {
				final BaseRelativeView relativeView = (BaseRelativeView)newView;
				relativeView.viewDidAppear();
			}
		}

	}

	public void popView() {
		popView(true);
	}

	public void popView(boolean animated) {
		UIUtils.hideKeyboard(activity);
		// Throws NoSuchElementException when the stack is empty, so callers must check first.
		final View poppedView = views.getLast();
		views.pollLast();
		final View next;
		if (views.isEmpty()) {
			next = null;
		} else {
			next = views.getLast();
		}
		if (poppedView instanceof BaseRelativeView) {
			final BaseRelativeView relativeView = (BaseRelativeView)poppedView;
			// The popped view is detached from the controller at once, even though it stays in
			// contentArea until its animation ends.
			relativeView.setNavigationController(null);
		}
		if (animated) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_out_right);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The view beneath is shown as the slide-out starts, so it appears under the
					// outgoing view, which leaves contentArea only in onAnimationEnd.
					if (next != null) {
						App.logInfo("Setting VISIBLE view=" + next.getClass());
						next.setVisibility(View.VISIBLE);
						if (next instanceof BaseRelativeView) {
							final BaseRelativeView relativeView = (BaseRelativeView)next;
							relativeView.viewDidAppear();
						}
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (poppedView != null) {
						contentArea.removeView(poppedView);
					}

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

			});
			poppedView.startAnimation(animation);
		} else {
			if (next != null) {
				App.logInfo("Setting VISIBLE view=" + next.getClass());
				next.setVisibility(View.VISIBLE);
				if (next instanceof BaseRelativeView) {
					final BaseRelativeView relativeView = (BaseRelativeView)next;
					relativeView.viewDidAppear();
				}
			}
			if (poppedView != null) {
				contentArea.removeView(poppedView);
			}
		}

	}
	
	public void popToRootViewController() {
		//	remove all views except first
		if (views.size() >= 2) {
			while (views.size() >= 2) {
				View poppedView = views.pollLast();
				App.logInfo("popToRootViewController() poppedView=" + poppedView.getClass());
				contentArea.removeView(poppedView);
			}
			View lastView = views.getLast();
			lastView.setVisibility(View.VISIBLE);
			if (lastView instanceof BaseRelativeView) {
				((BaseRelativeView)lastView).viewDidAppear();
			}
		}
	}

	public void popToViewClass(Class clazz, boolean animated) {
		// Pops until the top view's exact class equals clazz, so subclasses do not match. For
		// [Home, List, Detail] and List it pops only Detail, and with no match it empties the
		// stack.
		while (!views.isEmpty()) {
			View last = views.getLast();
			if (last.getClass().equals(clazz)) {
				break;
			}
			popView(animated);
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ViewGroup getContentArea() {
		return contentArea;
	}

	public void setContentArea(ViewGroup contentArea) {
		this.contentArea = contentArea;
	}

	public LinkedList<View> getViews() {
		return views;
	}

	/**
	 * Swaps the list only and leaves contentArea's children as they were.
	 */
	public void setViews(LinkedList<View> views) {
		this.views = views;
	}
}
