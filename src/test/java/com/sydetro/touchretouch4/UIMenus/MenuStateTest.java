/*
 * Checks that a tool menu's saved view states come back to a new menu, and that the rect follows
 * an animation frame by frame. StatesMenu builds one view of each kind in code, with ids 1 to
 * KIds. values() reads all ten states into one string. The first test compares that string for a
 * fresh menu, for a changed menu whose states are saved, and for a new menu before and after
 * restoreMenuState. The second test drives the rect by time stamps on one TranslateAnimation.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.touchretouch4.CustomViews.CustomPanelSwitcher;
import com.sydetro.touchretouch4.CustomViews.HiddenButtonView;
import com.sydetro.touchretouch4.CustomViews.HideableHeaderView;
import com.sydetro.touchretouch4.CustomViews.NonSwipableViewPager;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView2;
import com.sydetro.touchretouch4.CustomViews.TwoWaySeekBar;
import com.sydetro.touchretouch4.MainActivity;
import com.sydetro.touchretouch4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuStateTest {
	/**
	 * Equals the number of views StatesMenu builds, so loops over 1..KIds touch each of them.
	 */
	private static final int KIds = 10;

	/** A tool menu with one view of each kind the menus keep states of; ids 1..KIds. */
	static class StatesMenu extends UIMenu {
		/**
		 * Counts the calls to refreshButtonsValue; the tests expect exactly one per
		 * restoreMenuState.
		 */
		int m_refreshes;

		StatesMenu(MainActivity activity, ViewGroup root) {
			// The layout adds nothing, so every view the tests use comes from inflateMenu below.
			super(activity, root, R.layout.empty_layout);
		}

		/**
		 * Gives the toggle groups, the header and the switcher plain children, so the test can
		 * click them or switch between them.
		 */
		private static <T extends ViewGroup> T group(T group, int children) {
			for (int i = 0; i < children; i++)
				group.addView(new TextView(group.getContext()));
			return group;
		}

		@Override
		protected ArrayList<View> inflateMenu(Context c, LayoutInflater inflater, ViewGroup root, int layout) {
			final ArrayList<View> views = super.inflateMenu(c, inflater, root, layout);
			final LinearLayout menu = new LinearLayout(c);
			final NonSwipableViewPager pager = new NonSwipableViewPager(c);
			// Three pages, so setCurrentItem(2) lands on the last page and differs from the
			// default.
			pager.setAdapter(new PagerAdapter() {
				public int getCount() { return 3; }
				public boolean isViewFromObject(View view, Object o) { return view == o; }
				// Returns the page view itself as the key, which isViewFromObject matches by
				// identity.
				public Object instantiateItem(View container, int position) {
					final View page = new View(container.getContext());
					((ViewGroup) container).addView(page);
					return page;
				}
				public void destroyItem(View container, int position, Object o) { ((ViewGroup) container).removeView((View) o); }
			});
			// The array order fixes the ids: index i gets id i + 1, so the pager at index 3 is id
			// 4. values() reads the views in this same order.
			final View[] all = { new TwoWaySeekBar(c), new SeekBar(c), new TextView(c), pager,
					group(new ToggleGroupView(c), 3), group(new ToggleGroupView2(c), 3), group(new HiddenButtonView(c), 1),
					group(new HideableHeaderView(c), 2), group(new CustomPanelSwitcher(c), 2), new View(c) };
			for (int i = 0; i < all.length; i++) {
				all[i].setId(i + 1);
				menu.addView(all[i]);
			}
			views.add(menu);
			return views;
		}

		@Override
		protected void init(Context context, ViewGroup root) {
			for (int id = 1; id <= KIds; id++)
				findMenuViewById(id);
		}

		@Override
		protected void refreshButtonsValue() {
			m_refreshes++;
		}

		@Override
		public int getMenuEnum() {
			return 7;
		}

		@Override
		protected void hideExtraPanels(AnimationEndListener listener, View... skip) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * Ten readings in id order, joined by spaces, so a single string comparison covers every
	 * state.
	 */
	private static String values(UIMenu menu) {
		return ((TwoWaySeekBar) menu.findMenuViewById(1)).getValue() + " "
				+ ((SeekBar) menu.findMenuViewById(2)).getProgress() + " "
				+ ((TextView) menu.findMenuViewById(3)).getText() + " "
				+ ((NonSwipableViewPager) menu.findMenuViewById(4)).getCurrentItem() + " "
				+ ((ToggleGroupView) menu.findMenuViewById(5)).getSelectedIndex() + " "
				+ ((ToggleGroupView2) menu.findMenuViewById(6)).getSelection() + " "
				+ ((HiddenButtonView) menu.findMenuViewById(7)).isButtonShown() + " "
				+ ((HideableHeaderView) menu.findMenuViewById(8)).isHidden() + " "
				+ ((CustomPanelSwitcher) menu.findMenuViewById(9)).getDisplayedChild() + " "
				+ menu.findMenuViewById(10).isEnabled();
	}

	@Test
	public void savedViewStatesComeBackToTheMenuAndRefreshItsButtons() {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		final FrameLayout root = new FrameLayout(activity);
		root.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

		final StatesMenu fresh = new StatesMenu(activity, root);
		final String defaults = values(fresh);
		// Nothing has been saved yet, so the call is expected to report false and still refresh
		// the buttons once.
		assertFalse(fresh.restoreMenuState());
		assertEquals(1, fresh.m_refreshes);

		final StatesMenu menu = new StatesMenu(activity, root);
		((TwoWaySeekBar) menu.findMenuViewById(1)).setValue(-20);
		((SeekBar) menu.findMenuViewById(2)).setProgress(70);
		((TextView) menu.findMenuViewById(3)).setText("12%");
		((NonSwipableViewPager) menu.findMenuViewById(4)).setCurrentItem(2);
		((ViewGroup) menu.findMenuViewById(5)).getChildAt(2).performClick(); // toggles clicked as a user does
		((ViewGroup) menu.findMenuViewById(6)).getChildAt(0).performClick();
		((ViewGroup) menu.findMenuViewById(6)).getChildAt(2).performClick();
		((HiddenButtonView) menu.findMenuViewById(7)).setButtonShown(true);
		((ViewGroup) menu.findMenuViewById(8)).getChildAt(0).performClick();
		((CustomPanelSwitcher) menu.findMenuViewById(9)).setDisplayedChild(1);
		menu.findMenuViewById(10).setEnabled(false);
		final String changed = values(menu);
		// Reads, in id order: the two bars, the text, pager page 2, toggle index 2 (its third
		// child was clicked), selection 5 after children 0 and 2 were clicked, shown, hidden,
		// child 1, disabled.
		assertEquals("-20 70 12% 2 2 5 true true 1 false", changed);
		for (int id = 1; id <= KIds; id++)
			menu.saveViewState(id, true);

		// a new menu, as after a restart, gets them back from the menu's preferences
		final StatesMenu restored = new StatesMenu(activity, root);
		// Before the restore the new menu still holds the defaults, so the values checked next can
		// only come from the saved states.
		assertEquals(defaults, values(restored));
		assertTrue(restored.restoreMenuState());
		assertEquals(changed, values(restored));
		assertEquals(1, restored.m_refreshes);
	}

	@Test
	public void rectFollowsTheAnimationFrameByFrame() {
		final com.sydetro.photoeditor.ui.UIMenu.RectF rect = new com.sydetro.photoeditor.ui.UIMenu.RectF();
		rect.set(0, 0, 100, 50);
		final TranslateAnimation slide = new TranslateAnimation(0, 100, 0, 0);
		slide.setDuration(1000);
		slide.initialize(100, 50, 320, 470);
		rect.setAnimation(slide, View.VISIBLE);
		rect.updateBounds(0); // not started yet: covers nothing
		assertEquals(0, rect.width(), 0);

		// Started at 1000 with a duration of 1000, the animation ends at 2000. There the shift is
		// the full 100, so left goes from 0 to 100 and right from 100 to 200.
		slide.setStartTime(1000);
		// A second update at the same time must give the same bounds, so the shift is not added
		// twice.
		for (int frame = 0; frame < 2; frame++) {
			rect.updateBounds(2000); // the end, drawn twice
			assertEquals(100, rect.left, 0.01f);
			assertEquals(200, rect.right, 0.01f);
		}
	}
}
