/*
 * Shows three sealing-type tabs and puts the child fragment that matches the selected tab into the
 * housing content area. onViewCreated adds the tabs, using each label as its tag, and selecting a
 * tab calls updateTab. updateTab syncs the tab bar, clears the children's saved states from
 * App.VIEW_STATE and replaces the child fragment. The current tag is saved to App.VIEW_STATE and
 * restored from it, so restoreState needs onViewCreated to have built the tab bar and map first.
 */
package tw.com.fenrelio.zheno.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import tw.com.fenrelio.zheno.App;
import tw.com.fenrelio.zheno.R;
import tw.com.fenrelio.zheno.utils.LOG;
import tw.com.fenrelio.zheno.utils.Utils;

public class HousingFragment extends BaseFragment {

    private TabLayout mTabLayout;
    private String mTabTag;
    private static final String PISTON_SEALING = "Piston Sealing";
    private static final String ROD_SEALING = "Rod Sealing";
    private static final String FACE_SEALING = "Face Sealing";
    /**
     * The order here sets each tab's position, which is also the index stored in mTagMaps.
     */
    private static final String[] TABS = {PISTON_SEALING, ROD_SEALING, FACE_SEALING};
    /**
     * Maps a label to its tab position, for example "Rod Sealing" to 1, so updateTab can find a
     * tab from its tag.
     */
    private Map<String, Integer> mTagMaps = new HashMap<>();

    public static HousingFragment newInstance() {
        return new HousingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_housing, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Gives saveState a value before any tab has been chosen.
        mTabTag = TABS[0]; // default
        mTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LOG.i("onTabSelected: " + tab.getTag().toString());
                // The tag, not the displayed text, is passed, so it matches a key in mTagMaps.
                updateTab(tab.getTag().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        for (int i = 0; i < TABS.length; i++) {
            // If the view is created again, the existing index is kept, which is the same value
            // anyway.
            if (!mTagMaps.containsKey(TABS[i]))
                mTagMaps.put(TABS[i], i);
            // Only the first tab, Piston Sealing, is added as selected.
            mTabLayout.addTab(mTabLayout.newTab().setText(TABS[i]).setTag(TABS[i]), i == 0);
        }
    }

    void updateTab(String tag) {
        LOG.i("updateTab tag: " + tag);
        mTabTag = tag;
        // The tag must be one of TABS, because an unknown tag gives a null index that fails when
        // unboxed.
        TabLayout.Tab tab = mTabLayout.getTabAt(mTagMaps.get(tag));
        // This guard stops the loop: select() fires onTabSelected, which calls this method again
        // and then finds the tab already selected.
        if (!tab.isSelected())
            tab.select();

        // Saved states of every child are dropped, so the new child starts without old view state.
        removeBundles();
        if (tag.equals(PISTON_SEALING)) {
            Utils.replaceChildFragment(getChildFragmentManager(), R.id.housing_content,
                    PistonSealingFragment.newInstance(), tag);
        } else if (tag.equals(ROD_SEALING)) {
            Utils.replaceChildFragment(getChildFragmentManager(), R.id.housing_content,
                    RodSealingFragment.newInstance(), tag);

        } else if (tag.equals(FACE_SEALING)) {
            Utils.replaceChildFragment(getChildFragmentManager(), R.id.housing_content,
                    FaceSealingFragment.newInstance(), tag);
        }
    }

    void removeBundles() {
        Bundle pistonState = App.VIEW_STATE.remove(App.PISTON_SEALING_TAB_TAG);
        Bundle rodState = App.VIEW_STATE.remove(App.ROD_SEALING_TAB_TAG);
        Bundle faceState = App.VIEW_STATE.remove(App.FACE_SEALING_TAB_TAG);
        LOG.i("remove bundle - piston: " + pistonState + ", rod: " + rodState + ", face: " + faceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void saveState() {
        Bundle bundle = new Bundle();
        // The same key names both the map entry and the string inside its bundle.
        bundle.putString(App.HOUSING_TAB_TAG, mTabTag);
        App.VIEW_STATE.put(App.HOUSING_TAB_TAG, bundle);
    }

    @Override
    protected void restoreState() {
        // On a first show nothing is stored, so the default tab stays.
        if (App.VIEW_STATE.containsKey(App.HOUSING_TAB_TAG)) {
            Bundle bundle = App.VIEW_STATE.get(App.HOUSING_TAB_TAG);
            if (bundle.containsKey(App.HOUSING_TAB_TAG)) {
                String tab = bundle.getString(App.HOUSING_TAB_TAG);
                updateTab(tab);
            }
        }
    }
}
