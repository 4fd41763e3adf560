/*
 * Turns the images adapter into pager pages: each page is the view that adapter builds for its
 * position, added to the container and returned as the page's key, so isViewFromObject compares
 * identity and destroyItem just removes it.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the images adapter's cells as pages, one image per page.
 */
public class PreviewWrapperAdapter extends PagerAdapter {
    private final ImagesAdapter m_adapter;

    public PreviewWrapperAdapter(Activity activity, ImagesAdapter adapter) {
        m_adapter = adapter;
    }

    @Override
    public int getCount() {
        return m_adapter.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // No view is handed in for reuse.
        View v = m_adapter.getView(position, null, container);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
