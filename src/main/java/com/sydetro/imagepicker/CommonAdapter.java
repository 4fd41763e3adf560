/*
 * Base for the picker's grid adapters: it owns an ImageLoader tied to the shared CacheManager,
 * sizes square thumbnail cells to fill the screen width, and keeps the views that subclasses
 * create. setThumbSize picks a size class, and measureThumbSize turns it into a column count and
 * cell side. It also tells the loader roughly how many cells fit on one screen. releaseResources
 * stops the loader thread, then clears its queue.
 */
package com.sydetro.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.BaseAdapter;

import com.sydetro.touchretouch4.R;

import java.util.ArrayList;

public abstract class CommonAdapter extends BaseAdapter {
    protected final ArrayList<View> m_created_views;
    protected final ImageLoader m_loader;
    protected final CacheManager m_cache_manager;
    protected final Context m_context;

    /**
     * Placeholder shared by all adapters, loaded from resources by the first one constructed.
     */
    public static Drawable NO_IMAGE;

    protected int m_thumb_max_width;
    protected int m_thumb_max_height;
    protected int m_thumb_size;
    protected int m_columns_count;

    public CommonAdapter(Activity activity, CacheManager manager) {
        m_context = activity;
        m_cache_manager = manager;
        m_created_views = new ArrayList<>();
        m_loader = new ImageLoader(activity,manager);

        if (NO_IMAGE==null){
            NO_IMAGE = activity.getResources().getDrawable(R.drawable.picker_no_image);
        }
    }



    @Override
    public Object getItem(int position) {
        // Items are not exposed here; subclasses offer their own accessors, such as
        // AlbumsAdapter.getAlbum.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    public void setThumbSize(int size){
        // Unknown values fall back to the small size, and the cell size is measured again in
        // either case.
        switch (size){
            case GalleryImage.THUMB_SIZE_SMALL:
            case GalleryImage.THUMB_SIZE_MEDIUM:
            case GalleryImage.THUMB_SIZE_LARGE:
                break;
            default:
                size = GalleryImage.THUMB_SIZE_SMALL;
                break;
        }
        m_thumb_size = size;
        measureThumbSize();
    }

    public int getThumbSize(){
        return m_thumb_size;
    }

    public int getThumbMaxWidth(){
        return m_thumb_max_width;
    }

    public int getThumbMaxHeight(){
        return m_thumb_max_height;
    }

    public int getColumnsCount(){
        return m_columns_count;
    }

    public void measureThumbSize(){
        int min_num_columns = ColumnsCount.get(m_context,m_thumb_size);
        Resources res = m_context.getResources();
        DisplayMetrics m = res.getDisplayMetrics();
        float h_spacing = res.getDimension(R.dimen.albums_horizontal_spacing);
        float spacing = h_spacing * (min_num_columns + 1);
        // Example: 1080 px wide, 8 px spacing, at least 3 columns. Spacing is 32 and the minimum
        // width floor(1048/3) = 349, giving 1080/349 = 3 columns. Free space is 1080 - 3*357 - 8 =
        // 1, so each cell is 349 + floor(1/3) = 349 px square.
        int min_column_width = (int) Math.floor((m.widthPixels-spacing)/(float)min_num_columns);
        m_columns_count = m.widthPixels / min_column_width;
        float free_space = (m.widthPixels-m_columns_count*(min_column_width+h_spacing))-h_spacing;
        int column_width = min_column_width+(int)Math.floor(free_space/(float)m_columns_count);
        m_thumb_max_height = m_thumb_max_width = column_width;

        // On a 1920 px high screen this is 3 * 1920/349 = 16.5, truncated to 16 visible items for
        // the loader.
        int items_count = (int) (m_columns_count*((float)m.heightPixels/(float)m_thumb_max_height));
        m_loader.setVisibleItemsCount(items_count);
    }

    protected void registerCreatedView(View v) {
        m_created_views.add(v);
    }

    public ArrayList<View> getCreatedViews() {
        return m_created_views;
    }

    public final void runThread() {
        m_loader.runThread();
    }

    public final void stopThread() {
        m_loader.stopThread();
    }

    public final void clear() {
        m_loader.clear();
    }

    /**
     * Stops the loader thread, then clears its queued work.
     */
    public void releaseResources() {
        stopThread();
        clear();
    }
}
