/*
 * Panel helper that configures the panel as soon as its views are found. It sets a panel height
 * from a resource value and an anchor point scaled to screen height, and it locks the drawer's
 * second menu.
 */
package com.zenvozo.carrymap.controls.ui.panel;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.ui.controll.drawer.DrawerHelper;
import com.zenvozo.ade.ui.controll.drawer.IDrawerActivity;
import com.zenvozo.ade.ui.screen.Activity;
import com.zenvozo.carrymap.controls.R;

public class StatePanelHelper extends PanelHelper {

	public StatePanelHelper(IDrawerActivity owner, int panelId,	int contentFrameId) {
		super(owner, panelId, contentFrameId);
	}

	@Override
	public void onFindViews() {
		super.onFindViews();
		// Must follow super.onFindViews, which sets the layout that configuration uses.
		configurePanel();
	}

	public void configurePanel() 
	{
		setHeightDpi(((Activity) activity).getResources().getInteger(R.integer.header_size));
		// anchor point depends on the screen height in dp
		if (ADE.getResources().getConfiguration().screenHeightDp > 800) {
			setAnchorPoint(460f / ADE.getResources().getConfiguration().screenHeightDp);

		}
		else if (ADE.getResources().getConfiguration().screenHeightDp > 600) {
			setAnchorPoint(300f / ADE.getResources().getConfiguration().screenHeightDp);
		}
		else {
			// Below about 371 dp, 260 dp is more than 70% of the height, so the anchor goes to
			// 1.0; e.g. 350 dp gives 0.743, which becomes 1.0.
			if(260f / ADE.getResources().getConfiguration().screenHeightDp>0.7)
			{
				setAnchorPoint(1.0f);
			}
			else {
				setAnchorPoint(260f / ADE.getResources().getConfiguration().screenHeightDp);
			}
		}	
		activity.getDrawerHelper().lockSecondMenu(DrawerHelper.TOUCHMODE_NONE);
	}
}
