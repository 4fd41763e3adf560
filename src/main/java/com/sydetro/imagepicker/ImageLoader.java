/*
 * Loads gallery thumbnails off the UI thread and hands them to image views. push fills a pooled
 * StackElement with the request and queues it, starting a BackgroundDecoder if none is running.
 * The decoder pops each request and takes the thumbnail from the image's cache, a stored file or a
 * fresh build. It then posts a pooled UIRunnable to the activity's UI thread. Each view's
 * R.id.imageIndexTag is compared with the request index before decoding and again before posting,
 * so a view rebound meanwhile does not get another item's picture.
 */
package com.sydetro.imagepicker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.sydetro.touchretouch4.R;

@SuppressWarnings("deprecation")
public class ImageLoader
{
	/**
	 * One queued thumbnail request; instances are reused from m_items_pool, so push overwrites
	 * every field.
	 */
	private static class StackElement
	{
		public GalleryAlbum album;
		public ImageView image_view;
		public Drawable no_image_drawable;
		public ScaleType scale_type;
		public Animation animation;
		public int thumb_max_width;
		public int thumb_max_height;
		public int thumb_size;
		public int item_index;
	}

	
	/**
	 * Applies a decoded drawable on the UI thread; instances come from m_runnables_pool and hold
	 * their request until run returns it.
	 */
	private class UIRunnable implements Runnable
	{
		private ImageView img;
		private StackElement element;
		private Drawable bmp;
	
		public void setBitmap(StackElement element, Drawable bmp)
		{
			// A reused runnable may still hold an earlier request, which goes back to the item
			// pool before being replaced.
			unbindElement();
			
			this.element = element;
			img = element.image_view;
			this.bmp = bmp;
		}
		
		public void run()
		{
			img.setScaleType(element.scale_type);
			m_manager.setImageDrawable(img, bmp);
			Animation animation = element.animation;
			if(animation != null)
				img.setAnimation(animation);
			
			// Once the drawable is set, the element and then this runnable return to their pools,
			// so the runnable must not be used after adding itself.
			unbindElement();
			
			synchronized(m_runnables_pool)
			{	
				m_runnables_pool.add(this);
			}
		}
		
		private void unbindElement()
		{
			if(element != null)
			{
				synchronized(m_items_pool)
				{
					m_items_pool.add(element);
					element = null;
				}
			}
		}
	};
	
    private class BackgroundDecoder extends Thread
    {
    	private volatile boolean m_stop;
    	// Each decoder has its own options, since one stopped may still be decoding beside the next.
    	private final BitmapFactory.Options options = new BitmapFactory.Options();
    	
    	private void sleepms(long millis)
    	{
    		try 
			{
				Thread.sleep(millis);
			} 
    		catch (InterruptedException e)
			{
				e.printStackTrace();
			}
    	}
    	
    	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void run()
    	{
    		// Polls the queue, waiting a second whenever it is empty, until stopWork sets m_stop.
    		while(!m_stop)
    		{
    			if(isEmpty())
            	{
    				sleepms(1000);
            		continue;
            	}
    	
    			StackElement element = pop();
    			// A decoder still finishing after stopThread may have taken the last request.
    			if(element == null)
    				continue;
    			// skip views that have been rebound to another item meanwhile
    			synchronized(element.image_view)
        		{
    				int img_index = (Integer)element.image_view.getTag(R.id.imageIndexTag);
    				if(img_index != element.item_index)
    					continue;
    			}
    			
    			GalleryAlbum album = element.album;
    			GalleryImage image = album.getImage(element.item_index);
    			
    			// The cache for this size is tried first; on a miss a thumbnail is built when none
    			// exists on disk, otherwise the stored file is decoded, and either result is
    			// cached for later requests.
    			BitmapDrawable bmp_drw = image.getThumbCache(element.thumb_size);
    			if(bmp_drw == null && !image.isThumbExist(element.thumb_size))
    			{ 	
    	    		Bitmap bmp = image.buildAndGetThumbnail(m_activity, m_manager, 
    	    				element.thumb_max_width, element.thumb_max_height, element.thumb_size);
    	        	bmp_drw = image.setThumbCache(m_resources, bmp, element.thumb_size);
                }
    			else if(bmp_drw == null && image.isThumbExist(element.thumb_size))
    			{
	    			if(!(CacheManager.isPreHoneycomb()))
	    			{
	    				// This decoder reuses its options object for every decode. Resetting the sample
	    				// size to 1 and supplying a reusable bitmap lets the decoder write into
	    				// existing memory on Honeycomb and later.
	    				options.inSampleSize = 1;
	    				options.inBitmap = m_manager.getReusableBitmap();
	    			}
	    			
    				Bitmap bmp = m_manager.decodeFile(image.getThumbPath(element.thumb_size), options);
    	    		bmp_drw = image.setThumbCache(m_resources, bmp, element.thumb_size);	
    			}

    			
    			// A stopped decoder posts nothing; its drawable is only marked recently used
    			// before the thread ends.
    			if(!m_stop)
    			{
        			synchronized(element.image_view)
        			{
        				// The view is checked again because it may have been rebound during
        				// decoding; a null result shows the request's placeholder drawable
        				// instead.
        				int img_index = (Integer)element.image_view.getTag(R.id.imageIndexTag);
        				if(img_index == element.item_index)
        				{
        					if(bmp_drw == null)
        	        			setImageBitmap(element, element.no_image_drawable);
        					else
        	        			setImageBitmap(element, bmp_drw);
        				}
        				else
        					m_manager.setRecentlyUsed(bmp_drw);
        			}
    			}
    			else
    			{
    				m_manager.setRecentlyUsed(bmp_drw);
    				return;
    			}
    		}
    	}
    	
