/*
 * Builds and animates the app's start screen as a FrameLayout. init creates transparent button
 * views and caption views as children and picks pixel sizes from the device's smallest width;
 * onLayout places them on a grid of circle centers, and dispatchDraw paints the circles and icons
 * behind them from a timed array of CustomAnimation entries. playStartAnimation fills that array
 * with an intro in which the app icon fades and a green circle splits into the button circles
 * through metaball bridges, followed by DrawButtonPart entries that keep drawing the button faces.
 * Button presses flow from FirstScreenButton.drawableStateChanged back into the captions and into
 * DrawButtonPart entries found at fixed offsets from the array's end. The static flag
 * SHOULD_PLAY_START_ANIMATION is shared by all instances and is cleared once captions are shown,
 * so later instances draw the finished buttons at once.
 */
package com.sydetro.touchretouch4.CustomViews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetro.photoeditor.SystemOperations;
import com.sydetro.photoeditor.ui.AnimationEndListener;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.photoeditor.utils.LookupInterpolator;
import com.sydetro.touchretouch4.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Painted button faces and touch targets are kept apart: the FirstScreenButton children carry no
 * visuals of their own except the info and send-logs icons, and only sit over the painted circles
 * to take touches. Moving a circle through getCircleCenterX/Y without the matching change in
 * setChildsPos leaves taps landing beside it.
 */
public class FirstScreenView extends FrameLayout {
	/**
	 * Stroke width in dp given to every Paint built by getColor; the one-argument overload always
	 * asks for FILL, where stroke width has no visible effect, so it only matters if the
	 * two-argument overload is given a stroke style. At density 3, 1.5 dp is 4.5 px.
	 */
	private static final float BORDER_WIDTH = 1.5f; 
    /**
     * Milliseconds for the caption fade-in started by showCaptions() from the intro's listener
     * entry; onWindowFocusChanged passes 0 instead, so there the captions appear without any fade.
     */
    private static final int FADE_IN_CAPTIONS_DURATION = 200;
    /**
     * Static, so one value is shared by every instance in the process: it starts true and is only
     * ever set to false, by showCaptions or disableStartAnimation. While true, init hides the
     * children and playStartAnimation runs the full intro; once false, new instances and rebuilt
     * timelines go straight to the finished buttons.
     */
    private static boolean  SHOULD_PLAY_START_ANIMATION = true;

    /**
     * Touch targets created by createButton, each covering one painted circle. m_btn_send_logs
     * stays null unless SystemOperations.sendingLogsEnabled() returned true in init; code outside
     * its creation block checks it for null first, apart from the press listener, which can only
     * be reached through that button.
     */
    private View                m_btn_import;
    private View                m_btn_tutorials;
    private View                m_btn_about;
    private View                m_btn_continue;
    private View                m_btn_send_logs;

    /**
     * Chooses between the three-column layout (continue at column 1, import at 2, tutorials at 3)
     * and the two-column one (import at 1.4, tutorials at 2.6). setChildsPos, playButtonsAnimation
     * and showButtons all read it, so it must be set before they build a layout or a timeline.
     */
    private boolean             m_show_btn_continue;
    
    private View                m_txt_product_name1;
    private View                m_txt_product_name2;
    private View                m_txt_company;

    /**
     * Each caption is a FrameLayout wrapper around a single TextView, added to this view rather
     * than to its button; the positioning helpers read the wrapper's child 0 for its measured
     * size.
     */
    private View                m_txt_import;
    private View                m_txt_tutorials;
    private View                m_txt_about;
    private View                m_txt_continue;
    private View                m_txt_send_logs;
    
    /**
     * Two-element icon arrays: index 0 is the normal face and index 1 the pressed face, paired
     * that way in showButtons; the intro entries only use index 0.
     */
    private Bitmap []           m_continue_icon;
    private Bitmap []           m_import_icon;
    private Bitmap []           m_tutorials_icon;
    private Bitmap              m_app_icon;
    
    /**
     * Circle radius and the extra gap between neighboring circles, in pixels, fixed once in init
     * from the smallest-width bucket. One grid column step is 2 * (radius + padding), for example
     * 276 px with radius 120 and padding 18.
     */
    private float               m_button_radius;
    private float               m_circle_padding;
    /**
     * Distance of the info button's center from the right edge and from the bottom edge, in
     * pixels; these place the info button off the circle grid.
     */
    private int                 m_info_vert_margin;
    private int                 m_info_hor_margin;
    /**
     * Height of a bottom navigation bar, measured in onSizeChanged, or 0 when the bar is at the
     * side or absent; half of it is added to every circle's Y so the grid's middle row shifts
     * down.
     */
    private int                 m_navigation_bar_height;
    /**
     * Left edge and vertical center of the three-line text block positioned by setTextBlockPos.
     */
    private int                 m_vert_margin;
    private int                 m_hor_margin;
    /**
     * Same color as the background set in init; onDraw fills the whole canvas with it before any
     * children or animation are drawn.
     */
    private int                 m_color;
    /**
     * Measured size cached in onSizeChanged. getCircleCenterX/Y and the info button position
     * derive from these, so until the first size change they are 0 and every grid point collapses
     * toward the top-left.
     */
    private int                 m_width;
    private int                 m_height;

    /**
     * Selects the larger text paddings in setTextBlockPos.
     */
    private boolean             m_is_tablet;

    /**
     * Timeline walked by dispatchDraw. It stays null until playStartAnimation or
     * showContinueButton builds it, and while null dispatchDraw draws only the app icon. Its last
     * entries must be the DrawButtonPart array from showButtons, because the press listener counts
     * back from the end to find them.
     */
    private CustomAnimation []  m_start_animation;
    /**
     * Notified only from the intro's last listener entry, after the buttons are made visible; it
     * is not called when the intro is skipped.
     */
    private AnimationEndListener m_buttons_anim_end_listener;

