/*
 * Inflates a menu layout into a FrameLayout root, then, on the UI thread, adds the views to the
 * root, runs the subclass init, attaches itself to the activity and shows the views. It tracks
 * three sets: the top-level menu views, an id-to-view cache that findMenuViewById fills lazily and
 * that locking and state saving work on, and a lock-guarded list of MenuPanel objects that attach
 * and detach from their own UI-thread runnables. When isStateSavingEnabled returns true, a
 * configuration change runs in two calls: onConfigurationGoingToChange saves the cached states and
 * removes the views, and onConfigurationChanged inflates again, re-inits, rebuilds the panels and
 * restores the states. performUIAction and performGLAction route work to the activity's UI and GL
 * threads.
 */
package com.sydetro.photoeditor.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.sydetro.photoeditor.IViewStateFactory;
import com.sydetro.photoeditor.enums.PEAction;

import java.util.ArrayList;

public abstract class UIMenu extends PhotoEditorToolMenuInterface implements ViewTreeObserver.OnPreDrawListener, MenuPanel.PanelEventListener
{
    /**
     * Bundle key that the bundle constructor reads the layout resource from; a missing key yields
     * -1, which that constructor rejects.
     */
    public static final String KLayoutIdKey = "layout_id";
    /**
     * Shared by all menus; a menu joins it at the end of its constructor's UI runnable and leaves
     * it in destroy, so both changes happen on the UI thread.
     */
    private static final ArrayList<UIMenu> m_ui_menus = new ArrayList<>(4);

    private final PhotoEditorActivity m_context;
    private final ViewGroup m_root;
    private final int m_layout_id;

    /**
     * Resource entry name of the layout, stamped as content description on every view this menu
     * adds to the root.
     */
    protected final String m_content_descr;
    private final Bundle m_params_bundle;

    /**
     * Panels added by attachMenuPanel; every access holds this list's own monitor.
     */
    private final ArrayList<MenuPanel> m_menu_panels;
    /**
     * Top-level views currently owned by the menu; registerViews replaces the list and addMenuView
     * grows it.
     */
    private ArrayList<View> m_menu_views;
    /**
     * Lookup cache filled by findMenuViewById; its values are the only views that lock, unlock and
     * the state save or restore methods touch.
     */
    private SparseArray<View> m_menu_id_view_map;
    /**
     * Created lazily by ensureMenuState and replaced outright by saveAllViewsStates.
     */
    private UIMenuState m_state;

    private IViewStateFactory m_view_state_factory;
    private boolean m_attached;

