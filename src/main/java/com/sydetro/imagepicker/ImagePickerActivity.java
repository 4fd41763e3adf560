/*
 * Lets the user pick an image from on-device albums or from the camera, and returns the chosen
 * file's Uri as the activity result. A ViewSwitcher flips between an album grid and an image grid.
 * With the large thumb size, a ViewPager preview covers the image grid. On start it reads the last
 * album path and image position from shared preferences and reopens that album if it still holds
 * images; returnImage writes both back before finishing. The view that leaves the switcher is
 * unbound when the incoming slide animation ends, and finish releases both adapters and clears the
 * CacheManager.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.sydetro.photoeditor.ImageOptions;
import com.sydetro.photoeditor.ImagePicker;
import com.sydetro.photoeditor.OnPickImageListener;
import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;

public class ImagePickerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Preference file and keys: setSharedPrefs writes the album path and image position, and
	 * loadSharedPrefs reads them back on the next onCreate.
	 */
	private final String		IMAGE_PICKER_PREFS	  = "ImagePickerPrefs";
	private final String		LAST_ALBUM			  = "LAST_ALBUM";
	private final String		LAST_IMAGE_POS		  = "LAST_IMAGE_POS";

	private TextView			m_txt_header;
	private RelativeLayout		m_root_view;
	private ViewGroup			m_thumbnails_view;
	private AlbumsAdapter		m_albums_adapter;
	private ImagesAdapter		m_images_adapter;
	private ViewSwitcher		m_switcher;
	private GridView			m_albums_view;
	private GridView			m_images_view;
	/**
	 * Row of small, medium and big thumb-size buttons; on phablets onConfigurationChanged resizes
	 * it to the shorter screen side.
	 */
	LinearLayout				m_group_thumb_sizes;
	/**
	 * Counts menus added by showContextMenu since the last hide, so hideContextMenu can skip
	 * searching the view tree when it is zero.
	 */
	private int					m_context_menus_count;

	// 0 - small, 1 - medium, 2 - big (preview pager)
	private int					m_thumb_size		  = GalleryImage.THUMB_SIZE_MEDIUM;
	/**
	 * Shared by both adapters and by the unbind methods, which use it to reset cell images;
	 * created in onCreate and cleared in finish.
	 */
	private CacheManager		m_manager;
	/**
	 * Set once by initThumbnailsFolder; it must run before initAlbumsView, which passes this path
	 * to the album adapter.
	 */
	private String				THUMBNAILS_FOLDER;

	/**
	 * Only album clicks change this path and only image-grid clicks change the position; both
	 * start from saved preferences, with null and -1 when nothing was saved.
	 */
	private String				m_selected_album_path;
	private GalleryAlbum		m_selected_album;
	private int					m_selected_image_position;

	/**
	 * One static filter instance is shared by the album scanner and the album adapter.
	 */
	private static final FileFilter m_image_filter = new SupportedImageFilesFilter();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_picker);
		setFonts();
		if (Device.getType(this) == Device.PHONE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The thumbnail folder is set statically on GalleryImage before any adapter is built.
		initThumbnailsFolder();
		loadSharedPrefs();

		m_root_view = (RelativeLayout)findViewById(R.id.groupMain);
		m_thumbnails_view = (ViewGroup)findViewById(R.id.viewAlbumThumbnails);
		m_group_thumb_sizes = (LinearLayout)findViewById(R.id.groupThumbSizes);
		m_switcher = (ViewSwitcher)findViewById(R.id.mainSwitcher);
		// The first child of the switcher is shown without playing the in-animation.
		m_switcher.setAnimateFirstView(false);
		// The cache manager must exist before showAlbumImages or switchToAlbums run, because both
		// hand it to new adapters.
		m_manager = new CacheManager(this);
		// Reopen the last album only if its folder still exists and holds images; otherwise start
		// on the album list. m_selected_album is assigned even when createAlbum returns null.
		if ((m_selected_album_path != null) && (new File(m_selected_album_path).exists()))
        {
	        GalleryAlbum album = GalleryScanner.createAlbum(m_selected_album_path, m_image_filter);
	        if (album != null && album.getImagesCount() > 0)
	        	showAlbumImages(album);
	        else
	        	switchToAlbums();
	        m_selected_album = album;
        }
		else
		{
			switchToAlbums();
		}

		// Button listeners are attached after the starting view is chosen; the buttons come from
		// the layout inflated above.
		initOnClickListeners();
	}

	private void initThumbnailsFolder()
	{
		THUMBNAILS_FOLDER = getFilesDir().getAbsolutePath();
		GalleryImage.setThumbsFolderPath(THUMBNAILS_FOLDER);
	}

	private void setHeader(String header)
	{
		// The header view is looked up lazily on the first call and then reused.
		if (m_txt_header == null)
			m_txt_header = (TextView)findViewById(R.id.txtHeader);
		m_txt_header.setText(header);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// After a rotation, each adapter is detached, its thumb size re-measured for the new
		// screen, the column width reset, and then reattached so the grid rebuilds its cells at
		// the new size.
		if (m_albums_adapter != null)
		{
			m_albums_view.setAdapter(null);
			m_albums_adapter.measureThumbSize();
			m_albums_view.setColumnWidth(m_albums_adapter.getThumbMaxWidth());
			m_albums_view.setAdapter(m_albums_adapter);
		}

		if(m_images_adapter != null)
		{
			m_images_view.setAdapter(null);
			m_images_adapter.measureThumbSize();
			m_images_view.setColumnWidth(m_images_adapter.getThumbMaxWidth());
			m_images_view.setAdapter(m_images_adapter);
			}

		// The shorter screen side is used, so the value is the same in both orientations. For
		// example, 1080x1920 gives w = 1080 whether the device is upright or sideways.
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		int w = m.widthPixels;
		if (w > m.heightPixels)
			w = m.heightPixels;
		if (Device.getType(this) == Device.PHABLET)
		{
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			m_group_thumb_sizes.setLayoutParams(lp);
		}

	}

	/**
	 * Does nothing if the size is unchanged. The first visible position is kept so the same image
	 * stays in view. LARGE opens the preview pager at that position. Other sizes hide the pager,
	 * taking its current page as the position if it was showing, then restart the adapter's thread
	 * and reattach the grid.
	 */
	public void setImagesThumbSize(int thumb_size)
	{
		if (m_thumb_size != thumb_size)
		{
			m_thumb_size = thumb_size;
			selectButton(m_thumb_size);
			hideContextMenu();

			int position = m_images_view.getFirstVisiblePosition();
			// unbindImages releases the adapter's resources and detaches it, which is why
			// runThread and setAdapter must be called again for the grid sizes.
			unbindImages();
			m_images_adapter.setThumbSize(thumb_size);
			m_images_view.setColumnWidth(m_images_adapter.getThumbMaxWidth());
			if (m_thumb_size == GalleryImage.THUMB_SIZE_LARGE)
				switchOnPreviewMode(position);
			else
			{
				ViewPager pager = (ViewPager)findViewById(R.id.pagerThumbsPreview);
				if (pager.getVisibility() == View.VISIBLE)
					position = pager.getCurrentItem();
				pager.setVisibility(View.GONE);
				m_images_adapter.runThread();
				m_images_view.setAdapter(m_images_adapter);
				m_images_view.setSelection(position);
			}
		}
	}

	/**
	 * Live view over the group's children: the child count is read once when the iterator is made,
	 * and remove() always throws.
	 */
	private Iterable<View> children(final ViewGroup group)
	{
		return new Iterable<View>()
		{
			public Iterator<View> iterator()
			{
				return new Iterator<View>()
				{
					private int i = 0, count = group.getChildCount();
					public boolean hasNext()
					{
						return i < count;
					}

					public View next()
					{
						return group.getChildAt(i++);
					}
					
					@Override
					public void remove()
					{
						throw new RuntimeException("Removing children does not allowed.");
					}
				};
			}
		};
	}

	/**
	 * Runs only once the image grid exists. Every image view the adapter created is reset to
	 * NO_IMAGE, the list is emptied so the next bind starts fresh, and the grid is detached.
	 */
	private void unbindImages()
	{
		if (m_images_view != null)
		{
			m_images_adapter.releaseResources();
			for (View v : m_images_adapter.getCreatedViews())
				m_manager.setImageDrawable((ImageView)v, CommonAdapter.NO_IMAGE);
			m_images_adapter.getCreatedViews().clear();
			m_images_view.setAdapter(null);
		}
	}
	
	private void unbindAlbums()
	{
		if (m_albums_view != null)
		{
			m_albums_adapter.releaseResources(false);
			for (View v : m_albums_adapter.getCreatedViews())
				m_manager.setImageDrawable((ImageView)v.findViewById(R.id.albumFirstImage), CommonAdapter.NO_IMAGE);
			m_albums_adapter.getCreatedViews().clear();
			m_albums_view.setAdapter(null);
		}
	}

	public void switchOnPreviewMode(int position)
	{
		ViewPager pager = (ViewPager)findViewById(R.id.pagerThumbsPreview);
		pager.setVisibility(View.VISIBLE);
		// Each call wraps the same images adapter in a new pager adapter; passing false jumps to
		// the page without a smooth scroll.
		pager.setAdapter(new PreviewWrapperAdapter(this, m_images_adapter));
		pager.setCurrentItem(position, false);
	}
	
	private void initAlbumsView(GridView view_albums, CacheManager manager)
	{
		// NO_STRETCH keeps every column at the width the adapter measured for its thumbnails.
		m_albums_adapter = new AlbumsAdapter(this, manager, view_albums, THUMBNAILS_FOLDER, m_image_filter);
		view_albums.setColumnWidth(m_albums_adapter.getThumbMaxWidth());
		view_albums.setStretchMode(GridView.NO_STRETCH);
		view_albums.setOnItemClickListener(this);
		view_albums.setAdapter(m_albums_adapter);
	}

	private void initImagesView(GridView view_images, CacheManager manager, GalleryAlbum album)
	{
		// A null view falls back to the image grid from the layout.
		if (view_images == null)
			view_images = (GridView)findViewById(R.id.gridviewImages);	
		m_images_adapter = new ImagesAdapter(this, manager, album)
		{
			@Override
			public boolean onSingleTap(View v, final int position, MotionEvent e)
			{
				// Single and double taps both return the tapped file on a background thread, and
				// returnImage then saves preferences, sets the result and finishes.
				Thread pick_from_gallery = new Thread()
				{
					public void run()
					{
						returnImage(Uri.fromFile(getAlbum().getImageFile(position)));
					}
				};
				pick_from_gallery.start();
				return super.onSingleTap(v, position, e);
			}
			
			@Override
			public boolean onDoubleTap(View v, final int position, MotionEvent e)
			{
				Thread pick_from_gallery = new Thread()
				{
					public void run()
					{
						returnImage(Uri.fromFile(getAlbum().getImageFile(position)));
					}
				};
				pick_from_gallery.start();
				return super.onDoubleTap(v, position, e);
			}
			
			@Override
			public void onLongPress(View v, int position, MotionEvent e)
			{
				// A long press opens a menu anchored on the pressed cell; onDown below closes any
				// open menu when a new touch starts.
				showContextMenu(v);
				super.onLongPress(v, position, e);
			}
			
			@Override
			public boolean onDown(MotionEvent e)
			{
				hideContextMenu();
				return super.onDown(e);
			}
		};
		// The thumb size is set before the column width is read, so the grid uses the width for
		// the current size.
		m_images_adapter.setThumbSize(m_thumb_size);
		selectButton(m_thumb_size);

		view_images.setColumnWidth(m_images_adapter.getThumbMaxWidth());			
		view_images.setAdapter(m_images_adapter);
		
		view_images.setOnItemClickListener(this);
		view_images.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any scroll that starts closes the menu, since the menu is placed by screen
				// position and would no longer line up with its cell.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					hideContextMenu();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
	}

	private void setFonts()
	{
		// The regular font is applied to the whole tree first, then the header is given its own
		// typeface; swapping the order would overwrite the header font.
		ViewGroup root = (ViewGroup)findViewById(android.R.id.content);
		Fonts.applyFontToViewHierarchy(root, Fonts.get(this, "fonts/RobotoCondensed-Regular.ttf"));
		TextView header = (TextView)findViewById(R.id.txtHeader);
		header.setTypeface(Fonts.get(this, "fonts/DaxlinePro-Light.otf"));
	}

	private void initOnClickListeners()
	{
		 findViewById(R.id.btnBack).setOnClickListener(this);
		 findViewById(R.id.btnCancel).setOnClickListener(this);
		 findViewById(R.id.btnCamera).setOnClickListener(this);
		 
		 findViewById(R.id.btnBigThumbs).setOnClickListener(this);
		 findViewById(R.id.btnMediumThumbs).setOnClickListener(this);
		 findViewById(R.id.btnSmallThumbs).setOnClickListener(this);	
	}
	
	
	private void loadSharedPrefs()
	{
		SharedPreferences prefs = getSharedPreferences(IMAGE_PICKER_PREFS, Context.MODE_PRIVATE);
		String path = prefs.getString(LAST_ALBUM, null);
		// A missing key gives a null path, which starts on the album list, and a position of -1.
		int position = prefs.getInt(LAST_IMAGE_POS, -1);
		m_selected_album_path = path;
		m_selected_image_position = position;
	}
	
	private void setSharedPrefs(String album_path, int image_position)
	{
		SharedPreferences prefs = getSharedPreferences(IMAGE_PICKER_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs_editor = prefs.edit();
		prefs_editor.putString(LAST_ALBUM, album_path);
		prefs_editor.putInt(LAST_IMAGE_POS, image_position);
	    // commit writes synchronously, and returnImage can call it from a worker thread.
	    prefs_editor.commit();
	}

	@Override
	public void onBackPressed()
	{
		// Back from the album list leaves the activity; from the image grid it returns to the
		// albums.
		if (isCurrentView(m_albums_view))
			super.onBackPressed();
		else
			switchToAlbums();
	}

	public void switchToAlbums()
	{
		// The album grid and its adapter are created on first use.
		if (m_albums_view == null)
		{
			m_albums_view = (GridView)findViewById(R.id.gridviewAlbums);
			initAlbumsView(m_albums_view, m_manager);
		}
		
		// The switcher has two views and showNext toggles between them, so this guard stops a
		// second call from flipping back to the images.
		if (!isCurrentView(m_albums_view))
		{
			setHeader("Albums");
			hideContextMenu();
			m_albums_view.setAdapter(m_albums_adapter);
			// The image grid is unbound only after the albums finish sliding in, so the thumbnails
			// stay visible during the slide.
			showNext(R.anim.picker_slide_in_left, R.anim.picker_slide_out_right, new BaseAnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					unbindImages();
				}
			});
			findViewById(R.id.btnCamera).setVisibility(View.VISIBLE);
			findViewById(R.id.btnCancel).setVisibility(View.INVISIBLE);
			findViewById(R.id.groupThumbSizes).setVisibility(View.INVISIBLE);
		}
	}

	public void switchToImages()
	{
		// m_thumbnails_view is the images side of the switcher. m_images_view must already be set
		// by showAlbumImages. In large mode the preview opens at the first image.
		if (!isCurrentView(m_thumbnails_view))
		{
			if(m_thumb_size == GalleryImage.THUMB_SIZE_LARGE)
				switchOnPreviewMode(0);
			else
				m_images_view.setAdapter(m_images_adapter);
			showNext(R.anim.picker_slide_in_right, R.anim.picker_slide_out_left, new BaseAnimationListener()
			{
				@Override
				public void onAnimationEnd(  Animation animation)
				{
					unbindAlbums();
				}
			});
			findViewById(R.id.btnCamera).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
			findViewById(R.id.groupThumbSizes).setVisibility(View.VISIBLE);
		}
	}
	
	private void showNext(int anim_in, int anim_out, Animation.AnimationListener listener)
	{
		Animation in = AnimationUtils.loadAnimation(this, anim_in);
		Animation out = AnimationUtils.loadAnimation(this, anim_out);
		// The listener goes on the incoming animation, so cleanup runs when the new view has
		// finished sliding in.
		in.setAnimationListener(listener);
		m_switcher.setInAnimation(in);
		m_switcher.setOutAnimation(out);
		m_switcher.showNext();
	}

	public boolean isCurrentView(View v)
	{
		return m_switcher.getCurrentView() == v;
	}
	
	public void showAlbumImages(GalleryAlbum album)
	{
		setHeader(album.getName());
		// On the first call the grid and adapter are created. Later calls swap the album on the
		// existing adapter while the grid is detached, and stop the album adapter's thread.
		if (m_images_view == null)
		{
			m_images_view = (GridView)findViewById(R.id.gridviewImages);
			initImagesView(m_images_view, m_manager, album);
		}
		else
		{
			m_images_view.setAdapter(null);
			m_images_adapter.setAlbum(album);
			m_images_view.setAdapter(m_images_adapter);
			m_albums_adapter.stopThread();
		}
		
		switchToImages();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btnBack)
		{
			if (isCurrentView(m_albums_view))
				finish();
			else
				switchToAlbums();
		}
		else if (id == R.id.btnCancel)
			finish();
		else if (id == R.id.btnSmallThumbs)
			setImagesThumbSize(GalleryImage.THUMB_SIZE_SMALL);
		else if (id == R.id.btnMediumThumbs)
			setImagesThumbSize(GalleryImage.THUMB_SIZE_MEDIUM);
		else if (id == R.id.btnBigThumbs)
			setImagesThumbSize(GalleryImage.THUMB_SIZE_LARGE);
		else if (id == R.id.btnCamera)
			ImagePicker.startPickFromCamera(this, new OnPickImageListener.SimplePickImageListener());
	}

	public void selectButton(int th_size)
	{
		findViewById(R.id.btnSmallThumbs).setSelected(th_size == GalleryImage.THUMB_SIZE_SMALL);
		findViewById(R.id.btnMediumThumbs).setSelected(th_size == GalleryImage.THUMB_SIZE_MEDIUM);
		findViewById(R.id.btnBigThumbs).setSelected(th_size == GalleryImage.THUMB_SIZE_LARGE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// An album click records the album, opens it and shows its path in a toast. An image click
		// only records the position that returnImage saves.
		if (parent == m_albums_view)
		{
			AlbumsAdapter adapter = (AlbumsAdapter)parent.getAdapter();
			GalleryAlbum album = adapter.getAlbum(position);
			m_selected_album_path = album.getPath();
			m_selected_album = album;
			showAlbumImages(album);
			Toast.makeText(this, m_selected_album_path, Toast.LENGTH_SHORT).show();
		}
		else if (parent == m_images_view)
		{
			m_selected_image_position = position;
		}
	}

	public void showContextMenu(View v)
	{
		hideContextMenu();
		// Worked example: cell left 100, right 300 and menu width 120 give a left margin of 200 -
		// 60 = 140. With a 720 px screen and a left margin of 650, 650 + 120 = 770 exceeds 720, so
		// the margin moves back by 50 to 600.
		int screen_w = getResources().getDisplayMetrics().widthPixels;
		Rect view_rect = new Rect();
		v.getGlobalVisibleRect(view_rect);
		
		LayoutInflater inflater = getLayoutInflater();
		View context_menu = inflater.inflate(R.layout.view_picker_context_menu, m_root_view, false);
		// The menu is measured before it is added, so its size can be used for placement.
		context_menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int menu_w = context_menu.getMeasuredWidth();
		int menu_h = context_menu.getMeasuredHeight();
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(context_menu.getLayoutParams());
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.leftMargin = Math.max(0, (view_rect.left + view_rect.right) / 2 - (menu_w / 2));
		// The menu's vertical centre sits on the top edge of the pressed cell.
		p.topMargin = view_rect.top - (menu_h / 2);
		if (p.leftMargin + menu_w > screen_w)
			p.leftMargin += screen_w - (p.leftMargin + menu_w);
		context_menu.setLayoutParams(p);
		
		m_root_view.addView(context_menu);
		m_context_menus_count++;
	}

	public void hideContextMenu()
	{
		if (m_context_menus_count < 1)
			return;

		// findViewById returns only the first match, so the loop keeps removing menus until none
		// is left.
		while (true)
		{
			View v = m_root_view.findViewById(R.id.viewContextMenu);
			if (v == null)
				break;
			m_root_view.removeView(v);
		}
		m_context_menus_count = 0;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// 302 - camera photo request
		if (requestCode == ImagePicker.PICK_IMAGE_CAMERA)
		{
			if (resultCode == RESULT_OK)
			{
				Thread pick_from_camera = new Thread()
				{
					@Override
					public void run()
					{
						// A Looper is prepared on this worker thread before the camera pick call
						// runs on it.
						Looper.prepare();
						ImagePicker.pickImageFromCamera(ImagePickerActivity.this, data, new OnPickImageListener.SimplePickImageListener()
						{
							@Override
							public void onImagePicked(String path, ImageOptions options)
							{
								// A successful pick returns the photo's file Uri. Errors are only
								// logged, and the activity stays open.
								ImagePickerActivity.this.returnImage(Uri.fromFile(new File(path)));
							}
							
							public void onError(String error)
							{
								SystemOperations.d(error);
							}
						});
					}
				};
				pick_from_camera.start();
			}			
		}
	}

	@Override
	public void finish()
	{
		// The adapters may never have been created, so each is released only if present.
		if (m_albums_adapter != null)
			m_albums_adapter.releaseResources(true);
		if (m_images_adapter != null)
			m_images_adapter.releaseResources();
		m_manager.clearCache();	
		super.finish();
	}

	public void returnImage(Uri image)
	{
		setSharedPrefs(m_selected_album_path, m_selected_image_position);
		// The result intent carries the chosen image Uri as its data and is set with RESULT_OK.
		Intent result = new Intent("com.example.RESULT_ACTION", image);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
	
	/**
	 * No-op listener, so the anonymous subclasses above override only onAnimationEnd.
	 */
	private static class BaseAnimationListener implements Animation.AnimationListener
    {

		@Override
		public void onAnimationStart(Animation animation) { }

		@Override
		public void onAnimationEnd(Animation animation) { }

		@Override
		public void onAnimationRepeat(Animation animation) { }
    }
}
