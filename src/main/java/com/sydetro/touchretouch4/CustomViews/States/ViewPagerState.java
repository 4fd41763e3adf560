package com.sydetro.touchretouch4.CustomViews.States;

import android.content.SharedPreferences;
import android.view.View;
import android.support.v4.view.ViewPager;

import com.sydetro.photoeditor.ui.ViewState;

/**
 * Keeps a view pager's current page.
 */
public class ViewPagerState extends ViewState {

    private int m_item;

    public ViewPagerState(ViewPager view) {
        super(view);
        m_item = view.getCurrentItem();
    }

    @Override
    public void apply(View view) {
        super.apply(view);
        ((ViewPager) view).setCurrentItem(m_item);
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