    	/**
    	 * Takes a runnable from the pool under its lock, binds the request to it and queues it on
    	 * the UI thread, where running it returns both to their pools.
    	 */
    	private void setImageBitmap(StackElement element, Drawable bmp)
    	{
    		UIRunnable runnable = null;
    		
    		synchronized(m_runnables_pool)
			{		
				runnable = m_runnables_pool.get();
    		}
    		
    		runnable.setBitmap(element, bmp);
    		
    		m_activity.runOnUiThread(runnable);
    	}
    	
    	/**
    	 * A Thread can start only once, so runThread creates a new decoder after each stopThread
    	 * instead of restarting this one.
    	 */
    	public synchronized void startWork()
    	{
    		m_stop = false;
    		start();
    	}
    	
    	public synchronized void stopWork()
    	{
    		m_stop = true;
    	}
    };
    
    private Activity m_activity;
    private Resources m_resources;
    private CacheManager m_manager;
	private final ImageQueue<StackElement> m_task_stack;
	private final ObjectPool<StackElement> m_items_pool;
	private final ObjectPool<UIRunnable> m_runnables_pool;
	/**
	 * Current decoder, or null when none runs; set only by runThread and cleared by stopThread.
	 */
	private BackgroundDecoder m_thread;
    
    public ImageLoader(Activity activity, CacheManager manager)
    {
    	m_activity = activity;
    	m_resources = m_activity.getResources();
    	m_manager = manager;
    	m_task_stack = new ImageQueue<ImageLoader.StackElement>(50);
    	m_items_pool = new ObjectPool<StackElement>()
		{
    		protected StackElement create()
    		{
    			return new StackElement();
    		}
		};
    	
    	m_runnables_pool = new ObjectPool<ImageLoader.UIRunnable>()
		{
    		protected UIRunnable create()
    		{
    			return new UIRunnable();
    		}
		};
    }
    
    public synchronized void setVisibleItemsCount(int count)
    {
    	m_task_stack.setVisibleItemsCount(count);
    }
    
	/**
	 * The view must carry an Integer R.id.imageIndexTag, since the decoder casts it and skips the
	 * request when it differs from index.
	 */
	public synchronized void push(GalleryAlbum album, ImageView image_view, 
			Drawable no_image_drawable, ScaleType scale_type, 
			int thumb_max_width, int thumb_max_height, Animation animation, int index,
			int thumb_size)
	{
		StackElement item;
		
		synchronized(m_items_pool)
		{
			item = m_items_pool.get();
		}
				
		item.album = album;
		item.image_view = image_view;
		item.no_image_drawable = no_image_drawable;
		item.scale_type = scale_type;
		item.thumb_max_width = thumb_max_width;
		item.thumb_max_height = thumb_max_height;
		item.animation = animation;
		item.item_index = index;
		item.thumb_size = thumb_size;
		
		m_task_stack.push(item);
		runThread(); 
	}
	
	private synchronized StackElement pop()
	{
		return m_task_stack.pop();
	}
	
	public synchronized boolean isEmpty()
	{
		return m_task_stack.isEmpty();
	}
	
	public synchronized void clear()
	{
		m_task_stack.clear();
	}
	
	/**
	 * Creates a decoder only when none exists, so repeated pushes share one thread.
	 */
	public synchronized void runThread()
	{
		if(m_thread == null)
		{
			m_thread = new BackgroundDecoder();
			m_thread.startWork();
		}
	}
		
	/**
	 * Only flags the decoder and drops the reference; the old thread may still finish its current
	 * request while a later push starts a new one.
	 */
	public synchronized void stopThread()
	{
		if(m_thread != null)
		{
			m_thread.stopWork();
			m_thread = null;
		}
	}
}
