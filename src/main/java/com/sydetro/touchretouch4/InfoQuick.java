/*
 * Fills an information window with one page of social and support buttons. init installs a
 * one-page adapter whose initPage makes this window the click listener of every button. onClick
 * maps each button id to its TouchRetouch4Social call and passes any other click, such as the
 * header, to the base window.
 */
package com.sydetro.touchretouch4;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The info screen: one page of buttons, each starting one of the links of TouchRetouch4Social.
 */
public class InfoQuick extends InformationWindow {
	/**
	 * Each id must be present in view_info_quick, because initPage uses findViewById's result
	 * without a null check.
	 */
	private static final int[] BUTTONS = {R.id.btnRateUs, R.id.btnLikeUsOnFacebook, R.id.btnFollowUsOnTwitter,
			R.id.btnFollowUsOnInstagram, R.id.btnVisitWebsite, R.id.btnReportProblem, R.id.btnSuggestFeature,
			R.id.btnTellAFriend, R.id.btnMoreApps};

	public InfoQuick(Context context, ViewGroup container, boolean show_as_popup) {
		super(context, container, show_as_popup);
		setTitle(R.string.ios_info_86cb660);
	}

	/**
	 * Runs from inside the InformationWindow constructor, before this class's constructor body, so
	 * only fields set by the base constructor are ready here.
	 */
	@Override
	public void init() {
		super.init();
		setAdapter(new InformationWindowAdapter(m_context, getViewPager(), R.layout.view_info_quick) {
			@Override
			protected void initPage(View page, int page_index) {
				for (int id : BUTTONS) {
					page.findViewById(id).setOnClickListener(InfoQuick.this);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The window must be built with an Activity as its context, or this cast throws
		// ClassCastException.
		Activity activity = (Activity) m_context;
		int id = v.getId();
		if (id == R.id.btnRateUs) {
			TouchRetouch4Social.rateUs(activity);
		} else if (id == R.id.btnLikeUsOnFacebook) {
			TouchRetouch4Social.likeUsOnFacebook(activity);
		} else if (id == R.id.btnFollowUsOnTwitter) {
			TouchRetouch4Social.followUsOnTwitter(activity);
		} else if (id == R.id.btnFollowUsOnInstagram) {
			TouchRetouch4Social.followUsOnInstagram(activity);
		} else if (id == R.id.btnVisitWebsite) {
			TouchRetouch4Social.visitWebsite(activity);
		} else if (id == R.id.btnReportProblem) {
			TouchRetouch4Social.reportProblem(activity);
		} else if (id == R.id.btnSuggestFeature) {
			TouchRetouch4Social.suggestFeature(activity);
		} else if (id == R.id.btnTellAFriend) {
			TouchRetouch4Social.tellAFriend(activity);
		} else if (id == R.id.btnMoreApps) {
			TouchRetouch4Social.moreApps(activity);
		} else {
			// The base handler steps back a page or hides the window.
			super.onClick(v);
		}
	}
}
