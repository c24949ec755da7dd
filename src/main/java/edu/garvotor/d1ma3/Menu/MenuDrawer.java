package edu.garvotor.d1ma3.Menu;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Left slide-out menu that wraps the whole window (action bar and content).
 * attach() moves the window's root view into the drawer's content frame, so the activity's own
 * setContentView and findViewById keep working, and the menu's views are found by the activity too.
 */
public class MenuDrawer extends FrameLayout {
	/** Touch mode: a swipe from the left edge of the screen opens the menu. */
	public static final int TOUCH_MODE_BEZEL = 1;

	private final Activity activity;
	private final FrameLayout menuContainer;
	private final FrameLayout contentContainer;
	private int menuSize;
	private int touchMode = TOUCH_MODE_BEZEL;
	private boolean menuVisible;
	private View activeView;
	private float downX;

	private MenuDrawer(Activity activity) {
		super(activity);
		this.activity = activity;
		menuContainer = new FrameLayout(activity);
		menuContainer.setBackgroundColor(Color.parseColor("#F2F2F2"));
		menuContainer.setVisibility(View.INVISIBLE);
		contentContainer = new FrameLayout(activity);
		addView(menuContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Wraps the activity's window in a drawer.
	 * @param dragMode 1: the whole window (action bar and content) slides aside
	 */
	public static MenuDrawer attach(Activity activity, int dragMode) {
		MenuDrawer drawer = new MenuDrawer(activity);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View windowRoot = decor.getChildAt(0);
		decor.removeView(windowRoot);
		drawer.contentContainer.addView(windowRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(drawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return drawer;
	}

	public void setTouchMode(int mode) {
		touchMode = mode;
	}

	public void setMenuSize(int px) {
		menuSize = px;
		menuContainer.getLayoutParams().width = px;
		menuContainer.requestLayout();
	}

	/** Replaces the menu with the given layout, inflated by the activity so onClick reaches it. */
	public void setMenuView(int layoutResId) {
		menuContainer.removeAllViews();
		activity.getLayoutInflater().inflate(layoutResId, menuContainer, true);
	}

	public void setContentView(int layoutResId) {
		activity.setContentView(layoutResId);
	}

	public void setContentView(View view) {
		activity.setContentView(view);
	}

	/** Marks the tapped menu entry as the current one. */
	public void setActiveView(View view) {
		if (activeView != null)
			activeView.setSelected(false);
		activeView = view;
		if (view != null)
			view.setSelected(true);
		closeMenu();
	}

	public void toggleMenu() {
		if (menuVisible)
			closeMenu();
		else
			openMenu();
	}

	public void openMenu() {
		menuVisible = true;
		menuContainer.setVisibility(View.VISIBLE);
		contentContainer.animate().translationX(menuSize).setDuration(250);
	}

	public void closeMenu() {
		menuVisible = false;
		contentContainer.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
			public void run() {
				if (!menuVisible)
					menuContainer.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (menuVisible && ev.getX() > menuSize)
			return true;
		if (touchMode == TOUCH_MODE_BEZEL && ev.getAction() == MotionEvent.ACTION_DOWN)
			downX = ev.getX();
		return touchMode == TOUCH_MODE_BEZEL && !menuVisible && ev.getAction() == MotionEvent.ACTION_MOVE
				&& downX < edgeSize() && ev.getX() - downX > edgeSize();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_MOVE)
			return true;
		if (menuVisible)
			closeMenu();
		else if (ev.getAction() == MotionEvent.ACTION_MOVE)
			openMenu();
		return true;
	}

	private float edgeSize() {
		return 24 * getResources().getDisplayMetrics().density;
	}
}
