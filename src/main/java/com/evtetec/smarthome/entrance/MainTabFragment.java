/*
 * Hosts the home screen as a row of radio-button tabs over a ViewPager whose pages depend on the
 * logged-in user's type. onPrepareView wires the tab clicks and the shared navigation bar. Then,
 * if a login entity was loaded, it fills the pager with one page per enabled module in a fixed
 * order. Tab clicks move the pager and page changes check the matching tab, both through the
 * stored tab indices. Navigation-bar clicks, back-key releases and activity results are passed to
 * whichever page is current.
 */
package com.evtetec.smarthome.entrance;

import android.annotation.inject.FindView;
import android.annotation.inject.SetOnClickListener;
import android.assist.Assert;
import android.content.Intent;
import android.content.res.Configuration;
import android.extend.view.ViewUtils;
import android.extend.view.widget.FixedSpeedScroller;
import android.log.Log;
import android.os.Bundle;
import android.reflect.ClazzLoader;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtetec.smarthome.R;
import com.evtetec.smarthome.selfcenter.MeFragment;
import com.evtetec.smarthome.service.DiscoveryFragment;
import com.evtetec.smarthome.view.NavigationFragment;
import com.evtetec.smarthome.wsq.WsqIndexFragment;
import com.evtetec.smarthome.wxapi.VisitorPassActivity;
import com.smarthome.common.Constants;

import java.util.ArrayList;

/**
 * show main
 * (首页) tab
 *
 */
