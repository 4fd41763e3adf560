/*
 * Builds and wires the pages of a tutorials pager: a menu page whose buttons each append one
 * tutorial page, and five tutorial pages that each carry a video, a thumbnail and an expandable
 * read-more panel. initPage picks the setup by the layout id recorded for the page index. It tags
 * the video view with a resource URI that TutorialsQuick later parses and plays, and it fits the
 * video and spacing once layout has run. The panel, scroll, button container and resizable panel
 * fields are overwritten by every initPage call, so onClick and the posted layout code act on the
 * most recently initialized page.
 */
package com.sydetro.touchretouch4;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.AnimatedExpandableView;
import com.sydetro.touchretouch4.CustomViews.TutorialsScrollView;

import java.util.ArrayList;

public class TutorialsAdapter extends InformationWindowAdapter implements View.OnClickListener {
	/**
	 * These four are reassigned on each initPage call; findViewById leaves one null when the page
	 * lacks its id.
	 */
	private ScrollView m_scroll;
	private View m_btn_container;
	private AnimatedExpandableView m_panel;
	private View m_resizable_panel;

	public TutorialsAdapter(Context context, ViewPager pager) {
		super(context, pager, R.layout.view_tutorials_main_quick);
	}

	@Override
	protected void initPage(View page, int page_index) {
		// The whole page gets the regular font first; the step, title and tutorial labels are
		// overridden at the end of this method.
		Fonts.applyFontToViewHierarchy(page, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));

		if (m_layouts.get(page_index).intValue() == R.layout.view_tutorials_main_quick) {

			Fonts.applyFontToViewHierarchy(page, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));

			page.findViewById(R.id.btnRemoveObjects).setOnClickListener(this);
			page.findViewById(R.id.btnRemoveLines).setOnClickListener(this);
			page.findViewById(R.id.btnRemoveObjectsQuick).setOnClickListener(this);
			page.findViewById(R.id.btnRemoveBlemishes).setOnClickListener(this);
			page.findViewById(R.id.btnClone).setOnClickListener(this);

