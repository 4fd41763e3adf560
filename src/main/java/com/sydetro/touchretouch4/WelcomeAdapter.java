/*
 * Drives a welcome screen whose welcome layout holds an inner pager of video pages, each showing a
 * thumbnail and a looping clip on a TextureView. The inner adapter fills each page's texts,
 * thumbnail and video URI, storing that URI in the video view's tag. The outer adapter keeps one
 * MediaPlayer and one Surface at a time: playVideo binds them to a page's TextureView, either at
 * once or when its surface texture becomes available, and onSurfaceTextureUpdated hides the
 * thumbnail once frames play. When swiping settles on a new page, the player is released, every
 * thumbnail is shown again and the new page's video starts. playVideo needs the inner adapter to
 * have already created that page.
 */
package com.sydetro.touchretouch4;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.ViewPageController;

import java.util.ArrayList;

public class WelcomeAdapter extends InformationWindowAdapter implements View.OnClickListener, TextureView.SurfaceTextureListener {
	private boolean m_hide_get_started;
	private ViewPager m_pager;
	private ViewPageController m_page_controller;
	private WelcomeInnerAdapter m_adapter;
	private TextureView m_video;
	private ImageView m_thumb;
	private MediaPlayer m_player;
	private Surface m_surface;
	/**
	 * Page whose video is playing; m_new_page is the page last selected, compared with it when
	 * scrolling stops.
	 */
	private int m_curr_page;
	private int m_new_page;

	public WelcomeAdapter(Context c, ViewPager pager, boolean hide_get_started) {
		super(c, pager, R.layout.activity_welcome_quick);
		m_hide_get_started = hide_get_started;
	}

	@Override
	protected void initPage(View page, int page_index) {
		// Roboto is applied to the whole page first so that the later, more specific fonts
		// override it.
		Fonts.applyFontToViewHierarchy(page, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));

