package com.sydetro.touchretouch4;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * A window of pages under a header: shown in a panel of the first screen (popup) or as the whole
 * screen of an activity. The header goes back a page, and on the first page closes the window.
 */
public class InformationWindow implements View.OnClickListener, ViewPager.OnPageChangeListener {
	protected Context m_context;
	private ViewGroup m_container;
	private boolean m_show_as_popup;
	private View m_view;
	private TextView m_header;
	private ViewPager m_pager;
	private InformationWindowAdapter m_adapter;
	private int m_title;
	private int m_curr_page;

	public InformationWindow(Context context, ViewGroup container, boolean show_as_popup) {
		m_context = context;
		m_container = container;
		m_show_as_popup = show_as_popup;
		// The layout is inflated unattached, so the listeners are set before it is added to the
		// container.
		m_view = LayoutInflater.from(context).inflate(R.layout.view_information_window, container, false);
		m_header = (TextView) m_view.findViewById(R.id.viewHeader);
		m_pager = (ViewPager) m_view.findViewById(R.id.pagerInformation);
		m_header.setOnClickListener(this);
		m_pager.setOnPageChangeListener(this);
		container.addView(m_view);
		// init runs inside this constructor, before subclass constructors and field initializers.
		// Only fields set above, such as m_context and the pager, are ready there.
		init();
		if (show_as_popup) {
			m_view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_bottom));
		}
	}

	public void init() {
	}

	public void setTitle(int title) {
		m_title = title;
		m_header.setText(title);
	}

	protected View getHeader() {
		return m_header;
	}

	public ViewPager getViewPager() {
		return m_pager;
	}

	public void setAdapter(InformationWindowAdapter adapter) {
		m_adapter = adapter;
		m_pager.setAdapter(adapter);
	}

	public InformationWindowAdapter getAdapter() {
		return m_adapter;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.viewHeader) {
			// The header goes back one page without animation. The later pages are then dropped,
			// so no forward page stays reachable.
			int page = m_pager.getCurrentItem();
			if (page > 0) {
				m_pager.setCurrentItem(page - 1, false);
				m_adapter.removePagesAfter(page - 1);
			} else {
				hide();
			}
		}
	}

	protected void onPageChanged(int old_index, int curr_index) {
	}

	/**
	 * A popup leaves its panel; in an activity the activity is told of the header click.
	 */
	protected void hide() {
		// In an activity, the context must implement View.OnClickListener, or the cast throws.
		if (m_show_as_popup) {
			m_view.startAnimation(AnimationUtils.loadAnimation(m_context, R.anim.hide_bottom));
			m_container.removeView(m_view);
		} else {
			((View.OnClickListener) m_context).onClick(m_header);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// A title of 0 means none was set. Returning to the first page puts the title back over
		// any text set on later pages.
		if (position == 0 && m_title != 0) {
			m_header.setText(m_title);
		}
		// m_curr_page starts at 0, so the first change reports 0 as the old index.
		onPageChanged(m_curr_page, position);
		m_curr_page = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
