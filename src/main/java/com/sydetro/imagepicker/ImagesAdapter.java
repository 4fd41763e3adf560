/*
 * Shows the images of one gallery album as fixed-size thumbnail views and turns touches on them
 * into gesture callbacks that subclasses can override. getView builds an ImageView on first use
 * and only reloads the picture into a recycled one. loadBitmap either shows the cached thumbnail
 * or shows a placeholder and queues a background load on the inherited loader. One touch listener
 * is shared by all thumbnails. It feeds a gesture detector and calls the hooks below with the
 * touched view and the image index stored in that view's tag. setAlbum stops and clears the loader
 * before swapping albums, then restarts it.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.sydetro.photoeditor.utils.Timer;
import com.sydetro.touchretouch4.R;

public class ImagesAdapter extends CommonAdapter {
    /**
     * Background colour for every thumbnail view, read once from resources in the constructor.
     */
    private final int DARK_GREY;
    private GalleryAlbum m_album;

    public ImagesAdapter(Activity activity, CacheManager cache_manager, GalleryAlbum album) {
        super(activity, cache_manager);
        m_album = album;
        // The small thumbnail size is the key loadBitmap uses to look up cached thumbnails.
        setThumbSize(GalleryImage.THUMB_SIZE_SMALL);
        DARK_GREY = m_context.getResources().getColor(R.color.picker_dark_grey);
    }

    public void setAlbum(GalleryAlbum album) {
        // The loader is stopped and emptied before the album changes, so queued requests for the
        // old album are dropped, and only then restarted for the new one.
        m_loader.stopThread();
        m_loader.clear();
        m_album = album;
        m_loader.runThread();
    }

    public GalleryAlbum getAlbum() {
        return m_album;
    }

    @Override
    public synchronized Object getItem(int position) {
        // The position is used directly as the image index within the album.
        return m_album.getImage(position);
    }

    @Override
    public synchronized int getCount() {
        // A null album reports zero items, so an adapter without an album shows an empty grid.
        return m_album == null ? 0 : m_album.getImagesCount();
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A new view gets the shared touch listener and is registered with the base adapter. A
        // recycled view only gets a new picture and index tag. The cast holds because
        // createGalleryImage only makes ImageViews.
        if (convertView == null) {
            v = createGalleryImage(position);
            registerCreatedView(v);
        }
        else {
            loadBitmap(m_album, position, (ImageView) convertView);
            v = convertView;
        }
        return v;
    }

    /**
     * Created lazily and then reused by every thumbnail view.
     */
    private View.OnTouchListener m_touch_listener;

    private View.OnTouchListener getTouchListener() {
        if (m_touch_listener == null) {
            m_touch_listener = new View.OnTouchListener() {
                // Built once, with the context of the first view that is touched.
                private GestureDetectorCompat detector;
                // The last view that received a touch. Gesture callbacks read it to learn which
                // thumbnail they concern.
                private View touched_view;

                private View getTouchedView() {
                    return touched_view;
                }

                private GestureDetectorCompat getDetector(Context c) {
                    if (detector == null) {
                        detector = new GestureDetectorCompat(c, new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onDown(MotionEvent e) {
                                return ImagesAdapter.this.onDown(e);
                            }

                            @Override
                            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                                return ImagesAdapter.this.onScroll(e1, e2, distanceX, distanceY);
                            }

                            @Override
                            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                                return ImagesAdapter.this.onFling(e1, e2, velocityX, velocityY);
                            }

                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                View v = getTouchedView();
                                // The index comes from the tag that loadBitmap sets. A view
                                // without that tag reports position -1.
                                Integer position = (Integer) v.getTag(R.id.imageIndexTag);
                                if (position == null)
                                        position = -1;
                                Context context = v.getContext();
                                response(context, "onDoubleTap");
                                return ImagesAdapter.this.onDoubleTap(v, position, e);
                            }

                            @Override
                            public boolean onSingleTapConfirmed(MotionEvent e) {
                                View v = getTouchedView();
                                Integer position = (Integer) v.getTag(R.id.imageIndexTag);
                                if (position == null)
                                        position = -1;
                                Context context = getTouchedView().getContext();
                                response(context, "onSingleTapConfirmed");
                                return ImagesAdapter.this.onSingleTap(v, position, e);
                            }

                            @Override
                            public void onLongPress(MotionEvent e) {
                                View v = getTouchedView();
                                Integer position = (Integer) v.getTag(R.id.imageIndexTag);
                                if (position == null)
                                        position = -1;
                                Context context = getTouchedView().getContext();
                                response(context, "onLongPress");
                                ImagesAdapter.this.onLongPress(v, position, e);
                            }
                        });
                    }
                    return detector;
                }

                // Empty hook called with the gesture's name before each tap and long-press
                // callback.
                public void response(Context c, String name) { }

                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    // Stored before the event reaches the detector, so callbacks fired by this
                    // same event see the right view.
                    touched_view = v;
                    getDetector(v.getContext()).onTouchEvent(e);
                    // Move events also go to onMove, in addition to any onScroll the detector
                    // reports for them.
                    if (e.getActionMasked() == MotionEvent.ACTION_MOVE)
                            ImagesAdapter.this.onMove(e);
                    // Consuming every event, including the first down, keeps the view receiving
                    // the rest of the gesture.
                    return true;
                }
            };
        }
        return m_touch_listener;
    }

    /**
     * The gesture hooks below do nothing by default. The boolean ones return true, and subclasses
     * override them.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }

    public boolean onMove(MotionEvent e) {
        return true;
    }

    public boolean onSingleTap(View v, int position, MotionEvent e) {
        return true;
    }

    public boolean onDoubleTap(View v, int position, MotionEvent e) {
        return true;
    }

    public void onLongPress(View v, int position, MotionEvent e) { }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    /**
     * Each view is sized to the maximum thumbnail width and height. The dark grey background shows
     * around the picture while it loads.
     */
    private View createGalleryImage(int image_index) {
        ImageView v = new ImageView(m_context);
        v.setBackgroundColor(DARK_GREY);
        v.setLayoutParams(new AbsListView.LayoutParams(m_thumb_max_width, m_thumb_max_height));
        v.setOnTouchListener(getTouchListener());
        loadBitmap(m_album, image_index, v);
        return v;
    }

    /**
     * Times itself with Timer on both paths. A cached thumbnail is shown centre-cropped at once.
     * Otherwise the NO_IMAGE placeholder is shown and the album, view, index, maximum size and
     * thumbnail size are pushed to the loader.
     */
    private void loadBitmap(GalleryAlbum album, int image_index, ImageView thumb) {
        Timer.startTrackingTime();
        GalleryImage image = album.getImage(image_index);
        // Set on new and recycled views alike, so tap callbacks report the index the view
        // currently shows.
        thumb.setTag(R.id.imageIndexTag, image_index);
        BitmapDrawable bg = image.getThumbCache(getThumbSize());
        if (bg != null) {
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            m_cache_manager.setImageDrawable(thumb, bg);
            Timer.timeLapsed("loadBitmap");
        }
        else {
            m_cache_manager.setImageDrawable(thumb, NO_IMAGE);
            m_loader.push(album, thumb, NO_IMAGE, ImageView.ScaleType.CENTER_CROP, m_thumb_max_width, m_thumb_max_height, null, image_index, m_thumb_size);
            Timer.timeLapsed("loadBitmap");
        }
    }
}
