package com.zenvozo.ade.ui.screen;

import android.app.Application;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.util.KeyboardUtils;
import com.zenvozo.ade.ui.screen.event.back.BackEvent;
import com.zenvozo.ade.ui.screen.event.back.OnBackListener;

import java.util.ArrayList;

/**
 * Base screen. onCreate inflates the layout named by {@link Layout} (if any), then calls
 * onActivityCreate, onFindViews, onPostFindViews, onSetListeners and onLoad in that order.
 *
 * @param <A> the application class
 */
public abstract class Activity<A extends Application> extends AppCompatActivity {
    private final DisposeHelper disposeHelper = new DisposeHelper();
    private final ArrayList<OnBackListener> backListeners = new ArrayList<>();
    private KeyboardUtils keyboardUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyboardUtils = new KeyboardUtils(this);
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout != null) {
            setContentView(getResources().getIdentifier(layout.layoutName(), "layout", getPackageName()));
        }
        onActivityCreate(savedInstanceState);
        onFindViews();
        onPostFindViews(savedInstanceState);
        onSetListeners();
        onLoad(savedInstanceState);
    }

    protected void onActivityCreate(Bundle savedInstanceState) {
    }

    protected void onFindViews() {
    }

    protected void onPostFindViews(Bundle savedInstanceState) {
    }

    protected void onSetListeners() {
    }

    protected void onLoad(Bundle savedInstanceState) {
    }

    public KeyboardUtils getKeyboardUtils() {
        return keyboardUtils;
    }

    /** Disposes what is registered when this screen is destroyed. */
    public DisposeHelper getDisposeHelper() {
        return disposeHelper;
    }

    public DisposeHelper getActivityDisposeHelper() {
        return disposeHelper;
    }

    public void addBackListener(OnBackListener listener) {
        backListeners.add(listener);
    }

    public void removeBackListener(OnBackListener listener) {
        backListeners.remove(listener);
    }

    /** The last added listener is asked first; the screen goes back only if none consumes it. */
    @Override
    public void onBackPressed() {
        BackEvent event = new BackEvent();
        ArrayList<OnBackListener> listeners = new ArrayList<>(backListeners);
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).onBackPressed(event)) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        disposeHelper.dispose();
        super.onDestroy();
    }
}
