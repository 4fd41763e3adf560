/*
 * Builds a ranked list of explicit intents for the activities that can handle a given intent, such
 * as sharing an image. getActivities asks the PackageManager for matches and gives each a
 * priority. The priority comes from the shared preferences file or, when none is saved, from the
 * built-in MAIL, SOCIAL and DRIVES groups. The matches are sorted highest first, then those whose
 * permission the app lacks and those in the app's own package are dropped, and each remaining one
 * is wrapped in an IntentWithCache aimed at that exact class. With the cache flag set, icons and
 * labels are loaded up front and the array is kept in a static map until clearCache is called.
 * increasePriority writes a higher priority back to preferences, which later uncached lookups
 * read.
 */
package com.sydetro.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ActivityResolver extends Activity {
    /**
     * Shared template for sending any image type; being a single static instance, it can also
     * serve as a repeatable key for m_cache.
     */
    public static final Intent ACTION_SEND_IMAGE = new Intent(Intent.ACTION_SEND);

    static {
        // Set on the template so every explicit intent built from it inherits the flag, because
        // IntentWithCache copies the source intent.
        ACTION_SEND_IMAGE.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ACTION_SEND_IMAGE.setType("image/*");
    }


    /**
     * Explicit intent for one resolved activity, holding its ResolveInfo so the icon and label can
     * be loaded once and reused; both stay null until buildCache succeeds and again after
     * clearCache.
     */
    public static class IntentWithCache extends Intent {
        private final ResolveInfo info;
        private Drawable icon;
        private String label;

        public IntentWithCache(ResolveInfo info, Intent intent) {
            super(intent);
            this.info = info;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Must run after the component is set, as getActivities does, because the icon is looked
         * up from this intent; if that lookup throws, the label is not loaded either.
         */
        public void buildCache(PackageManager manager) throws PackageManager.NameNotFoundException {
            icon = manager.getActivityIcon(this);
            label = info.loadLabel(manager).toString();
        }

        public void clearCache() {
            icon = null;
            label = null;
        }
    }

    /**
     * Results kept per query intent when getActivities runs with cache true. Intent does not
     * override equals or hashCode, so a hit needs the very same Intent object, such as
     * ACTION_SEND_IMAGE.
     */
    private static HashMap<Intent, ItemWithPriority<Intent>[]> m_cache =
            new HashMap<Intent, ItemWithPriority<Intent>[]>(5);

    public static void clearCache() {
        m_cache.clear();
    }

    /**
     * Uncached variant: no icons or labels are loaded and nothing is stored, though an array
     * already in m_cache for this intent is still returned.
     */
    public static ItemWithPriority<Intent>[] getActivities(Context c, Intent intent) {
        return getActivities(c, intent, false);
    }


    public static ItemWithPriority<Intent>[] getActivities(Context c, Intent intent, boolean cache) {
        final PackageManager manager = c.getPackageManager();

        final List<ResolveInfo> pInfos = manager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

        final SharedPreferences preferences = getSharedPrefs(c);

        // A cached array is returned as is, whatever the cache argument, so priorities saved after
        // it was built are not seen until clearCache.
        ItemWithPriority<Intent>[] intents = m_cache.get(intent);
        if (intents == null) {
            // Items come out of getItemsWithPriority sorted by descending priority and filter
            // keeps that order, so the final array stays ranked.
            final ItemWithPriority<ResolveInfo>[] infos =
                    filter(c, getItemsWithPriority(c, preferences, pInfos));

            /*Remove current app from the list*/
            final String package_name = c.getApplicationContext().getPackageName();
            // First pass counts this app's own entries so the result array can be sized exactly;
            // for example 7 matches with 1 of our own give an array of 6.
            int p_name_collision = 0;
            for (int i = 0; i < infos.length; ++i) {
                if (package_name.equals(infos[i].item.activityInfo.packageName)) {
                    ++p_name_collision;
                }
            }
            intents = new ItemWithPriority[infos.length - p_name_collision];
            // j advances only for kept entries, so the array is filled without gaps.
            for (int i = 0, j = 0; i < infos.length; ++i) {
                final ResolveInfo info = infos[i].item;
                final ActivityInfo activity_info = infos[i].item.activityInfo;
                final String class_name = activity_info.name;

                if (package_name.equals(activity_info.packageName)) {
                    continue;
                }

                // Each entry copies the query intent, keeping its action, type, extras and flags,
                // and then pins it to one activity.
                final IntentWithCache new_intent = new IntentWithCache(info, intent);
                new_intent.setClassName(activity_info.packageName, class_name);
                if (cache) {
                    try {
                        // A failed load is only logged; the entry is still added, with a null icon
                        // and label.
                        new_intent.buildCache(manager);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The activity class name becomes the preferences key that increasePriority writes
                // to.
                intents[j] = new ItemWithPriority<Intent>(new_intent, class_name, infos[i].priority);
                ++j;
            }

            if (cache) {
                // Stored only with cache true, so uncached calls rebuild the array each time.
                m_cache.put(intent, intents);
            }
        }


        return intents;
    }

    /**
     * Wraps each item with its priority and sorts the array highest first through
     * ItemWithPriority.compareTo.
     */
    @SuppressWarnings("unchecked")
    private static <Item> ItemWithPriority<Item>[] getItemsWithPriority(Context c, SharedPreferences preferences, List<Item> items) {
        final int size = items.size();

        final ItemWithPriority<Item>[] items_with_priority = new ItemWithPriority[size];
        int i = 0;
        for (Item item : items) {
            items_with_priority[i++] = getItemWithPriority(c, preferences, item);
        }
        Arrays.sort(items_with_priority);

        return items_with_priority;
    }

    /**
     * Keeps, in their existing order, only activities that declare no permission or whose
     * permission checkPermission reports as granted.
     */
    private static ItemWithPriority<ResolveInfo>[] filter(Context c, ItemWithPriority<ResolveInfo>[] items) {
        final int count = items.length;
        final List<ItemWithPriority<ResolveInfo>> filtered = new ArrayList<ItemWithPriority<ResolveInfo>>(count);
        for (ItemWithPriority<ResolveInfo> item : items) {
            final ActivityInfo info = item.item.activityInfo;
            if (checkPermission(c, info.permission)) {
                filtered.add(item);
            }
        }

        final ItemWithPriority<ResolveInfo>[] array = new ItemWithPriority[filtered.size()];
        return filtered.toArray(array);
    }

    /**
     * Pairs an item with a priority and the preferences key under which that priority is saved;
     * natural order is descending priority.
     */
    public static class ItemWithPriority<Item> implements Comparable<ItemWithPriority<Item>> {
        public final Item item;
        public final String save_key;
        /**
         * Holds the value read at lookup time; increasePriority writes the new value to
         * preferences without changing this field.
         */
        public int priority = 0;


        public ItemWithPriority(Item item, String key, int priority) {
            this.item = item;
            this.save_key = key;
            this.priority = priority;
        }

        @Override
        public int compareTo(ItemWithPriority<Item> another) {
            // Subtracts in reverse so higher priorities sort first: this at 5 against another at 3
            // returns -2, putting 5 ahead.
            return another.priority - priority;
        }

        public void increasePriority(Context c) {
            // Capped at Integer.MAX_VALUE so the stored value cannot wrap to a negative number.
            final int priority = this.priority < Integer.MAX_VALUE
                    ? this.priority + 1
                    : Integer.MAX_VALUE;

            final SharedPreferences.Editor editor = getSharedPrefs(c).edit();
            editor.putInt(save_key, priority);
            editor.commit();
        }
    }

    /**
     * Lookup order: a nonzero value saved under the activity class name, else the MAIL, SOCIAL and
     * DRIVES groups in that order, else 0. A saved 0 counts as no value.
     */
    private static <Item> ItemWithPriority<Item> getItemWithPriority(Context c, SharedPreferences preferences, Item item) {
        if (item instanceof ResolveInfo) {
            final ResolveInfo info = (ResolveInfo) item;

            final ActivityInfo activity_info = info.activityInfo;
            String key = activity_info.name;
            int priority = preferences.getInt(key, 0);

            if (priority == 0) {
                // Example: the Gmail compose activity with nothing saved gets MAIL's single
                // priority 0x55555554; a class found in no group ends at 0.
                priority = MAIL.getPriority(key);

                if (priority == 0) {
                    priority = SOCIAL.getPriority(key);

                    if (priority == 0) {
                        priority = DRIVES.getPriority(key);
                    }
                }
            }

            return new ItemWithPriority<Item>(item, key, priority);
        } else {
            // Only ResolveInfo items get a priority; any other type yields null.
            return null;
        }
    }

    private static final String KPrefsName = "ActivityResolverPreferences";

    /**
     * Private preferences file shared by lookups and increasePriority, holding one int per
     * activity class name.
     */
    private static SharedPreferences getSharedPrefs(Context c) {
        return c.getSharedPreferences(KPrefsName, Context.MODE_PRIVATE);
    }

    /**
     * A null permission means the activity requires none, so it is kept.
     */
    private static boolean checkPermission(Context context, String permission) {
        if (permission != null) {
            int perm = context.checkCallingOrSelfPermission(permission);
            return perm == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    /**
     * Fixed table of names with preset priorities, sorted by name so getPriority can use binary
     * search.
     */
    private static class Group {
        private static final Comparator<ItemWithPriority<String>> SORT_COMPARATOR = new Comparator<ItemWithPriority<String>>() {
            @Override
            public int compare(ItemWithPriority<String> lhs, ItemWithPriority<String> rhs) {
                return lhs.item.compareTo(rhs.item);
            }
        };

        /**
         * Arrays.binarySearch passes the array element as lhs and the searched String as rhs.
         */
        private static final Comparator<Object> FIND_COMPARATOR = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                if (lhs instanceof ItemWithPriority) {
                    final String str1 = ((ItemWithPriority<String>) lhs).item;
                    final String str2 = (String) rhs;
                    return str1.compareTo(str2);
                } else {
                    final String str1 = (String) rhs;
                    final String str2 = ((ItemWithPriority<String>) lhs).item;
                    return str2.compareTo(str1);
                }
            }
        };


        private final ItemWithPriority<String>[] packages;

        @SuppressWarnings("unchecked")
        Group(String[] packages, int priority, int step) {
            final int count = packages.length;
            final ItemWithPriority<String>[] sorted = new ItemWithPriority[count];
            // Priorities descend from max by step in list order, so the first name listed ranks
            // highest and the last gets the base value; for SOCIAL's 6 names the first gets
            // 0x3fffffff + 500 and the last 0x3fffffff.
            final int max = priority + (count - 1) * step;
            for (int i = 0; i < count; ++i) {
                // The empty key is used because these entries only carry table priorities.
                sorted[i] = new ItemWithPriority<String>(packages[i], "", max - i * step);
            }
            // Sorting by name after assigning priorities keeps each name's priority while allowing
            // binarySearch.
            Arrays.sort(sorted, SORT_COMPARATOR);
            this.packages = sorted;
        }

        int search(String package_name) {
            return Arrays.binarySearch(packages, package_name, FIND_COMPARATOR);
        }

        int getPriority(String package_name) {
            final int index = search(package_name);
            // A negative index means the name is absent, which maps to 0, the value treated as no
            // priority.
            return index < 0 ? 0 : packages[index].priority;
        }
    }

    private final static Group MAIL = new Group(
            new String[]{
                    "com.google.android.gm.ComposeActivityGmail",
            }, 0x55555554, 100);


    /**
     * Entries are activity class names, matched against activity_info.name by getItemWithPriority.
     */
    private final static Group SOCIAL = new Group(new String[]{
            "com.facebook.composer.shareintent.ImplicitShareIntentHandler",
            "com.twitter.android.composer.ComposerActivity",
            "com.tumblr.ui.activity.PostFragmentActivity",
            "com.instagram.android.activity.MainTabActivity",
            "com.google.android.apps.plus.phone.SignOnActivity",
            "com.yahoo.mobile.client.android.flickr.activity.FilterUploadActivity"
    }, 0x3fffffff, 100);

    private final static Group DRIVES = new Group(new String[]{
            "com.dropbox.android.activity.DropboxSendTo",
            "com.twitter.android.composer.ComposerActivity",
            "com.microsoft.skydrive.actionsend.ReceiveActionSendActivity",
    }, 0x2AAAAAAA, 100);
}
