/*
 * Loads typefaces from the app's assets by path, keeping each in a shared cache, and applies them
 * to TextViews found by walking a view tree. The walkers recurse into every ViewGroup and act only
 * on TextView leaves. They work either on all leaves or only on those whose id is in a given list,
 * and can also rewrite the text to lower or upper case. A separate walker collects the TextViews
 * with one id, and isCyrillic reports whether the default locale's language is Ukrainian or
 * Russian.
 */
package com.sydetro.photoeditor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class Fonts {

    /**
     * Asset-relative prefix for every font path below, in the form get expects.
     */
    public static final String FONTS_FOLDER = "fonts/";

    public static final String ROBOTO_THIN = FONTS_FOLDER + "Roboto-Thin.ttf";
    public static final String ROBOTO_LIGHT = FONTS_FOLDER + "Roboto-Light.ttf";
    public static final String ROBOTO_BLACK = FONTS_FOLDER + "Roboto-Black.ttf";
    public static final String ROBOTO_BOLD = FONTS_FOLDER + "Roboto-Bold.ttf";
    public static final String ROBOTO_MEDIUM = FONTS_FOLDER + "Roboto-Medium.ttf";
    public static final String ROBOTO_REGULAR = FONTS_FOLDER + "Roboto-Regular.ttf";

    public static final String ROBOTO_CONDENSED_LIGHT = FONTS_FOLDER + "RobotoCondensed-Light.ttf";
    public static final String ROBOTO_CONDENSED_LIGHT_ITALIC = FONTS_FOLDER + "RobotoCondensed-LightItalic.ttf";
    public static final String ROBOTO_CONDENSED_BOLD = FONTS_FOLDER + "RobotoCondensed-Bold.ttf";
    public static final String ROBOTO_CONDENSED_BOLD_ITALIC = FONTS_FOLDER + "RobotoCondensed-BoldItalic.ttf";
    public static final String ROBOTO_CONDENSED_ITALIC = FONTS_FOLDER + "RobotoCondensed-Italic.ttf";
    public static final String ROBOTO_CONDENSED_REGULAR = FONTS_FOLDER + "RobotoCondensed-Regular.ttf";

    public static final String UBUNTU_C = FONTS_FOLDER + "Ubuntu-C.ttf";

    public static final String NASALIZATIONRG_REGULAR = FONTS_FOLDER + "NasalizationRg-Regular.ttf";
    public static final String RALEWAY_REGULAR = FONTS_FOLDER + "Raleway-Regular.ttf";

    public static final String BARON_NEUE = FONTS_FOLDER + "Baron-Neue.otf";
    public static final String PLAYFAIR_DISPLAY = FONTS_FOLDER + "PlayfairDisplayBoldItalic.ttf";


    public static final String DAXLINE_PRO_LIGHT = FONTS_FOLDER + "DaxlinePro-Light.otf";
    public static final String DAXLINE_PRO_REGULAR = FONTS_FOLDER + "DaxlinePro-Regular.otf";

    public static final String NEOSANS = FONTS_FOLDER + "NeoSans.otf";
    public static final String NEOSANS_LIGHT = FONTS_FOLDER + "NeoSans-Light.otf";
    public static final String NEOSANS_MEDIUM = FONTS_FOLDER + "NeoSans-Medium.ttf";
    public static final String NEOSANS_BOLD = FONTS_FOLDER + "NeoSans-Bold.ttf";


    /**
     * Case modes for the apply methods; any other value leaves the text unchanged, as CASE_DEFAULT
     * does.
     */
    static public final int CASE_DEFAULT = 0;
    static public final int TO_LOWERCASE = 1;
    static public final int TO_UPPERCASE = 2;


    /**
     * Holds each typeface created so far, keyed by asset path; no method in this class removes
     * entries.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String assetPath) {
        // The check and the creation run under the cache lock, so two threads asking for the same
        // path create it only once.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface
                            .createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    // A failed load returns null without caching anything, so the next call for
                    // that path tries again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }

    public static boolean isCyrillic() {
        final String lang = Locale.getDefault().getLanguage();
        // Compares only the language code, so any country variant of uk or ru counts.
        return lang.equalsIgnoreCase("uk") || lang.equalsIgnoreCase("ru");
    }

    /**
     * Applies the font without changing the text case.
     */
    public static void applyFontToViewHierarchy(View view, Typeface font) {
        applyFontToViewHierarchy(view, font, CASE_DEFAULT);
    }

    /**
     * Depth-first walk: nested ViewGroups are recursed into and TextView leaves get the font, then
     * the case change if requested. A root that is itself a TextView is handled directly; any
     * other view is left alone.
     */
    public static void applyFontToViewHierarchy(View view, Typeface font, int _case) {
        if (view instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) view;
            int childCount = parentViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parentViewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    // TextView subclasses such as Button also match the next branch.
                    applyFontToViewHierarchy((ViewGroup) child, font, _case);
                } else if (child instanceof TextView) {
                    ((TextView) child).setTypeface(font);
                    // The two checks are independent, but _case can match at most one of them.
                    if (_case == TO_LOWERCASE)
                        setLowercase((TextView) child);
                    if (_case == TO_UPPERCASE)
                        setUppercase((TextView) child);
                }
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(font);
            if (_case == TO_LOWERCASE)
                setLowercase((TextView) view);
            if (_case == TO_UPPERCASE)
                setUppercase((TextView) view);
        }
    }

    /**
     * Rewrites the text as a plain String in the default locale, so spans or styling in the
     * original text are dropped.
     */
    public static void setLowercase(TextView txt) {
        txt.setText(txt.getText().toString().toLowerCase());
    }

    public static void setUppercase(TextView txt) {
        txt.setText(txt.getText().toString().toUpperCase());
    }

    public static void applyFontToViewsWithIds(View v, int[] ids, Typeface font) {
        applyFontToViewsWithIds(v, ids, font, CASE_DEFAULT);
    }

    /**
     * Same walk as applyFontToViewHierarchy, but a TextView is changed only if its id is in ids;
     * ViewGroup ids are never checked.
     */
    public static void applyFontToViewsWithIds(View v, int[] ids, Typeface font, int _case) {
        if (v instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) v;
            int childCount = parentViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parentViewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    applyFontToViewsWithIds((ViewGroup) child, ids, font, _case);
                } else if (child instanceof TextView) {
                    int childID = child.getId();
                    // Linear lookup for each TextView, so the cost grows with the number of
                    // TextViews times the length of ids.
                    if (isIDInList(ids, childID)) {
                        ((TextView) child).setTypeface(font);
                        if (_case == TO_LOWERCASE)
                            setLowercase((TextView) child);
                        if (_case == TO_UPPERCASE)
                            setUppercase((TextView) child);
                    }
                }
            }
        } else if (v instanceof TextView) {
            int viewID = v.getId();
            if (isIDInList(ids, viewID)) {
                ((TextView) v).setTypeface(font);
                if (_case == TO_LOWERCASE)
                    setLowercase((TextView) v);
                if (_case == TO_UPPERCASE)
                    setUppercase((TextView) v);
            }
        }
    }

    /**
     * Returns true at the first match; an empty array gives false.
     */
    private static boolean isIDInList(int[] ids, int searchID) {
        boolean isIDinList = false;

        for (int i = 0; i < ids.length; i++) {
            int listID = ids[i];
            if (listID == searchID) {
                isIDinList = true;
                break;
            }

        }
        return isIDinList;
    }

    /**
     * Collects, in depth-first order, every TextView whose id equals ResId; the list is empty when
     * none match.
     */
    public static ArrayList<TextView> getAllTextViewsWithSameIds(View v, int ResId) {
        ArrayList<TextView> Views = new ArrayList<TextView>();
        getAllTextViewsWithSameIds(v, ResId, Views);
        return Views;
    }

    /**
     * Appends into the one list passed down through the recursion instead of building a list per
     * level.
     */
    private static void getAllTextViewsWithSameIds(View v, int ResId, ArrayList<TextView> Views) {
        if (v instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) v;
            int childCount = parentViewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parentViewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    getAllTextViewsWithSameIds((ViewGroup) child, ResId, Views);
                } else if (child instanceof TextView) {
                    int childID = child.getId();
                    if (childID == ResId) {
                        Views.add((TextView) child);
                    }
                }
            }
        } else if (v instanceof TextView) {
            int viewID = v.getId();
            if (viewID == ResId) {
                Views.add((TextView) v);
            }

        }
    }
}
