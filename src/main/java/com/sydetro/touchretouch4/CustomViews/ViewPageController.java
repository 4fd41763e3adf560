package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydetro.touchretouch4.R;

/**
 * Row of bubbles, one per page of a pager; the bubble of the shown page is selected.
 */
public class ViewPageController extends LinearLayout {
    /**
     * Sizes are stored in dp and turned into pixels only in setPagesCount. The setters therefore
     * take effect only on the next setPagesCount.
     */
    private int m_drawable = R.drawable.circle_page_selector;
    private int m_bubble_size = 8;
    private int m_bubble_margins = 4;

    public ViewPageController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setDrawable(int drawable) {
        m_drawable = drawable;
    }

    /** In dp. */
    public void setBubbleSize(int size) {
        m_bubble_size = size;
    }

    /** In dp, on each side of a bubble. */
    public void setBubbleMargins(int margins) {
        m_bubble_margins = margins;
    }

    /**
     * Builds the bubbles and selects the first; a click on a bubble goes to listener.
     */
    public void setPagesCount(int count, View.OnClickListener listener) {
        // The old bubbles are removed first, so calling this again with a new count rebuilds the
        // row.
        removeAllViews();
        int size = dp(m_bubble_size);
        int margins = dp(m_bubble_margins);
        for (int i = 0; i < count; i++) {
            ImageView bubble = new ImageView(getContext());
            bubble.setImageResource(m_drawable);
            // The tag is the page index as an Integer, for the listener to read back.
            bubble.setTag(i);
            bubble.setOnClickListener(listener);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margins, 0, margins, 0);
            addView(bubble, lp);
        }
        // With a count of 0 there is no bubble, and nothing is selected.
        selectPage(0);
    }

    /**
     * A page outside 0..count-1 clears every bubble.
     */
    public void selectPage(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == page);
        }
    }

    /**
     * On a density of 2.0, 8 dp gives 16 px; the cast drops any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
