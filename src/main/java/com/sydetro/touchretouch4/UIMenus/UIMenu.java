/*
 * Extends the shared menu base with this app's widgets, fonts and overlays. Each constructor
 * installs a factory that picks a ViewState subclass by widget type, and every view inflated or
 * added gets a light font applied to its whole hierarchy. Every menu view can carry an animated
 * RectF tag, and a static method gathers those rects from all registered menus under each menu's
 * lock. The class also drives a progress view that runs to its end before it is removed, and a
 * zoom overlay that a background thread hides after a period with no zoom action. Button icons are
 * tinted when disabled.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sydetro.photoeditor.IViewStateFactory;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.ui.ViewState;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.CustomPanelSwitcher;
import com.sydetro.touchretouch4.CustomViews.HiddenButtonView;
import com.sydetro.touchretouch4.CustomViews.HideableHeaderView;
import com.sydetro.touchretouch4.CustomViews.NonSwipableViewPager;
import com.sydetro.touchretouch4.CustomViews.ProgressView;
import com.sydetro.touchretouch4.CustomViews.States.CustomPanelSwitcherState;
import com.sydetro.touchretouch4.CustomViews.States.HiddenButtonViewState;
import com.sydetro.touchretouch4.CustomViews.States.HideableHeaderViewState;
import com.sydetro.touchretouch4.CustomViews.States.NonSwipableViewPagerState;
import com.sydetro.touchretouch4.CustomViews.States.SeekBarState;
import com.sydetro.touchretouch4.CustomViews.States.TextViewState;
import com.sydetro.touchretouch4.CustomViews.States.ToggleGroupViewState;
import com.sydetro.touchretouch4.CustomViews.States.ToggleGroupViewState2;
import com.sydetro.touchretouch4.CustomViews.States.TwoWaySeekBarState;
import com.sydetro.touchretouch4.CustomViews.States.ViewPagerState;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView;
import com.sydetro.touchretouch4.CustomViews.ToggleGroupView2;
import com.sydetro.touchretouch4.CustomViews.TwoWaySeekBar;
import com.sydetro.touchretouch4.R;

import java.util.ArrayList;

public abstract class UIMenu extends com.sydetro.photoeditor.ui.UIMenu implements ViewTreeObserver.OnPreDrawListener {
	public static final String KLayoutIdKey = "layout_id";

	public final static int KAnimFadeIn = R.anim.fade_in;
	public final static int KAnimFadeOut = R.anim.fade_out;
	public final static int KAnimShowLeft = R.anim.show_left;
	public final static int KAnimHideLeft = R.anim.hide_left;
	public final static int KAnimShowTop = R.anim.show_top;
	public final static int KAnimHideTop = R.anim.hide_top;
	public final static int KAnimShowRight = R.anim.show_right;
	public final static int KAnimHideRight = R.anim.hide_right;
	public final static int KAnimShowBottom = R.anim.show_bottom;
	public final static int KAnimHideBottom = R.anim.hide_bottom;

	/* The index of drawable ids in compound drawable */
	protected final static int DRAWABLE_LEFT = 0;
	protected final static int DRAWABLE_TOP = 1;
	protected final static int DRAWABLE_RIGHT = 2;
	protected final static int DRAWABLE_BOTTOM = 3;
	
	/**
	 * Evaluates to 900 ms.
	 */
	public final static int KAutoHideTimeMs = 1300 - 400;

	protected final static float KMinProgressValue = .5f;
	
	protected ProgressView m_progress_view;
	protected View m_progress_view_wrapper;
	protected View m_zoom_info;
	private final int[] m_location;
	/**
	 * A rectangle that follows a view's running animation. setAnimation snapshots the current
	 * bounds, and updateBounds maps that snapshot through the animation's matrix for a given frame
	 * time.
	 */
	public static class RectF extends android.graphics.RectF {
	    private Animation m_animation;
	    private int m_view_visibility;
	    private Transformation m_transformation = new Transformation();
	    private android.graphics.RectF m_bounds = new android.graphics.RectF();
	    /**
	     * Call this while the rect still holds the view's untransformed bounds, because those
	     * bounds become the fixed base for every later frame.
	     */
	    public void setAnimation(final Animation animation, final int view_visibility) {
	        m_animation = animation;
	        m_view_visibility = view_visibility;
	        m_bounds.set(this);
	    }
	    
	    /**
	     * drawing_time is passed to Animation.getTransformation as the current time, so it must
	     * share the animation's clock. With no animation set, the rect is left unchanged.
	     */
	    public void updateBounds(final long drawing_time) {
	        if (m_animation != null) {
	            // Before the animation's first frame there is no start time to sample, so the
	            // matrix is not applied. Each frame maps the bounds the rect had when the animation
	            // was set, so frames do not build on one another.
	            if (m_animation.getStartTime() != Animation.START_ON_FIRST_FRAME) {
	                m_animation.getTransformation(drawing_time, m_transformation);
	                m_transformation.getMatrix().mapRect(this, m_bounds);
	            } else if (m_view_visibility == View.VISIBLE) {
	                // When the visibility recorded with the animation is VISIBLE, the rect is
	                // collapsed to zero so it covers no area until the first frame. Any other
	                // visibility keeps the previous bounds.
	                top = bottom = right = left = 0f;
	            }
	        }
	    }
	}
	
	public UIMenu(final com.sydetro.photoeditor.ui.PhotoEditorActivity activity, ViewGroup root, int layout) {
		super(activity, root, layout);
		setViewStateFactory(new IViewStateFactory() {
			@Override
			public ViewState createViewState(View view) {
				 // The checks run in order and the first match wins, so a type tested earlier
				 // takes precedence over any supertype tested later, e.g. NonSwipableViewPager
				 // before ViewPager. Any view that matches none of them gets a plain ViewState.
				 return view instanceof TwoWaySeekBar ? new TwoWaySeekBarState((TwoWaySeekBar)view) :
					 view instanceof SeekBar ? new SeekBarState((SeekBar)view) :
						 view instanceof TextView ? new TextViewState((TextView)view) :
							 view instanceof NonSwipableViewPager ? new NonSwipableViewPagerState((NonSwipableViewPager) view) :
							 view instanceof ViewPager ? new ViewPagerState((ViewPager)view) :
								 view instanceof ToggleGroupView ? new ToggleGroupViewState((ToggleGroupView) view) :
									 view instanceof ToggleGroupView2 ? new ToggleGroupViewState2((ToggleGroupView2) view) :
										 view instanceof HiddenButtonView ? new HiddenButtonViewState((HiddenButtonView) view) :
											 view instanceof HideableHeaderView ? new HideableHeaderViewState((HideableHeaderView) view) :
												 view instanceof CustomPanelSwitcher ? new CustomPanelSwitcherState((CustomPanelSwitcher) view) :
										 				new ViewState(view);	
			}
		});
		
		m_location = new int[2];
	}
	
	public UIMenu(final com.sydetro.photoeditor.ui.PhotoEditorActivity activity, ViewGroup root, Bundle params) {
		super(activity, root, params);
		// Same factory as the layout-id constructor, so menus built from a Bundle restore widgets
		// the same way.
		setViewStateFactory(new IViewStateFactory() {
			@Override
			public ViewState createViewState(View view) {
				 return view instanceof TwoWaySeekBar ? new TwoWaySeekBarState((TwoWaySeekBar)view) :
					 view instanceof SeekBar ? new SeekBarState((SeekBar)view) :
						 view instanceof TextView ? new TextViewState((TextView)view) :
							 view instanceof NonSwipableViewPager ? new NonSwipableViewPagerState((NonSwipableViewPager) view) :
							 view instanceof ViewPager ? new ViewPagerState((ViewPager)view) :
								 view instanceof ToggleGroupView ? new ToggleGroupViewState((ToggleGroupView) view) :
									 view instanceof ToggleGroupView2 ? new ToggleGroupViewState2((ToggleGroupView2) view) :
										 view instanceof HiddenButtonView ? new HiddenButtonViewState((HiddenButtonView) view) :
											 view instanceof HideableHeaderView ? new HideableHeaderViewState((HideableHeaderView) view) :
												 view instanceof CustomPanelSwitcher ? new CustomPanelSwitcherState((CustomPanelSwitcher) view) :
										 				new ViewState(view);	
			}
		});
		
		m_location = new int[2];
	}

	@Override
	public PhotoEditorActivity getContext() {
		// The cast requires the context to be the PhotoEditorActivity resolved in this package.
		// Any other activity type makes it throw ClassCastException.
		return (PhotoEditorActivity)super.getContext();
	}
	
	@Override
	protected ArrayList<View> inflateMenu(final Context c, final LayoutInflater inflater, final ViewGroup root, final int layout) {
		// The font goes onto each top-level inflated view and everything beneath it, so child text
		// views need no separate call.
		final ArrayList<View> views = super.inflateMenu(c, inflater, root, layout);
		for(View v : views)
			applyFontToViewHierarchy(v);
		
		return views;
	}
	
	protected void measureMenuRects() {}

	/**
	 * Always returns false, so onPreDraw never reaches measureMenuRects.
	 */
	public final static boolean drawBlurredBackground() {
		return false;
	}
	
	@Override
	public final boolean onPreDraw() { // runs in UI thread
		if (drawBlurredBackground())
			measureMenuRects();
		return true;
	}
	
	/**
	 * Example: two menus with 3 and 2 views give an array of 5. If one view is hidden with no
	 * animation, slot 4 stays null.
	 */
	public static RectF[] getAllMenusRects() {
		// The array is sized from counts taken outside each menu's lock; a view that is missing or
		// hidden leaves null slots at the tail, and one added since the count is left out.
		int total_views_count = 0;
		
		for (final com.sydetro.photoeditor.ui.UIMenu menu : getUIMenus()) {
			total_views_count += menu.getMenuViewsCount();
		}
		
		final RectF[] all_views_rects = new RectF[total_views_count];
		int index = 0;
		
		for (final com.sydetro.photoeditor.ui.UIMenu menu : getUIMenus()) {
			synchronized (menu) {
				for (int j = 0, count = menu.getMenuViewsCount(); j < count; j++) {
					// The cast assumes every registered menu is this subclass; a menu of another
					// UIMenu type throws ClassCastException here.
					final RectF rect = ((UIMenu)menu).getMenuViewRect(j);
					// The index check keeps a count that grew between the two passes from writing
					// past the array.
					if (rect != null && index < all_views_rects.length) {
						all_views_rects[index++] = rect;
					}
				}
			}
		}
		
		return all_views_rects;
	}

    public final void applyFontToViewHierarchy(final View v) {
		Fonts.applyFontToViewHierarchy(v, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
	}
	
	@Override
	protected synchronized void addMenuView(View v) {
		// The font is set before the base class adds the view, so the view never joins the menu
		// with the default typeface.
		applyFontToViewHierarchy(v);
		super.addMenuView(v);
	}

	@Override
	protected boolean isStateSavingEnabled() {
		// Returning false turns off the base class's state saving for these menus, whatever the
		// factory above supports.
		return false;
	}
	
	private synchronized RectF getMenuViewRect(int index) {
		final View v = getMenuView(index);
		// An index with no view yields null, which getAllMenusRects skips.
		return v == null ? null : getMenuViewRect(v);
	}
	
	protected synchronized RectF getMenuViewRect(View v) {
	    // A hidden view still yields its rect while an animation is attached, so a view fading out
	    // keeps its area until the animation is cleared. The rect itself is whatever was stored
	    // under menuViewRectTag, or null if none was stored.
	    return v.getVisibility() != View.VISIBLE && v.getAnimation() == null ? null : (RectF)v.getTag(R.id.menuViewRectTag);
	}

	@Override
	public void showToolProgress() {
	}

	@Override
	public void notifyToolProgress(float progress) {
		// Updates are dropped while no progress view exists, including after hideToolProgress has
		// removed it.
		if (m_progress_view != null) {
			m_progress_view.setProgress(progress);
		}
	}

	@Override
	public void hideToolProgress() {
		// The bar is not removed at once. It is accelerated to its maximum, and only its onFinish
		// hands the removal to performUIAction, which fades the wrapper over 200 ms and clears the
		// field. Until then m_progress_view stays set, so a repeated call replaces the listener
		// and accelerates again.
		if (m_progress_view != null) {
			final Runnable remove = new Runnable() {
				@Override
				public void run() {
					removeMenuView(m_progress_view_wrapper, getAnimation(R.anim.fade_out, 200));
					m_progress_view = null;
				}
			};
	        m_progress_view.setOnProgressListener(new ProgressView.OnProgressListener() {
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFinish() {
					performUIAction(remove);
				}
			});
	        m_progress_view.accelerateToMaxProgressValue();
		}
	}
	
	@Override
	public void showZoomValue(int zoom) {
	}

    @Override
    protected void hideZoomValue() {
    	// Hides with no completion callback.
    	hideZoomValue(null);
    }
	
    @Override
    protected synchronized void hideZoomValue(final AnimationEndListener remove_view_listener) {
		if (m_zoom_info != null) {
			// The view is held in a local because the field is nulled below, before the fade-out
			// completes. The callback still removes the right view.
			final View zoom = m_zoom_info;
			hideView(m_zoom_info.findViewById(R.id.viewZoom), getAnimation(R.anim.fade_out, 200, new AnimationEndListener() {
				@Override
				public void complete() {
					postRemoveMenuView(zoom);
					if (remove_view_listener != null)
						remove_view_listener.complete();
				}
			}));
			m_zoom_info = null;
		} else if (remove_view_listener != null)
			remove_view_listener.complete();
	}
	
	protected synchronized void setZoomLastActionTime() {
		if (m_zoom_info != null) {
			// The timestamp is stored as a Long tag on the zoom view and read back by
			// getZoomLastActionTime to measure inactivity.
			final Long time = System.currentTimeMillis();
			m_zoom_info.setTag(R.id.lastModifiedTimeTag, time);
		}
	}
	
	private synchronized long getZoomLastActionTime() {
		// With no zoom view 0 is returned, giving a dt past any delay; the polling loop ends.
		return m_zoom_info == null ? 0 : (Long)m_zoom_info.getTag(R.id.lastModifiedTimeTag); 
	}
	
	/**
	 * A new thread is started on each call. It polls every delay_ms/10 and stops once more than
	 * delay_ms has passed since the last setZoomLastActionTime. Example: with a delay of 900 it
	 * checks every 90 ms, and after a last action at time T it hides on the first check later than
	 * T+900. A later action pushes the deadline forward.
	 */
	protected void hideZoomValueAfterDelay(final long delay_ms) {
		if (m_zoom_info != null) {
			new Thread() {
				public void run() {
					long dt;
					do {
						try { Thread.sleep(delay_ms / 10); } catch (final InterruptedException e) { e.printStackTrace(); }
						dt = System.currentTimeMillis() - getZoomLastActionTime();
					} while (dt <= delay_ms);
					
					// The hide is handed to performUIAction rather than called from this worker
					// thread, because it animates views.
					performUIAction(new Runnable() {
						@Override
						public void run() {
							hideZoomValue();
						}
					});
				}
			}.start();
		}
	}
	
	protected void updateViewEnabled(final View v) {
		setViewEnabled(v, v.isEnabled(), DRAWABLE_LEFT);
	}
	
	protected void updateViewEnabled(final View v, final int drawable_index) {
		setViewEnabled(v, v.isEnabled(), drawable_index);
	}
	
	protected void setViewEnabled(final View v, final boolean enabled) {
		setViewEnabled(v, enabled, DRAWABLE_LEFT);
	}
	
	/**
	 * drawable_index selects a compound drawable using the DRAWABLE_LEFT..DRAWABLE_BOTTOM order (0
	 * to 3).
	 */
	protected void setViewEnabled(final View v, final boolean enabled, final int drawable_index) {
		performUIAction(new Runnable() {
			@Override
			public void run() {
				v.setEnabled(enabled);
				// This requires v to be a ViewGroup whose first child is a TextView with a
				// compound drawable at drawable_index; any other layout throws here.
				final Drawable[] imgs = ((TextView)(((ViewGroup)v).getChildAt(0))).getCompoundDrawables();
				// When disabled, a fixed colour is multiplied into the icon to dim it. When
				// enabled, the filter is cleared with null, which restores the original colours.
				final PorterDuffColorFilter filter = enabled ? null : new PorterDuffColorFilter(0xFFB7B2B0, PorterDuff.Mode.MULTIPLY);
				imgs[drawable_index].setColorFilter(filter);
			}
		});
	}
}