@SetOnClickListener({})
public class MainTabFragment extends ViewFragment implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    @FindView(R.id.main_tab_group)
    private RadioGroup mMainTabGroup;

    @FindView(R.id.main_tab_guard)
    private RadioButton mMainTabGuard;
    @FindView(R.id.main_tab_community)
    private RadioButton mMainTabCommunity;
    @FindView(R.id.main_tab_discovery)
    private RadioButton mMainTabDiscovery;
    @FindView(R.id.main_tab_self)
    private RadioButton mMainTabSelf;

    @FindView(R.id.viewpager)
    private ViewPager mViewPager;

    private DiscoveryFragment discoveryFragment;
    private WsqIndexFragment wsqIndexFragment;


    private FragmentAdapter mFragmentAdapter;

    // Each holds the pager position of its tab. handleInitViewPaper assigns them in the order
    // guard, community, discovery, me, counting only enabled tabs; a tab that is not enabled keeps
    // the field default 0, except that a guard, community or discovery tab that is not enabled gets -1.
    private int guardTabIndex, communityTabIndex, discoveryTabIndex, meTabIndex;

    // Keeps the radio group in step with swipes. The tests run guard, community, discovery, me, so
    // meTabIndex, which can still hold 0 when the me tab is off, is reached only when no earlier
    // index matches. A disabled tab holds -1 and never matches a page position.
    private ViewPager.OnPageChangeListener mTabPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int id) {
            if (id == guardTabIndex) {
                mMainTabGuard.setChecked(true);
            } else if (id == communityTabIndex) {
                mMainTabCommunity.setChecked(true);
            } else if (id == discoveryTabIndex) {
                mMainTabDiscovery.setChecked(true);
            } else if (id == meTabIndex) {
                mMainTabSelf.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is not attached to container here (false), because the fragment system adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_main_tab, container, false);
    }

    @Override
    public void onPrepareData(@NonNull Bundle extraBundle, boolean fromInstanceState) throws Exception {
        super.onPrepareData(extraBundle, fromInstanceState);
    }

    @Override
    public void onPrepareView() throws Exception {
        // Must run first, because it sets mNavigationBar, which initNavigationBar and
        // handleInitViewPaper then hand to the pages.
        super.onPrepareView();
        initNavigationBar();
        initTabView();

        // Writes this scroller into the pager's field named mScroller by reflection. Page changes
        // made in code, such as from a tab click, then animate at a linear rate over 180 ms.
        FixedSpeedScroller mScroller = new FixedSpeedScroller(getAttachedActivity(), new LinearInterpolator());
        mScroller.setDuration(180);
        ClazzLoader.setFieldValue(mViewPager, "mScroller", mScroller);

        // mLoginEntity is loaded in onPrepareData. Without it no pages or adapter exist, and every
        // forwarding handler below does nothing.
        if (mLoginEntity != null) {
            handleInitViewPaper();
        }
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page showing now receives the result; the other pages never see it.
        if (mViewPager != null && mFragmentAdapter != null) {
            final NavigationFragment navigationFragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
            if (navigationFragment != null) {
                navigationFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void initTabView() {
        if (mMainTabCommunity != null) {
            mMainTabCommunity.setOnClickListener(this);
        }
        if (mMainTabGuard != null) {
            mMainTabGuard.setOnClickListener(this);
        }
        if (mMainTabDiscovery != null) {
            mMainTabDiscovery.setOnClickListener(this);
        }
        if (mMainTabSelf != null) {
            mMainTabSelf.setOnClickListener(this);
        }
    }

    // Each bar button forwards its click to the current page, so the bar's behaviour changes with
    // the selected tab.
    private void initNavigationBar() {
        if (mNavigationBar != null) {
            mNavigationBar.setOnLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null && mFragmentAdapter != null) {
                        final NavigationFragment navigationFragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
                        if (navigationFragment != null) {
                            navigationFragment.onLeftClicked(v);
                        }
                    }
                }
            });
            mNavigationBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null && mFragmentAdapter != null) {
                        final NavigationFragment navigationFragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
                        if (navigationFragment != null) {
                            navigationFragment.onRightClicked(v);
                            // Compares identity with the single guard page instance from
                            // ViewFragment. The visitor pass screen therefore opens only while the
                            // guard tab is showing, and after that page has handled the click
                            // itself.
                            if (navigationFragment == mEntranceIndexFragment) {
                                Intent meIntent = new Intent(getAttachedActivity(), VisitorPassActivity.class);
                                startActivity(meIntent);
                            }
                        }
                    }
                }
            });
            mNavigationBar.setOnRightSecondClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null && mFragmentAdapter != null) {
                        final NavigationFragment navigationFragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
                        if (navigationFragment != null) {
                            navigationFragment.onRightSecondClicked(v);
                        }
                    }
                }
            });
        }
    }

    // Builds the page list from mLoginEntity.mType, adding each enabled module in the order guard,
    // community, discovery, me and hiding the tab buttons of the rest. index starts at -1 and goes
    // up by one per added page. It ends as the page count minus one, and each stored tab index is
    // that tab's page position.
    private void handleInitViewPaper() {
        if (null == mLoginEntity || mViewPager == null) {
            return;
        }
        int index = -1;
        ArrayList<NavigationFragment> fragments = new ArrayList<NavigationFragment>();
        // The guard page is the one instance held by ViewFragment and is reused; the other pages
        // are created anew on each call.
        if (Constants.AppModType.GUARD.as(mLoginEntity.mType)) {
            mEntranceIndexFragment.setNavigationBar(mNavigationBar);
            fragments.add(mEntranceIndexFragment);
            ++index;
            guardTabIndex = index;
            ViewUtils.visible(mMainTabGuard);
        } else {
            ViewUtils.gone(mMainTabGuard);
            guardTabIndex = -1;
        }
        if (Constants.AppModType.COMMUNITY.as(mLoginEntity.mType)) {
            wsqIndexFragment = new WsqIndexFragment();
            wsqIndexFragment.setNavigationBar(mNavigationBar);
            fragments.add(wsqIndexFragment);
            ++index;
            communityTabIndex = index;
            ViewUtils.visible(mMainTabCommunity);
        } else {
            ViewUtils.gone(mMainTabCommunity);
            communityTabIndex = -1;
        }

        if (Constants.AppModType.DISCOVERY.as(mLoginEntity.mType)) {
            discoveryFragment = new DiscoveryFragment();
            discoveryFragment.setNavigationBar(mNavigationBar);
            fragments.add(discoveryFragment);
            ++index;
            discoveryTabIndex = index;
            ViewUtils.visible(mMainTabDiscovery);
        } else {
            ViewUtils.gone(mMainTabDiscovery);
            discoveryTabIndex = -1;
        }
        if (Constants.AppModType.ME.as(mLoginEntity.mType)) {
            final MeFragment meFragment = new MeFragment();
            meFragment.setNavigationBar(mNavigationBar);
            fragments.add(meFragment);
            ++index;
            meTabIndex = index;
            ViewUtils.visible(mMainTabSelf);
        } else {
            ViewUtils.gone(mMainTabSelf);
        }
        // Each call adds the listener again; this method is reached only from onPrepareView.
        mViewPager.addOnPageChangeListener(mTabPageChangeListener);
        mFragmentAdapter = new FragmentAdapter(iChildFragmentManager(), fragments);
        mViewPager.setAdapter(mFragmentAdapter);
        // Example: with guard and me enabled, guard is 0, me is 1, community and discovery are -1,
        // and index 1 gives a limit of 0, which ViewPager raises to its minimum of 1. With all
        // four tabs, index 3 gives a limit of 2 pages on each side of the current one.
        mViewPager.setOffscreenPageLimit(index - 1);
        mFragmentAdapter.notifyDataSetChanged();
        // Always opens on the first enabled tab, whichever module that is.
        mViewPager.setCurrentItem(0);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(TAG, ">>: onSaveInstanceState");
    }

    // Tabs of disabled modules are gone, so clicks come only from visible tabs, whose stored index
    // is a real page position.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_guard: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(guardTabIndex);
                }
            }
            break;
            case R.id.main_tab_community: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(communityTabIndex);
                }
            }
            break;
            case R.id.main_tab_discovery: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(discoveryTabIndex);
                }
            }
            break;
            case R.id.main_tab_self: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(meTabIndex);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The current page gets the back key first. The default handling runs only when that
        // page's onKeyUp returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mViewPager != null && mFragmentAdapter != null) {
                final NavigationFragment navigationFragment = mFragmentAdapter.getItem(mViewPager.getCurrentItem());
                if (navigationFragment != null) {
                    if (navigationFragment.onKeyUp(keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    // Tab labels are reloaded from resources so they follow the new configuration, for example a
    // changed locale.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mMainTabGuard.setText(R.string.main_navigation_guard);
        mMainTabCommunity.setText(R.string.main_navigation_resident);
        mMainTabDiscovery.setText(R.string.main_navigation_discovery);
        mMainTabSelf.setText(R.string.main_navigation_me);
    }

    // Holds the caller's list itself; the pages are fixed once the adapter is built.
    private class FragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<NavigationFragment> fragments;

        public FragmentAdapter(FragmentManager fm, ArrayList<NavigationFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public NavigationFragment getItem(int pos) {
            // Returns null instead of throwing when the list fails Assert.notEmpty or the position
            // is outside 0..size-1, which is why every caller checks the result. For example,
            // position 2 with two pages gives null.
            return Assert.notEmpty(fragments) && pos >= 0 && pos < fragments.size()
                    ? fragments.get(pos) : null;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return null == fragments ? 0 : fragments.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "SmartHome is destroy");
    }
}
