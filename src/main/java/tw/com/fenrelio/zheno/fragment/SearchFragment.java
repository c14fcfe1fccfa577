/*
 * Hosts a three-tab bar and swaps a different child fragment into the search content area for each
 * tab, remembering the chosen tab between view rebuilds. onViewCreated builds the tabs and a map
 * from label to position. Both tab selection and restoreState go through updateTab, which records
 * the tag, keeps the tab bar in step and replaces the child fragment. saveState stores the current
 * tag in the shared App.VIEW_STATE map, and restoreState reads it back from there.
 */
package tw.com.fenrelio.zheno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import tw.com.fenrelio.zheno.App;
import tw.com.fenrelio.zheno.R;
import tw.com.fenrelio.zheno.utils.LOG;
import tw.com.fenrelio.zheno.utils.Utils;

public class SearchFragment extends BaseFragment {

    private static final String ORING = "O-Ring";
    private static final String XRING = "X-Ring";
    private static final String BACKUPRING = "Back-Up Ring";
    /**
     * The array order fixes tab positions, and each label also serves as the tab tag and as the
     * child fragment tag.
     */
    private static final String[] TABS = new String[]{ORING, XRING, BACKUPRING};
    /**
     * Filled in onViewCreated, so updateTab can only find tabs after the view has been built.
     */
    private Map<String, Integer> mTagMaps = new HashMap<>();

    private TabLayout mTabLayout;
    /**
     * Tag of the tab currently shown; this is the value saveState persists.
     */
    private String mTabTag;
    ViewPager mViewPager;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabTag = TABS[0];

        mTabLayout = view.findViewById(R.id.tabs);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LOG.i("onTabSelected: " + tab.getTag().toString());
                updateTab(tab.getTag().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Each map entry is stored before its addTab call, because adding the first tab with
        // selection on may fire the listener, which then looks the tag up.
        for (int i =0; i<TABS.length; i++) {
            if (!mTagMaps.containsKey(TABS[i])) {
                mTagMaps.put(TABS[i], i);
            }
            mTabLayout.addTab(mTabLayout.newTab().setText(TABS[i]).setTag(TABS[i]), i == 0);
        }
    }

    void updateTab(String tag) {
        LOG.i("updateTab tag: " + tag);
        mTabTag = tag;
        TabLayout.Tab tab = mTabLayout.getTabAt(mTagMaps.get(tag));
        // When called from restoreState, select() fires the listener, which re-enters updateTab;
        // that second pass finds the tab already selected and stops recursing.
        if (!tab.isSelected()) {
            tab.select();
        }

        // A tag matching none of the three labels replaces no child, though mTabTag has already
        // changed.
        if (tag.equals(ORING)) {
            Utils.replaceChildFragment(getChildFragmentManager(), R.id.search_content, ORingFragment.newInstance(), tag);
        } else if (tag.equals(XRING)) {
            Utils.replaceChildFragment(getChildFragmentManager(), R.id.search_content, XRingFragment.newInstance(), tag);
        } else if (tag.equals(BACKUPRING)) {
            Utils.replaceChildFragment(getChildFragmentManager(), R.id.search_content, BackUpRingFragment.newInstance(), tag);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Used both as the App.VIEW_STATE key and as the key inside the stored Bundle.
     */
    private static final String SEARCH = "SEARCH";

    @Override
    protected void saveState() {
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH, mTabTag);

        App.VIEW_STATE.put(SEARCH, bundle);
    }

    @Override
    protected void restoreState() {
        // With nothing saved, the first tab chosen in onViewCreated stays.
        if (App.VIEW_STATE.containsKey(SEARCH)) {
            Bundle bundle = App.VIEW_STATE.get(SEARCH);

            if (bundle.containsKey(SEARCH)) {
                updateTab(bundle.getString(SEARCH));
            }
        }
    }
}
