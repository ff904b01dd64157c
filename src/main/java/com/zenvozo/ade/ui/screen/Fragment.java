/*
 * Base fragment that inflates its own layout from the screen Layout annotation and runs its setup
 * hooks once the view exists. It also resolves views, drawables and colours through its host. The
 * hooks run from onViewCreated, so the layout's views can already be found when onFindViews runs.
 */
package com.zenvozo.ade.ui.screen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * Base fragment. onCreateView inflates the layout named by {@link Layout} (if any); once the
 * view exists, onFragmentCreate, onFindViews, onPostFindViews and onSetListeners run in that
 * order.
 *
 * @param <T> the host activity
 */
public class Fragment<T extends Activity<?>> extends androidx.fragment.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout == null) {
            // Without the annotation, the default implementation returns null. The fragment then
            // has no view, and onViewCreated is never called.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        int id = getResources().getIdentifier(layout.layoutName(), "layout", requireContext().getPackageName());
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(id, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onFragmentCreate(savedInstanceState);
        onFindViews();
        onPostFindViews(savedInstanceState);
        onSetListeners();
    }

    protected void onFragmentCreate(Bundle savedInstanceState) {
    }

    protected void onFindViews() {
    }

    protected void onPostFindViews(Bundle savedInstanceState) {
    }

    protected void onSetListeners() {
    }

    @SuppressWarnings("unchecked")
    public T getCastActivity() {
        // Unchecked cast to the declared host type. It is null while the fragment is not attached.
        return (T) getActivity();
    }

    /** Looks the id up in this fragment's view. */
    public <V extends View> V findViewById(int id) {
        // getView is null before onCreateView and after the view is destroyed, so calling this
        // outside that span throws.
        return getView().findViewById(id);
    }

    public Context getApplicationContext() {
        return requireContext().getApplicationContext();
    }

    public Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(requireContext(), id);
    }

    public int getColor(int id) {
        return ContextCompat.getColor(requireContext(), id);
    }
}
