/*
 * The activity services that a drawer screen offers to panel helpers: view lookup, fragment
 * manager, dispose helper, back listeners, keyboard control and the screen's DrawerHelper.
 */
package com.zenvozo.ade.ui.controll.drawer;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.util.KeyboardUtils;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;

/**
 * A screen with side drawers, as the panel helpers see it.
 */
public interface IDrawerActivity {
    <T extends View> T findViewById(int id);

    FragmentManager getSupportFragmentManager();

    DisposeHelper getActivityDisposeHelper();

    void addBackListener(OnBackListener listener);

    void removeBackListener(OnBackListener listener);

    KeyboardUtils getKeyboardUtils();

    DrawerHelper getDrawerHelper();
}
