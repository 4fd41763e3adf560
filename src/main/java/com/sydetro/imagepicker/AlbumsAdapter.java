/*
 * Feeds a grid of photo albums, one square cell per album showing its name and the thumbnail of
 * its first image. The constructor sizes cells through CommonAdapter, then passes that size to a
 * GalleryScanner and keeps the album list it returns. Every read of that list locks on it. When
 * the scanner reports a change, ScanGalleryListener reposts notifyDataSetChanged onto the UI
 * thread. Thumbnails come from the CacheManager when cached; otherwise they are queued on the
 * inherited ImageLoader behind the NO_IMAGE placeholder.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

import java.io.FileFilter;
import java.util.List;

public class AlbumsAdapter extends CommonAdapter {
    private GalleryScanner m_scanner;
    private LayoutInflater m_inflater;
    private ViewGroup m_owner;

    /**
     * Every read in this class locks on this list object; getCount treats null as no albums.
     */
    private List<GalleryAlbum> m_albums;

    public AlbumsAdapter(Activity activity, CacheManager manager, ViewGroup owner, String thumbnails_folder,
                         FileFilter filter) {
        super(activity, manager);

        // Must run before the scanner is built: setThumbSize fills m_thumb_max_width and
        // m_thumb_max_height through measureThumbSize, and both are passed on just below.
        setThumbSize(GalleryImage.THUMB_SIZE_SMALL);

        m_scanner = new GalleryScanner(activity, manager, thumbnails_folder, m_thumb_max_width, m_thumb_max_height);
        m_scanner.setContentFilter(filter);
        // The listener holds this adapter, so each scanner update ends in notifyDataSetChanged on
        // the UI thread.
        m_scanner.setOnChangeListener(new ScanGalleryListener(activity, this));
        m_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_owner = owner;
        m_albums = m_scanner.scan();
    }

    @Override
    public int getCount() {
        // Each count query resumes the scanner thread, which undoes a suspendThread from
        // releaseResources(false) once the grid asks for data again.
        m_scanner.resumeThread();
        int items_count = 0;
        if (m_albums != null) {
            synchronized (m_albums) {
                items_count = m_albums.size();
            }
        }
        return items_count;
    }

    public GalleryAlbum getAlbum(int position) {
        synchronized (m_albums) {
            return m_albums.get(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View imageView;
        // A new cell is registered in CommonAdapter's created views; a recycled cell already
        // carries an AlbumInfo tag and is only refilled.
        if (convertView == null) {
            synchronized (m_albums) {
                imageView = createGalleryAlbum(m_albums.get(position));
                registerCreatedView(imageView);
            }
        } else {
            imageView = convertView;
            synchronized (m_albums) {
                setItemAttributes(imageView, m_albums.get(position));
            }
        }

        return imageView;
    }

    public View createGalleryAlbum(GalleryAlbum album) {
        // Inflated against m_owner without attaching, so layout params exist and can be set to the
        // square thumbnail size.
        ViewGroup v = (ViewGroup) m_inflater.inflate(R.layout.view_album_layout, m_owner, false);
        v.getLayoutParams().width = getThumbMaxWidth();
        v.getLayoutParams().height = getThumbMaxHeight();

        TextView name = (TextView) v.findViewById(R.id.albumName);
        ImageView image = (ImageView) v.findViewById(R.id.albumFirstImage);
        AlbumInfo info = new AlbumInfo(name, image);
        // The tag caches both child views, so setItemAttributes can refill recycled cells without
        // looking them up again.
        v.setTag(info);
        setItemAttributes(v, album);

        Fonts.applyFontToViewHierarchy(v, Fonts.get(v.getContext(),"fonts/Roboto-Light.ttf"));

        return v;
    }

    public void setItemAttributes(View v, GalleryAlbum album) {
        AlbumInfo album_info = (AlbumInfo) v.getTag();
        album_info.name.setText(album.getName());
        // Index 0 means the cell shows the album's first image, at the small thumbnail size.
        loadBitmap(album, album_info.image,0,GalleryImage.THUMB_SIZE_SMALL);
    }

    private void loadBitmap(GalleryAlbum album, ImageView thumb, int image_index,int thumb_size) {
        GalleryImage image = album.getImage(image_index);
        // Records under imageIndexTag which image this ImageView is meant for, before any
        // asynchronous load is queued.
        thumb.setTag(R.id.imageIndexTag,image_index);
        BitmapDrawable bg = image.getThumbCache(thumb_size);
        // On a cache hit the drawable is bound through the cache manager at once. On a miss the
        // placeholder is bound, and the loader is asked for the thumbnail, center-cropped to the
        // cell bounds, with the same index and size.
        if (bg != null) {
            m_cache_manager.setImageDrawable(thumb, bg);
        } else {
            m_cache_manager.setImageDrawable(thumb, NO_IMAGE);
            m_loader.push(
                    album,
                    thumb,
                    NO_IMAGE,
                    ImageView.ScaleType.CENTER_CROP,
                    m_thumb_max_width,
                    m_thumb_max_height,
                    null,
                    image_index,
                    thumb_size
            );
        }
    }

    /**
     * With stop_scan false the scanner is only suspended, and the next getCount resumes it; true
     * releases the scanner's resources.
     */
    public void releaseResources(boolean stop_scan) {
        super.releaseResources();

        if(stop_scan) {
            m_scanner.releaseResources();
        } else {
            m_scanner.suspendThread();
        }
    }

    /**
     * One object plays both roles: galleryUpdated, called by the scanner, posts this Runnable so
     * that run calls notifyDataSetChanged on the UI thread.
     */
    private static class ScanGalleryListener implements Runnable, GalleryScanner.OnChangeListener {
        private Activity activity;
        private BaseAdapter adapter;

        public ScanGalleryListener(Activity activity, BaseAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void galleryUpdated() {
            activity.runOnUiThread(this);
        }
    }

    private static class AlbumInfo {
        public final TextView name;
        public final ImageView image;

        public AlbumInfo(TextView name, ImageView image) {
            this.name = name;
            this.image = image;
        }
    }
}
