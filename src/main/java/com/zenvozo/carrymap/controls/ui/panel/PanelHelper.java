/*
 * Drives a sliding-up panel layout that hosts one fragment in a content frame, plus an optional
 * separate button fragment. The constructor reads the default panel size and screen density and
 * registers for disposal. onFindViews must run before onSetListeners and before any method that
 * touches the layout, because the view fields stay null until then. Showing replaces the hosted
 * fragment and moves the panel out of HIDDEN. Hiding goes through COLLAPSED first, and the slide
 * listener finishes the hide, removes the fragment once HIDDEN is reached, and passes panel events
 * on to outside listeners through the generator. Back presses collapse an open panel, then give
 * the hosted fragment a chance to consume the event, then hide.
 */
package com.zenvozo.carrymap.controls.ui.panel;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.dispose.IDisposable;
import com.zenvozo.ade.ui.controll.drawer.IDrawerActivity;
import com.zenvozo.ade.ui.screen.Activity;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.ade.ui.screen.event.back.BackEvent;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;
import com.zenvozo.carrymap.controls.R;
import com.zenvozo.carrymap.controls.ui.panel.event.PanelGenerator;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.LayoutParams;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

public class PanelHelper implements OnBackListener, IDisposable {

	/**
	 * Holds listeners added through addSlideListener; each panel event reaches them only after
	 * this class has reacted to it.
	 */
	protected final PanelGenerator generator = new PanelGenerator();

	/**
	 * Pixels per dp, used to turn the dp-sized default panel size into pixels.
	 */
	protected final float deviceDensity;

	private final int defaultPanelSize;

	/**
	 * Only records the lock state for isLocked; nothing else here reads it.
	 */
	protected boolean isLocked = false;

	protected final int panelId;
	protected final int contentFrameId;
	protected IDrawerActivity activity;

	private FrameLayout panelContainer;

	protected SlidingUpPanelLayout panelLayout;

	protected transient Fragment buttonPanel;

	/**
	 * Set by hide when the panel is not yet collapsed; the collapse callback reads and clears it
	 * to finish hiding.
	 */
	protected boolean isHide;

	/**
	 * Slide offset at or below which the keyboard is hidden; while null, the keyboard is hidden at
	 * an offset of 0.5 or more instead.
	 */
	private Float keyboardLowerBoundary;

	public PanelHelper(IDrawerActivity owner, int panelId, int contentFrameId) {

		this.activity = owner;
		this.panelId = panelId;
		this.contentFrameId = contentFrameId;

		// The owner is cast to Activity, so it must be both an IDrawerActivity and an Activity.
		defaultPanelSize = ((Activity) owner).getResources().getInteger(R.integer.default_panel_size);
		deviceDensity = ((Activity) owner).getResources().getDisplayMetrics().density;

		// Registering lets the activity's dispose helper call dispose, which unregisters the back
		// listener.
		owner.getActivityDisposeHelper().register(this);
	}

	public void onFindViews() {
		panelLayout = activity.findViewById(panelId);
		panelContainer = activity.findViewById(contentFrameId);
	}

	public void setKeyboardLowerBoundary(Float value) {
		this.keyboardLowerBoundary = value;
	}

	public void setButtonPanel(Fragment buttonPanel) {
		this.buttonPanel = buttonPanel;
	}

	public Fragment getButtonPanel() {
		return buttonPanel;
	}

	/**
	 * Registers this class for back presses and installs the single slide listener that the
	 * generator fans out from.
	 */
	public void onSetListeners() {
		activity.addBackListener(this);
		panelLayout.setPanelSlideListener(new PanelSlideListener() {

			public void onPanelSlide(View panel, float slideOffset) {
				// With a boundary of 0.3, offsets of 0.3 and below hide the keyboard; without one,
				// offsets of 0.5 and above do.
				if (keyboardLowerBoundary != null) {
					if (slideOffset <= keyboardLowerBoundary) {
						activity.getKeyboardUtils().hide();
					}
				} else if (slideOffset >= 0.5) {
					activity.getKeyboardUtils().hide();
				}
				generator.firePanelSlide(panel, slideOffset);
			}

			@Override
			public void onPanelCollapsed(View panel) {
				// A hide is pending, so outside listeners get no collapse event; posting defers
				// the switch to HIDDEN until this callback has returned.
				if (PanelHelper.this.isHide) {
					PanelHelper.this.isHide = false;
					PanelHelper.this.panelLayout.getRootView().post(new Runnable() {

						@Override
						public void run() {
							hideButtons();
							panelLayout.setPanelState(PanelState.HIDDEN);
						}
					});
				} else {
					generator.firePanelCollapsed(panel);
				}
			}

			@Override
			public void onPanelExpanded(View panel) {
				generator.firePanelExpanded(panel);
			}

			@Override
			public void onPanelAnchored(View panel) {
				generator.firePanelAnchored(panel);
			}

			@Override
			public void onPanelHidden(View panel) {
				// Whatever path leads to HIDDEN, listeners are told first and then the hosted
				// fragment is removed.
				generator.firePanelHidden(panel);
				removeFragment();
			}

			@Override
			public void onPanelBeforeHidden(View panel) {
			}
		});
	}