    /**
     * Inflation runs on the calling thread, while registering, init, attaching and showing go
     * through runOnUiThread, which runs at once on the UI thread and otherwise queues; until then
     * m_menu_views and the cache are null.
     */
    public UIMenu(final PhotoEditorActivity activity, final ViewGroup root, Bundle params)
    {
        // A bundle without the key gives -1 and throws, while any id of zero or more passes on to
        // getResourceEntryName.
        int layout_id = params.getInt(KLayoutIdKey, -1);
        if (layout_id < 0)
            throw new RuntimeException("Layout id parameter is required. Can not inflate menu without layout file been set.");

        m_context = activity;
        m_root = root;
        m_layout_id = layout_id;
        m_content_descr = activity.getResources().getResourceEntryName(m_layout_id);
        m_params_bundle = params;
        m_menu_panels = new ArrayList<>(4);

        LayoutInflater inflater = getLayoutInflater(activity);
        final ArrayList<View> views = inflateMenu(activity, inflater, root, m_layout_id);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // registerViews must come before init so that lookups made in init find the views
                // in the root and in m_menu_views.
                registerViews(views);

                init(activity, root);

                attachToPhotoEditor(activity);

                m_ui_menus.add(UIMenu.this);

                showMenu();
            }
        });
    }

    /**
     * Same steps as the bundle constructor, with the layout given directly, no range check and a
     * null params bundle.
     */
    public UIMenu(final PhotoEditorActivity activity, final ViewGroup root, int layout)
    {
        m_context = activity;
        m_root = root;
        m_layout_id = layout;
        m_content_descr = activity.getResources().getResourceEntryName(layout);
        m_params_bundle = null;
        m_menu_panels = new ArrayList<>(4);

        LayoutInflater inflater = getLayoutInflater(activity);
        final ArrayList<View> views = inflateMenu(activity, inflater, root, layout);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                registerViews(views);

                init(activity, root);

                attachToPhotoEditor(activity);

                m_ui_menus.add(UIMenu.this);

                showMenu();
            }
        });
    }

    protected void setViewStateFactory(IViewStateFactory factory)
    {
        m_view_state_factory = factory;
    }

    private void attachToPhotoEditor(PhotoEditorActivity activity)
    {
        activity.attachMenu(this);
        m_attached = true;
    }

    protected final boolean isAttached()
    {
        return m_attached;
    }

    protected Bundle getParamsBundle()
    {
        return m_params_bundle;
    }

    protected static ArrayList<UIMenu> getUIMenus()
    {
        return m_ui_menus;
    }

    public abstract int getMenuEnum();

    protected abstract void init(Context context, ViewGroup root);

    /**
     * Compares by identity; a null array gives false.
     */
    protected final boolean isIn(View view, View[] views)
    {
        if (views != null)
            for (View v : views)
                if (view == v)
                    return true;
        return false;
    }

    protected abstract void hideExtraPanels(AnimationEndListener listener, View... skip);

    /**
     * Adapts a Runnable to the listener overload; a null post_action is allowed and simply skipped
     * on completion.
     */
    protected final void hideExtraPanels(final Runnable post_action, View... skip)
    {
        hideExtraPanels(new AnimationEndListener()
        {
            @Override
            public void complete()
            {
                if (post_action != null)
                    post_action.run();
            }
        }, skip);
    }

    protected final LayoutInflater getLayoutInflater(Context c)
    {
        return (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    protected ArrayList<View> inflateMenu(Context c, LayoutInflater inflater, ViewGroup root, int layout)
    {
        if (!(root instanceof FrameLayout))
            throw new RuntimeException("Root view is not an instance of FrameLayout!");

        /*create a temporary FrameLayout, add inflated views to it and put them in an array, then clear the temporary FrameLayout*/
        final ViewGroup temporary = new FrameLayout(c);
        temporary.setLayoutParams(root.getLayoutParams());

        final int initial_count = temporary.getChildCount();
        // Inflating with attachToRoot true puts the layout's views, one or several for a merge
        // root, under the temporary parent; as it starts empty, initial_count is 0 and the loop
        // takes every child, so a merge layout with 3 children yields 3 views.
        inflater.inflate(layout, temporary, true);
        final int total_count = temporary.getChildCount();
        final int inflated_count = total_count - initial_count;

        // The views are collected here and then detached by removeAllViews, since a view that
        // still has a parent cannot be added to m_root later in registerViews.
        final ArrayList<View> menu_views = new ArrayList<>(inflated_count);

        /*copy inflated views to the array*/
        for (int i = initial_count; i < total_count; ++i)
        {
            View v;

            v = temporary.getChildAt(i);

            v.setContentDescription(m_content_descr); //to I know each UI element to which menu it belongs to

            menu_views.add(v);
        }

        /*remove all children from temporary FrameLayout*/
        temporary.removeAllViews();

        return menu_views;
    }

    /**
     * Creates View with specified layout. Created View have same LayoutParams (that user can use later while adding view to the Menu)
     * as root View object.  Can be used to inflate panels.
     *
     * @param layout	Layout resource ID
     * @return	Newly created View object.
     */
    public View createView(int layout)
    {
        LayoutInflater inflater = getLayoutInflater(m_context);
        return inflater.inflate(layout, m_root, false);
    }

    protected View inflateView(int layout, ViewGroup root)
    {
        // With attachToRoot true, inflate returns the given root, not the newly inflated view.
        return getLayoutInflater(m_context).inflate(layout, root, true);
    }

    /**
     * Must run on the UI thread as it adds views to m_root; the fresh SparseArray drops every
     * cached lookup, so views found earlier must be looked up again.
     */
    private final void registerViews(ArrayList<View> views)
    {
        for (View view : views)
        {
            m_root.addView(view);
        }

        m_menu_views = views;
        m_menu_id_view_map = new SparseArray<>();
    }

    private final View[] getCachedViews()
    {
        // SparseArray keeps keys in ascending order, so the array lists cached views by increasing
        // id.
        int count = m_menu_id_view_map.size();
        View[] views = new View[count];
        for (int i = 0; i < count; ++i)
        {
            views[i] = m_menu_id_view_map.valueAt(i);
        }
        return views;
    }

    protected void lockCachedViews()
    {
        // States are saved before disabling, so that unlockCachedViews can reapply them, including
        // the enabled flag.
        saveAllViewsStates();

        final View[] views = getCachedViews();
        for (int i = 0; i < views.length; ++i)
        {
            views[i].setEnabled(false);
        }
    }

    protected void unlockCachedViews()
    {
        unlockCachedViews(null);
    }

    /**
     * A null array restores every cached view; otherwise listed views are only re-enabled and the
     * rest get their saved state applied.
     */
    protected void unlockCachedViews(View[] do_not_restore)
    {
        if (do_not_restore == null)
        {
            restoreAllViewsStates();
        }
        else
        {
            for (View v : getCachedViews())
            {
                if (!existInList(v, do_not_restore))
                {
                    restoreViewState(v);
                }
                else
                {
                    v.setEnabled(true);
                }
            }
        }
    }

    protected boolean existInList(View view, View[] views)
    {
        boolean found = false;
        // Identity match, like isIn, but iterating a null array throws NullPointerException.
        for (View v : views)
        {
            if (v == view)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    protected final int getIndexOf(ViewGroup parent, View child)
    {
        int count = parent.getChildCount();
        for (int i = 0; i < count; ++i)
            if (parent.getChildAt(i) == child)
                return i;

        return -1;
    }

    protected final void bringToFront(ViewGroup parent, View v)
    {
        // Acts only on a direct child; View.bringToFront moves it to the end of the child order so
        // it is drawn last.
        int index = getIndexOf(parent, v);
        if (index >= 0)
        {
            v.bringToFront();
            parent.requestLayout();
            parent.invalidate();
        }
    }

    protected final void sendToBackground(ViewGroup parent, View v)
    {
        int index = getIndexOf(parent, v);
        // Index 0 is already at the back and -1 means not a child, so only index > 0 does
        // anything. Bringing every other child to the front, in order, leaves v lowest while
        // keeping the others in their order. Each one brought to the front leaves the next one
        // first in line: at 0 before v, and at 1 after it, since v is then at 0.
        if (index > 0)
        {
            for (int i = 0; i < parent.getChildCount(); ++i)
            {
                // With children A, B, C, D and v = C at index 2: i=0 moves A to give B C D A, i=1
                // moves B to give C D A B, i=2 is skipped, i=3 moves the child at 1, D, to give C
                // A B D.
                if (index != i)
                {
                    parent.getChildAt(i < index ? 0 : 1).bringToFront();
                    parent.requestLayout();
                    parent.invalidate();
                }
            }
        }
    }

    protected final void bringToFront(View v)
    {
        bringToFront(m_root, v);
    }

    protected final void sendToBackground(View v)
    {
        sendToBackground(m_root, v);
    }

    public void onActiveMenuChanging(int current_menu, int new_menu)
    {

    }

    public void onActiveMenuChanged(int current_menu)
    {
        // Only the menu whose enum matches the new active menu shows itself.
        if (current_menu == getMenuEnum())
        {
            performUIAction(new Runnable()
            {
                @Override
                public void run()
                {
                    showMenu();
                }
            });
        }
    }

    protected boolean isStateSavingEnabled()
    {
        return false;
    }

    protected final void ensureMenuState()
    {
        if (m_state == null)
            m_state = new UIMenuState(this, m_view_state_factory);
    }

    protected final String getMenuPrefName()
    {
        // A menu enum of 3 gives "Menu3".
        return "Menu" + getMenuEnum();
    }

    public boolean restoreMenuState()
    {
        ensureMenuState();
        // Passes only the views cached so far, so views never looked up by id are not restored.
        return m_state.load(getCachedViews());
    }

    protected void saveMenuState()
    {
        ensureMenuState();
        m_state.save();
    }

    public void saveViewState(int id, boolean commit)
    {
        // Goes through findMenuViewById, which also caches the view, adding it to the set that
        // later bulk saves and restores cover.
        saveViewState(findMenuViewById(id), commit);
    }

    private void saveViewState(View v, boolean commit)
    {
        ensureMenuState();
        m_state.saveViewState(v, commit);
    }

    private void restoreViewState(View v)
    {
        ensureMenuState();
        m_state.applyViewState(v);
    }

    protected void saveAllViewsStates()
    {
        // The fresh UIMenuState discards all earlier saved entries, and each view is saved with
        // commit false.
        m_state = new UIMenuState(this, m_view_state_factory);
        for (final View v : getCachedViews())
        {
            saveViewState(v, false);
        }
    }

    protected void restoreAllViewsStates()
    {
        for (final View v : getCachedViews())
        {
            restoreViewState(v);
        }
    }

    public synchronized void onConfigurationGoingToChange(Configuration new_config)
    {
        // First half of a configuration change: states are saved while the old views still exist,
        // then panels are told, then the top-level views are taken out of the root; m_menu_views
        // keeps them until onConfigurationChanged replaces the list.
        if (isStateSavingEnabled())
        {
            saveAllViewsStates();

            synchronized (m_menu_panels)
            {
                for (MenuPanel panel : m_menu_panels)
                {
                    panel.onConfigurationGoingToChange(new_config);
                }
            }

            for (View v : m_menu_views)
            {
                m_root.removeView(v);
            }
        }
    }

    public synchronized void onConfigurationChanged(Configuration new_config)
    {
        if (isStateSavingEnabled())
        {
            // Inflates again for the new configuration; registerViews empties the cache, so the
            // later restore reaches only views that init or the panels look up again by id.
            registerViews(inflateMenu(m_context, getLayoutInflater(m_context), m_root, m_layout_id));

            init(m_context, m_root);

            synchronized (m_menu_panels)
            {
                for (MenuPanel panel : m_menu_panels)
                {
                    // MenuPanel.onConfigurationChanged removes its old view, inflates a new one
                    // and re-inits; as the panel is still attached, its onInitComplete sees
                    // config_changed true and makes the view visible.
                    panel.onConfigurationChanged(new_config);
                }
            }
            // Runs last so the states saved before the change are applied over the defaults that
            // init and the panels set.
            restoreAllViewsStates();
        }
    }

    protected void switchMenu(int menu, boolean apply_changes)
    {
        m_context.switchMenu(menu, apply_changes);
    }

    protected void switchMenu(int menu, boolean apply_changes, Bundle params)
    {
        m_context.switchMenu(menu, apply_changes, params);
    }

    public final void performUIAction(Runnable command)
    {
        // runOnUiThread runs the command at once on the UI thread, otherwise it is queued to that
        // thread.
        m_context.runOnUiThread(command);
    }

    public final void performGLAction(Runnable command)
    {
        m_context.runOnGLThread(command);
    }

    public final void performGLAction(PEAction action)
    {
        // The PEAction overloads pass the action's id and fill missing parameters with 0.0.
        performGLAction(action.getId(), 0.0, 0.0);
    }

    public final void performGLAction(PEAction action, double param1)
    {
        performGLAction(action.getId(), param1, 0.0);
    }

    public final void performGLAction(PEAction action, double param1, double param2)
    {
        performGLAction(action.getId(), param1, param2);
    }

    public final void performGLAction(final int action)
    {
        performGLAction(action, 0.0, 0.0);
    }

    public final void performGLAction(final int action, double param1)
    {
        performGLAction(action, param1, 0.0);
    }

    public final void performGLAction(final int action, final double param1, final double param2)
    {
        m_context.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The action id and both parameters are read on the GL thread through the
                // activity's doAction.
                getContext().doAction(action, param1, param2);
            }
        });
    }

    public PhotoEditorActivity getContext()
    {
        return m_context;
    }

    protected final int getLayoutId()
    {
        return m_layout_id;
    }

    protected final synchronized View getMenuView(int index)
    {
        // With two views, indexes 0 and 1 return views and -1 or 2 return null.
        return (index < 0 || index > (m_menu_views.size() - 1)) ? null : m_menu_views.get(index);
    }

    public final ArrayList<View> getMenuViews()
    {
        return m_menu_views;
    }

    public final synchronized int getMenuViewsCount()
    {
        return m_menu_views.size();
    }

    protected synchronized void addMenuView(View v)
    {
        // Stamped like inflated views; MenuPanel adds its view here from its UI-thread runnable.
        v.setContentDescription(m_content_descr);
        m_menu_views.add(v);
        m_root.addView(v);
    }

    public final synchronized void removeMenuView(View v)
    {
        removeMenuView(v, false);
    }

    public final synchronized void removeMenuView(View v, boolean remove_sub_views)
    {
        // The cache entry is dropped only when it holds this exact view, so another view cached
        // under the same id stays.
        final int id = v.getId();

        View cache = m_menu_id_view_map.get(id);
        if (cache == v)
            m_menu_id_view_map.remove(id);
        m_menu_views.remove(v);
        m_root.removeView(v);

        // Recursion clears cache entries of all descendants; for a child that is not in
        // m_menu_views or a direct child of the root, those two removals do nothing.
        if (remove_sub_views && v instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) v;
            final int count = group.getChildCount();
            for (int i = 0; i < count; ++i)
            {
                final View child = group.getChildAt(i);
                removeMenuView(child, true);
            }
        }
    }

    boolean isAttached(MenuPanel panel)
    {
        synchronized (m_menu_panels)
        {
            return m_menu_panels.contains(panel);
        }
    }

    void attachMenuPanel(MenuPanel panel)
    {
        synchronized (m_menu_panels)
        {
            m_menu_panels.add(panel);
        }
    }

    void detachMenuPanel(MenuPanel panel)
    {
        synchronized (m_menu_panels)
        {
            m_menu_panels.remove(panel);
        }
    }

    protected final void postRemoveMenuView(final View v)
    {
        // new Handler() binds to the calling thread's Looper, so removal runs as a later message,
        // outside the animation end callback that calls this.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                removeMenuView(v);
            }
        });
    }

    protected final void removeMenuView(final View v, Animation animation)
    {
        removeMenuView(v, animation, null);
    }

    protected final void removeMenuView(final View v, Animation animation, AnimationEndListener remove_view_listener)
    {
        // A view that is not visible is removed at once and the callback runs without animating.
        if (v.getVisibility() != View.VISIBLE)
        {
            removeMenuView(v);
            if (remove_view_listener != null)
                remove_view_listener.complete();
        }
        else
        {
            // Replaces any listener already on the animation; removal and the callback both wait
            // for the animation to end.
            animation.setAnimationListener(new AnimationEndListener()
            {
                @Override
                public void complete()
                {
                    postRemoveMenuView(v);

                    if (remove_view_listener != null)
                        remove_view_listener.complete();
                }
            });

            hideView(v, animation);
        }
    }

    /**
     * A cache hit returns immediately; otherwise top-level views are searched in list order and
     * the first match is cached, while a missing id returns null without caching, so it is
     * searched again on every call.
     */
    public final synchronized View findMenuViewById(int id)
    {
        View v = m_menu_id_view_map.get(id);
        if (v == null)
        {
            for (View menu : m_menu_views)
            {
                v = menu.findViewById(id);
                if (v != null)
                {
                    m_menu_id_view_map.put(id, v);
                    break;
                }
            }
        }
        return v;
    }

    protected View setOnClickListener(int id, View.OnClickListener listener)
    {
        // The id must exist in a menu view, since a null lookup fails here.
        View v = findMenuViewById(id);
        v.setOnClickListener(listener);
        return v;
    }

    public void showMenu()
    {
        for (View view : m_menu_views)
        {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE takes the views out of layout, unlike hideView, which leaves them INVISIBLE and still
     * holding space.
     */
    public void hideMenu()
    {
        for (View view : m_menu_views)
        {
            view.setVisibility(View.GONE);
        }
    }

    protected void destroy()
    {
        // Views are hidden and removed before the menu leaves the static list and the activity;
        // clearing the list and cache last leaves the menu empty, with m_attached false.
        m_context.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                hideMenu();
                for (View v : m_menu_views)
                {
                    m_root.removeView(v);
                }

                m_ui_menus.remove(UIMenu.this);
                m_context.detachMenu(UIMenu.this);

                m_menu_views.clear();
                m_menu_id_view_map.clear();

                m_attached = false;
            }
        });
    }

    public Animation getAnimation(int type, long duration)
    {
        // AnimationUtils.loadAnimation builds a new Animation each call, so setting duration or a
        // listener on one result does not affect other callers.
        Animation a = getAnimation(type);
        a.setDuration(duration);
        return a;
    }

    public Animation getAnimation(int type, AnimationEndListener listener)
    {
        Animation a = getAnimation(type);
        a.setAnimationListener(listener);
        return a;
    }

    public Animation getAnimation(int type, long duration, AnimationEndListener listener)
    {
        Animation a = getAnimation(type, duration);
        a.setAnimationListener(listener);
        return a;
    }

    public Animation getAnimation(int type, long duration, boolean suspendGLThread)
    {
        Animation a = getAnimation(type, suspendGLThread);
        a.setDuration(duration);
        return a;
    }

    public Animation getAnimation(int type, AnimationEndListener listener, boolean suspendGLThread)
    {
        Animation a = getAnimation(type, suspendGLThread);
        a.setAnimationListener(listener);
        return a;
    }

    public Animation getAnimation(int type, long duration, AnimationEndListener listener, boolean suspendGLThread)
    {
        Animation a = getAnimation(type, duration, suspendGLThread);
        a.setAnimationListener(listener);
        return a;
    }

    public Animation getAnimation(int type)
    {
        return getAnimation(type, false);
    }

    public Animation getAnimation(int type, boolean suspendGLThread)
    {
        return AnimationUtils.loadAnimation(m_context, type);
    }

    public void showView(View v)
    {
        showView(v, null);
    }

    public void showView(View v, Animation anim)
    {
        // Acts only on a view that is not yet visible, so repeated calls do not restart the
        // animation or notify twice.
        if (v.getVisibility() != View.VISIBLE)
        {
            onStartShowingView(this, v);

            // setAnimation leaves the start to the animation's own start time rather than starting
            // it at once as startAnimation does.
            if (anim != null)
                v.setAnimation(anim);
            v.setVisibility(View.VISIBLE);
        }
    }

    public void hideView(View v)
    {
        hideView(v, null);
    }

    protected void hideView(View v, Animation anim)
    {
        // Acts only on a visible view; this menu and then the activity are notified before the
        // exit animation starts and the view turns INVISIBLE.
        if (v.getVisibility() == View.VISIBLE)
        {
            onStartHidingView(this, v);
            getContext().onStartHidingView(this, v);

            if (anim != null)
            {
                v.startAnimation(anim);
            }
            v.setVisibility(View.INVISIBLE);
        }
    }

    public void onStartShowingView(UIMenu owner, View v)
    {
    }

    public void onStartHidingView(UIMenu owner, View v)
    {
    }

    @Override
    public void onStartHiding(MenuPanel p)
    {

    }

    @Override
    public void onRemoved(MenuPanel p)
    {

    }

    public void showToolProgress()
    {
    }

    public void notifyToolProgress(float progress)
    {
    }

    public void hideToolProgress()
    {
    }

    public void showZoomValue(int zoom)
    {
    }

    protected void hideZoomValue()
    {
        hideZoomValue(null);
    }

    protected synchronized void hideZoomValue(AnimationEndListener remove_view_listener)
    {
    }

    public double onAction(double default_result, int action, double param1, double param2)
    {
        // Base behaviour hands back the caller's default, so a subclass overrides only the actions
        // it handles.
        return default_result;
    }

    public double doAction(double default_result, int action, double param1, double param2)
    {
        return default_result;
    }

    public void setUndoRedoEnabled(boolean undo, boolean redo)
    {
    }

    public void onStartDrawing()
    {
    }

    public void onFinishDrawing()
    {
    }

    protected void refreshButtonsValue()
    {
    }

    public abstract void onClick(View v);

    /**
     * A RectF whose coordinates follow an Animation's transform; setAnimation snapshots the
     * current bounds as the base that each frame maps from.
     */
    public static class RectF extends android.graphics.RectF
    {
        private Animation m_animation;
        private int m_view_visibility;
        private Transformation m_transformation = new Transformation();
        private android.graphics.RectF m_bounds = new android.graphics.RectF();

        public void setAnimation(Animation animation, int view_visibility)
        {
            m_animation = animation;
            m_view_visibility = view_visibility;
            m_bounds.set(this);
        }

        public void updateBounds(long drawing_time)
        {
            if (m_animation != null)
            {
                if (m_animation.getStartTime() != -1)
                {
                    m_animation.getTransformation(drawing_time, m_transformation);
                    // mapRect transforms the bounds the rect had when the animation was set, so
                    // each frame gives the rect at its own time and does not build on the last one.
                    m_transformation.getMatrix().mapRect(this, m_bounds);
                }
                else if (m_view_visibility == View.VISIBLE)
                {
                    // Before the animation gets a start time (START_ON_FIRST_FRAME, -1), a rect
                    // that should end up VISIBLE is collapsed to 0,0,0,0, so it shows nothing
                    // until the animation runs.
                    bottom = right = top = left = 0;
                }
            }
        }
    }
}
