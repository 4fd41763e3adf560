package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;

import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.touchretouch4.CustomViews.NonSwipableViewPager;

/**
 * Keeps the page of a pager that does not swipe; it is put back at once, with no scroll.
 */
public class NonSwipableViewPagerState extends ViewState {

    private int m_item;

    public NonSwipableViewPagerState(NonSwipableViewPager view) {
        super(view);
        m_item = view.getCurrentItem();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((NonSwipableViewPager) view).setCurrentItem(m_item, false);
    }

    @Override
    public void save(SharedPreferences.Editor editor, String key) {
        super.save(editor, key);
        editor.putInt(key + ".value", m_item);
    }

    @Override
    public boolean load(SharedPreferences prefs, String key) {
        if (!super.load(prefs, key))
            return false;
        m_item = prefs.getInt(key + ".value", m_item);
        return true;
    }
}
