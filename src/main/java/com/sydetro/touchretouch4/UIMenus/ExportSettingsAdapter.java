/*
 * Holds export settings as an array of groups, each a header, an array of named items and the
 * index of the selected item. Item.createItems turns a name array into items for a group.
 */
package com.sydetro.touchretouch4.UIMenus;

/**
 * Groups of export settings (formats, resolutions), each with a header, its items and the selected
 * item.
 */
public class ExportSettingsAdapter {

    public static class Item {
        public final String name;

        public Item(String name) {
            this.name = name;
        }

        /**
         * One item per name, in the same order; an empty array yields an empty array.
         */
        public static Item[] createItems(String[] names) {
            Item[] items = new Item[names.length];
            for (int i = 0; i < names.length; ++i) {
                items[i] = new Item(names[i]);
            }
            return items;
        }
    }

    public static class Group {
        public final String header;
        public final Item[] items;
        /**
         * An index into items, 0 unless given; no constructor checks that it is in range.
         */
        public int selected;

        public Group(String header, Item[] items) {
            this(header, items, 0);
        }

        public Group(String header, Item[] items, int selected) {
            this.header = header;
            this.items = items;
            this.selected = selected;
        }
    }

    /**
     * Holds the array passed in, without copying it.
     */
    private final Group[] m_groups;

    public ExportSettingsAdapter(Group[] groups) {
        m_groups = groups;
    }
}