	public void disableFading() {
		panelLayout.setCoveredFadeColor(0);
	}

	public void setScrollableView(View scrollableView) {
		panelLayout.setScrollableView(scrollableView);
	}

	public void addSlideListener(PanelSlideListener listener) {
		generator.addListener(listener);
	}

	public void removeSlideListener(PanelSlideListener listener) {
		generator.removeListener(listener);
	}

	public void lockPanel() {
		// The container must be a child of the sliding layout for this cast. With a default size
		// of 50 and a density of 2.0 the height becomes 101 px.
		LayoutParams params = (LayoutParams) panelContainer.getLayoutParams();
		params.height = (int) (defaultPanelSize * deviceDensity) + 1;
		isLocked = true;
		panelContainer.setLayoutParams(params);
	}

	public void unlockPanel() {
		LayoutParams params = (LayoutParams) panelContainer.getLayoutParams();
		params.height = LayoutParams.MATCH_PARENT;
		isLocked = false;
		panelContainer.setLayoutParams(params);
	}

	public SlidingUpPanelLayout getPanelLayout() {
		return panelLayout;
	}

	public void setHeight(int height) {
		panelLayout.setPanelHeight(height);
	}

	public void setHeightDpi(int height) {
		// Converts dp to pixels with the global display metrics, e.g. 60 dp at density 3.0 gives
		// 180 px.
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
				ADE.getResources().getDisplayMetrics());
		panelLayout.setPanelHeight(pixels);
	}

	public void setTouchEnabled(boolean enabled) {
		panelLayout.setTouchEnabled(enabled);
	}

	public void setDragView(View dragView) {
		panelLayout.setDragView(dragView);
	}

	public View getDragView() {
		return panelLayout.getDragView();
	}

	public PanelState getPanelState() {
		return panelLayout.getPanelState();
	}

	public boolean isShow() {
		return panelLayout.getPanelState() != PanelState.HIDDEN;
	}

	/**
	 * When the panel is already visible, only the fragment is swapped and the current state is
	 * kept.
	 */
	public void show(Fragment<?> fragment) {
		if (!isShow()) {
			panelLayout.requestLayout();
			panelLayout.invalidate();
			panelLayout.setPanelState(PanelState.COLLAPSED);

		}
		replaceFragment(fragment);
	}

	public void showExpanded(Fragment<?> fragment) {
		if (!isShow()) {
			panelLayout.requestLayout();
			panelLayout.invalidate();
			panelLayout.setPanelState(PanelState.EXPANDED);

		}
		replaceFragment(fragment);
	}

	public void showExpanded(androidx.fragment.app.Fragment fragment) {
		if (!isShow()) {
			panelLayout.requestLayout();
			panelLayout.invalidate();
			panelLayout.setPanelState(PanelState.EXPANDED);

		}
		replaceFragment(fragment);
	}

	/**
	 * Unlike the other show methods, this one applies the state even when the panel is already
	 * visible.
	 */
	public void show(Fragment<?> fragment, PanelState state) {
		if (!isShow()) {
			panelLayout.requestLayout();
			panelLayout.invalidate();

		}
		panelLayout.setPanelState(state);
		replaceFragment(fragment);
	}

	public void show(androidx.fragment.app.Fragment fragment) {
		if (!isShow()) {
			panelLayout.requestLayout();
			panelLayout.invalidate();
			panelLayout.setPanelState(PanelState.COLLAPSED);

		}
		replaceFragment(fragment);
	}

	public void expand() {
		if (isShow()) {
			panelLayout.setPanelState(PanelState.EXPANDED);
		}
	}

	public void anchor() {
		if (isShow()) {
			panelLayout.setPanelState(PanelState.ANCHORED);
		}
	}

	public void collapse() {
		if (isShow()) {
			panelLayout.setPanelState(PanelState.COLLAPSED);
		}
	}

	public void hide() {
		if (isShow()) {
			// Expanded or anchored panels collapse first, and the collapse callback then finishes
			// the hide.
			if (getPanelState() != PanelState.COLLAPSED) {
				// collapse first; the panel is hidden once collapsing finishes
				isHide=true;
				panelLayout.setPanelState(PanelState.COLLAPSED);
			} else {
				// Already collapsed, so the layout is given BEFOREHIDDEN directly.
				panelLayout.setPanelState(PanelState.BEFOREHIDDEN);
			}
		}
	}

	/**
	 * Does nothing when already hidden, and throws UnsupportedOperationException unless the panel
	 * is collapsed.
	 */
	public void hideImmediately(Context context) {
		if (isShow()) {
			if (getPanelState() != PanelState.COLLAPSED) {
				throw new UnsupportedOperationException("Can't hide immediately, panel state not COLLAPSED");
			}
			ViewConfiguration configuration = ViewConfiguration.get(context);
			configuration.getScaledMaximumFlingVelocity();
			hideButtons();
			panelLayout.setPanelState(PanelState.HIDDEN);
		}
	}

	private androidx.fragment.app.Fragment getFragment() {
		return activity.getSupportFragmentManager().findFragmentById(contentFrameId);
	}

	/**
	 * Not added to the back stack; executing pending transactions attaches the fragment before the
	 * method returns.
	 */
	protected void replaceFragment(Fragment<?> fragment) {
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction trx = manager.beginTransaction();
		trx.replace(this.contentFrameId, fragment, fragment.getClass().getName());
		trx.commit();
		manager.executePendingTransactions();
	}

	/**
	 * This variant adds the transaction to the back stack and allows state loss, so it can run
	 * after the activity state is saved.
	 */
	protected void replaceFragment(androidx.fragment.app.Fragment fragment) {
		FragmentManager manager = activity.getSupportFragmentManager();

		FragmentTransaction trx = manager.beginTransaction();
		trx.replace(this.contentFrameId, fragment, fragment.getClass().getName());
		trx.addToBackStack(null);
		trx.commitAllowingStateLoss();
		try {
			manager.executePendingTransactions();
		} catch (Exception e) {
			Log.d("", "");
		}

	}

	protected void removeFragment() {
		FragmentManager manager = activity.getSupportFragmentManager();
		androidx.fragment.app.Fragment fragment = manager.findFragmentById(contentFrameId);
		// A plain commit after the state is saved throws, so removal is skipped then and the
		// fragment stays.
		if (fragment != null && !fragment.isStateSaved()) {

			hideButtons();
			FragmentTransaction trx = manager.beginTransaction();

			trx.remove(fragment);
			trx.commit();
		}
	}

	/**
	 * The hosted fragment may consume the back event itself; only if it does not is the panel
	 * hidden.
	 */
	private void finish(BackEvent event) {

		androidx.fragment.app.Fragment fragment = getFragment();
		if (fragment instanceof OnBackListener) {
			if(((OnBackListener) fragment).onBackPressed(event)){
				return;
			}
		}
		hide();
	}

	@Override
	public boolean onBackPressed(BackEvent event) {

		if (!isShow()) {
			return false;
		}

		switch (panelLayout.getPanelState()) {
		case COLLAPSED:
			finish(event);
			break;
		default:
			collapse();
			break;
		}

		return true;
	}

	@Override
	public boolean isDispose() {
		return activity == null;
	}

	protected void onDispose() {
		hide();
		hideButtons();
		activity.removeBackListener(this);
	}

	@Override
	public void dispose() {
		// onDispose still needs activity, so it is cleared only afterwards, which also keeps a
		// second dispose call from doing anything.
		if (!isDispose()) {
			onDispose();
			activity = null;
		}
	}

	public void setAnchorPoint(float anchorPoint) {
		panelLayout.setAnchorPoint(anchorPoint);
	}

	public float getHidePanelSize() {
		// The same pixel size lockPanel uses, without the extra pixel.
		return defaultPanelSize * deviceDensity;
	}
	
	public void hideButtons() {
		// An IllegalStateException from the commit is caught and ignored.
		try {
			if (buttonPanel != null) {
				activity.getSupportFragmentManager().beginTransaction().remove(buttonPanel).commit();
			}
		} catch(IllegalStateException e) {
		}
	}

	public boolean isLocked() {
		return isLocked;
	}

	public boolean isHideWithFling() {
		return panelLayout.isHideWithFling();
	}
	
	public void setHideWithFling(boolean hideWithFling) {
		// Guards calls made before onFindViews has set the layout.
		if (panelLayout != null) {			
			panelLayout.setHideWithFling(hideWithFling);
		}
	}
	
}
