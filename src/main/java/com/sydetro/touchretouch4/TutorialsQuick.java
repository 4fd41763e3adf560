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
		// Page 0 is the list page with no video, so there is no player to release and no thumbnail
		// to restore when leaving it.
		if (old_index != 0){
			releaseMediaPlayer();
			
			TutorialsAdapter adapter = (TutorialsAdapter) getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View page = adapter.getPage(i);
				if (page != null) {
					View v = adapter.getPage(i).findViewById(R.id.thumbnailView);
					// Thumbnails are made visible again on every built page so a revisited video
					// shows its still image until frames arrive.
					if (v != null) v.setVisibility(View.VISIBLE);
				}
			}
			
		}
		if (curr_index != 0){
			m_thumb = (ImageView)((TutorialsAdapter) getAdapter()).getPage(curr_index).findViewById(R.id.thumbnailView);
			m_video = (TextureView)((TutorialsAdapter) getAdapter()).getPage(curr_index).findViewById(R.id.videoView);
			m_video.setVisibility(View.VISIBLE);
			// Playback begins only through onSurfaceTextureAvailable; if the texture is already
			// available when this runs, that callback may not fire again.
			m_video.setSurfaceTextureListener(this);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
			int width, int height) {
		Surface surface = new Surface(surfaceTexture);
		try {
			m_player = MediaPlayer.create(m_context,
					Uri.parse((String) m_video.getTag()));
			m_player.setSurface(surface);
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
		// Returning false keeps the SurfaceTexture alive after the view lets go of it, so its
		// release is left to other code.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		// The thumbnail hides on the first frame that is drawn, which avoids a blank flash before
		// playback shows.
		if (m_thumb.getVisibility() == View.VISIBLE) {
			m_thumb.setVisibility(View.INVISIBLE);
		}
	}
	
	private void releaseMediaPlayer() {
		// The player is released only while playing; a player that is created but not yet playing
		// keeps its reference.
		if (m_player != null && m_player.isPlaying()) {
			m_player.release();
			m_player = null;
		}
	}
	
	@Override
	protected void hide() {
		releaseMediaPlayer();
		super.hide();
	}
}
