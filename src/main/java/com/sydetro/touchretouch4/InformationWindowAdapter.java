/*
 * Serves a ViewPager a growing stack of pages, one layout id per page, starting with the one given
 * to the constructor. Pages are inflated in instantiateItem and handed to initPage. addPage pushes
 * a layout and shows it, and removePagesAfter pops layouts. getItemPosition then tells the pager
 * to drop built pages that lie past the new count.
 */
package com.sydetro.touchretouch4;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter of an information window: one page per layout id, built on demand; subclasses
 * wire each page in initPage.
 */
public class InformationWindowAdapter extends PagerAdapter {
	protected Context m_context;
	protected ViewPager m_pager;
	protected ArrayList<Integer> m_layouts;
	/**
	 * Built page views by position, kept only while the pager holds them; getPage and
	 * getItemPosition read it.
	 */
	private SparseArray<View> m_pages;

	public InformationWindowAdapter(Context context, ViewPager pager, int layout_id) {
		m_context = context;
		m_pager = pager;
		m_layouts = new ArrayList<Integer>();
		m_layouts.add(layout_id);
		m_pages = new SparseArray<View>();
	}

	protected void initPage(View page, int page_index) {
	}

	/**
	 * Appends a page and shows it.
	 */
	protected void addPage(int layout_id) {
		m_layouts.add(layout_id);
		notifyDataSetChanged();
		// Called after notifyDataSetChanged so the pager already knows the new count when it moves
		// to the last page.
		m_pager.setCurrentItem(m_layouts.size() - 1, false);
	}

	/**
	 * Drops the pages after page_index.
	 */
	protected void removePagesAfter(int page_index) {
		// For example, 3 layouts and page_index 0 pops two layouts and leaves 1.
		while (m_layouts.size() > page_index + 1) {
			m_layouts.remove(m_layouts.size() - 1);
		}
		notifyDataSetChanged();
	}

	/**
	 * Null while the pager has not built the page.
	 */
	public View getPage(int page_index) {
		return m_pages.get(page_index);
	}

	@Override
	public int getCount() {
		return m_layouts.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching and then added by hand, as PagerAdapter requires.
		View page = LayoutInflater.from(m_context).inflate(m_layouts.get(position), container, false);
		container.addView(page);
		m_pages.put(position, page);
		initPage(page, position);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Removes the entry only if it still holds this view, so a newer page at the same position
		// stays.
		if (m_pages.get(position) == object) {
			m_pages.remove(position);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		int index = m_pages.indexOfValue((View) object);
		// After removePagesAfter(0) on 3 pages, the views at keys 1 and 2 are past the count of 1
		// and get POSITION_NONE, so the pager destroys them.
		return index >= 0 && m_pages.keyAt(index) < getCount() ? POSITION_UNCHANGED : POSITION_NONE;
	}
}
