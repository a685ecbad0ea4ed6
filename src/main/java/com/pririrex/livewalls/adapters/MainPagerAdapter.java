/*
 * Feeds a pager from a PagesBuilder. The page count is the builder's size, and each position's
 * fragment is the builder's entry at that index.
 */
package com.pririrex.livewalls.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pririrex.livewalls.util.PagesBuilder;
import com.pririrex.livewalls.viewer.FragmentStatePagerAdapter;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
	
	private final PagesBuilder mPages;
	
	public MainPagerAdapter(FragmentManager fm, PagesBuilder pages) {
		super(fm);
		this.mPages = pages;
	}
	
	@Override
	protected Fragment getItem(int position) {
		return mPages.get(position).fragment;
	}
	
	@Override
	public int getCount() {
		return mPages.size();
	}
	
}
