/*
 * Configures the sliding-up bottom panel. Once views are found, it makes the covered fade
 * transparent, captures the content container, sets the base height and an anchor point scaled to
 * screen height, and locks the drawer's second menu. Fragments are placed in the content frame,
 * and slide callbacks are forwarded to generator. The fragment is removed when the panel becomes
 * hidden. On back press, an open panel first collapses; a collapsed one offers the event to the
 * fragment and hides if the fragment does not consume it.
 */
package com.zenvozo.kadastr.core.utils;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.controll.drawer.DrawerHelper;
import com.zenvozo.ade.ui.controll.drawer.IDrawerActivity;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.ade.ui.screen.event.back.BackEvent;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;
import com.zenvozo.carrymap.controls.ui.panel.PanelHelper;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ui.screen.main.panel.buttonpanel.ButtonPanel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class KadastrPanelHelper extends PanelHelper {
	/**
	 * Базовый размер контента панели
	 */
	private final int defaultPanelSize = 138;
	/**
	 * Элемент обёртки контента панели
	 */
	private FrameLayout panelContainer;

	public KadastrPanelHelper(IDrawerActivity activity, int panelId, int contentFrameId) {
		super(activity, panelId, contentFrameId);
	}

	@Override
	public void onFindViews() {
		super.onFindViews();
		getPanelLayout().setCoveredFadeColor(Color.TRANSPARENT);
		// Must be assigned before configurePanel and lockPanel, which rely on the container.
		panelContainer = activity.findViewById(contentFrameId);
		configurePanel();
	}

	/**
	 * Добавить новый контент на панель.
	 * 
	 * @param fragment
	 *            фрагмент для вставки на панель
	 */
	@Override
	public void show(Fragment<?> fragment) {
		// Only a hidden panel is forced to collapsed, so replacing content on an open panel keeps
		// its current state.
		if (!isShow()) {
			getPanelLayout().requestLayout();
			getPanelLayout().invalidate();
			getPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}

		replaceFragment(fragment);
	}

	@Override
	public void setButtonPanel(Fragment fragment) {
		buttonPanel = fragment;

		// commitAllowingStateLoss lets the swap run even after the activity state was saved, but
		// that change can be lost on restore.
		activity.getSupportFragmentManager()
		        .beginTransaction()
		        .replace(R.id.act_main_buttons_panel, buttonPanel, ButtonPanel.class.toString())
		        .commitAllowingStateLoss();
	}

	@Override
	public void onSetListeners() {
		activity.addBackListener(this);
		panelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View v, float offset) {
				// The keyboard is hidden once the panel is at least half open.
				if (offset >= 0.5) {
					activity.getKeyboardUtils().hide();
				}
				generator.firePanelSlide(v, offset);
			}

			@Override
			public void onPanelCollapsed(View v) {
				generator.firePanelCollapsed(v);
			}

			@Override
			public void onPanelExpanded(View v) {
				generator.firePanelExpanded(v);
			}

			@Override
			public void onPanelAnchored(View v) {
				generator.firePanelAnchored(v);
			}

			@Override
			public void onPanelHidden(View v) {
				generator.firePanelHidden(v);
				// The content fragment is removed only after the panel is fully hidden.
				removeFragment();
			}

			@Override
			public void onPanelBeforeHidden(View v) {
				hideButtons();
			}
		});
	}

	@Override
	protected void removeFragment() {
		FragmentManager manager = activity.getSupportFragmentManager();
		androidx.fragment.app.Fragment fragment = manager.findFragmentById(contentFrameId);

		if (fragment != null) {
			hideButtons();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.remove(fragment);

			transaction.commit();
		}
	}

	@Override
	public void lockPanel() {
		SlidingUpPanelLayout.LayoutParams params = (SlidingUpPanelLayout.LayoutParams) panelContainer.getLayoutParams();
		// With a density of 2.0, the height is 138 * 2 + 1 = 277 px.
		params.height = (int) (deviceDensity * defaultPanelSize) + 1;
		panelContainer.setLayoutParams(params);
	}

	@Override
	public void unlockPanel() {
		SlidingUpPanelLayout.LayoutParams params = (SlidingUpPanelLayout.LayoutParams) panelContainer.getLayoutParams();
		// The container fills the panel again.
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		panelContainer.setLayoutParams(params);
	}

	/**
	 * Быстро получить запущеный фрагмент.
	 * 
	 * @return запущеный фрагмент или {@code null}
	 */
	private androidx.fragment.app.Fragment getFragment() {
		return activity.getSupportFragmentManager().findFragmentById(contentFrameId);
	}

	/**
	 * Выполнить закрытие панели, если фрагмент не обработал событие.
	 * 
	 * @param event
	 *            событие кнопки назад
	 */
	private void finish(BackEvent event) {
		androidx.fragment.app.Fragment fragment = getFragment();

		if (fragment instanceof OnBackListener && ((OnBackListener) fragment).onBackPressed(event)) {
			return;
		}

		hide();
	}

	@Override
	public boolean onBackPressed(BackEvent event) {
		if (!isShow()) {
			// скрыта не в работе
			return false;
		}

		// Any state other than collapsed only collapses. The event is always reported as handled
		// while the panel is shown.
		switch (getPanelLayout().getPanelState()) {
			case COLLAPSED:
				finish(event);
				break;
			default:
				collapse();
				break;
		}

		return true;
	}

	/**
	 * Установка и конфигурация панели. Вызывается для инициализации.
	 */
	private void configurePanel() {
		setHeightDpi(defaultPanelSize);
		// Anchor as a fraction of screen height: 800 dp gives 420/800 = 0.525, and 500 dp gives
		// 260/500 = 0.52.
		if (ADE.getResources().getConfiguration().screenHeightDp > 600) {
			setAnchorPoint(420f / ADE.getResources().getConfiguration().screenHeightDp);
		} else {
			setAnchorPoint(260f / ADE.getResources().getConfiguration().screenHeightDp);
		}
		activity.getDrawerHelper().lockSecondMenu(DrawerHelper.TOUCHMODE_NONE);
	}
}
