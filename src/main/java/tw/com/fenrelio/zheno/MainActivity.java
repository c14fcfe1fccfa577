/*
 * Hosts a three-tab screen whose tabs swap the fragment shown in the content container. buildViews
 * registers a selection listener and adds one tab per entry of TABS. Every selection goes through
 * updateTab, which resets the icons, highlights the chosen tab and replaces the fragment. TABS,
 * mTabIconResources and mTabClickedIconResources are parallel arrays, so position i of each must
 * describe the same tab. The database helper is created on the first getDb call and closed in
 * onDestroy.
 */
package tw.com.fenrelio.zheno;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import tw.com.fenrelio.zheno.fragment.AboutFragment;
import tw.com.fenrelio.zheno.fragment.HousingFragment;
import tw.com.fenrelio.zheno.fragment.SearchFragment;
import tw.com.fenrelio.zheno.provider.DbHelper;
import tw.com.fenrelio.zheno.utils.Utils;

public class MainActivity extends AppCompatActivity {
    private static final String SEARCH = "SEARCH";
    private static final String HOUSING = "HOUSING";
    private static final String ABOUT = "ABOUT";

    private DbHelper mDb;
    private int []mTabIconResources = {
            R.drawable.tab_search,
            R.drawable.tab_housing,
            R.drawable.tab_about,

    };

    private int []mTabClickedIconResources = {
            R.mipmap.menu_search_click,
            R.mipmap.menu_o_ring_housing_click,
            R.mipmap.menu_aboutas_click,
    };

    private static final String TABS[] = {
            SEARCH,
            HOUSING,
            ABOUT,
    };
    private TabLayout mTabLayout;


    private Activity mCtx = this;
    /**
     * Maps each tab tag to its position, so updateTab can find the matching Tab object; buildViews
     * fills it.
     */
    private Map<String, Integer> mTagMaps = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        buildViews();
    }

    private void buildViews() {
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // The listener is set before any tab is added, so selecting the first tab inside addTab
        // already runs updateTab and shows the search fragment.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String tag = tab.getTag().toString();

                updateTab(tag);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        for (int i = 0; i < TABS.length; i++) {
            // The map entry is written before addTab because adding tab 0 as selected calls
            // updateTab, which looks the tag up at once.
            if (!mTagMaps.containsKey(TABS[i])) {
                mTagMaps.put(TABS[i], i);
            }
            mTabLayout.addTab(mTabLayout.newTab()
                            .setIcon(mTabIconResources[i])
                            .setTag(TABS[i])
                    , (i == 0));
        }
    }
    /**
     * Expects tag to be one of TABS, because mTagMaps.get returns null for any other tag and
     * unboxing that null would throw. For HOUSING, every tab first gets its plain icon, then
     * position 1 gets menu_o_ring_housing_click and the housing fragment replaces the content.
     */
    void updateTab(String tag) {

        TabLayout.Tab tab = mTabLayout.getTabAt(mTagMaps.get(tag));

        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setIcon(mTabIconResources[i]);
        }

        for (int i = 0; i < TABS.length; i++) {
            if (tag.equals(TABS[i])) {
                tab.setIcon(mTabClickedIconResources[i]);
                break;
            }
        }


        if (tag.equals(SEARCH)) {
            Utils.replaceFragment(mCtx, R.id.content, SearchFragment.newInstance(), tag);
        } else if (tag.equals(HOUSING)) {
            Utils.replaceFragment(mCtx, R.id.content, HousingFragment.newInstance(), tag);
        } else if (tag.equals(ABOUT)) {
            Utils.replaceFragment(mCtx, R.id.content, AboutFragment.newInstance(), tag);
        }
    }

    /**
     * The helper is created lazily, so onDestroy closes it only if some caller asked for it.
     */
    public DbHelper getDb() {
        if (mDb == null) {
            mDb = DbHelper.getInstance(mCtx);
        }
        return mDb;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDb != null) {
            mDb.close();
        }
    }
}
