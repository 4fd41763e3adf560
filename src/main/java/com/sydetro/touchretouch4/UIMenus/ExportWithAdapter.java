/*
 * Pages a grid of share targets for a ViewPager. The first slot on the first page is a "save to
 * gallery" button, and every later slot is one entry of m_intents, with getPageCapacity() slots
 * per page spread over three row layouts. When destroyItem removes a page, the page goes onto a
 * stack, and instantiateItem later refills it with updatePage instead of inflating a new one. Each
 * item keeps its ItemWithPriority in its tag, or null for the gallery button. onClick raises that
 * item's priority and passes the intent, or null for the gallery button, to the listener.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.utils.ActivityResolver;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.R;

import java.util.Stack;

public class ExportWithAdapter extends PagerAdapter implements View.OnClickListener {

    public static final boolean ENABLE_GRAYSCALE_FILTER = false;

    /**
     * Slot index -1 means the gallery button and index k means m_intents[k], so page slots run
     * from -1 up to m_intents.length - 1.
     */
    protected final ActivityResolver.ItemWithPriority<Intent>[] m_intents;
    private int m_page_capacity;
    /**
     * Holds pages that destroyItem detached, so instantiateItem can reuse them before it inflates
     * anything new.
     */
    private Stack<View> m_pages_pool;
    private OnClickPageItemListener m_listener;

    public interface OnClickPageItemListener {
        public void onClickPageItem(View v, Intent intent);
    }

    public ExportWithAdapter(Context context, ActivityResolver.ItemWithPriority<Intent>[] intents, OnClickPageItemListener listener) {
        super();

        m_intents = intents;
        m_listener = listener;
        m_pages_pool = new Stack<View>();

        // Nine gives three rows of three, because the three row layouts each take capacity /
        // (capacity / 3) = 3 items.
        setPageCapacity(9);
    }

    public final void setPageCapacity(int items_count) {
        m_page_capacity = items_count;
    }

    public final int getPageCapacity() {
        return m_page_capacity;
    }

    @Override
    public final int getCount() {
        // A float avoids integer division. For example, 10 intents give 11 items, 11 / 9 rounds up
        // to 2 pages, and with no intents there is still 1 item and 1 page.
        float items_count = m_intents.length + 1; // + save to gallery button

        return Math.max(1, (int) Math.ceil(items_count / getPageCapacity()));
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int page_index) {
        View item;
        // With capacity 9, page 0 starts at -1 and covers the gallery button plus intents 0 to 7,
        // and page 1 starts at 8.
        int start = getPageCapacity() * page_index - 1; // minus 1 so the first page starts with the save to gallery button

        if (m_pages_pool.isEmpty()) {
            item = createPage(container, start, getPageCapacity());
            // Only newly inflated pages get the font, because a page taken from the pool already
            // had it applied.
            Fonts.applyFontToViewHierarchy(item, Fonts.get(container.getContext(), "fonts/Roboto-Light.ttf"));
        } else {
            item = m_pages_pool.pop();
            updatePage(item, start, getPageCapacity());
        }

        container.addView(item);

        return item;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // Only View objects are removed and pooled, and any other object is ignored.
        if (object != null & object instanceof View) {
            View page = (View) object;

            container.removeView(page);
            m_pages_pool.push(page);
        }
    }

    @Override
    public final boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    protected View createPage(ViewGroup container, int start, int count) {
        Context c = container.getContext();
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PackageManager manager = c. getPackageManager();

        View page = inflater.inflate(R.layout.view_export_with_quick, container, false);
        LinearLayout[] items_layout = findItemLayouts(page);

        int layout_index = 0;
        // end is an exclusive index into m_intents. On page 0 with 20 intents, end = min(-1 + 9,
        // 20) = 8.
        int end = Math.min(start + count, m_intents.length);
        for (int i = 0; i < count; ++i) {
            LinearLayout layout = items_layout[layout_index];

            // The row is checked before each add, so with capacity 9 the row changes at i = 3 and
            // at i = 6, and each row holds three items.
            if (layout.getChildCount() >= count / (getPageCapacity() / 3)) {
                ++layout_index;
                layout = items_layout[layout_index];
            }

            View item;
            // Slot -1 passes this check whenever end >= 0, so updatePageItem turns it into the
            // gallery button even when m_intents is empty.
            if (start + i < end) {
                item = createPageItem(inflater, layout, manager, start + i);
            } else {
                // Placeholder gets the click listener too: updatePage may later make it visible
                // and fill it when the page is reused.
                item = inflatePageItem(inflater, layout);
                item.setOnClickListener(this);
                item.setVisibility(View.INVISIBLE);
            }

            layout.addView(item);
        }

        return page;
    }

    protected View inflatePageItem(LayoutInflater inflater, ViewGroup container) {
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        View item = inflater.inflate(R.layout.view_export_with_item, container, false);
        item.setLayoutParams(params);

        return item;
    }

    protected View createPageItem(LayoutInflater inflater, ViewGroup container, PackageManager manager, int index) {
        View item = inflatePageItem(inflater, container);

        updatePageItem(manager, item, index);
        item.setOnClickListener(this);

        return item;
    }

    protected void updatePage(View page, int start, int count) {
        Context c = page.getContext();
        PackageManager manager = c.getPackageManager();

        LinearLayout[] items_layout = findItemLayouts(page);

        int index = start;
        int end = Math.min(start + count, Math.max(m_intents.length, 1));
        // Walks the rows in order and each row's children left to right, in the same order
        // createPage filled them. Slots past end are hidden instead of removed, so the page keeps
        // its full grid for later reuse.
        for (int i = 0; i < getPageCapacity() / 3; ++i) {
            for (int j = 0; j < count / (getPageCapacity() / 3); ++j) {
                View item = items_layout[i].getChildAt(j);
                if (index < end) {
                    item.setVisibility(View.VISIBLE);
                    updatePageItem(manager, item, index);
                    ++index;
                } else {
                    item.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private LinearLayout[] findItemLayouts(View page) {
        LinearLayout items_1 = (LinearLayout) page.findViewById(R.id.items1);
        LinearLayout items_2 = (LinearLayout) page.findViewById(R.id.items2);
        LinearLayout items_3 = (LinearLayout) page.findViewById(R.id.items3);

        return new LinearLayout[] {items_1, items_2, items_3};
    }

    protected void updatePageItem(PackageManager manager, View item, int index) {
        ImageView img = (ImageView) item.findViewById(R.id.imgItemIcon);
        TextView name = (TextView) item.findViewById(R.id.txtItemName);

        // The gallery slot gets the btnSaveToGallery id, which onClick checks before it reads the
        // tag. Clearing the tag keeps a reused view from carrying an old intent.
        if (index == -1) {
            item.setId(R.id.btnSaveToGallery);
            img.setImageResource(R.drawable.gallery_icon);
            name.setText(item.getResources().getString(R.string.ios_gallery_40583b5));
            item.setTag(null);
        } else {
            Drawable icon = null;
            String label = null;
            Intent intent = m_intents[index].item;

            // Uses the cached icon and label when both are present. If either one is missing, both
            // are loaded again from the PackageManager.
            if (intent instanceof ActivityResolver.IntentWithCache) {
                ActivityResolver.IntentWithCache iwc = (ActivityResolver.IntentWithCache) intent;
                icon = iwc.getIcon();
                label = iwc.getLabel();
            }

            if (icon == null || label == null) {
                try {
                    ActivityInfo info = manager.getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
                    icon = manager.getActivityIcon(intent);
                    label = info.loadLabel(manager).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    // If the activity is not found, the stack trace is printed and the icon and
                    // label keep whatever values they had, which may be null.
                    e.printStackTrace();
                }
            }

            // Resetting the id matters because a pooled view may have been the gallery button
            // before. Without the reset, onClick would still treat it as the gallery button.
            item.setId(0);
            img.setImageDrawable(icon);
            name.setText(label);
            item.setTag(m_intents[index]);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The gallery button skips the priority update and reaches the listener with a null
        // intent.
        if (v.getId() != R.id.btnSaveToGallery) {
            ActivityResolver.ItemWithPriority<Intent> item = (ActivityResolver.ItemWithPriority<Intent>) v.getTag();
            item.increasePriority(v.getContext());
            intent = item.item;
        }

        if (m_listener != null) {
            m_listener.onClickPageItem(v, intent);
        }
    }

}
