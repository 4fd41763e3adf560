package com.sydetro.photoeditor.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.View;

import com.sydetro.photoeditor.IViewStateFactory;

import java.util.ArrayList;

/**
 * States of a menu's views, keyed by view id: kept in memory, and written to the menu's own
 * preferences on commit or save(), from where load() gives them back.
 */
public class UIMenuState
{
    private final UIMenu m_menu;
    private final IViewStateFactory m_factory;
    /**
     * This holds only the states put by saveViewState() or found by load().
     */
    private final SparseArray<ViewState> m_states = new SparseArray<>();

    public UIMenuState(UIMenu menu, IViewStateFactory factory)
    {
        m_menu = menu;
        m_factory = factory;
    }

    private SharedPreferences getPreferences()
    {
        return m_menu.getContext().getSharedPreferences(m_menu.getMenuPrefName(), Context.MODE_PRIVATE);
    }

    public void saveViewState(View view, boolean commit)
    {
        // The snapshot is taken now; later changes to the view are not seen until it is saved
        // again.
        final ViewState state = m_factory.createViewState(view);
        m_states.put(view.getId(), state);
        // Without commit the state lives only in memory until save().
        if (commit)
        {
            final SharedPreferences.Editor editor = getPreferences().edit();
            // The key is the view id in decimal, so ids must stay the same between runs to be
            // found again.
            state.save(editor, String.valueOf(view.getId()));
            // apply() writes in the background and does not report failure.
            editor.apply();
        }
    }

    public void applyViewState(View view)
    {
        final ViewState state = m_states.get(view.getId());
        if (state != null)
            state.apply(view);
    }

    public void save()
    {
        final SharedPreferences.Editor editor = getPreferences().edit();
        for (int i = 0; i < m_states.size(); ++i)
            m_states.valueAt(i).save(editor, String.valueOf(m_states.keyAt(i)));
        editor.apply();
    }

    /**
     * Gives the views the states saved in preferences, then lets the menu refresh its buttons; both
     * on the UI thread, as this may be called from the GL thread. Returns whether any state was found.
     */
    public boolean load(final View[] views)
    {
        final SharedPreferences prefs = getPreferences();
        final ArrayList<View> found = new ArrayList<>(views.length);
        final ArrayList<ViewState> states = new ArrayList<>(views.length);
        for (final View view : views)
        {
            final ViewState state = m_factory.createViewState(view);
            // A view with no saved state keeps what it shows and is left out of both lists.
            if (state.load(prefs, String.valueOf(view.getId())))
            {
                found.add(view);
                states.add(state);
                m_states.put(view.getId(), state);
            }
        }

        // The menu's buttons are refreshed even when no state was found.
        m_menu.performUIAction(new Runnable()
        {
            @Override
            public void run()
            {
                for (int i = 0; i < found.size(); ++i)
                    states.get(i).apply(found.get(i));
                m_menu.refreshButtonsValue();
            }
        });
        // This returns before the queued states are applied to the views.
        return !found.isEmpty();
    }
}
