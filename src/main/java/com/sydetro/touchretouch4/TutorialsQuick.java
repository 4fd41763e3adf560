/*
 * Shows the tutorial pages in an information window and plays the video of whichever page is
 * current. On each page change it releases the old player and surface and shows every thumbnail
 * again. It then binds m_thumb and m_video to the new page and starts a looping MediaPlayer on its
 * texture once the surface exists, using the URI the adapter stored in the video's tag. The
 * thumbnail is hidden when a frame arrives, and hide releases the player before the window closes.
 */
package com.sydetro.touchretouch4;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TutorialsQuick extends InformationWindow implements View.OnClickListener, TextureView.SurfaceTextureListener {
	private TextureView m_video;
	private ImageView m_thumb;
	private MediaPlayer m_player;
	private Surface m_surface;
	
	public TutorialsQuick(Context context, ViewGroup container, boolean show_as_popup) {
		super(context, container, show_as_popup);
		setTitle(R.string.ios_tutorials_7ef0569);
	}
	
	@Override
	public void init() {
		super.init();
		setAdapter(new TutorialsAdapter(m_context, getViewPager()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	protected void onPageChanged(int old_index, int curr_index) {
		// Leaving index 0 releases nothing and entering index 0 starts nothing; only other indices
		// are handled as video pages.
		if (old_index != 0){
			releaseMediaPlayer();
			
			TutorialsAdapter adapter = (TutorialsAdapter) getAdapter();
			// Thumbnails on all created pages are shown again so each video stays covered until
			// its next frame arrives; null pages are skipped.
			for (int i = 0; i < adapter.getCount(); i++) {
				View page = adapter.getPage(i);
				if (page != null) {
					View v = adapter.getPage(i).findViewById(R.id.thumbnailView);
					if (v != null) v.setVisibility(View.VISIBLE);
				}
			}
			
		}
		if (curr_index != 0){
			m_thumb = (ImageView)((TutorialsAdapter) getAdapter()).getPage(curr_index).findViewById(R.id.thumbnailView);
			m_video = (TextureView)((TutorialsAdapter) getAdapter()).getPage(curr_index).findViewById(R.id.videoView);
			m_video.setVisibility(View.VISIBLE);
			// Playback begins only through onSurfaceTextureAvailable; if the texture is already
			// available when this runs, that callback does not fire again, so it is called here.
			m_video.setSurfaceTextureListener(this);
			if (m_video.isAvailable()) {
				onSurfaceTextureAvailable(m_video.getSurfaceTexture(), m_video.getWidth(), m_video.getHeight());
			}
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {
		// MediaPlayer.create returns null when the resource cannot be opened; setSurface then
		// throws, and the catch logs it and leaves no playback.
		m_surface = new Surface(surfaceTexture);
		try {
			m_player = MediaPlayer.create(m_context,
					Uri.parse((String) m_video.getTag()));
			m_player.setSurface(m_surface);
			m_player
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mp.setLooping(true);
							mp.start();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
			int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// Returning true lets the view release the SurfaceTexture, which nothing else holds.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		// Runs for every new frame; only the first one after binding changes the thumbnail's
		// visibility.
		if (m_thumb.getVisibility() == View.VISIBLE) {
			m_thumb.setVisibility(View.INVISIBLE);
		}
	}
	
	private void releaseMediaPlayer() {
		// The player is released whether it plays yet or not, and its surface with it.
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
		if (m_surface != null) {
			m_surface.release();
			m_surface = null;
		}
	}
	
	@Override
	protected void hide() {
		releaseMediaPlayer();
		super.hide();
	}
}