		if (m_layouts.get(page_index) == R.layout.activity_welcome_quick) {
			Fonts.applyFontToViewHierarchy(page, Fonts.get(m_context, "fonts/Raleway-Regular.ttf"));
			m_adapter = new WelcomeInnerAdapter(m_context, m_pager, R.layout.view_welcome_page);
			m_pager = (ViewPager) page.findViewById(R.id.pagerWelcome);
			m_pager.setAdapter(m_adapter);
			m_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// Only records the target and moves the indicator; the video switch waits for
					// the idle scroll state.
					m_new_page = position;
					m_page_controller.selectPage(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// The player is switched only after scrolling settles on a different page, so
					// swiping back to the same page keeps the video running.
					if (state == ViewPager.SCROLL_STATE_IDLE && m_new_page != m_curr_page) {
						releaseMediaPlayer();
						// Every created inner page gets its thumbnail back, so the old page shows
						// a still image once its player is gone.
						for (int i = 0; i < m_adapter.getCount(); i++) {
							if (m_adapter.getPage(i)!=null) {
								View v = m_adapter.getPage(i).findViewById(R.id.thumbnailView);
							    if (v !=null) {
									v.setVisibility(View.VISIBLE);
								}
							}
						}
						playVideo(m_new_page);
						m_curr_page = m_new_page;
					}
				}
			});
			// The indicator gets one bubble per inner page.
			m_page_controller = (ViewPageController) page.findViewById(R.id.pageController);
			m_page_controller.setBubbleMargins(7);
			m_page_controller.setBubbleSize(10);
			m_page_controller.setPagesCount(m_adapter.getCount(), null);

			if (m_hide_get_started) {
				page.findViewById(R.id.btnGetStarted).setVisibility(View.GONE);

				// take up the space left by the hidden button
				FrameLayout.LayoutParams l_params = (FrameLayout.LayoutParams) page.findViewById(R.id.mainContainer).getLayoutParams();
				l_params.bottomMargin = 0;

				l_params = (FrameLayout.LayoutParams) page.findViewById(R.id.pageController).getLayoutParams();
				l_params.bottomMargin -= m_context.getResources().getDimension(R.dimen.menu_top_panel_height_quick);
			}

			// Wired even when hidden, which has no effect since a GONE view receives no clicks.
			page.findViewById(R.id.btnGetStarted).setOnClickListener(this);

		}
		// Posted so it runs after the current layout pass, when the inner pager has created its
		// first page and playVideo can find its views.
		m_pager.post(new Runnable() {
			@Override
			public void run() {
				playVideo(0);
			}
		});

		int[] motto_ids = new int[]{R.id.title};
		if (!Fonts.isCyrillic()) {
			Fonts.applyFontToViewsWithIds(page, motto_ids, Fonts.get(m_context, "fonts/Baron-Neue.otf"), Typeface.BOLD);
		}
		else {
			Fonts.applyFontToViewsWithIds(page, motto_ids, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"), Typeface.ITALIC);
		}
		int[] light_ids = new int[]{R.id.robotoLight};
		Fonts.applyFontToViewsWithIds(page, light_ids, Fonts.get(m_context, "fonts/Roboto-Light.ttf"));
		int[] msg2_ids = new int[]{R.id.msg2};
		Fonts.applyFontToViewsWithIds(page, msg2_ids, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));

		String title = m_context.getResources().getString(R.string.ios_welcome_to_the_new_touchretouch_89ba017);
		String msg = "Retouch";
		// The word is split out to be coloured green between two grey parts; for "New
		// TouchRetouch", start is 9 and end is 16, giving "New Touch", "Retouch" and an empty
		// tail.
		int start = title.indexOf(msg);
		int  end = start+msg.length();

		String title_html = "<font color=#414651>";
		title_html += title.substring(0, start);
		title_html += "</font> <font color=#01ba83>";
		title_html += title.substring(start, end);
		title_html += "</font><font color=#414651>";
		title_html += title.substring(end, title.length());
		title_html += "</font>";
		// HTML rendering treats newlines as spaces, so line breaks must become tags.
		title_html = title_html.replace("\n", "<br>");

		// The case change runs on the whole markup, including the font and br tags.
		if (!Fonts.isCyrillic()) {
			title_html = title_html.toLowerCase();
		} else {
			title_html = title_html.toUpperCase();
		}

		TextView motto = (TextView)page.findViewById(R.id.title);
		motto.setText(Html.fromHtml(title_html));
	}

	private void playVideo(int page_index) {
		m_thumb = (ImageView)m_adapter.getPage(page_index).findViewById(R.id.thumbnailView);
		m_video = (TextureView)m_adapter.getPage(page_index).findViewById(R.id.videoView);
		// A TextureView has a surface texture only once it has been laid out and drawn.
		SurfaceTexture surface = m_video.getSurfaceTexture();
		if (surface != null) {
			onSurfaceTextureAvailable(surface, m_video.getWidth(), m_video.getHeight());
		}
		else {
			// The video view was made INVISIBLE by prepareVideo; showing it and registering this
			// listener lets onSurfaceTextureAvailable start playback once the texture is created.
			m_video.post(new Runnable() {
				@Override
				public void run() {
					m_video.setVisibility(View.VISIBLE);
					m_video.setSurfaceTextureListener(WelcomeAdapter.this);
				}
			});
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		// Any earlier player and surface are freed first, so at most one clip holds a player.
		releaseMediaPlayer();
		m_surface = new Surface(surfaceTexture);
		try {
			// The URI comes from the tag set in the inner initPage; MediaPlayer.create returns
			// null when the resource cannot be opened, and the resulting exception is only
			// printed, leaving the thumbnail in place.
			m_player = MediaPlayer.create(m_context, Uri.parse((String)m_video.getTag()));
			m_player.setSurface(m_surface);
			m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The clip loops until the page changes or releaseMediaPlayer is called.
					mp.setLooping(true);
					mp.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true lets the TextureView release the SurfaceTexture, which nothing else holds.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		// hide the thumbnail once the video is actually playing
		if (m_thumb.getVisibility() == View.VISIBLE && m_player != null && m_player.isPlaying()){
			m_thumb.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btnGetStarted:
				// Forwards the click to the root view's header, so the Get Started button reuses
				// that view's handler.
				v.getRootView().findViewById(R.id.viewHeader).performClick();
				break;
		}
	}

	public void releaseMediaPlayer(){
		// The player is released whether it plays yet or not, and its surface with it.
		if (m_player != null){
			m_player.release();
			m_player = null;
		}
		if (m_surface != null){
			m_surface.release();
			m_surface = null;
		}
	}

	public class WelcomeInnerAdapter extends InformationWindowAdapter {
		private ArrayList<Page> m_page_res;

		public WelcomeInnerAdapter(Context c, ViewPager pager, int pager_page_id) {
			super(c, pager, pager_page_id);
			// Video paths are android.resource URIs made of the package name and a numeric suffix
			// per page.
			String video_uri = "android.resource://" + m_context.getPackageName() + "/";
			m_page_res = new ArrayList<>();

			m_page_res.add(new Page(R.string.ios_quick_repair_8ff1c65, R.string.ios_remove_objects_by_just_9df6b07,
					R.drawable.welcome_quick_repair_thumbnail, video_uri + "2131099662"));
			m_page_res.add(new Page(R.string.ios_line_removal_welcome_b8952ad, R.string.ios_flick_over_a_piece_7a6c166,
					R.drawable.welcome_lines_thumbnail, video_uri + "2131099661"));
			m_page_res.add(new Page(R.string.ios_onetouch_editing_2a51ee0, R.string.ios_remove_blemishes_with_one_touchd_04480fa,
					R.drawable.welcome_blemishes_thumbnail, video_uri + "2131099660"));

			// Appends the inner page layout twice to the base list and then tells the pager its
			// data changed; pages are matched to m_page_res by the same index.
			m_layouts.add(pager_page_id);
			m_layouts.add(pager_page_id);
			notifyDataSetChanged();
		}

		@Override
		protected void initPage(View page, int page_index) {
			Fonts.applyFontToViewHierarchy(page, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));

			View video_view = page.findViewById(R.id.videoView);
			// The tag is how the outer adapter later finds which clip to play for this page.
			video_view.setTag(m_page_res.get(page_index).getVideoPath());

			prepareVideo(page, m_page_res.get(page_index).getVideoPath(), m_page_res.get(page_index).getThumbnailResID());

			((TextView) (page.findViewById(R.id.msg1))).setText((m_page_res.get(page_index)).getMSG1());
			((TextView) (page.findViewById(R.id.msg2))).setText(m_page_res.get(page_index).getMSG2());

			if (!Fonts.isCyrillic()) {
				Fonts.applyFontToViewsWithIds(page, new int[]{R.id.msg1}, Fonts.get(m_context, "fonts/Baron-Neue.otf"), Typeface.BOLD);
			}
			else {
				Fonts.applyFontToViewsWithIds(page, new int[]{R.id.msg1}, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"), Typeface.ITALIC);
			}
			Fonts.applyFontToViewsWithIds(page, new int[]{R.id.msg2}, Fonts.get(m_context, "fonts/Roboto-Regular.ttf"));
		}

		private void prepareVideo(View page, String path, int thumb_id) {
			final View video = page.findViewById(R.id.videoView);
			// Hidden until playVideo shows it, so only the thumbnail is visible at first.
			video.setVisibility(View.INVISIBLE);
			// Posted so the view's height is known after layout.
			video.post(new Runnable() {
				@Override
				public void run() {
					int height = video.getHeight();
					// keep the video's aspect ratio
					int width = (int) (height * 1.6718266f);
					FrameLayout.LayoutParams l_params = new FrameLayout.LayoutParams(width, video.getHeight(), Gravity.CENTER);
					// On phones every page but the last gets a right margin of width/15 (44 for
					// width 668), while the last is aligned left instead of centred.
					if (Device.getType(m_context) != Device.TABLET) {
						if (path != m_page_res.get(m_page_res.size() - 1).getVideoPath())
							l_params.rightMargin = width / 15;
						else
							l_params.gravity = Gravity.LEFT;
					}
					video.setLayoutParams(l_params);

					ImageView thumbnail = (ImageView) page.findViewById(R.id.thumbnailView);
					thumbnail.setImageDrawable(page.getResources().getDrawable(thumb_id));
					// The thumbnail takes the same LayoutParams object, so it covers exactly the
					// video's area.
					thumbnail.setLayoutParams(l_params);
				}
			});
		}

		/**
		 * Holds one inner page's two message string resources, its thumbnail drawable and its
		 * video URI.
		 */
		class Page {
			private String m_video_path;
			private int m_page_msg1;
			private int m_page_msg2;
			private int m_video_thumbnail;

			public Page(int msg1_res_id, int msg2_res_id, int thumbnail_res_id, String video_path) {
				m_video_path = video_path;
				m_page_msg1 = msg1_res_id;
				m_page_msg2 = msg2_res_id;
				m_video_thumbnail = thumbnail_res_id;
			}

			public int getMSG1() {
				return m_page_msg1;
			}

			public int getMSG2() {
				return m_page_msg2;
			}

			public int getThumbnailResID() {
				return m_video_thumbnail;
			}

			public String getVideoPath() {
				return m_video_path;
			}
		}

	}

}