    private LookupInterpolator  m_lookup_interpolator;
    /**
     * Backs decelerateInterpolator, which eases every move, scale and fade fraction in
     * dispatchDraw.
     */
    private DecelerateInterpolator m_decelerate_interpolator;

    
    /**
     * All three constructors defer to init, so the view is set up the same way whether inflated
     * from XML or made in code.
     */
    public FirstScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FirstScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FirstScreenView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Order matters here: the sizes must be known before the send-logs background is sized from
     * m_button_radius, and the captions must exist before hideContinueButton touches
     * m_txt_continue, because disabling the continue button triggers its press listener, which
     * also reads that caption.
     */
    private void init(Context c) {
        m_is_tablet = Device.getType(c) == Device.TABLET;

        DisplayMetrics m = getContext().getResources().getDisplayMetrics();
        // Smallest width in dp, the same in either orientation. Example: a 1080 x 1920 px screen
        // at density 3 gives 360, which selects the second bucket: radius 40 dp = 120 px, padding
        // 6 dp = 18 px and vertical margin 107 dp = 321 px.
        float swdp = Math.min(m.widthPixels, m.heightPixels) / m.density;
        
        // Default horizontal margin; the two larger buckets overwrite it with 69 dp, while the two
        // smaller ones keep this 40 dp.
        m_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                
        // The four ranges meet without a gap (below 360, 360 to 500, 500 to 720, 720 and above),
        // so one branch runs for any width and every size below is assigned.
        if (swdp < 360) {
            m_button_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37, getResources().getDisplayMetrics());
            m_circle_padding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

            m_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 97, getResources().getDisplayMetrics());
            m_info_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
            m_info_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        } else if (swdp >= 360 && swdp < 500) {
            m_button_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            m_circle_padding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());

            m_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 107, getResources().getDisplayMetrics());
            m_info_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
            m_info_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        } else if (swdp >= 500 && swdp < 720) {
            m_button_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, getResources().getDisplayMetrics());
            m_circle_padding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());

            m_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 69, getResources().getDisplayMetrics());
            m_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
            m_info_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86, getResources().getDisplayMetrics());
            m_info_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
         } else if (swdp >= 720) {
             m_button_radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, getResources().getDisplayMetrics());
             m_circle_padding =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());

             m_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 69, getResources().getDisplayMetrics());
             m_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics());
             m_info_hor_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
             m_info_vert_margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92, getResources().getDisplayMetrics());
         }

        // These buttons get only an id: their faces are painted in dispatchDraw. The info button
        // is the only one of the four given its own icon drawable.
        m_btn_import    = createButton(c, R.id.btnImport);
        m_btn_tutorials = createButton(c, R.id.btnTutorials);
        m_btn_about     = createButton(c, R.id.btnInfo, R.drawable.button_fs_about_quick, 0);
        m_btn_continue  = createButton(c, R.id.btnContinue);

        // If we create txt as child of btn then button may disapper if  button has state_hovered.
        // Thus we create txt View as other child of this
        m_txt_import        = createTextViewWrapper(c, R.string.ios_albums_06444f5, 10, !Fonts.isCyrillic() ? Fonts.get(c, "fonts/Baron-Neue.otf") : Fonts.get(c, "fonts/Roboto-Medium.ttf"));
        // Cyrillic text uses Roboto-Medium and everything else Baron-Neue; createTextViewWrapper
        // uses the same choice to pick lowercase or uppercase.
        m_txt_tutorials     = createTextViewWrapper(c, R.string.ios_tutorials_7ef0569, 10, !Fonts.isCyrillic() ? Fonts.get(c, "fonts/Baron-Neue.otf") : Fonts.get(c, "fonts/Roboto-Medium.ttf"));
        // The info caption, and the send-logs caption below, pass their own color state lists; the
        // other captions fall back to button_fs_text_color.
        m_txt_about         = createTextViewWrapper(c, R.string.ios_info_86cb660, 10,  !Fonts.isCyrillic() ? Fonts.get(c, "fonts/Baron-Neue.otf") : Fonts.get(c, "fonts/Roboto-Medium.ttf"), R.drawable.button_fs_import_text_color);
        m_txt_continue      = createTextViewWrapper(c, R.string.ios_continue_7ce7220, 10,  !Fonts.isCyrillic() ? Fonts.get(c, "fonts/Baron-Neue.otf") : Fonts.get(c, "fonts/Roboto-Medium.ttf"));
        if (SystemOperations.sendingLogsEnabled()) {
	        // createButton has already put the send-logs icon in as child 0; the round background
	        // frame is then added as child 1, and bringToFront moves the icon to the end of the
	        // child list so it is drawn over that background.
	        m_btn_send_logs     = createButton(c, R.id.btnSendLogs, R.drawable.button_fs_send_logs, 0);
	        FrameLayout bg = new FrameLayout(c);
	        // Sized to 2 * radius and centered, matching the circles the other buttons paint,
	        // while the button square itself is 2 * radius + padding wide.
	        bg.setLayoutParams(new FrameLayout.LayoutParams((int)(m_button_radius * 2), (int)(m_button_radius * 2), Gravity.CENTER));
	        bg.setBackgroundResource(R.drawable.button_first_screen_send_logs);
	        ((ViewGroup)m_btn_send_logs).addView(bg);	    
	        ((ViewGroup)m_btn_send_logs).getChildAt(0).bringToFront();
	        m_txt_send_logs     = createTextViewWrapper(c, R.string.send_logs, 10,  !Fonts.isCyrillic() ? Fonts.get(c, "fonts/Baron-Neue.otf") : Fonts.get(c, "fonts/Roboto-Medium.ttf"), R.drawable.button_fs_send_text_color);
        }
        
        // Only disables the continue button and hides its caption; the button's visibility is set
        // by the flag block below or later by showButtons.
        hideContinueButton();
        setBackgroundColor(getResources().getColor(R.color.oxford_blue));

        m_color = getResources().getColor(R.color.oxford_blue);
        // Decoded once and reused by every timeline. m_app_icon is drawn centered while no
        // timeline exists and is the first bitmap the intro fades out.
        m_app_icon         = BitmapFactory.decodeResource(c.getResources(), R.drawable.retouch_icon);
        m_continue_icon    = new Bitmap[2];
        m_continue_icon[0] = BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_continue_normal_quick);
        m_continue_icon[1] = BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_continue_active_quick);
                
        m_import_icon      = new Bitmap[2];
        m_import_icon[0]   = BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_gallery_normal_quick);
        m_import_icon[1]   = BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_gallery_active_quick);
        
        m_tutorials_icon    = new Bitmap[2];
        m_tutorials_icon[0] = BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_tutorials_normal_quick);
        m_tutorials_icon[1] = BitmapFactory.decodeResource(c.getResources(), R.drawable.first_screen_tutorials_active_quick);

        // Hide everything the intro will reveal. Buttons become GONE so they take no touches;
        // captions become INVISIBLE because FrameLayout still measures invisible children, and
        // setChildsPos needs their measured sizes to place them.
        if (SHOULD_PLAY_START_ANIMATION) {
            m_btn_import.setVisibility(View.GONE);
            m_btn_tutorials.setVisibility(View.GONE);
            m_btn_about.setVisibility(View.GONE);
            m_btn_continue.setVisibility(View.GONE);
            
            m_txt_about.setVisibility(View.INVISIBLE);
            m_txt_import.setVisibility(View.INVISIBLE);
            m_txt_continue.setVisibility(View.INVISIBLE);
            m_txt_tutorials.setVisibility(View.INVISIBLE);
            if (m_btn_send_logs != null) {
            	m_btn_send_logs.setVisibility(View.GONE);
            	m_txt_send_logs.setVisibility(View.INVISIBLE);
            }
        }

        m_lookup_interpolator   = new LookupInterpolator(new float[]{ 0.f, 0.3f, 0.5f, 0.7f, 0.85f, 1.f, 1.1f, 1.2f, 1.1f, 1.f });
        m_decelerate_interpolator = new DecelerateInterpolator();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Runs only while the intro flag is still set and the timeline's last entry, a
        // DrawButtonPart from showButtons, has reached its start time; it then shows the captions
        // with no fade and makes the buttons visible directly. showCaptions clears the flag, so
        // this can succeed at most once per process.
        if (hasWindowFocus && m_start_animation != null && SHOULD_PLAY_START_ANIMATION && SystemClock.uptimeMillis() >= (m_start_animation[m_start_animation.length-1].start_time + m_start_animation[m_start_animation.length-1].offset_time)) {
            // draw captions and buttons
            showCaptions(0);
            showButtons();
        }
    }

    /**
     * No icon and no background: the button is only a touch target over a painted circle.
     */
    private View createButton(Context c, int button_id) {
        return createButton(c, button_id, 0, 0);
    }
    
    /**
     * Builds a FirstScreenButton, adds it to this view and returns it; a resource of 0 means no
     * icon or no background. The listener attached here maps each press change onto the matching
     * caption's selected state and onto the DrawButtonPart entries that paint that button.
     */
    private View createButton(Context c, int button_id, int icon_res, int bg_res) {
        FirstScreenButton button = new FirstScreenButton(c);
        
        if (icon_res != 0) {
	        ImageView icon = new ImageView(c);
	        icon.setImageResource(icon_res);
	        icon.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	        ((FrameLayout.LayoutParams)icon.getLayoutParams()).gravity = Gravity.CENTER;
	        button.addView(icon);
        }
		if (bg_res != 0) {
			button.setBackgroundResource(bg_res);
		}
        button.setId(button_id);

        //following listener is to coordinate text selection with state of button
        button.setOnDrawableStateChangedListener(new FirstScreenButton.OnDrawableStateChangedListener() {
                    @Override
                    public void OnDrawableStateChanged(View v, boolean is_pressed) {
                        // Import's circle and icon entries are the 4th and 3rd from the end in
                        // both layouts, because showButtons appends a circle-then-icon pair per
                        // column and always ends with import followed by tutorials.
                        if (v.getId() == R.id.btnImport) {
                            m_txt_import.setSelected(is_pressed);

                            // Without a timeline there are no painted faces to update; the
                            // caption's selected state still changes above.
                            if (m_start_animation != null) {                                
                                ((DrawButtonPart)(m_start_animation[m_start_animation.length-3])).isPressed = is_pressed;
                                ((DrawButtonPart)(m_start_animation[m_start_animation.length-4])).isPressed = is_pressed;
                            }
                        }

                        if (v.getId() == R.id.btnTutorials) {
                            m_txt_tutorials.setSelected(is_pressed);

                            // Tutorials is the last pair, so its circle is 2nd and its icon 1st
                            // from the end.
                            if (m_start_animation != null) {                                
                                ((DrawButtonPart)(m_start_animation[m_start_animation.length-1])).isPressed = is_pressed;
                                ((DrawButtonPart)(m_start_animation[m_start_animation.length-2])).isPressed = is_pressed;
                            }
                        }

                        if (v.getId() == R.id.btnContinue) {
                            m_txt_continue.setSelected(is_pressed);

                            // Continue's pair is 6th and 5th from the end only when the timeline
                            // was built with continue shown. The bounds and type checks cover a
                            // flag set after a two-column timeline was built, where those slots
                            // hold intro entries or do not exist.
                            if (m_start_animation != null && m_show_btn_continue) {
                                if (m_start_animation.length - 5 >= 0 && (m_start_animation[m_start_animation.length-5] instanceof DrawButtonPart)) {
                                    ((DrawButtonPart)(m_start_animation[m_start_animation.length-5])).isPressed = is_pressed;
                                }
                                if (m_start_animation.length - 6 >= 0 && (m_start_animation[m_start_animation.length-6] instanceof DrawButtonPart)) {
                                    ((DrawButtonPart)(m_start_animation[m_start_animation.length-6])).isPressed = is_pressed;
                                }
                            }
                        }

                        // The info and send-logs buttons have no painted entries, so only their
                        // captions follow the press.
                        if (v.getId() == R.id.btnInfo) {
                            m_txt_about.setSelected(is_pressed);
                          }
                        if (v.getId() == R.id.btnSendLogs) {
                            m_txt_send_logs.setSelected(is_pressed);
                          }
                    }
                });
        
        // Added before its caption wrapper, so the caption, created later, is drawn above the
        // button.
        addView(button);        
        return button;
    }

    /**
     * Unlike createTextViewWrapper, adds the TextView itself as a direct child; callLayout would
     * then size it from its measured size rather than from its layout params.
     */
    private View createTextView(Context c, int text_res_id, float text_size, Typeface tf) {
        TextView txt = new TextView(c);
        txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        txt.setTypeface(tf);
        txt.setText(text_res_id);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
       
        txt.setTextColor(c.getResources().getColorStateList(R.color.button_fs_text_color));
        
        addView(txt);
        return txt;
    }
    
    private View createTextViewWrapper(Context c, int text_res_id, float text_size, Typeface tf) {
        return createTextViewWrapper(c, text_res_id, text_size, tf, R.color.button_fs_text_color);
    }
    
    /**
     * Returns the wrapper, not the TextView: positioning reads the wrapper's child 0 for its
     * measured size, and callLayout lays the wrapper out as a FrameLayout with the size stored in
     * its params.
     */
    private View createTextViewWrapper(Context c, int text_res_id, float text_size, Typeface tf, int color_res_id) {
        FrameLayout txt_wrapper = new FrameLayout(c);
        
        txt_wrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        TextView txt = new TextView(c);
        txt.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        txt.setTypeface(tf);
        txt.setText(text_res_id);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
        
        txt.setTextColor(c.getResources().getColorStateList(color_res_id));

        // This compares Typeface objects by reference, so the lowercase branch is taken only when
        // both Fonts.get calls yield the very same object; any other typeface leaves the text
        // uppercase.
        if (tf == Fonts.get(c, "fonts/Baron-Neue.otf"))
			Fonts.setLowercase(txt);
		else
			Fonts.setUppercase(txt);
        
        txt_wrapper.addView(txt);
        addView(txt_wrapper);
        return txt_wrapper;
    }

    /**
     * Rewrites every child's layout params from the grid on each layout pass. It reads the
     * captions' measured sizes, so it has to run after measuring, which is why onLayout calls it
     * rather than onSizeChanged.
     */
    private void setChildsPos() { 
        // Side of each square button: diameter plus one padding. Its top-left is the circle center
        // minus the radius minus half the padding, which centers the square on the circle; with
        // radius 120 and padding 18 the side is 258, and a center x of 264 gives a left edge of
        // 264 - 120 - 9 = 135.
        final int width = (int)(m_button_radius * 2 + m_circle_padding);
        if (m_show_btn_continue) {
            setButtonPosLP(m_btn_continue, 
            		width, 
                     (int)(getCircleCenterX(1) - m_button_radius - m_circle_padding / 2), 
                     (int)(getCircleCenterY(2) - m_button_radius - m_circle_padding / 2));
            setButtonPosLP(m_btn_import, 
            		width, 
                     (int)(getCircleCenterX(2) - m_button_radius - m_circle_padding / 2), 
                     (int)(getCircleCenterY(2) - m_button_radius - m_circle_padding / 2));
            setButtonPosLP(m_btn_tutorials, 
            		width, 
                     (int)(getCircleCenterX(3) - m_button_radius - m_circle_padding / 2), 
                     (int)(getCircleCenterY(2) - m_button_radius - m_circle_padding / 2));
                         
            // Each caption is centered under its circle; setTextViewPosLP adds the radius to the
            // center y to move it below.
            setTextViewPosLP(m_txt_continue, (int)getCircleCenterX(1), (int)getCircleCenterY(2), true);
            setTextViewPosLP(m_txt_import, (int)getCircleCenterX(2), (int)getCircleCenterY(2), true);
            setTextViewPosLP(m_txt_tutorials, (int)getCircleCenterX(3), (int)getCircleCenterY(2), true);
        } else {
            // The two-column layout uses the fractional columns 1.4 and 2.6, which the grid
            // helpers accept as floats; with a 276 px column step they sit 165.6 px either side of
            // the center.
            setButtonPosLP(m_btn_import, 
            		width, 
                     (int)(getCircleCenterX(1.4f) - m_button_radius - m_circle_padding / 2), 
                     (int)(getCircleCenterY(2) - m_button_radius - m_circle_padding / 2));
            setTextViewPosLP(m_txt_import, (int)getCircleCenterX(1.4f), (int)getCircleCenterY(2), true);
            
            setButtonPosLP(m_btn_tutorials, 
            		width, 
                     (int)(getCircleCenterX(2.6f) - m_button_radius - m_circle_padding / 2), 
                     (int)(getCircleCenterY(2) - m_button_radius - m_circle_padding / 2));
            setTextViewPosLP(m_txt_tutorials, (int)getCircleCenterX(2.6f), (int)getCircleCenterY(2), true);
        }


        // The info button is placed off the grid: since left + width / 2 = m_width -
        // m_info_hor_margin, its center sits m_info_hor_margin from the right edge and
        // m_info_vert_margin from the bottom.
        setButtonPosLP(m_btn_about, width, m_width - m_info_hor_margin - width / 2, m_height - m_info_vert_margin - width / 2);
        // The info caption's right edge lands 29 dp left of the info button's center, and
        // setTextViewPosLPCentHor raises it so the text sits around that button's center height.
        int info_padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
        setTextViewPosLPCentHor(m_txt_about, m_width - m_info_hor_margin - info_padding, m_height - m_info_vert_margin);

        if (m_btn_send_logs != null) {
            // The send-logs button goes under the import column at row 3.4; with radius 120 and
            // padding 18 that is 1.4 * 258 = 361.2 px below the main button row.
            setButtonPosLP(m_btn_send_logs, 
            		width, 
                     (int)(getCircleCenterX(2.f) - m_button_radius - m_circle_padding / 2), 
                     (int)(getCircleCenterY(3.4f) - m_button_radius - m_circle_padding / 2));

            setTextViewPosLP(m_txt_send_logs, (int)getCircleCenterX(2.f), (int)getCircleCenterY(3.4f), true);
        }
    }
    
    /**
     * Mutates the view's existing FrameLayout params in place, then hands them back through
     * setLayoutParams so the change is applied; the button stays square because width and height
     * get the same value.
     */
    private void setButtonPosLP(View v, int width, int left_margin, int top_margin) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
        
        lp.width =  width;
        lp.height = width;

        lp.leftMargin = left_margin;
        lp.topMargin = top_margin;
        v.setLayoutParams(lp);
    }

    /**
     * Right-aligns the caption at left_margin, since its left edge becomes left_margin minus its
     * width, and sets its top to top_margin minus height / 1.8, putting the text's middle slightly
     * above top_margin. Example: a 40 px tall caption with top_margin 1800 gets top 1800 - 22 =
     * 1778, so its middle is at 1798.
     */
    private void setTextViewPosLPCentHor(View v, int left_margin, int top_margin) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
        
        final int width = ((ViewGroup)v).getChildAt(0).getMeasuredWidth();
        final int height = ((ViewGroup)v).getChildAt(0).getMeasuredHeight();
        lp.width =  width;
        lp.height = height;

        lp.leftMargin = left_margin - width;
        lp.topMargin = top_margin - (int)(height / 1.8f);
        v.setLayoutParams(lp);
    }

    /**
     * Places a caption under the circle centered at (left_margin, top_margin): its top is center y
     * + radius + 0.8 * text height. Example: radius 120, text height 40 and center y 960 give top
     * 960 + 152 = 1112; with centering, a 100 px wide caption at center x 540 gets left edge 490.
     */
    private void setTextViewPosLP(View v, int left_margin, int top_margin, boolean center_horizontal) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)v.getLayoutParams();
        
        final int width = ((ViewGroup)v).getChildAt(0).getMeasuredWidth();
        final int height = ((ViewGroup)v).getChildAt(0).getMeasuredHeight();
        lp.width =  width;
        lp.height = height;

        if (center_horizontal) {
            lp.leftMargin = left_margin - width / 2;
        } else {
            lp.leftMargin = left_margin;
        }
        lp.topMargin = (int)(m_button_radius + height * 0.8) + top_margin;
        v.setLayoutParams(lp);
    }
    
    /**
     * Stacks three views in a block whose vertical center is m_vert_margin: company, then the
     * first product line after padding1, then the second after padding2. padding2 is negative, so
     * the second line is pulled up over the bottom of the first. Example on a phone at density 3
     * with heights 30, 60 and 60: paddings 18 and -36 give a block height of 132, so the company
     * top is m_vert_margin - 66.
     */
    private void setTextBlockPos() {
        final int left_margin = m_hor_margin;
        final int top_margin = m_vert_margin;

        final FrameLayout.LayoutParams lp_company = (FrameLayout.LayoutParams)m_txt_company.getLayoutParams();
        final FrameLayout.LayoutParams lp_product1 = (FrameLayout.LayoutParams)m_txt_product_name1.getLayoutParams();
        final FrameLayout.LayoutParams lp_product2 = (FrameLayout.LayoutParams)m_txt_product_name2.getLayoutParams();

        final int padding1 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, m_is_tablet ? 13 : 6, getResources().getDisplayMetrics());
        final int padding2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, m_is_tablet ? -19 : -12, getResources().getDisplayMetrics());

        final int text_block_height = m_txt_company.getMeasuredHeight() + padding1 + m_txt_product_name1.getMeasuredHeight() + padding2 + m_txt_product_name2.getMeasuredHeight();

        final int top_padding_company = top_margin - text_block_height / 2;
        final int top_padding_product1 = m_txt_company.getMeasuredHeight() + top_padding_company + padding1;
        final int top_padding_product2 = m_txt_company.getMeasuredHeight() + top_padding_company + padding1 + m_txt_product_name1.getMeasuredHeight() + padding2;
        
        lp_company.leftMargin = left_margin;
        lp_company.topMargin = top_padding_company;
        m_txt_company.setLayoutParams(lp_company);

        lp_product1.leftMargin = left_margin;
        lp_product1.topMargin = top_padding_product1;
        m_txt_product_name1.setLayoutParams(lp_product1);

        lp_product2.leftMargin = left_margin;
        lp_product2.topMargin = top_padding_product2;
        m_txt_product_name2.setLayoutParams(lp_product2);
    }
    
    /**
     * Both branches reduce to m_width / 2 + 2 * (radius + padding) * (column - 2): column 2 is the
     * horizontal center and each whole column is one step. Example with width 1080, radius 120 and
     * padding 18: column 1 is 264, column 3 is 816 and column 1.4 is 374.4. m_width / 2 is integer
     * division, so an odd width loses half a pixel.
     */
    private float getCircleCenterX(float column) {
        return (column <= 2) ? (m_width / 2 - (m_button_radius + m_circle_padding) * 2 * (2 - column)) :
                               (m_width / 2 + (m_button_radius + m_circle_padding) * 2 * (column - 2));
    }

    /**
     * Row 2 is the vertical center: its row terms 4r + 2p cancel the -4r - 2p, leaving m_height /
     * 2 plus half the navigation bar. Rows above 0 step by 2r + p, while row 0 gets no padding
     * term. Example with height 1920, radius 120, padding 18 and no bar: row 2 is 960 and row 3.4
     * is 960 + 1.4 * 258 = 1321.2.
     */
    private float getCircleCenterY(float row) {
        return m_height / 2 + m_button_radius * 2 * row + (row > 0 ? m_circle_padding * row : 0) - m_button_radius * 4 - m_circle_padding * 2 + (m_navigation_bar_height / 2);
    }

    /**
     * The measured size is read here rather than taking w and h. The navigation bar size is only
     * used from Lollipop on, and only its y value for a bar at the bottom: a bar at the side is
     * narrower than the usable width, and its y is the usable height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        m_width = getMeasuredWidth();
        m_height = getMeasuredHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Point nav_bar = getNavigationBarSize(getContext());
            // With no bar, getNavigationBarSize returns (0, 0), and 0 is less than the usable
            // width, so the height stays 0.
            m_navigation_bar_height = nav_bar.x < getAppUsableScreenSize(getContext()).x ? 0 : nav_bar.y;
        } else {
            m_navigation_bar_height = 0;
        }
        // Requests a new layout pass so setChildsPos repositions every child from the new size.
        requestLayout();
    }    
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // FrameLayout's own child layout is not run: every child is placed from the params
        // setChildsPos just wrote, and only the views listed here are laid out. The send-logs
        // background inside its button is laid out by that button's own FrameLayout layout.
        setChildsPos();
        callLayout(m_btn_import);
        callLayout(m_btn_tutorials);
        callLayout(m_btn_about);
        callLayout(m_btn_continue);
        callLayout(m_txt_import);
        callLayout(m_txt_tutorials);
        callLayout(m_txt_about);
        callLayout(m_txt_continue);
        if (m_btn_send_logs != null) {
	        callLayout(m_btn_send_logs);
	        callLayout(m_txt_send_logs);
        }
    }
    
    /**
     * Wrappers and buttons are FrameLayouts and get exactly the width and height stored in their
     * params; a bare TextView uses its measured size instead. A view of any other type is not laid
     * out.
     */
    private void callLayout(View v) {
        FrameLayout.LayoutParams lp =  (FrameLayout.LayoutParams)v.getLayoutParams();
        if (v instanceof TextView) {
            v.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + v.getMeasuredWidth(), lp.topMargin + v.getMeasuredHeight());
        } else if (v instanceof FrameLayout) {
            v.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
        }
    }    
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // draw animation
        if (m_start_animation != null) {    // if animation is initialized
            // One timestamp for the whole frame, so every entry, and the metaball partners read by
            // later entries, agree on progress.
            final long curr_time = SystemClock.uptimeMillis();

            // Entries are drawn in array order, so later ones paint over earlier ones, and all of
            // it is painted before super.dispatchDraw draws the child views on top.
            for (int i = 0; i < m_start_animation.length; i++) {
                // An entry whose start has not come yet has a negative elapsed time, which is
                // below any duration, so it takes the playing branch, where each type compares
                // curr_time with its start before drawing. An entry with duration 0, such as every
                // DrawButtonPart here, leaves the playing branch at its start time.
                if (m_start_animation[i].is_playing) {
                    // Entries whose window has passed go to the "ended" branch. There, every type
                    // except DrawButtonPart is switched off; a ListenerAnimation that a long frame
                    // skipped past fires its listener first. DrawButtonPart stays on and keeps
                    // being drawn, which is how the button faces outlive the intro.
                    if (curr_time - (m_start_animation[i].start_time + m_start_animation[i].offset_time) < m_start_animation[i].anim_duration) {
                        // animation is playing
                        if (m_start_animation[i] instanceof MetaballAnimation) {
                            // Move, scale and fade each get their own fraction: time since start
                            // plus that part's offset, divided by its duration and clamped to
                            // 0..1. A zero duration divides to an infinity, so a negative elapsed
                            // time gives 0 and a positive one gives 1. Example: move offset 310
                            // and duration 461, checked 541 ms after start, give 231 / 461, about
                            // 0.5, eased to about 0.75.
                            final float interpolate_move = Math.max(Math.min((float)(curr_time - (m_start_animation[i].start_time + ((MetaballAnimation)m_start_animation[i]).move_offset)) / ((MetaballAnimation)m_start_animation[i]).move_duration, 1), 0);
                            final float decel_interpolate_move = decelerateInterpolator(interpolate_move);
                            final float interpolate_sc = Math.max(Math.min((float)(curr_time - (m_start_animation[i].start_time + ((MetaballAnimation)m_start_animation[i]).scale_offset)) / ((MetaballAnimation)m_start_animation[i]).scale_duration, 1), 0);
                            final float decel_interpolate_sc   = decelerateInterpolator(interpolate_sc);
                            final float interpolate_fade  = Math.max(Math.min((float)(curr_time - (m_start_animation[i].start_time + ((MetaballAnimation)m_start_animation[i]).fade_offset)) / ((MetaballAnimation)m_start_animation[i]).fade_duration, 1), 0);
                            final float decel_interpolate_fade = decelerateInterpolator(interpolate_fade);

                            // Linear blends between the from and to values using the eased
                            // fractions; scale multiplies the base radius. Example: scale 1.3 to 1
                            // at eased 0.75 gives 1.075, a 129 px circle at radius 120.
                            final float alpha = ((MetaballAnimation)m_start_animation[i]).alpha_from + (((MetaballAnimation)m_start_animation[i]).alpha_to - ((MetaballAnimation)m_start_animation[i]).alpha_from) * decel_interpolate_fade;
                            final float scale = ((MetaballAnimation)m_start_animation[i]).scale_from + (((MetaballAnimation)m_start_animation[i]).scale_to - ((MetaballAnimation)m_start_animation[i]).scale_from) * decel_interpolate_sc;
                            
                            // Every entry owns its own Paint from getColor, so setting alpha here
                            // fades only this entry.
                            if (((MetaballAnimation)m_start_animation[i]).paint != null) {
                                ((MetaballAnimation)m_start_animation[i]).paint.setAlpha((int)(alpha * 255));
                            }
                            // Only x moves: x_pos is blended from from_x to to_x, while y_pos
                            // keeps the from_y set by the constructor. x_pos is updated even
                            // before the start time, so a later entry reading this one always
                            // finds this frame's position.
                            final float filled_circle_radius = m_button_radius * scale;

                            // calc position
                            ((MetaballAnimation)m_start_animation[i]).x_pos = ((MetaballAnimation)m_start_animation[i]).from_x + (((MetaballAnimation)m_start_animation[i]).to_x - ((MetaballAnimation)m_start_animation[i]).from_x) * decel_interpolate_move;
                            if (curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time) {
                                Path path;
                                // draw_left bridges to the entry two slots back and draw_right to
                                // the one slot back, so a MetaballAnimation must directly follow
                                // its two partner circles in the array; both were processed
                                // earlier in this same loop, so their positions are current.
                                if (((MetaballAnimation)m_start_animation[i]).draw_left) {
                                    path = metaball((ScaleFadeMoveAnimation)m_start_animation[i-2],
                                                    (MetaballAnimation)m_start_animation[i],
                                                    filled_circle_radius,
                                                    ((MetaballAnimation)m_start_animation[i]).mv,
                                                    ((MetaballAnimation)m_start_animation[i]).handle_len_rate,
                                                    ((MetaballAnimation)m_start_animation[i]).max_distance);
                                    if (path != null) {
                                        canvas.drawPath(path,  ((MetaballAnimation)m_start_animation[i]).paint);
                                    }
                                }
                                if (((MetaballAnimation)m_start_animation[i]).draw_right) {
                                    path = metaball((ScaleFadeMoveAnimation)m_start_animation[i-1],
                                                    (MetaballAnimation)m_start_animation[i],
                                                    filled_circle_radius,
                                                    ((MetaballAnimation)m_start_animation[i]).mv,
                                                    ((MetaballAnimation)m_start_animation[i]).handle_len_rate,
                                                    ((MetaballAnimation)m_start_animation[i]).max_distance);
                                    if (path != null) {
                                        canvas.drawPath(path,  ((MetaballAnimation)m_start_animation[i]).paint);
                                    }
                                }
                                // mv is the spread handed to metaball and drops on every drawn
                                // frame by a step scaled by the eased move fraction, so the neck
                                // narrows as the circles separate. The decay depends on how many
                                // frames are drawn rather than on elapsed time; at eased 0.5 a
                                // two-sided ball loses 0.02 per frame.
                                if (((MetaballAnimation)m_start_animation[i]).draw_left && ((MetaballAnimation)m_start_animation[i]).draw_right) {
                                    ((MetaballAnimation)m_start_animation[i]).mv -= 0.04f * decel_interpolate_move;
                                } else {
                                    ((MetaballAnimation)m_start_animation[i]).mv -= 0.1f * decel_interpolate_move;
                                }

                                // The ball's own circle is drawn after its bridges, with the same
                                // paint and therefore the same alpha.
                                canvas.drawCircle(getCircleCenterX(((MetaballAnimation)m_start_animation[i]).x_pos), getCircleCenterY(((MetaballAnimation)m_start_animation[i]).y_pos), filled_circle_radius, ((MetaballAnimation)m_start_animation[i]).paint);                                
                            }
                        } else if (m_start_animation[i] instanceof ScaleFadeMoveAnimation) {
                            // Same fraction, blend and position steps as the metaball branch
                            // above, without any bridges.
                            final float interpolate_move = Math.max(Math.min((float)(curr_time - (m_start_animation[i].start_time + ((ScaleFadeMoveAnimation)m_start_animation[i]).move_offset)) / ((ScaleFadeMoveAnimation)m_start_animation[i]).move_duration, 1), 0);
                            final float decel_interpolate_move = decelerateInterpolator(interpolate_move);
                            final float interpolate_sc = Math.max(Math.min((float)(curr_time - (m_start_animation[i].start_time + ((ScaleFadeMoveAnimation)m_start_animation[i]).scale_offset)) / ((ScaleFadeMoveAnimation)m_start_animation[i]).scale_duration, 1), 0);
                            final float decel_interpolate_sc   = decelerateInterpolator(interpolate_sc);
                            final float interpolate_fade  = Math.max(Math.min((float)(curr_time - (m_start_animation[i].start_time + ((ScaleFadeMoveAnimation)m_start_animation[i]).fade_offset)) / ((ScaleFadeMoveAnimation)m_start_animation[i]).fade_duration, 1), 0);
                            final float decel_interpolate_fade = decelerateInterpolator(interpolate_fade);

                            final float alpha = ((ScaleFadeMoveAnimation)m_start_animation[i]).alpha_from + (((ScaleFadeMoveAnimation)m_start_animation[i]).alpha_to - ((ScaleFadeMoveAnimation)m_start_animation[i]).alpha_from) * decel_interpolate_fade;
                            final float scale = ((ScaleFadeMoveAnimation)m_start_animation[i]).scale_from + (((ScaleFadeMoveAnimation)m_start_animation[i]).scale_to - ((ScaleFadeMoveAnimation)m_start_animation[i]).scale_from) * decel_interpolate_sc;
                            
                            if (((ScaleFadeMoveAnimation)m_start_animation[i]).paint != null) {
                                ((ScaleFadeMoveAnimation)m_start_animation[i]).paint.setAlpha((int)(alpha * 255));
                            }
                            final float filled_circle_radius = m_button_radius * scale;

                            // calc position
                            ((ScaleFadeMoveAnimation)m_start_animation[i]).x_pos = ((ScaleFadeMoveAnimation)m_start_animation[i]).from_x + (((ScaleFadeMoveAnimation)m_start_animation[i]).to_x - ((ScaleFadeMoveAnimation)m_start_animation[i]).from_x) * decel_interpolate_move;
                            if (curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time) {
                                // Entries without an icon are filled circles; icon entries draw
                                // their bitmap centered on the grid point, with bitmap_paint
                                // carrying the fade alpha.
                                if (((ScaleFadeMoveAnimation)m_start_animation[i]).icon == null) {
                                    canvas.drawCircle(getCircleCenterX(((ScaleFadeMoveAnimation)m_start_animation[i]).x_pos), getCircleCenterY(((ScaleFadeMoveAnimation)m_start_animation[i]).y_pos), filled_circle_radius, ((ScaleFadeMoveAnimation)m_start_animation[i]).paint);
                                } else {
                                    ((ScaleFadeMoveAnimation)m_start_animation[i]).bitmap_paint.setAlpha((int)(alpha * 255));
                                    
                                    // The vertical offset also subtracts half the width, which
                                    // centers square bitmaps on the grid point.
                                    canvas.drawBitmap(((ScaleFadeMoveAnimation)m_start_animation[i]).icon, getCircleCenterX(((ScaleFadeMoveAnimation)m_start_animation[i]).x_pos) - ((ScaleFadeMoveAnimation)m_start_animation[i]).icon.getWidth() / 2,
                                                                                                           getCircleCenterY(((ScaleFadeMoveAnimation)m_start_animation[i]).y_pos) - ((ScaleFadeMoveAnimation)m_start_animation[i]).icon.getWidth() / 2,
                                        ((ScaleFadeMoveAnimation)m_start_animation[i]).bitmap_paint);
                                }
                            }
                        } else if (m_start_animation[i] instanceof DrawButtonPart) {
                            // This drawing only runs for a DrawButtonPart given a positive
                            // duration; one with duration 0 reaches this branch only before its
                            // start time, where this check keeps it from drawing.
                            if (curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time) {
                                // isPressed is set by the press listener from createButton. A part
                                // with no bitmap for the current state draws a full-radius circle
                                // in its paint instead.
                                if (((DrawButtonPart)m_start_animation[i]).isPressed) {
                                    if (((DrawButtonPart)m_start_animation[i]).icon_active != null) {
                                        canvas.drawBitmap(((DrawButtonPart)m_start_animation[i]).icon_active, getCircleCenterX(m_start_animation[i].x_pos) - ((DrawButtonPart)m_start_animation[i]).icon_active.getWidth() / 2,
                                                                                                           getCircleCenterY(m_start_animation[i].y_pos) - ((DrawButtonPart)m_start_animation[i]).icon_active.getWidth() / 2, null);
                                    } else {
                                        canvas.drawCircle(getCircleCenterX(m_start_animation[i].x_pos), getCircleCenterY(m_start_animation[i].y_pos),
                                                m_button_radius, ((DrawButtonPart)m_start_animation[i]).paint_active);
                                        
                                    }
                                } else {
                                    if (((DrawButtonPart)m_start_animation[i]).icon_normal != null) {
                                        canvas.drawBitmap(((DrawButtonPart)m_start_animation[i]).icon_normal, getCircleCenterX(m_start_animation[i].x_pos) - ((DrawButtonPart)m_start_animation[i]).icon_normal.getWidth() / 2,
                                                                                                           getCircleCenterY(m_start_animation[i].y_pos) - ((DrawButtonPart)m_start_animation[i]).icon_normal.getWidth() / 2, null);
                                    } else {
                                        canvas.drawCircle(getCircleCenterX(m_start_animation[i].x_pos), getCircleCenterY(m_start_animation[i].y_pos),
                                                    m_button_radius, ((DrawButtonPart)m_start_animation[i]).paint);
                                    }
                                }
                            }
                        } else if (m_start_animation[i] instanceof DrawableAnimation) {
                            // Draws its bitmap unchanged, centered on its grid point, for each
                            // frame of its window; the ended branch then stops it.
                            if (curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time) {
                                canvas.drawBitmap(((DrawableAnimation)m_start_animation[i]).icon, getCircleCenterX(m_start_animation[i].x_pos) - ((DrawableAnimation)m_start_animation[i]).icon.getWidth() / 2,
                                                                                                   getCircleCenterY(m_start_animation[i].y_pos) - ((DrawableAnimation)m_start_animation[i]).icon.getWidth() / 2, null);
                            }
                        } else if (m_start_animation[i] instanceof ListenerAnimation) {
                            // Fires as soon as its start time is reached and stops itself, so its
                            // duration only matters when no frame is drawn until after the window
                            // has closed.
                            if (curr_time >= m_start_animation[i].start_time + m_start_animation[i].offset_time) {
                                ((ListenerAnimation)m_start_animation[i]).listener.complete();
                                m_start_animation[i].is_playing = false;
                            }
                        }
                    } else {
                        // animation is end
                        if (!(m_start_animation[i] instanceof DrawButtonPart)) {
                            if (m_start_animation[i] instanceof ListenerAnimation) {
                                ((ListenerAnimation)m_start_animation[i]).listener.complete();
                            }
                            m_start_animation[i].is_playing = false;
                        } else {
                            // With duration 0, this is where each DrawButtonPart is actually
                            // drawn, using the same pressed-or-normal choice as the playing
                            // branch.
                            if (((DrawButtonPart)m_start_animation[i]).isPressed) {                                
                                if (((DrawButtonPart)m_start_animation[i]).icon_active != null) {
                                    canvas.drawBitmap(((DrawButtonPart)m_start_animation[i]).icon_active, getCircleCenterX(m_start_animation[i].x_pos) - ((DrawButtonPart)m_start_animation[i]).icon_active.getWidth() / 2,
                                                                                                           getCircleCenterY(m_start_animation[i].y_pos) - ((DrawButtonPart)m_start_animation[i]).icon_active.getWidth() / 2, null);
                                  } else {
                                      canvas.drawCircle(getCircleCenterX(m_start_animation[i].x_pos), getCircleCenterY(m_start_animation[i].y_pos),
                                              m_button_radius, ((DrawButtonPart)m_start_animation[i]).paint_active);
                                  }
                               } else {
                                   if (((DrawButtonPart)m_start_animation[i]).icon_normal != null) {
                                       canvas.drawBitmap(((DrawButtonPart)m_start_animation[i]).icon_normal, getCircleCenterX(m_start_animation[i].x_pos) - ((DrawButtonPart)m_start_animation[i]).icon_normal.getWidth() / 2,
                                                                                                          getCircleCenterY(m_start_animation[i].y_pos) - ((DrawButtonPart)m_start_animation[i]).icon_normal.getWidth() / 2, null);
                                   } else {
                                       canvas.drawCircle(getCircleCenterX(m_start_animation[i].x_pos), getCircleCenterY(m_start_animation[i].y_pos),
                                               m_button_radius, ((DrawButtonPart)m_start_animation[i]).paint);
                                   }
                               }
                        }
                    }
                }
                // Requests another frame unconditionally while any timeline exists, even once only
                // DrawButtonPart entries remain, so the view keeps redrawing continuously.
                invalidate();
            }
        } else {
            // Without a timeline only the app icon is drawn, centered on grid point (2, 2), the
            // spot from which the intro's first entry fades it out.
            canvas.drawBitmap(m_app_icon, getCircleCenterX(2) - m_app_icon.getWidth() / 2, getCircleCenterY(2) - m_app_icon.getHeight() / 2, null);
        }
        
        super.dispatchDraw(canvas);
    }
    
    /**
     * Adds a small sine wobble to a linear fraction: 0 and 1 map to themselves, 0.25 maps to 0.3
     * and 0.75 to 0.7.
     */
    public float accelerateInterpolator(float input) {
        return 0.05f * (float)Math.sin(2 * Math.PI * input) + input;
    }

    /**
     * Android's DecelerateInterpolator with its default factor computes 1 - (1 - t)^2, so 0.5
     * becomes 0.75 and 0.9 becomes 0.99.
     */
    public float decelerateInterpolator(float input) {
	return m_decelerate_interpolator.getInterpolation(input);
    }    

    @Override
    protected void onDraw(Canvas canvas){
    	// Fills the canvas opaquely with m_color, so nothing under this view shows through.
    	canvas.drawARGB(255, Color.red(m_color), Color.green(m_color), Color.blue(m_color));
    }
    
    /**
     * If the intro has already run, the timeline is replaced at once by three-column button faces
     * starting at offset 0, and showButtons also makes the children visible and enables continue.
     * If the intro is still pending, the flag only changes what playStartAnimation will build, so
     * it has to be set before that call to get the three-column intro.
     */
    public void showContinueButton() {
        m_show_btn_continue = true;
        if (!SHOULD_PLAY_START_ANIMATION) {
            m_start_animation = showButtons(SystemClock.uptimeMillis(), 0);
        }
    }
    
    /**
     * Leaves m_show_btn_continue and the layout unchanged: it only stops the continue button from
     * taking input and hides its caption.
     */
    public void hideContinueButton() {
        m_btn_continue.setEnabled(false);
        m_txt_continue.setVisibility(View.INVISIBLE);
    }

    /**
     * Either runs the full intro, when the shared flag is set, or jumps straight to the finished
     * faces; both paths end by requesting a redraw so dispatchDraw starts walking the new
     * timeline.
     */
    public void playStartAnimation() {
        if (SHOULD_PLAY_START_ANIMATION) {
            m_btn_continue.setVisibility(View.GONE);
            m_btn_import.setVisibility(View.GONE);
            m_btn_tutorials.setVisibility(View.GONE);
            m_btn_about.setVisibility(View.GONE);
            
            m_txt_about.setVisibility(View.INVISIBLE);
            m_txt_import.setVisibility(View.INVISIBLE);
            m_txt_continue.setVisibility(View.INVISIBLE);
            m_txt_tutorials.setVisibility(View.INVISIBLE);
            if (m_btn_send_logs != null) {
            	m_btn_send_logs.setVisibility(View.GONE);
            	m_txt_send_logs.setVisibility(View.INVISIBLE);
            }
            invalidate();
            final long current_time = SystemClock.uptimeMillis();

            // Intro head: the app icon fades from 1 to 0 over 201 ms at grid point (2, 2), while a
            // green circle grows there from scale 0 to 1 over 251 ms, both starting at the same
            // instant.
            m_start_animation = new CustomAnimation [] { 
                                        new ScaleFadeMoveAnimation(current_time, 
                                                                   0, 
                                                                   0, 
                                                                   0, 
                                                                    201, 
                                                                    0, 
                                                                    0, 
                                                                    true, 
                                                                    2, 
                                                                    2, 
                                                                    2, 
                                                                    2, 
                                                                    1, 
                                                                    1, 
                                                                    1, 
                                                                    0, 
                                                                    null, 
                                                                    m_app_icon),
                                        new ScaleFadeMoveAnimation(current_time, 
                                                                  0, 
                                                                  251, 
                                                                  0, 
                                                                  0, 
                                                                  0, 
                                                                  0, 
                                                                  true, 
                                                                  2, 
                                                                  2, 
                                                                  2, 
                                                                  2, 
                                                                  0, 
                                                                  1, 
                                                                  1, 
                                                                  1, 
                                                                  getColor(R.color.caribbean_green), 
                                                                  null)
                                       };
            
            // The split starts 250 ms in, right as the green circle reaches full size, and the
            // persistent faces start at 970 ms, the moment the split's last listener entry (250 +
            // 720) makes the buttons visible.
            m_start_animation = concat(m_start_animation, playButtonsAnimation(current_time, 250));
            m_start_animation = concat(m_start_animation, showButtons(current_time, 250 + 720));
        } else {
            // Skipped intro: the faces start at once, and because the flag is false showButtons
            // also makes every child visible.
            m_start_animation = showButtons(SystemClock.uptimeMillis(), 0);
        }
                
        invalidate();
    }

    /**
     * Returns the split choreography, with every time relative to current_time plus delay. Entry
     * order matters: each MetaballAnimation sits directly after the two circles it bridges, and
     * the two ListenerAnimation entries come last.
     */
    public CustomAnimation [] playButtonsAnimation(long current_time, int delay) {
        CustomAnimation [] buttons_anim;
        if (m_show_btn_continue) {
            // Three-column timeline, in ms after delay: from 0 to 61 the center circle swells from
            // scale 1 to 1.3; from 60 to 521 two copies slide to columns 1 and 3, shrinking back
            // to 1 over the first 230 ms and bridged to the ball that stays at the center; from
            // 290 the three icons and from 390 the three colored circles fade in while riding the
            // same move; from 520 to 721 static copies hold the final faces; captions begin at 520
            // and buttons are shown at 720.
            buttons_anim = new CustomAnimation [] { 
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay, 
                                               61,
                                               0 + delay, 
                                               0, 
                                               0 + delay, 
                                               0, 
                                               true, 
                                               2, 
                                               2, 
                                               2, 
                                               2, 
                                               1, 
                                               1.3f, 
                                               0, 
                                               1, 
                                               getColor(R.color.caribbean_green),
                                               null),

                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 60, 
                                               230, 
                                               0 + delay + 60, 
                                               0, 
                                               0 + delay + 60, 
                                               461, 
                                               true, 
                                               2, 
                                               2, 
                                               1, 
                                               2, 
                                               1.3f, 
                                               1, 
                                               1, 
                                               1, 
                                               getColor(R.color.caribbean_green),
                                               null),
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 60, 
                                               230, 
                                               0 + delay + 60, 
                                               0, 
                                               0 + delay + 60, 
                                               461, 
                                               true, 
                                               2, 
                                               2, 
                                               3, 
                                               2, 
                                               1.3f, 
                                               1, 
                                               1, 
                                               1, 
                                               getColor(R.color.caribbean_green),
                                               null),
                    // metaball joining the two previous circles
                    new MetaballAnimation(current_time, 
                                          0 + delay + 60, 
                                          230, 
                                          0 + delay + 60, 
                                          0, 
                                          0 + delay + 60, 
                                          461, 
                                          true, 
                                          2, 
                                          2, 
                                          2, 
                                          2, 
                                          1.3f, 
                                          1, 
                                          1, 
                                          1, 
                                          getColor(R.color.caribbean_green), 
                                          true, 
                                          true),

                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 60, 
                                               0, 
                                               0 + delay + 390, 
                                               131, 
                                               0 + delay + 60, 
                                               461, 
                                               true, 
                                               2, 
                                               2, 
                                               1, 
                                               2, 
                                               1, 
                                               1, 
                                               0, 
                                               1, 
                                               getColor(R.color.light_green),
                                               null),
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 60, 
                                               0, 
                                               0 + delay + 390, 
                                               131, 
                                               0 + delay + 60, 
                                               461, 
                                               true, 
                                               2, 
                                               2, 
                                               3, 
                                               2, 
                                               1, 
                                               1, 
                                               0, 
                                               1, 
                                               getColor(R.color.aquamarine),
                                               null),
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 60, 
                                               0, 
                                               0 + delay + 390, 
                                               131, 
                                               0 + delay + 60, 
                                               461, 
                                               true, 
                                               2, 
                                               2, 
                                               2, 
                                               2, 
                                               1, 
                                               1, 
                                               0, 
                                               1, 
                                               getColor(R.color.downy),
                                               null),
                    

                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 60, 
                                               0, 
                                               0 + delay + 290, 
                                               231, 
                                               0 + delay + 60, 
                                               461, 
                                               true, 
                                               2, 
                                               2, 
                                               1, 
                                               2, 
                                               1, 
                                               1, 
                                               0, 
                                               1, 
                                               null,
                                               m_continue_icon[0]),
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 60, 
                                               0, 
                                               0 + delay + 290, 
                                               231, 
                                               0 + delay + 60, 
                                               461, 
                                               true, 
                                               2, 
                                               2, 
                                               3, 
                                               2, 
                                               1, 
                                               1, 
                                               0, 
                                               1, 
                                               null,
                                               m_tutorials_icon[0]),
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 60, 
                                               0, 
                                               0 + delay + 290, 
                                               231, 
                                               0 + delay + 60, 
                                               461, 
                                               true, 
                                               2, 
                                               2, 
                                               2, 
                                               2, 
                                               1, 
                                               1, 
                                               0, 
                                               1, 
                                               null,
                                               m_import_icon[0]),

                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 520, 
                                               0, 
                                               0 + delay + 520, 
                                               201, 
                                               0 + delay + 520, 
                                               0, 
                                               true, 
                                               1, 
                                               2, 
                                               1, 
                                               2, 
                                               1, 
                                               1, 
                                               1, 
                                               1, 
                                               getColor(R.color.light_green),
                                               null),
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 520, 
                                               0, 
                                               0 + delay + 520, 
                                               201, 
                                               0 + delay + 520, 
                                               0, 
                                               true, 
                                               3, 
                                               2, 
                                               3, 
                                               2, 
                                               1, 
                                               1, 
                                               1, 
                                               1, 
                                               getColor(R.color.aquamarine),
                                               null),
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 520, 
                                               0, 
                                               0 + delay + 520, 
                                               201, 
                                               0 + delay + 520, 
                                               0, 
                                               true, 
                                               2, 
                                               2, 
                                               2, 
                                               2, 
                                               1, 
                                               1, 
                                               1, 
                                               1, 
                                               getColor(R.color.downy),
                                               null),
                    
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 520, 
                                               0, 
                                               0 + delay + 520, 
                                               201, 
                                               0 + delay + 520, 
                                               0, 
                                               true, 
                                               1, 
                                               2, 
                                               1, 
                                               2, 
                                               1, 
                                               1, 
                                               1, 
                                               1, 
                                               null,
                                               m_continue_icon[0]),
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 520, 
                                               0, 
                                               0 + delay + 520, 
                                               201, 
                                               0 + delay + 520, 
                                               0, 
                                               true, 
                                               3, 
                                               2, 
                                               3, 
                                               2, 
                                               1, 
                                               1, 
                                               1, 
                                               1, 
                                               null,
                                               m_tutorials_icon[0]),
                    new ScaleFadeMoveAnimation(current_time, 
                                               0 + delay + 520, 
                                               0, 
                                               0 + delay + 520, 
                                               201, 
                                               0 + delay + 520, 
                                               0, 
                                               true, 
                                               2, 
                                               2, 
                                               2, 
                                               2, 
                                               1, 
                                               1, 
                                               1, 
                                               1, 
                                               null,
                                               m_import_icon[0]),
                   new ListenerAnimation(current_time, 
                                         0 + delay + 520, 
                                         160,
                                         new AnimationEndListener() { 
                                                                      @Override 
                                                                      public void complete() {
                                                                         // Also clears SHOULD_PLAY_START_ANIMATION, so from
                                                                         // here on new instances skip the intro.
                                                                         showCaptions(); 
                                                                      } 
                                                                    }), // show captions
                    new ListenerAnimation(current_time, 
                                         0 + delay + 720, 
                                         200, 
                                         new AnimationEndListener() {
                                                                            @Override 
                                                                            public void complete() {
                                                                                // Makes import, tutorials and, when shown, continue
                                                                                // visible and enabled so taps reach them, then tells
                                                                                // the registered listener the intro has finished.
                                                                                showButtons(); 
                                                                                if (m_buttons_anim_end_listener != null)
                                                                                    m_buttons_anim_end_listener.complete();
                                                                            } 
                                                                        }) // show buttons
                                      
                    };
        } else {
            // Two-column timeline with the same timing: one copy slides to column 1.4 while the
            // metaball itself travels from 2 to 2.6 with only a left bridge, so the pair splits
            // apart symmetrically. Icons fade in from 230 to 521 and colored circles from 330 to
            // 521, then static faces hold from 520.
            buttons_anim = new CustomAnimation [] { 
                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay, 
                                                61, 
                                                0 + delay, 
                                                0, 
                                                0 + delay, 
                                                0, 
                                                true, 
                                                2, 
                                                2, 
                                                2, 
                                                2, 
                                                1, 
                                                1.3f, 
                                                0, 
                                                1, 
                                                getColor(R.color.caribbean_green),
                                                null),

                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 60, 
                                                230, 
                                                0 + delay + 60, 
                                                0, 
                                                0 + delay + 60, 
                                                461, 
                                                true, 
                                                2, 
                                                2, 
                                                1.4f, 
                                                2, 
                                                1.3f, 
                                                1, 
                                                1, 
                                                1, 
                                                getColor(R.color.caribbean_green),
                                                null),
                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 60, 
                                                0, 
                                                0 + delay + 60, 
                                                0, 
                                                0 + delay + 60, 
                                                0, 
                                                true, 
                                                2, 
                                                2, 
                                                3, 
                                                2, 
                                                1.3f, 
                                                1, 
                                                1, 
                                                1, 
                                                getColor(R.color.caribbean_green),
                                                null),
                    // metaball joined to the moving circle
                    new MetaballAnimation(current_time, 
                                            0 + delay + 60, 
                                            230, 
                                            0 + delay + 60, 
                                            0, 
                                            0 + delay + 60, 
                                            461, 
                                            true, 
                                            2, 
                                            2, 
                                            2.6f, 
                                            2, 
                                            1.3f, 
                                            1, 
                                            1, 
                                            1, 
                                            getColor(R.color.caribbean_green), 
                                            true, 
                                            false),

                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 60, 
                                                0, 
                                                0 + delay + 330, 
                                                191, 
                                                0 + delay + 60, 
                                                461, 
                                                true, 
                                                2, 
                                                2, 
                                                1.4f, 
                                                2, 
                                                1, 
                                                1, 
                                                0, 
                                                1, 
                                                getColor(R.color.downy),
                                                null),
                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 60, 
                                                0, 
                                                0 + delay + 330, 
                                                191, 
                                                0 + delay + 60, 
                                                461, 
                                                true, 
                                                2, 
                                                2, 
                                                2.6f, 
                                                2, 
                                                1, 
                                                1, 
                                                0, 
                                                1, 
                                                getColor(R.color.aquamarine),
                                                null),


                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 60, 
                                                0, 
                                                0 + delay + 230, 
                                                291, 
                                                0 + delay + 60, 
                                                461, 
                                                true, 
                                                2, 
                                                2, 
                                                1.4f, 
                                                2, 
                                                1, 
                                                1, 
                                                0, 
                                                1, 
                                                null,
                                                m_import_icon[0]),
                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 60, 
                                                0, 
                                                0 + delay + 230, 
                                                291, 
                                                0 + delay + 60, 
                                                461, 
                                                true, 
                                                2, 
                                                2, 
                                                2.6f, 
                                                2, 
                                                1, 
                                                1, 
                                                0, 
                                                1, 
                                                null,
                                                m_tutorials_icon[0]),

                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 520, 
                                                0, 
                                                0 + delay + 520, 
                                                201, 
                                                0 + delay + 520, 
                                                0, 
                                                true, 
                                                1.4f, 
                                                2, 
                                                1.4f, 
                                                2, 
                                                1, 
                                                1, 
                                                1, 
                                                1, 
                                                getColor(R.color.downy),
                                                null),
                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 520, 
                                                0, 
                                                0 + delay + 520, 
                                                201, 
                                                0 + delay + 520, 
                                                0, 
                                                true, 
                                                2.6f, 
                                                2, 
                                                2.6f, 
                                                2, 
                                                1, 
                                                1, 
                                                1, 
                                                1, 
                                                getColor(R.color.aquamarine),
                                                null),

                    
                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 520, 
                                                0, 
                                                0 + delay + 520, 
                                                201, 
                                                0 + delay + 520, 
                                                0, 
                                                true, 
                                                1.4f, 
                                                2, 
                                                1.4f, 
                                                2, 
                                                1, 
                                                1, 
                                                1, 
                                                1, 
                                                null,
                                                m_import_icon[0]),
                    new ScaleFadeMoveAnimation(current_time, 
                                                0 + delay + 520, 
                                                0, 
                                                0 + delay + 520, 
                                                201, 
                                                0 + delay + 520, 
                                                0, 
                                                true, 
                                                2.6f, 
                                                2, 
                                                2.6f, 
                                                2, 
                                                1, 
                                                1, 
                                                1, 
                                                1, 
                                                null,
                                                m_tutorials_icon[0]),
                    
                    new ListenerAnimation(current_time, 0 + delay + 520, 160, new AnimationEndListener() { 
                                                                                                            @Override 
                                                                                                            public void complete() {
                                                                                                                showCaptions(); 
                                                                                                            } 
                                                                                                        }), // show captions
                    new ListenerAnimation(current_time, 
                                         0 + delay + 720, 
                                         200, 
                                         new AnimationEndListener() { 
                                                                        @Override 
                                                                        public void complete() {
                                                                            showButtons(); 
                                                                            if (m_buttons_anim_end_listener != null)
                                                                                m_buttons_anim_end_listener.complete();
                                                                        } 
                                    })
                                      
                    };
        }
        return buttons_anim;
    }
    
    /**
     * Builds the persistent button faces, one pair per column: a circle with its normal paint and
     * caribbean green when pressed, followed by an icon with normal and active bitmaps, so the
     * icon is painted over the circle. These entries have duration 0 and are drawn from the ended
     * branch of dispatchDraw for as long as the timeline exists; the press listener's end offsets
     * rely on this pair order.
     */
    public CustomAnimation [] showButtons(long current_time, int delay) {
        CustomAnimation [] buttons_anim = null;

        if (m_show_btn_continue) {
            buttons_anim = concat(buttons_anim, new CustomAnimation [] {
                    new DrawButtonPart(current_time, delay, 0, true, 1, 2, getColor(R.color.light_green), getColor(R.color.caribbean_green)),
                    new DrawButtonPart(current_time, delay, 0, true, 1, 2, m_continue_icon[0], m_continue_icon[1]),
                    new DrawButtonPart(current_time, delay, 0, true, 2, 2, getColor(R.color.downy), getColor(R.color.caribbean_green)),
                    new DrawButtonPart(current_time, delay, 0, true, 2, 2, m_import_icon[0], m_import_icon[1]),
                    new DrawButtonPart(current_time, delay, 0, true, 3, 2, getColor(R.color.aquamarine), getColor(R.color.caribbean_green)),
                    new DrawButtonPart(current_time, delay, 0, true, 3, 2, m_tutorials_icon[0], m_tutorials_icon[1])
            });
        } else {
            buttons_anim = concat(buttons_anim, new CustomAnimation [] {
                    new DrawButtonPart(current_time, delay, 0, true, 1.4f, 2, getColor(R.color.downy), getColor(R.color.caribbean_green)),
                    new DrawButtonPart(current_time, delay, 0, true, 1.4f, 2, m_import_icon[0], m_import_icon[1]),
                    new DrawButtonPart(current_time, delay, 0, true, 2.6f, 2, getColor(R.color.aquamarine), getColor(R.color.caribbean_green)),
                    new DrawButtonPart(current_time, delay, 0, true, 2.6f, 2, m_tutorials_icon[0], m_tutorials_icon[1])
            });
        }

        // Once the intro is done no listener entry will reveal the children, so this does it
        // directly; the info and send-logs buttons appear here without the fade that showCaptions
        // gives them during the intro.
        if (!SHOULD_PLAY_START_ANIMATION) {
            if (m_show_btn_continue) {
                m_btn_continue.setVisibility(View.VISIBLE);
                m_btn_continue.setEnabled(true);
                m_txt_continue.setVisibility(View.VISIBLE);
            }
            
            m_btn_import.setVisibility(View.VISIBLE);
            m_btn_tutorials.setVisibility(View.VISIBLE);
            m_btn_about.setVisibility(View.VISIBLE);
            
            m_txt_import.setVisibility(View.VISIBLE);
            m_txt_tutorials.setVisibility(View.VISIBLE);
            m_txt_about.setVisibility(View.VISIBLE);
            if (m_btn_send_logs != null) {
	        	m_btn_send_logs.setVisibility(View.VISIBLE);
	        	m_txt_send_logs.setVisibility(View.VISIBLE);
            }
        }
        
        return buttons_anim;
    }
    
    /**
     * With a null first array the second is returned as it is, not copied; otherwise a new array
     * holds array1's entries followed by array2's. array2 must not be null when array1 is not,
     * since its length is read.
     */
    public CustomAnimation [] concat(CustomAnimation [] array1, CustomAnimation [] array2) {
        CustomAnimation [] both_arrays;
        
        if (array1 == null) {
            both_arrays = array2;
        } else {
            int length1 = array1.length;
            int length2 = array2.length;

            both_arrays = new CustomAnimation[length1+length2];
            System.arraycopy(array1, 0, both_arrays, 0, length1);
            System.arraycopy(array2, 0, both_arrays, length1, length2);
        }
        
        return both_arrays;
    }
    
    /**
     * Despite the name, returns a new Paint on each call, so every animation entry can change its
     * own alpha without touching any other entry.
     */
    private Paint getColor(int res_id) {
        return getColor(res_id, Paint.Style.FILL);
    }
    
    private Paint getColor(int res_id, Paint.Style style){
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(style);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH, getResources().getDisplayMetrics()));
        paint.setColor(getResources().getColor(res_id));

        return paint;
    }

    /**
     * Stops the entry at index once at least time ms have passed since its start plus offset; it
     * needs a built timeline and a valid index, and leaves entries that are already stopped as
     * they are.
     */
    public void stopStartAnimationPart(long curr_time, int index, int time) {
        if (curr_time - (m_start_animation[index].start_time + m_start_animation[index].offset_time) >= time) {
            if (m_start_animation[index].is_playing) {
                m_start_animation[index].is_playing = false;
            }
        }
    }

    private void showCaptions() {
        showCaptions(FADE_IN_CAPTIONS_DURATION);
    }
    
    /**
     * Fades in every caption and also the info and send-logs buttons themselves; the import,
     * tutorials and continue buttons are revealed separately by showButtons(). showButtonText
     * ignores views that are already VISIBLE, so a repeated call restarts no fades.
     */
    private void showCaptions(int duration) {
        if (m_show_btn_continue) {
            showButtonText(m_txt_continue, duration, null);
        }

        showButtonText(m_txt_import, duration, null);
        showButtonText(m_txt_tutorials, duration, null);
        showButtonText(m_txt_about, duration, null);
        showButtonText(m_btn_about, duration, null);
        if (m_btn_send_logs != null) {
        	showButtonText(m_btn_send_logs, duration, null);
        	showButtonText(m_txt_send_logs, duration, null);
        }
        
        // Do it once
        SHOULD_PLAY_START_ANIMATION = false;
    }
    
    /**
     * Unlike showButtons(long, int), builds no timeline: it only turns on the touch targets for
     * import, tutorials and, when shown, continue.
     */
    private void showButtons() {
        m_btn_import.setVisibility(VISIBLE);
        m_btn_tutorials.setVisibility(VISIBLE);
        if (m_show_btn_continue) {
            m_btn_continue.setVisibility(VISIBLE);
            m_btn_continue.setEnabled(true);
        }
    }

    private void showButtonText(final View v, final AnimationEndListener listener) {
        showButtonText(v, FADE_IN_CAPTIONS_DURATION, listener);
    }
    /**
     * Does nothing for a view that is already VISIBLE. Otherwise it starts a decelerating 0 to 1
     * alpha fade and marks the view VISIBLE right away, so the view is laid out and touchable
     * while the fade runs; the wrapper listener forwards completion to listener when one is given.
     * A duration of 0 makes the fade immediate.
     */
    private void showButtonText(final View v, final int duration, final AnimationEndListener listener) {
        if (v.getVisibility() != View.VISIBLE)  {
            AlphaAnimation anim = new AlphaAnimation(0.f, 1.f);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(duration);
            anim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void complete() {
                    if (listener != null)
                        listener.complete();
                }
            });
            v.startAnimation(anim);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Held by reference and called once, from the intro's last listener entry, so it has to be
     * registered before that entry fires to be notified.
     */
    public void setButtonsAnimationEndListener(AnimationEndListener listener) {
        m_buttons_anim_end_listener = listener;
    }

    /**
     * Clears the shared flag for every instance; a later playStartAnimation then builds only the
     * button faces and makes the children visible at once.
     */
    public void disableStartAnimation() {
        SHOULD_PLAY_START_ANIMATION = false;
    }
 
    /**
     * One layer of a finished button: either a circle with a normal and a pressed paint, or a
     * bitmap with normal and pressed versions, drawn at its grid point with the full button
     * radius. The pair the constructor did not set stays null, and dispatchDraw falls back to the
     * circle when the bitmap for the current state is null.
     */
    class DrawButtonPart extends CustomAnimation {
        public Paint paint;
        public Paint paint_active;
        /**
         * Written by the press listener from createButton and read on every frame, so the face
         * changes on the next redraw.
         */
        public boolean isPressed = false;
        public Bitmap icon_normal;
        public Bitmap icon_active;

        
        public  DrawButtonPart(long start, int offset, int duration, boolean play, float x, float y, Paint paint_normal, Paint paint_pressed) {
            super(start, offset, duration, play, x, y);
            paint = paint_normal;
            paint_active = paint_pressed;
        }

        public  DrawButtonPart(long start, int offset, int duration, boolean play, float x, float y, Bitmap icon, Bitmap icon_pressed) {
            super(start, offset, duration, play, x, y);
            icon_normal = icon;
            icon_active = icon_pressed;
        }
    }    
    /**
     * Base timeline entry. start_time is the uptime base shared by entries built together,
     * offset_time and anim_duration bound the active window in ms, and x_pos and y_pos are grid
     * coordinates fed to getCircleCenterX/Y, not pixels.
     */
    class CustomAnimation {
        public final long start_time; 
        public final int offset_time; 
        public final int anim_duration; 
        /**
         * Cleared when a non-button entry's window ends; a stopped entry is skipped for the rest
         * of the timeline's life.
         */
        public boolean is_playing;
        public final float x_pos; 
        public final float y_pos;
        
        public CustomAnimation(long start, int offset, int duration, boolean play, float x, float y) {
            start_time = start;
            offset_time = offset;
            is_playing = play;
            anim_duration = duration;
            x_pos = x;
            y_pos = y;
        }
    }
    
    /**
     * Entry whose move, scale and fade run on separate offsets and durations inside one window; it
     * draws a circle with paint or, when icon is set, the bitmap with bitmap_paint.
     */
    class ScaleFadeMoveAnimation extends CustomAnimation {
        public final int scale_offset;
        public final int scale_duration;
        public final int fade_offset;
        public final int fade_duration;
        public final int move_offset;
        public final int move_duration;
        public float    from_x;
        public float    from_y;
        public float    to_x;
        public float    to_y;
        public final float scale_from;
        public final float scale_to;
        /**
         * These hide the final x_pos and y_pos of CustomAnimation, which stay 0 for this class;
         * only code holding a ScaleFadeMoveAnimation reference, as dispatchDraw and metaball do,
         * sees the moving position.
         */
        public float x_pos;
        public float y_pos;
        public final Paint paint;
        public final Bitmap icon;
        public final float alpha_from;
        public final float alpha_to;
        public Paint bitmap_paint;

        public ScaleFadeMoveAnimation(long start, int offset_sc, int duration_sc, int offset_fade, int duration_fade, int offset_move, int duration_move, boolean play, float f_x, float f_y, float t_x, float t_y, float scale_f, float scale_t, float alpha_f, float alpha_t, Paint p, Bitmap icon_drawable) {
            // The window starts at the smallest of the three offsets. Its length is the larger of
            // two spans, scale with fade and scale with move, each running from the earlier of its
            // two offsets to the later end. Example: offsets 60, 390 and 60 with durations 0, 131
            // and 461 give offset 60 and length max(521 - 60, 521 - 60) = 461.
            super(start, 
                  Math.min(Math.min(offset_sc, offset_fade), Math.min(offset_sc, offset_move)), 
                  Math.max(Math.max(offset_sc + duration_sc, offset_fade + duration_fade) - (offset_sc < offset_fade ? offset_sc : offset_fade), 
                           Math.max(offset_sc + duration_sc, offset_move + duration_move) - (offset_sc < offset_move ? offset_sc : offset_move)), 
                  play, 
                  0, 
                  0);
                scale_offset = offset_sc;
                scale_duration = duration_sc;
                fade_offset = offset_fade;
                fade_duration = duration_fade;
                move_offset = offset_move;
                move_duration = duration_move;
                paint = p;
                icon = icon_drawable;
                from_x = f_x;
                from_y = f_y;
                to_x = t_x;
                to_y = t_y;
                scale_from = scale_f;
                scale_to = scale_t;
                x_pos = from_x;
                y_pos = from_y;
                alpha_from = alpha_f;
                alpha_to = alpha_t;
                // Only icon entries get a bitmap Paint; circle entries keep bitmap_paint null.
                if (icon != null)
                    bitmap_paint = new Paint();
        }
    }

    /**
     * A moving circle that also draws bridges to its partner circles. mv starts at 0.6 and is
     * lowered on every frame by dispatchDraw; max_distance is fixed at construction as twice the
     * button radius, beyond which metaball draws no bridge; path is reused on every frame.
     */
    class MetaballAnimation extends ScaleFadeMoveAnimation {
        public float handle_len_rate = 2.0f;
        public float mv = 0.6f;
        public boolean draw_left;
        public boolean draw_right;
        public float max_distance;
        public Path path;

        public MetaballAnimation(long start, int offset_sc, int duration_sc, int offset_fade, int duration_fade, int offset_move, int duration_move, boolean play, float f_x, float f_y, float t_x, float t_y, float scale_f, float scale_t, float alpha_f, float alpha_t, Paint p, boolean left, boolean right) {
            super(start, offset_sc, duration_sc, offset_fade, duration_fade, offset_move, duration_move, play, f_x, f_y, t_x, t_y, scale_f, scale_t, alpha_f, alpha_t, p, null);
            draw_left = left;
            draw_right = right;
            max_distance = m_button_radius * 2;
            path = new Path();
        }
    }
    
    /**
     * A bitmap drawn unchanged at integer grid coordinates during its window.
     */
    class DrawableAnimation extends CustomAnimation {
        public final Bitmap icon;
        
        public DrawableAnimation(long start, int offset, int duration, boolean play, int x, int y, Bitmap icon_drawable) {
            super(start, offset, duration, play, x, y);
            icon = icon_drawable;
        }
    }
    
    /**
     * Timeline entry that only runs its listener once its start time is reached and then stops;
     * its grid position stays 0 and is never used for drawing.
     */
    class ListenerAnimation extends CustomAnimation {
        public final AnimationEndListener listener;
        
        public ListenerAnimation(long start, int offset, int duration, AnimationEndListener listener) {
            super(start, offset, duration, true, 0, 0);
            
            this.listener = listener;
        }
    }
    
    /**
     * A FrameLayout that reports every drawable state change together with its current pressed
     * state. Being static, it holds no reference to the outer view and reaches it only through the
     * listener.
     */
    private static final class FirstScreenButton extends FrameLayout {
        public  interface OnDrawableStateChangedListener {
            public void OnDrawableStateChanged(View v, boolean is_pressed);
        }
        
        public FirstScreenButton(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public FirstScreenButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FirstScreenButton(Context context) {
            super(context);
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            // drawableStateChanged also runs for changes other than pressing, such as enabling, so
            // the listener can receive the same pressed value repeatedly; m_listener is null until
            // setOnDrawableStateChangedListener runs.
            if (m_listener != null) {
                m_listener.OnDrawableStateChanged(this, isPressed());
            }
        }

        public void setOnDrawableStateChangedListener(OnDrawableStateChangedListener listener) {
            m_listener = listener;
        }
        
        private OnDrawableStateChangedListener m_listener;
    }

    /**
     * Magnitude of a two-element vector.
     */
    private float getLength(float [] b) {
        return (float)Math.sqrt( b[0]*b[0] + b[1]*b[1] );
    }

    /**
     * Euclidean distance between two points given as two-element arrays.
     */
    private float getDistance(float [] b1, float [] b2) {
        float x = b1[0]-b2[0];
        float y = b1[1]-b2[1];
        float d = x*x+y*y;
        return (float)Math.sqrt(d);
    }

    /**
     * Converts an angle in radians and a length to an x, y offset; since canvas y grows downward,
     * increasing angles turn clockwise on screen.
     */
    private float []getVector(float radians, float length) {
        final float x = (float) (Math.cos(radians)*length);
        final float y = (float) (Math.sin(radians)*length);
        return new float [] {x,y};
    }
    
    /**
     * Builds the filled neck joining two circles of the same radius, one at anim1's current grid
     * position and one at anim2's. It returns null when the centers are more than maxDistance
     * apart or coincide; otherwise it fills and returns anim2.path, which the next call
     * overwrites.
     */
    private Path metaball(ScaleFadeMoveAnimation anim1, MetaballAnimation anim2, float radius, float v, float handle_len_rate, float maxDistance) {
        final RectF ball1 = new RectF();

        ball1.left = getCircleCenterX(anim1.x_pos) - radius;
        ball1.top = getCircleCenterY(anim1.y_pos) - radius;
        ball1.right = ball1.left + 2 * radius;
        ball1.bottom = ball1.top + 2 * radius;

        final RectF ball2 = new RectF();

        ball2.left = getCircleCenterX(anim2.x_pos) - radius;
        ball2.top = getCircleCenterY(anim2.y_pos) - radius;
        ball2.right = ball2.left + 2 * radius;
        ball2.bottom = ball2.top + 2 * radius;
        
        float pi2 = (float)(Math.PI / 2);
        float [] center1 = new float[] {ball1.centerX(), ball1.centerY()};
        float [] center2 = new float[] {ball2.centerX(), ball2.centerY()};
        // Example with radius 120 and a button radius of 120, so maxDistance is 240: at d 200 the
        // circles overlap and a neck is drawn, but past d 240 none is, even though a 276 px column
        // step puts the final centers further apart.
        float d = getDistance(center1, center2);
        float radius1 = ball1.width() / 2;
        float radius2 = ball2.width() / 2;
        float u1;
        float u2;

        // The two radii are equal here, so the second test only rejects d = 0, where the angle
        // formulas below would divide by zero.
        if (d > maxDistance || d <= Math.abs(radius1 - radius2)) {
            return null;
        }
         
        // When the circles overlap, u1 and u2 are the angles at each center between the center
        // line and the intersection points, by the law of cosines. With equal radii u1 = acos(d /
        // (2r)), so d = r gives 60 degrees; circles that do not overlap use 0.
        if (d < radius1 + radius2) {
            u1 = (float)Math.acos((radius1 * radius1 + d * d - radius2 * radius2) / (2 * radius1 * d));
            u2 = (float)Math.acos((radius2 * radius2 + d * d - radius1 * radius1) / (2 * radius2 * d));
        } else {
            u1 = 0;
            u2 = 0;
        }

        float [] centermin = new float[] {center2[0]-center1[0], center2[1]-center1[1]};
        // angle1 points from center1 to center2; angle2 = acos((r1 - r2) / d) comes to 90 degrees
        // for equal radii.
        final float angle1 = (float) Math.atan2(centermin[1], centermin[0]);
        final float angle2 = (float)Math.acos((radius1-radius2)/d);
        
        // v blends each attachment angle between u and angle2: at v = 1 the points sit 90 degrees
        // off the center line, and at v = 0 they sit at the intersection points, or on the center
        // line for separate circles, so a smaller v gives a narrower neck. The a and b points
        // mirror each other across the center line, and ball2's angles are measured from the
        // opposite direction.
        final float angle1a = (float) (angle1+u1+(angle2-u1)*v);
        final float angle1b = (float) (angle1-u1-(angle2-u1)*v);
        final float angle2a = (float) (angle1+Math.PI-u2-(Math.PI-u2-angle2)*v);
        final float angle2b = (float) (angle1-Math.PI+u2+(Math.PI-u2-angle2)*v);

        float[] p1a1 = getVector(angle1a, radius1);
        float[] p1b1 = getVector(angle1b, radius1);
        float[] p2a1 = getVector(angle2a, radius2);
        float[] p2b1 = getVector(angle2b, radius2);

        // Shifts the attachment offsets from center-relative to canvas coordinates.
        float[] p1a = new float[] {p1a1[0]+center1[0], p1a1[1]+center1[1]};
        float[] p1b = new float[] {p1b1[0]+center1[0], p1b1[1]+center1[1]};
        float[] p2a = new float[] {p2a1[0]+center2[0], p2a1[1]+center2[1]};
        float[] p2b = new float[] {p2b1[0]+center2[0], p2b1[1]+center2[1]};
        

        // define handle length by the distance between
        // both ends of the curve to draw
        float [] p1_p2 = new float[] {p1a[0]-p2a[0], p1a[1]-p2a[1]};
        float totalRadius = (radius1 + radius2 );
        float d2 = Math.min(v * handle_len_rate, getLength(p1_p2 ) / totalRadius);
        // case circles are overlapping:
        d2 *= Math.min(1, (d * 2) / (radius1 + radius2));
        // d2 is a fraction of the radius, so these products become the handle lengths of the curve
        // control points. Example: v 0.6 and rate 2 cap d2 at 1.2, and at d 120 with radius 120
        // the overlap factor is min(1, 240 / 240) = 1, leaving whichever of that cap and the
        // distance term is smaller.
        radius1 *= d2;
        radius2 *= d2;


        // Control vectors run at right angles to each attachment radius, so each curve leaves its
        // circle tangentially.
        float [] sp1 = getVector(angle1a-pi2,radius1);
        float [] sp2 = getVector(angle2a+pi2,radius2);
        float [] sp3 = getVector(angle2b-pi2,radius2);
        float [] sp4 = getVector(angle1b+pi2,radius1);
        
        // Outline: a curve from ball1's a point to ball2's a point, a straight edge across ball2
        // to its b point, a curve back to ball1's b point, then closed.
        anim2.path.reset();
        anim2.path.moveTo(p1a[0], p1a[1]);
        anim2.path.cubicTo(p1a[0] + sp1[0], p1a[1] + sp1[1], p2a[0] + sp2[0], p2a[1] + sp2[1], p2a[0], p2a[1]);
        anim2.path.lineTo(p2b[0], p2b[1]);
        anim2.path.cubicTo(p2b[0] + sp3[0], p2b[1] + sp3[1], p1b[0] + sp4[0], p1b[1] + sp4[1], p1b[0], p1b[1]);
        anim2.path.lineTo(p1a[0], p1a[1]);
        anim2.path.close();
        
        return anim2.path;
    }    
    

    /**
     * Returns the system navigation_bar_height dimension in pixels, looked up by name in the
     * android package, or 0 when the device reports a permanent menu key or the resource is not
     * found.
     */
    private int getNavigationBarHeight() {
        int result = 0;
        if (!ViewConfiguration.get(getContext()).hasPermanentMenuKey()) {
            Resources resources = getContext().getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Compares the app's usable display size with the real size: the difference on one axis is
     * taken as the bar's thickness, paired with the usable length of the other axis.
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar on the right
        if (appUsableSize.x < realScreenSize.x) {
            // Example: usable 1794 x 1080 against real 1920 x 1080 gives (126, 1080).
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            // Example: usable 1080 x 1794 against real 1080 x 1920 gives (1080, 126).
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    /**
     * Display.getSize reports the area available to the app, which leaves out system decorations
     * such as the navigation bar.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealScreenSize(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        // API 17 and later use getRealSize; API 14 to 16 look up getRawWidth and getRawHeight by
        // reflection and keep whatever was read before an exception; older versions return (0, 0),
        // which makes getNavigationBarSize report no bar. onSizeChanged only asks on Lollipop and
        // later, so it always takes the getRealSize path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {} catch (InvocationTargetException e) {} catch (NoSuchMethodException e) {}
        }

        return size;
    }

}
