package com.zenvozo.kadastr.ui;

/**
 * Base fragment of the app's screens, hosted by an app activity.
 */
public class Fragment<T extends Activity> extends com.zenvozo.ade.ui.screen.Fragment<T> {
}
