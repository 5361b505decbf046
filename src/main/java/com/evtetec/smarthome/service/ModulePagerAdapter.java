/*
 * Turns a list of module pages into pager fragments, creating a ServicesGridViewFragment over each
 * inner list. A null page list yields zero pages.
 */
package com.evtetec.smarthome.service;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evtetec.smarthome.entity.ModulesListEntity;

import java.util.ArrayList;

/**
 * 模块分页: one ServicesGridViewFragment per page of modules.
 */
public class ModulePagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<ArrayList<ModulesListEntity.ModuleData>> mPages;

    public ModulePagerAdapter(FragmentManager fm, ArrayList<ArrayList<ModulesListEntity.ModuleData>> pages) {
        super(fm);
        mPages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // later edits to a page's list are not picked up.
        return new ServicesGridViewFragment(mPages.get(position));
    }

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.size();
    }
}
