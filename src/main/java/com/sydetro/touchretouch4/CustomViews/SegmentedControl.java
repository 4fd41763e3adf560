/*
 * Builds a row of text buttons from an array of names. Each button gets weight 1 with zero width,
 * so all share the width equally, and is tagged with its index. A stored index marks the matching
 * child as selected, and a click reads the tag back to update that index before the listener hears
 * of it.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.touchretouch4.R;

/**
 * A row of equal buttons of which exactly one is selected; a click selects the button and tells
 * the listener its index.
 */
public class SegmentedControl extends LinearLayout implements View.OnClickListener
{
    public interface OnSegmentedButtonClickListener
    {
        void onSegmentedButtonClickListener(View v, int index);
    }

    private OnSegmentedButtonClickListener m_listener;
    private int m_selected;

    public SegmentedControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void initButtons(String[] names)
    {
        // Old buttons are removed first, so a second call replaces the row instead of extending
        // it.
        removeAllViews();
        for (int i = 0; i < names.length; i++)
        {
            TextView btn = new TextView(getContext());
            btn.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            btn.setGravity(Gravity.CENTER);
            btn.setText(names[i]);
            btn.setTextSize(13);
            btn.setBackgroundResource(R.drawable.export_segment_selector);
            btn.setTextColor(getResources().getColorStateList(R.color.export_segment_text_color));
            // This index tag is what onClick reads back to identify the button.
            btn.setTag(i);
            btn.setOnClickListener(this);
            addView(btn);
        }
        // The previous selection is kept across rebuilds; if it is out of range for the new names,
        // no button is selected.
        setSelected(m_selected);
    }

    public void setOnSegmentedButtonClickListener(OnSegmentedButtonClickListener listener)
    {
        m_listener = listener;
    }

    public int getSelected()
    {
        return m_selected;
    }

    public void setSelected(int index)
    {
        // Any index is stored as given; one with no button leaves all buttons unselected while
        // getSelected still returns it.
        m_selected = index;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == index);
    }

    @Override
    public void onClick(View v)
    {
        // The cast holds because only the buttons from initButtons get this listener, each with an
        // Integer tag.
        int index = (Integer) v.getTag();
        setSelected(index);
        if (m_listener != null)
            m_listener.onSegmentedButtonClickListener(v, index);
    }
}