			// Appends a 1-based index to each tutorial label in the order the list returns them,
			// so three labels reading "Tutorial" become "Tutorial 1", "Tutorial 2" and "Tutorial
			// 3".
			ArrayList<TextView> list = Fonts.getAllTextViewsWithSameIds(page, R.id.tutorial);
			for(int i = 0; i < list.size(); i++) {
				list.get(i).setText(list.get(i).getText().toString() + " " + (i+1));
			}
			
		} else if (m_layouts.get(page_index).intValue() == R.layout.view_tutorials_remove_objects) {
			
			// The tag is the URI that TutorialsQuick parses and plays when this page becomes
			// current; each tutorial layout below repeats this with its own resource and
			// thumbnail.
			String path = "android.resource://" + m_context.getPackageName() + "/2131099652";
			final View video = page.findViewById(R.id.videoView);
			video.setTag(path);
			prepareVideo(page, path, R.drawable.remove_objects_thumbnail);

			// Each tutorial page routes its read-more button back to onClick, which expands or
			// collapses m_panel.
			page.findViewById(R.id.btnReadMore).setOnClickListener(this);
			page.findViewById(R.id.btnReadMore).setTag("1");

		} else if (m_layouts.get(page_index).intValue() == R.layout.view_tutorials_remove_lines) {
			
			String path = "android.resource://" + m_context.getPackageName() + "/2131099651";
			final View video = page.findViewById(R.id.videoView);
			video.setTag(path);
			prepareVideo(page, path, R.drawable.remove_lines_thumbnail);

			page.findViewById(R.id.btnReadMore).setOnClickListener(this);
			page.findViewById(R.id.btnReadMore).setTag("2");
			
		} else if (m_layouts.get(page_index).intValue() == R.layout.view_tutorials_remove_objects_quick) {
			
			String path = "android.resource://" + m_context.getPackageName() + "/2131099653";
			final View video = page.findViewById(R.id.videoView);
			video.setTag(path);
			prepareVideo(page, path, R.drawable.remove_objects_quick_thumbnail);

			page.findViewById(R.id.btnReadMore).setOnClickListener(this);
			page.findViewById(R.id.btnReadMore).setTag("3");
			
		} else if (m_layouts.get(page_index).intValue() == R.layout.view_tutorials_remove_blemishes) {
			
			String path = "android.resource://" + m_context.getPackageName() + "/2131099649";
			final View video = page.findViewById(R.id.videoView);
			video.setTag(path);
			prepareVideo(page, path, R.drawable.remove_blemishes_thumbnail);

			page.findViewById(R.id.btnReadMore).setOnClickListener(this);
			page.findViewById(R.id.btnReadMore).setTag("4");
			
		} else if (m_layouts.get(page_index).intValue() == R.layout.view_tutorials_using_clone_stamp) {
			
			String path = "android.resource://" + m_context.getPackageName() + "/2131099650";
			final View video = page.findViewById(R.id.videoView);
			video.setTag(path);
			prepareVideo(page, path, R.drawable.using_clone_stamp_thumbnail);

			page.findViewById(R.id.btnReadMore).setOnClickListener(this);
			page.findViewById(R.id.btnReadMore).setTag("5");
			
		}
		
		// The read-more panel starts collapsed to zero size; only onClick expands it.
		m_panel = ((AnimatedExpandableView) page.findViewById(R.id.panelMore));
		if (m_panel != null) {
			m_panel.resizeTo(0, 0);
		}
		
		m_scroll = (ScrollView) page.findViewById(R.id.scroll);
		m_btn_container = page.findViewById(R.id.buttonsContainer);
		m_resizable_panel = page.findViewById(R.id.resizablePanel);
		
		// Numbering runs separately on the page and on the panel, so steps inside the panel start
		// again at 1.
		setStepNumber(page);
		setStepNumber(m_panel);
		setTopPaddingForSteps(page);
		
		Fonts.applyFontToViewHierarchy(m_panel, Fonts.get(m_context, "fonts/Roboto-Light.ttf"));
		
		// Cyrillic text gets Roboto Medium italic for these labels and everything else gets Baron
		// Neue bold; onClick repeats the same choice when it rewrites the read-more title.
		int[] ids = {R.id.step, R.id.title, R.id.tutorial};

		if (Fonts.isCyrillic()) {
			Fonts.applyFontToViewsWithIds(page, ids, Fonts.get(m_context, "fonts/Roboto-Medium.ttf"), Typeface.ITALIC);
		} else {
			Fonts.applyFontToViewsWithIds(page, ids, Fonts.get(m_context, "fonts/Baron-Neue.otf"), Typeface.BOLD);
		}
	}
	
	/**
	 * Sets every step view to the step string, a space and its 1-based position, so two step views
	 * read "<step> 1" and "<step> 2".
	 */
	private void setStepNumber(View v) {
		ArrayList<TextView> list = Fonts.getAllTextViewsWithSameIds(v, R.id.step);
		for(int i = 0; i < list.size(); i++) {
			list.get(i).setText(m_context.getResources().getString(R.string.ios_step_231d612) +" "+(i+1));
		}
	}
	
	/**
	 * For non-Cyrillic text, sets each step label's top margin to 1dp in pixels, e.g. 2 px at a
	 * density of 2.0; the cast requires step labels to sit in a FrameLayout.
	 */
	private void setTopPaddingForSteps(View v){
		ArrayList<TextView> list = Fonts.getAllTextViewsWithSameIds(v, R.id.step);
		for(int i = 0; i < list.size(); i++) {
			if (!Fonts.isCyrillic()) {
				FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) list.get(i).getLayoutParams();
				
				layout.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, m_context.getResources().getDisplayMetrics());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each menu button appends its tutorial page through addPage, which also resets the header
		// text.
		if (id == R.id.btnRemoveObjects) {
			addPage(R.layout.view_tutorials_remove_objects);
		} 
		else if (id == R.id.btnRemoveLines) {
			addPage(R.layout.view_tutorials_remove_lines);
		} 
		else if (id == R.id.btnRemoveObjectsQuick) {
			addPage(R.layout.view_tutorials_remove_objects_quick);
		} 
		else if (id == R.id.btnRemoveBlemishes) {
			addPage(R.layout.view_tutorials_remove_blemishes);
		} 
		else if (id == R.id.btnClone) {
			addPage(R.layout.view_tutorials_using_clone_stamp);
		}  
		else if (id == R.id.btnReadMore) {
			
			// The read-more button's selected state records whether the panel is open: unselected
			// means closed, so this click opens it.
			if (m_panel == null) return;
			
			final boolean is_selected = v.isSelected();
			
			if (!is_selected) {
				((TextView) v.findViewById(R.id.title)).setText(R.string.ios_back_to_video_7e532e2);
			} else {
				((TextView) v.findViewById(R.id.title)).setText(R.string.ios_read_more_dd30da4);
			}
			
			if (Fonts.isCyrillic()) {
				Fonts.applyFontToViewsWithIds(v, new int[]{R.id.title}, Fonts.get(m_context, "fonts/Roboto-Medium.ttf"), Typeface.ITALIC);
			} else {
				Fonts.applyFontToViewsWithIds(v, new int[]{R.id.title}, Fonts.get(m_context, "fonts/Baron-Neue.otf"), Typeface.BOLD);
			}
			
			// Opening scrolls to the top of the button container and closing scrolls back to 0;
			// the target is fixed now, before the animation runs.
			final int scroll_y = is_selected ? 0 : m_btn_container.getTop();
			// Expands to WRAP_CONTENT or collapses to 0; the scroll waits for the animation to end
			// and then for one more pass of the scroll view's message queue, so the heights it
			// reads are final.
			m_panel.resizeTo(is_selected ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, 0, new AnimationEndListener() {
				@Override
				public void complete() {
					m_scroll.post(new Runnable() {
						
						@Override
						public void run() {
							// When the opened panel is shorter than the container's top, the
							// spacer takes the difference so the scroll target is reachable, e.g.
							// a 300 px panel and an 800 px container top give a 500 px spacer.
							if (!is_selected) {
								int panel_h = m_panel.getHeight();
								int page_h = m_btn_container.getTop();
								if (panel_h < page_h) {
									m_scroll.findViewById(R.id.heightSpacer).setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, page_h - panel_h));	
								}
							}
							m_scroll.smoothScrollTo(0, scroll_y);
						}
					});
				}
			});
			
			// The state flips right away rather than on completion; is_selected keeps the old
			// state for the callback.
			v.setSelected(!is_selected);
			
		}
		
		
	}
	
	/**
	 * Hides the video, then after the next layout pass resizes the video and thumbnail to a fixed
	 * ratio and stretches the button area so the page fills the window. The runnable reads
	 * m_btn_container, m_scroll and m_resizable_panel when it runs, so initPage must have set them
	 * first.
	 */
	private void prepareVideo(final View page, String path, final int thumb_id) {
		final View video = page.findViewById(R.id.videoView);
		video.setVisibility(View.INVISIBLE);
		video.post(new Runnable() {
			@Override
			public void run() {
				
				// fit the video height to its aspect ratio
				int height =  (int) (video
						.getWidth() / 1.4888338F);
				// dy is how much shorter the video became: a 670 px wide view gets height 670 /
				// 1.4888338 = 450, so a view laid out 600 px tall has a dy of 150.
				int dy = video.getHeight() - height;
				video.setLayoutParams(new FrameLayout.LayoutParams(video
						.getWidth(), height));

				ImageView image = (ImageView) page.findViewById(R.id.thumbnailView);

				image.setImageDrawable(page.getResources().getDrawable(
						thumb_id));
				image.setLayoutParams(new FrameLayout.LayoutParams(video
						.getWidth(), height));

				int cut_video = (int) m_context.getResources().getDimension(R.dimen.tutorials_video_cutting);
				// Tablets get both views aligned to the bottom and a parent that is
				// cut_video shorter, so the top of the video is clipped.
				if (Device.getType(m_context) == Device.TABLET) {
					((FrameLayout.LayoutParams) video.getLayoutParams()).gravity = Gravity.BOTTOM;
					((FrameLayout.LayoutParams) image.getLayoutParams()).gravity = Gravity.BOTTOM;
					((View) video.getParent())
							.setLayoutParams(new LinearLayout.LayoutParams(video
									.getWidth(), height - cut_video));
				}

				int space = 0;
				
				// This is the bottom of the button container measured within the page, reduced by
				// the clipped height on tablets.
				int button_pos_y = getViewBottomPos(m_btn_container, page);
				if (Device.getType(m_context) == Device.TABLET) {
					button_pos_y -= cut_video;
				}
				
				// If the buttons, moved up by dy, end above the window's bottom, the gap becomes
				// space: a 1000 px window, buttons at 900 and a dy of 100 give 1000 - 900 + 100 =
				// 200.
				int window_height = ((View) m_scroll.getParent()).getHeight();
				if (button_pos_y - dy < window_height) {
					space = window_height - button_pos_y + dy;
				}
				
				if (space > 0) {
					
					m_resizable_panel
							.setLayoutParams(new LinearLayout.LayoutParams(m_resizable_panel.getWidth(), m_resizable_panel.getHeight() + space));
					
					// The panel's first child holds the rows; ll_count counts its LinearLayout
					// children so the extra space is split among them.
					ViewGroup resizable_body = (ViewGroup) ((ViewGroup) m_resizable_panel).getChildAt(0);
					
					int child_count = resizable_body.getChildCount();
					int ll_count = 0;
					for (int i = 0; i < child_count; i++) {
						if (resizable_body.getChildAt(i) instanceof LinearLayout) {
							ll_count++;
						}
					}
					
					// Each LinearLayout row, except one in the last position, gains space /
					// ll_count of bottom margin, capped at 12dp. Space 200 and four rows give 50
					// each, capped to 24 px at density 2.0. The division runs only for a
					// LinearLayout child, so ll_count is at least 1 there.
					for (int i = 0; i < child_count; i++) {
						if (resizable_body.getChildAt(i) instanceof LinearLayout) {
							if (i == child_count - 1) continue;
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) resizable_body.getChildAt(i).getLayoutParams();
							int max_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, m_context.getResources().getDisplayMetrics());
							int calc_margin = (space / ll_count);
							lp.bottomMargin = lp.bottomMargin + (calc_margin < max_margin ? calc_margin : max_margin);	
							resizable_body.getChildAt(i).setLayoutParams(lp);
						}
					}
					
				}
				
				((TutorialsScrollView) m_scroll).setMinYScroll(m_scroll.getHeight() - m_btn_container.getHeight());
				
			}
		});
	}
	
	/**
	 * Walks up from v, adding each view's bottom, until the parent is the root or terminal, where
	 * it adds that view's top instead. A container with bottom 500 inside a child of the page
	 * whose top is 120 returns 620.
	 */
	private int getViewBottomPos(View v, View terminal) {
		if (v.getParent() != v.getRootView() && v.getParent() != terminal) {
			return v.getBottom() + getViewBottomPos((View) v.getParent(), terminal);
		} else {
			return v.getTop();
		}
	}
	
	/**
	 * Every added page resets the header to the tutorials title, in upper case for Cyrillic and
	 * lower case otherwise.
	 */
	@Override
	protected void addPage(int layout_id) {
		super.addPage(layout_id);
		updateBtnBackText();
	}
	
	private void updateBtnBackText() {
		// The header is looked up in the pager's parent, so that parent must contain a TextView
		// with the id viewHeader.
		TextView back = (TextView) ((ViewGroup) m_pager.getParent()).findViewById(R.id.viewHeader);
		back.setText(R.string.ios_tutorials_7ef0569);
		if (Fonts.isCyrillic()) {
			Fonts.setUppercase(back);
		} else {
			Fonts.setLowercase(back);
		}
	}
}
