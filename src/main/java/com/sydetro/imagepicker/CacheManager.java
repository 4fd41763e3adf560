/*
 * Tracks which bitmap drawables are shown on which ImageViews, and frees bitmaps when the app's
 * heap grows too large. setImageDrawable is how views get drawables. It keeps a view-to-pair map
 * and a drawable-to-pair map in step, where each MutablePair holds one drawable and the views
 * showing it, and it pushes the drawable onto m_recently_used. The bitmap factory wrappers call
 * freeMemoryIfNeeded before each allocation. That method takes drawables from m_recently_used,
 * puts back those still bound, and unbinds and frees the rest while usage stays above half the
 * memory class. Bindings and the list are guarded by sync_obj; the memory math uses the instance
 * lock.
 */
package com.sydetro.imagepicker;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.sydetro.photoeditor.SystemOperations;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class CacheManager {
        private final Object sync_obj = new Object();
        /**
         * Eviction candidates: setImageDrawable and setRecentlyUsed push onto it, and
         * freeMemoryIfNeeded pops from it.
         */
        private UsageAwareList<BitmapDrawable> m_recently_used = new UsageAwareList<>(100);
        /**
         * For a bound view, both maps point at the same MutablePair, so either the view or the
         * drawable leads to the whole binding.
         */
        private HashMap<View, MutablePair> m_view_drawable_binding = new HashMap<>();
        private HashMap<Drawable, MutablePair> m_drawable_view_binding = new HashMap<>();
        private Set<SoftReference<Bitmap>> m_reusable_bitmaps;
        /**
         * Heap budget in megabytes from ActivityManager.getMemoryClass; the usage figures below
         * are relative to it, not to Runtime.maxMemory.
         */
        private int m_mem_class;

    public CacheManager(Context context) {
        if (!isPreHoneycomb()) {
            m_reusable_bitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
        }

        ActivityManager activity_manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        m_mem_class = activity_manager.getMemoryClass();
    }

    /**
     * Returns true here, so freeBitmap always recycles and getReusableBitmap returns null.
     */
    public static final boolean isPreHoneycomb() {
            return true;
        }

        private double getAvailableMemory() {
            // Long division by 1048576 truncates each figure to whole megabytes before
            // subtracting. For example, 40.9 MB allocated with 8.2 MB free counts as 40 - 8 = 32
            // MB used.
            double allocated = Runtime.getRuntime().totalMemory() / 1048576L;
            double free = Runtime.getRuntime().freeMemory() / 1048576L;
            double used = allocated - free;
            double max = m_mem_class;
            double available = max - used;
            return available;
        }

        private double getMaxMemory() {
            return m_mem_class;
        }

        public synchronized float getMemoryUsagePercent() {
            double available = getAvailableMemory();
            double max = getMaxMemory();
            // A fraction, not a percent. With a memory class of 64 and 32 MB used, available is 32
            // and the result is 1 - 32/64 = 0.5. It exceeds 1 once used passes the class.
            return (float) (1 - available / max);
        }

        public void clearCache() {
            synchronized (sync_obj) {
                // Each recently used drawable is unbound from its views before its bitmap is
                // recycled. Drawables still bound are recycled in the second pass, and both maps
                // are emptied.
                for (BitmapDrawable cache : m_recently_used) {
                    removeDrawable(cache);
                    recycleBitmap(cache.getBitmap());
                }

                m_recently_used.clear();

                if (!m_drawable_view_binding.isEmpty()) {
                    for (Drawable d : m_drawable_view_binding.keySet()) {
                        if (d instanceof BitmapDrawable) {
                            Bitmap b = ((BitmapDrawable) d).getBitmap();
                            if (b != null) {
                                synchronized (b) {
                                    b.recycle();
                                }
                            }
                        }
                    }
                }

                m_view_drawable_binding.clear();
                m_drawable_view_binding.clear();
            }

        }

    public synchronized Bitmap decodeFile(String path) {
        return decodeFile(path,null);
    }
        /**
         * Memory is trimmed before decoding. An OutOfMemoryError triggers one more trim and is
         * rethrown as a RuntimeException, so callers see that type instead. The other factory
         * wrappers below follow the same pattern.
         */
        public synchronized Bitmap decodeFile(String path,BitmapFactory.Options options) {
            freeMemoryIfNeeded();
            try {
                return BitmapFactory.decodeFile(path,options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                //there is something used a lot of memory
                freeMemoryIfNeeded();
                throw new RuntimeException("OutOfMemoryError");
            }
        }

        public synchronized Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
            freeMemoryIfNeeded();
            try {
                return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                //there is something used a lot of memory
                freeMemoryIfNeeded();
                throw new RuntimeException("OutOfMemoryError");
            }
        }

        public synchronized Bitmap createCroppedBitmap(Bitmap src, int x, int y, int w, int h) {
            freeMemoryIfNeeded();
            try {
                return Bitmap.createBitmap(src, x, y, w, h);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                //there is something used a lot of memory
                freeMemoryIfNeeded();
                throw new RuntimeException("OutOfMemoryError");
            }
        }

    public synchronized Bitmap createBitmap(int[] pixels, int w, int h) {
        freeMemoryIfNeeded();
        try {
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            //there is something used a lot of memory
            freeMemoryIfNeeded();
            throw new RuntimeException("OutOfMemoryError");
        }
    }

        /**
         * Null is ignored; otherwise the drawable becomes an eviction candidate without being
         * bound to any view.
         */
        public void setRecentlyUsed(BitmapDrawable cache) {
            if (cache == null) {
                return;
            }
            synchronized (sync_obj) {
                m_recently_used.push(cache);
            }
        }

        protected void freeMemoryIfNeeded() {
            // Above 50% of the memory class unbound drawables are evicted; at or above 70% they
            // are recycled one after another until usage drops or none is left unbound.
            float memory_limit = 0.5f;
            float critical_limit = 0.7f;
            BitmapDrawable first_bound = null;

            // Example with memory class 64: at 0.55 usage one unbound drawable is freed and the
            // loop ends. At 0.75 one is recycled and usage measured again, repeating until a pass
            // sees usage under 0.7 (which frees one more and ends), the list empties, or only
            // bound drawables remain.
            while (true) {
                double mem_used = getMemoryUsagePercent();
                if (mem_used > memory_limit) {
                    BitmapDrawable cache;

                    synchronized (sync_obj) {
                        if (m_recently_used.isEmpty()) {
                            break;
                        }

                        cache = m_recently_used.pop();
                        // A bound drawable goes to the back; once the first one pushed back comes
                        // round again with none freed since, every drawable left is bound.
                        if (isDrawableUsed(cache)) {
                            m_recently_used.push(cache);
                            if (cache == first_bound) {
                                break;
                            }
                            if (first_bound == null) {
                                first_bound = cache;
                            }
                            continue;
                        }

                        // Unbinding before the bitmap is freed keeps the maps from holding a
                        // drawable whose bitmap is gone. first_bound resets because the set of
                        // bound drawables being cycled has changed.
                        removeDrawable(cache);
                        first_bound = null;
                    }

                    if (mem_used < critical_limit) {
                        // Below the critical limit the bitmap goes through freeBitmap, and one
                        // eviction ends the call; above it, recycling repeats with a fresh
                        // measurement.
                        freeBitmap(cache.getBitmap());
                        break;
                    } else {
                        recycleBitmap(cache.getBitmap());
                    }
                } else {
                    break;
                }
            }
        }

        public void setImageDrawable(ImageView v, Drawable d) {
            // A null view is rejected with a RuntimeException, not a NullPointerException.
            if (v == null) {
                throw new RuntimeException("NullPointerException");
            }

            // Only bitmap drawables are bound. Any other value, null included, takes the unbinding
            // branch below, where a bound view gets null, not d.
            if (d != null && d instanceof BitmapDrawable) {
                synchronized (sync_obj) {
                    MutablePair pair = m_view_drawable_binding.get(v);
                    // View not yet bound: it joins the pair of views already showing d, or takes a
                    // pair from the pool.
                    if (pair == null) {
                        pair = m_drawable_view_binding.get(d);
                        if (pair == null) {
                            pair = MutablePair.get(v, d);
                        } else {
                            if (pair.d != d) {
                                throw new RuntimeException("Pair.d != d");
                            }
                            pair.v.add(v);
                            m_view_drawable_binding.put(v, pair);
                        }
                    } else if (pair.v.size() > 1) {
                        pair.v.remove(v);
                        pair = m_drawable_view_binding.get(d);
                        if (pair == null) {
                            pair = MutablePair.get(v, d);
                        } else {
                            if (pair.d != d) {
                                throw new RuntimeException("Pair.d != d");
                            }
                            pair.v.add(v);
                            m_view_drawable_binding.put(v, pair);
                        }
                    } else {
                        // View alone in its pair: the pair is reused for d and the old drawable's
                        // entry is dropped. If old equals d, the remove clears d's entry, so the
                        // check below finds none and the pair simply stays.
                        Drawable old = pair.d;
                        pair.d = d;
                        m_drawable_view_binding.remove(old);
                        // Other views show d already: the view joins their pair, and its own goes
                        // back to the pool.
                        if (m_drawable_view_binding.get(d) != null) {
                            MutablePair.free(pair);
                            pair = m_drawable_view_binding.get(d);
                            pair.v.add(v);
                        }
                    }
                    // Whichever branch ran, pair must now hold d; both maps then point at it,
                    // which keeps the two-way binding consistent.
                    if (d != pair.d) {
                        throw new RuntimeException("Pair.d != d");
                    }
                    m_view_drawable_binding.put(v, pair);
                    m_drawable_view_binding.put(d, pair);

                    if (pair.d instanceof BitmapDrawable) {
                        // Every bind, repeated or not, pushes d again as recently used.
                        m_recently_used.push((BitmapDrawable) d);
                    }
                    v.setImageDrawable(d);
                }
            } else {
                synchronized (sync_obj) {
                    // An unbound view is left untouched. A bound view leaves its pair, and the
                    // pair and its drawable entry are dropped only when it was the last view.
                    MutablePair pair = m_view_drawable_binding.get(v);

                    if (pair != null) {
                        if (pair.v.size() > 1) {
                            pair.v.remove(v);
                            m_view_drawable_binding.remove(v);
                        } else {
                            m_view_drawable_binding.remove(v);
                            m_drawable_view_binding.remove(pair.d);
                            MutablePair.free(pair);
                        }

                        v.setImageDrawable(null);
                    }
                }
            }
        }

        /**
         * True while at least one view is bound to d through setImageDrawable.
         */
        public boolean isDrawableUsed(Drawable d) {
            synchronized (sync_obj) {
                return m_drawable_view_binding.get(d) != null;
            }
        }

        /**
         * Unbinds d from all its views and drops it from the recently used list. Only the
         * bookkeeping changes: the views keep displaying d until set again.
         */
        private void removeDrawable(Drawable d) {
            if (d == null) {
                return;
            }

            synchronized (sync_obj) {
                MutablePair pair = m_drawable_view_binding.get(d);
                if (pair != null) {
                    int count = pair.v.size();
                    for (int i = 0; i < count; ++i) {
                        m_view_drawable_binding.remove(pair.v.get(i));
                    }

                    m_drawable_view_binding.remove(pair.d);
                    if (pair.d instanceof BitmapDrawable) {
                        m_recently_used.remove((BitmapDrawable) pair.d);
                    }
                    MutablePair.free(pair);
                }
            }
        }

        private void recycleBitmap(Bitmap b) {
            SystemOperations.d("Recycle");
            if (b != null) {
                    // Recycling under the bitmap's monitor keeps it from interleaving with other
                    // code that locks the same bitmap.
                    synchronized (b) {
                        b.recycle();
                    }
            }
        }

        private void freeBitmap(Bitmap b) {
            if (isPreHoneycomb()) {
                recycleBitmap(b);
            } else {
                if (b != null) {
                    m_reusable_bitmaps.add(new SoftReference<>(b));
                    SystemOperations.d("NOT Recycle");
                }
            }
        }

        /**
         * Hands out one pooled bitmap and removes its entry; a cleared soft reference yields null.
         */
        public Bitmap getReusableBitmap() {
            Bitmap bitmap = null;

            if (!isPreHoneycomb()) {
                if (!m_reusable_bitmaps.isEmpty()) {
                    Iterator<SoftReference<Bitmap>> iterator = m_reusable_bitmaps.iterator();
                    if (iterator.hasNext()) {
                        bitmap = iterator.next().get();
                        iterator.remove();
                    }
                }
            }
            return bitmap;
        }

        /**
         * Pairs are pooled in a static stack shared by all CacheManager instances. free empties a
         * pair before pooling it, so a pair taken from the pool ends up holding just the given
         * view and drawable. The stack has no lock of its own; every get and free here runs under
         * sync_obj.
         */
        private static class MutablePair {
            public ArrayList<View> v;
            public Drawable d;

            private final static Stack<MutablePair> pool = new Stack<>();

            private MutablePair(View v, Drawable d) {
                this.v = new ArrayList<>(3);
                this.v.add(v);
                this.d = d;
            }

            public static MutablePair get(View v, Drawable d) {
                MutablePair pair;
                if (pool.isEmpty()) {
                    pair = new MutablePair(v, d);
                } else {
                    pair = pool.pop();
                    pair.v.add(v);
                    pair.d = d;
                }

                return pair;
            }

            public static void free(MutablePair pair) {
                pair.v.clear();
                pair.d = null;

                pool.push(pair);
            }

            public static void clearPool() {
                pool.clear();
            }
        }
    }
