package com.zenvozo.ade.ui.screen;

/**
 * Marks the app's screens.
 */
public interface IActivity {
}
