/*
 * Hosts the swipeable set of announcement pages with a tab strip, loading every item from
 * WhatsNewManager once when the adapter is built. Dismissal works by appending a null entry to the
 * adapter's list: selecting that last blank page removes this fragment from the activity. A single
 * item gets the blank page immediately at setup. With several items, it is appended the first time
 * the last real page is selected. The page-change listener and onPostFindViews both mutate the
 * adapter's list directly.
 */
package com.zenvozo.kadastr.ui.screen.main.whatsnew;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.ade.ui.view.pager.ViewPager;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.core.manager.WhatsNewManager;
import com.zenvozo.kadastr.core.models.whatsnew.WhatsNew;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

@Layout(layoutName = "frg_whats_new_pager")
public class WhatsNewPager extends Fragment {

    private static final String TAG = WhatsNewPager.class.getSimpleName();

    private WhatsNewFragmentPagerAdapter whatsNewPagerAdapter;
    private View rootView;
    private ViewPager pager;
    private TabLayout tabLayout;
    /**
     * This is true when exactly one item exists. It arms the listener's removal flag from the
     * start, because the blank page is already in place.
     */
    private boolean isSingle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views must be inflated before the adapter is attached, and the
        // listener reads isSingle, which is set in onPostFindViews.
        onFindViews(inflater, container);
        onPostFindViews();
        onSetListeners();

        return rootView;
    }

    protected void onFindViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.frg_whats_new_pager, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.frg_whats_new_pager_view);
        tabLayout = (TabLayout) rootView.findViewById(R.id.frg_whats_new_pager_tab_layout);
    }

    private void onPostFindViews() {
        whatsNewPagerAdapter =  new WhatsNewFragmentPagerAdapter(getChildFragmentManager());

        // For example, one item becomes [item, null] with a count of 2, and selecting index 1
        // removes the pager. With zero or several items, nothing is appended here.
        if (whatsNewPagerAdapter.getCount() == 1) {
            isSingle = true;
            whatsNewPagerAdapter.whatsNewList.add(null);
        }

        pager.setAdapter(whatsNewPagerAdapter);
        // Passing false for autoRefresh keeps the tabs from being rebuilt when the list later
        // grows. The blank page appended by the listener therefore gets no tab.
        tabLayout.setupWithViewPager(pager, false);
    }

    protected void onSetListeners() {
        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            // The flag is copied once when the listener is created, so with several items it
            // starts false.
            boolean shouldRemovePager = isSingle;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Trace with items [a, b, c]: selecting index 2 appends null, so the count becomes
                // 4 and the flag turns true. Selecting index 3 then matches count - 1 and removes
                // the pager.
                if (position == whatsNewPagerAdapter.getCount() - 1) {
                    if (shouldRemovePager) {
                        // The removal uses the activity's fragment manager, so this pager is
                        // expected to be a direct fragment of the activity.
                        getActivity().getSupportFragmentManager().beginTransaction().remove(WhatsNewPager.this).commit();
                    } else {
                        // Append an empty page so swiping past the last item closes the pager
                        whatsNewPagerAdapter.whatsNewList.add(null);
                        whatsNewPagerAdapter.notifyDataSetChanged();
                        shouldRemovePager = true;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class WhatsNewFragmentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The list is fetched once per adapter and grown from outside the adapter by appending
         * null entries. Each null entry becomes a blank page.
         */
        List<WhatsNew> whatsNewList = WhatsNewManager.getAll();
        SparseArray<WhatsNewFragment> registeredFragments = new SparseArray<>();

        public WhatsNewFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return whatsNewList.size();
        }

        @Override
        public WhatsNewFragment getItem(int position) {
            WhatsNewFragment currentFragment = WhatsNewFragment.newInstance(whatsNewList.get(position));
            registeredFragments.put(position, currentFragment);
            return currentFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WhatsNewFragment fragment = (WhatsNewFragment) super.instantiateItem(container, position);
            // The superclass can return an already created fragment without calling getItem. The
            // map is therefore refreshed here too, keeping it in step with the pages actually
            // shown.
            registeredFragments.put(position, fragment);
            return fragment;
        }
    }
}
