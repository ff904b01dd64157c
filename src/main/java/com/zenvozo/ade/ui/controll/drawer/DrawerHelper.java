package com.zenvozo.ade.ui.controll.drawer;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Wraps a screen's DrawerLayout; its second menu is the END drawer.
 */
public class DrawerHelper {
    /** Touch mode that lets no swipe open a menu (0 and 1 let swipes from the margin or anywhere). */
    public static final int TOUCHMODE_NONE = 2;

    private final DrawerLayout drawerLayout;

    public DrawerHelper(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /** Closes the menus, leaving the content in view. */
    public void showContent() {
        drawerLayout.closeDrawers();
    }

    /** With TOUCHMODE_NONE the second menu opens only from code, not by a swipe. */
    public void lockSecondMenu(int touchMode) {
        drawerLayout.setDrawerLockMode(touchMode == TOUCHMODE_NONE ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
    }
}
