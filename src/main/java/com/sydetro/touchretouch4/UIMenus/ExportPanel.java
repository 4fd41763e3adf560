/*
 * Builds and runs the export side panel. init reads the current image's size and type, fills a
 * pager with activities that can receive a sent image, and builds three segmented controls for
 * format, output size and JPEG quality. It also sets up a collapsible settings area whose header
 * texts show the current choices. The chosen format code, width and height live in the
 * m_exported_image_* fields, which the format and size listeners update and onClickPageItem hands
 * to the activity to save or send. When the save-settings box is checked, init restores format,
 * size and quality from the default shared preferences, and hide writes them back through
 * saveExportSettings.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydetro.photoeditor.ImageFileInfo;
import com.sydetro.photoeditor.utils.ActivityResolver;
import com.sydetro.photoeditor.utils.Device;
import com.sydetro.photoeditor.utils.Fonts;
import com.sydetro.touchretouch4.CustomViews.AnimatedExpandableView;
import com.sydetro.touchretouch4.CustomViews.ResizeHeightAnimation;
import com.sydetro.touchretouch4.CustomViews.SegmentedControl;
import com.sydetro.touchretouch4.CustomViews.ViewPageController;
import com.sydetro.touchretouch4.R;
import com.sydetro.touchretouch4.Size;

import java.util.Locale;

public class ExportPanel extends MenuPanel implements View.OnClickListener, ExportWithAdapter.OnClickPageItemListener {

   /**
    * Length of the settings-area and quality-block resize animations; ResizeHeightAnimation
    * receives it through Animation.setDuration, so it is in milliseconds.
    */
   private static final int DURATION = 400;

   /**
    * Keys in the default shared preferences: format and quality are stored as segment indices,
    * size as one of SMALL..ORIGINAL, and the save flag as a boolean.
    */
   public static final String PREF_IMG_SIZE_SETTINGS="ImageSizeSettings";
   public static final String PREF_IMG_FORMAT_SETTINGS="ImageFormatSettings";
   public static final String PREF_JPEG_QUALITY_SETTINGS="JPEGQualitySettings";
   public static final String PREF_SAVE_CURRENT_SETTINGS="SaveCurrentSettings";

   /**
    * Segment indices of m_quality, in the same order as the labels in m_JPEG_quality.
    */
   public static final int JPEG_QUALITY_MEDIUM = 0;
   public static final int JPEG_QUALITY_HIGH = 1;
   public static final int JPEG_QUALITY_MAX = 2;

   /**
    * Size identities saved to preferences; selectSize and sizeToInt translate them to and from
    * segment indices, because the number of size segments depends on the image.
    */
   public static final int SMALL = 0;
   public static final int MEDIUM = 1;
   public static final int LARGE = 2;
   public static final int ORIGINAL = 3;

   /**
    * Indices into FORMAT_NAMES and FORMATS, and also segment indices of m_formats.
    */
   public static final int JPEG = 0;
   public static final int PNG = 1;
   public static final int TIFF = 2;

   public static final String[] FORMAT_NAMES = {"JPEG", "PNG", "TIFF"};
   /**
    * Format codes parallel to FORMAT_NAMES; m_exported_image_format holds one of these codes, not
    * an index, and init compares the image's type with 402 and 403 directly.
    */
   public static final int[]    FORMATS      = {  401,   402,   403};

   private ViewPageController m_page_controller;

   private AnimatedExpandableView m_export_settings;
   private SegmentedControl       m_formats;
   private SegmentedControl       m_size;
   private SegmentedControl       m_quality;
   private View                   m_quality_block;
   /**
    * Pixel heights of the settings area: expanded with the quality block, expanded without it, and
    * closed down to the header; the first two already include m_header_height.
    */
   private int                    m_settings_height;
   private int                    m_settings_collapsed_height;
   private int                    m_header_height;
   private View                   m_settings_header;
   private View                   m_img_type;
   private CheckBox               m_check_box;
   private View                   m_img_res;
   private LinearLayout           m_size_container;
   private LinearLayout           m_quality_container;
   /**
    * Resolution strings from getResolutionList, largest first, while segment index i of m_size
    * maps to entry length - 1 - i, so segments run smallest first.
    */
   private String[]               m_resolutions;
   private String[]               m_image_size;
   private String[]               m_JPEG_quality;

   /**
    * Output values passed to saveImage or sendImage; width and height start at the full image size
    * and change when a size segment is picked.
    */
   protected int                  m_exported_image_width;
   protected int                  m_exported_image_height;
   protected int                  m_exported_image_format;

   public ExportPanel(UIMenu tool_menu) {
      super(tool_menu);
   }

   @Override
   protected int getLayoutId() {
      return R.layout.view_export_panel_quick;
   }

   @Override
   protected void init(Bundle params) {
      PhotoEditorActivity context = (PhotoEditorActivity)m_tool_menu.getContext();
      ImageFileInfo info = context.getCurrentImageInfo();
      m_exported_image_width  = context.getImageWidth();
      m_exported_image_height = context.getImageHeight();
      m_exported_image_format = info.getType();
      ActivityResolver.ItemWithPriority<Intent>[] intents = ActivityResolver.getActivities(context, ActivityResolver.ACTION_SEND_IMAGE);
      // The panel is passed as the adapter's item listener, so taps on a share target come back
      // through onClickPageItem.
      ExportWithAdapter export_adapter = new ExportWithAdapter(context, intents, this);
      ViewPager export_with = (ViewPager)findViewById(R.id.pagerExportWith);

      export_with.setAdapter(export_adapter);
      export_with.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

         @Override
         public void onPageSelected(int position) {
            // Keeps the page dots in step with the pager; m_page_controller is assigned below and
            // must be set before the pager reports a page change.
            m_page_controller.selectPage(position);
         }
         @Override
         public void onPageScrollStateChanged(int state) {
         }
         @Override
         public void onPageScrolled(int position, float positionOffset,
               int positionOffsetPixels) {
         }
      });

      m_page_controller = (ViewPageController)findViewById(R.id.pageController);
      m_page_controller.setDrawable(R.drawable.circle_export_selector);
      m_page_controller.setBubbleMargins(7);
      m_page_controller.setBubbleSize(10);
      m_page_controller.setPagesCount(export_adapter.getCount(), null);

      //export settings:
      ExportPanelAdapters export_settings = new ExportPanelAdapters();
      // For a 4000 x 3000 image this yields "4000 x 3000", "2000 x 1500" and "1000 x 750".
      m_resolutions = export_settings.getResolutionList(m_exported_image_width,
            m_exported_image_height);
      
      //get localized names for export settings:
      m_image_size = new String[4]; 
      m_image_size[0] = context.getResources().getString(R.string.ios_small_5e1f0db);
      m_image_size[1] = context.getResources().getString(R.string.ios_medium_size_bf90546);
      m_image_size[2] = context.getResources().getString(R.string.ios_large_2af7965);
      m_image_size[3] = context.getResources().getString(R.string.ios_original_4dea152);
      // Labels follow the number of resolutions: one gives Original; two give Small and Original;
      // three give Small, Medium and Original; any other count keeps all four. With as many labels
      // as resolutions, the last label pairs with m_resolutions[0], the full size.
      if (m_resolutions.length == 1) {
         m_image_size = new String[1];
         m_image_size[0] = context.getResources().getString(R.string.ios_original_4dea152);
      } else if (m_resolutions.length == 2) {
         m_image_size = new String[2]; 
         m_image_size[0] = context.getResources().getString(R.string.ios_small_5e1f0db);
         m_image_size[1] = context.getResources().getString(R.string.ios_original_4dea152);
      }
      else if (m_resolutions.length == 3) {
         m_image_size = new String[3]; 
         m_image_size[0] = context.getResources().getString(R.string.ios_small_5e1f0db);
         m_image_size[1] = context.getResources().getString(R.string.ios_medium_size_bf90546);
         m_image_size[2] = context.getResources().getString(R.string.ios_original_4dea152);
      } 
      
      m_JPEG_quality = new String[3];
      m_JPEG_quality[0] = context.getResources().getString(R.string.ios_medium_quality_1c3b2ad) + "-70";
      m_JPEG_quality[1] = context.getResources().getString(R.string.ios_high_fd83dc7) + "-95";
      m_JPEG_quality[2] = context.getResources().getString(R.string.ios_max_d8b9b79) + "-100";
      
      String language = Locale.getDefault().getLanguage();       
      //in Russian the max quality label goes without the -100 suffix
      if (language.equalsIgnoreCase("ru")) { 
         m_JPEG_quality[2] = context.getResources().getString(R.string.ios_max_d8b9b79);
      }
      
      //add resolution list to view
      m_size_container = (LinearLayout)findViewById(R.id.sizeContainer);
      for (int i = 0; i < m_resolutions.length; i++) {
         // Inserting the reversed list at index i puts the smallest resolution first, so each
         // descriptor has the same index as its size segment.
         m_size_container.addView(addTextView(m_resolutions[m_resolutions.length -1 -i]), i);
      }
      
      //add additional text as quality descriptor
      String[] quality = {"2Mb", "5Mb", "7Mb"};
      // One descriptor per quality segment; the row is hidden, but selectOptionsBarItem still
      // keeps its selection in step with m_quality.
      m_quality_container = (LinearLayout)findViewById(R.id.qualityContainer);
      for (int i = 0; i < quality.length; i++) {
         m_quality_container.addView(addTextView(quality[i]));
      }
      m_quality_container.setVisibility(View.GONE);
      
      m_quality_block = findViewById(R.id.qualityBlock);
      m_export_settings = (AnimatedExpandableView)findViewById(R.id.exportSettings);
      m_settings_header = findViewById(R.id.settingsHeader);
      m_settings_header.setOnClickListener(this);
      m_img_type = findViewById(R.id.imgType);
      m_img_res = findViewById(R.id.imgRes);

      m_check_box = (CheckBox) findViewById(R.id.saveSettings);
      // An unset preference reads as false, so nothing is restored until the user has checked the
      // box once.
      m_check_box.setChecked(getBPreferences(PREF_SAVE_CURRENT_SETTINGS));
      m_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
          setBPreferences(PREF_SAVE_CURRENT_SETTINGS,isChecked);
         }
      });      
      
      //set settings height respectively LOGICAL density
      m_header_height = (int) context.getResources().getDimension(R.dimen.export_panel_header_quick_height);
      // getDimension returns pixels for the device density; the int cast drops the fraction.
      m_settings_height = (int)context.getResources()
            .getDimension(R.dimen.export_panel_settings_height) + m_header_height;
      m_settings_collapsed_height = (int)context.getResources()
            .getDimension(R.dimen.export_panel_settings_height_collapse) + m_header_height;
      
      //format- PNG, JPG,... group:
      m_formats = (SegmentedControl) findViewById(R.id.segmentedFormats);
      m_formats.initButtons(FORMAT_NAMES);
      m_formats.setOnSegmentedButtonClickListener(new SegmentedControl.OnSegmentedButtonClickListener() {
         @Override
         public void onSegmentedButtonClickListener(View v, int index) {
            // This listener only runs on a click, after init has finished, so m_quality, which is
            // assigned further down, is already set when it reads the selected quality.
            m_exported_image_format = FORMATS[index];
            // PNG and TIFF shrink the area to its collapsed height and close the quality block.
            // JPEG restores the full height and opens the block to the measured height of the size
            // block, and the header then shows the quality label instead of the format name.
            if (index > 0) {
               resizeExportSettings(m_settings_collapsed_height, 0);
               ((TextView)m_img_type).setText(FORMAT_NAMES[index]);
            } else { //for jpeg extends with quality block
               resizeExportSettings(m_settings_height, findViewById(R.id.sizeBlock).getHeight());
               ((TextView)m_img_type).setText(m_JPEG_quality[
                     m_quality.getSelected()]);
            }
         }        
      });
      
      if (m_check_box.isChecked()) {
         // The saved value is a format index, turned into its code through FORMATS.
         int result = getIPreferences(PREF_IMG_FORMAT_SETTINGS, JPEG);
         m_exported_image_format = FORMATS[result];
         m_formats.setSelected(result);
         // Non-JPEG closes the quality block at once, with zero duration. For JPEG the header text
         // reads the saved quality index from preferences, because m_quality is only created
         // further down.
         if (result != JPEG) {
            resizeQualityBlock(0, 0);
            ((TextView)m_img_type).setText(FORMAT_NAMES[result]);
         } else {
            ((TextView)m_img_type).setText(m_JPEG_quality[
                  getIPreferences(PREF_JPEG_QUALITY_SETTINGS, JPEG_QUALITY_HIGH)]);
         }
      } else {
         // Without saved settings the format follows the image's own type code. PNG and TIFF close
         // the quality block with animation; anything else selects JPEG, and the header shows the
         // high-quality label.
         if (m_exported_image_format == 403) {
            m_formats.setSelected(TIFF);
            resizeQualityBlock(0, DURATION); 
         } else if (m_exported_image_format == 402){
            m_formats.setSelected(PNG);
            resizeQualityBlock(0, DURATION);
         } else   m_formats.setSelected(JPEG);
         ((TextView)m_img_type).setText(m_formats.getSelected() != JPEG ?
               FORMAT_NAMES[m_formats.getSelected()] : m_JPEG_quality[JPEG_QUALITY_HIGH]);
      } 
      
      //size of original image group or/and selected:
      m_size = (SegmentedControl) findViewById(R.id.segmentedSize);
      m_size.initButtons(m_image_size);
      m_size.setOnSegmentedButtonClickListener(new SegmentedControl.OnSegmentedButtonClickListener() {
         @Override
         public void onSegmentedButtonClickListener(View v, int index) {
            // The segment index maps to the reversed resolution list; with three resolutions,
            // index 0 gives m_resolutions[2], the smallest. The chosen string is parsed back into
            // the exported width and height.
            selectOptionsBarItem(m_size_container, index);
            ((TextView)m_img_res).setText(m_resolutions[m_resolutions.length - 1 - index]);
            Size size = ExportPanelAdapters.parseResolutionString(
                  m_resolutions[m_resolutions.length -1 -index]);
            m_exported_image_width = size.width;
            m_exported_image_height = size.height;
         }
      });
      if (m_check_box.isChecked()) {
         // The preference holds a size identity, defaulting to ORIGINAL. selectSize turns it into
         // a segment index and falls back to 0 when that label is absent, so LARGE saved while
         // this image offers only Small, Medium and Original selects Small.
         int result = getIPreferences(PREF_IMG_SIZE_SETTINGS, ORIGINAL);
         m_size.setSelected(selectSize(result));
         selectOptionsBarItem(m_size_container, selectSize(result));
         ((TextView)m_img_res).setText(m_resolutions[
                                                     m_resolutions.length - 1 - selectSize(result)]);
         Size size = ExportPanelAdapters.parseResolutionString(
               m_resolutions[m_resolutions.length - 1 - selectSize(result)]);
         m_exported_image_width = size.width;
         m_exported_image_height = size.height;
         
      } else {
         // Defaults to the last segment and shows m_resolutions[0]; width and height stay at the
         // full image size read at the start of init.
         m_size.setSelected(m_image_size.length - 1);
         selectOptionsBarItem(m_size_container, m_image_size.length - 1);
         ((TextView)m_img_res).setText(m_resolutions[0]);
      } 
      
      //format quality group:
      m_quality = (SegmentedControl) findViewById(R.id.segmentedQuality);
      m_quality.initButtons(m_JPEG_quality);
      m_quality.setOnSegmentedButtonClickListener(new SegmentedControl.OnSegmentedButtonClickListener() {
         @Override
         public void onSegmentedButtonClickListener(View v, int index) {
            selectOptionsBarItem(m_quality_container, index);
            ((TextView)m_img_type).setText(m_JPEG_quality[index]);
         }
      });
      if (m_check_box.isChecked()) {
         // The default, JPEG_QUALITY_HIGH, matches the unsaved path below.
         int result = getIPreferences(PREF_JPEG_QUALITY_SETTINGS, JPEG_QUALITY_HIGH);
         // Quality is stored as a plain segment index, so it is used as read.
         m_quality.setSelected(result);
         selectOptionsBarItem(m_quality_container, result);
      } else {
         m_quality.setSelected(JPEG_QUALITY_HIGH);
         selectOptionsBarItem(m_quality_container, JPEG_QUALITY_HIGH);
      }
      
      // exportSettingsContainer has no branch in onClick, so a click on it is received and then
      // ignored.
      setOnClickListener(R.id.btnCancel, this);
      setOnClickListener(R.id.exportTouchPanel, this);
      setOnClickListener(R.id.exportSettingsContainer, this);

   }

   @Override
   protected void onInitComplete(boolean config_changed) {
      super.onInitComplete(config_changed);
      // Non-Cyrillic text gets the bold display face; Cyrillic text instead gets italic Roboto for
      // the cancel button, the title and the checkbox.
      if(!Fonts.isCyrillic()){
         Fonts.applyFontToViewsWithIds(this.findViewById(R.id.exportPanel), new int[] {R.id.btnCancel, R.id.title, R.id.saveSettings},
               Fonts.get(getContext(), "fonts/Baron-Neue.otf"), Typeface.BOLD);
      } else {
         Fonts.applyFontToViewsWithIds(this.findViewById(R.id.exportPanel), new int[] {R.id.btnCancel, R.id.title, R.id.saveSettings},
               Fonts.get(getContext(), "fonts/Roboto-Regular.ttf"), Typeface.ITALIC);
      }
      Fonts.applyFontToViewHierarchy(m_formats, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
      Fonts.applyFontToViewHierarchy(m_size, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
      Fonts.applyFontToViewHierarchy(m_quality, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
      Fonts.applyFontToViewHierarchy(m_size_container, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
      Fonts.applyFontToViewHierarchy(m_quality_container, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
      Fonts.applyFontToViewHierarchy(m_img_type, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
      Fonts.applyFontToViewHierarchy(m_img_res, Fonts.get(getContext(), "fonts/Roboto-Light.ttf"));
   }

   @Override
   protected boolean isInitInBackgroundEnabled() {
      return true;
   }

   @Override
   public void onClick(View v) {
      final int id = v.getId();
      if (id == R.id.btnCancel) {
         hide();
      } else if(id == R.id.settingsHeader) {
         resizeExportSettings(v);
      } else if(id == R.id.exportTouchPanel) {
         // Tapping the overlay fades it out and toggles the settings area through the header view,
         // so the header's selected state stays in step.
         hideView(v, getAnimation(R.anim.fade_out, 200L));
         resizeExportSettings(m_settings_header);
      }
   }

   @Override
   public void onClickPageItem(View v, Intent resolved_intent) {
      PhotoEditorActivity context = (PhotoEditorActivity)m_tool_menu.getContext();
      context.showProgress();
      // The fields are copied into locals before the path is chosen. The gallery button saves; any
      // other page item sends through its resolved intent, and showProgress comes first in both
      // cases.
      final int w = m_exported_image_width;
      final int h = m_exported_image_height;
      final int format = m_exported_image_format;
      if (v.getId() == R.id.btnSaveToGallery) 
         context.saveImage(w, h, format);
      else
         context.sendImage(resolved_intent, w, h, format);
   }
   
   private TextView addTextView(String text) {
      Context c = getContext();
      TextView txt = new TextView(c);
      // Zero width with weight 1 shares the row width equally among the descriptors.
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
      lp.gravity = Gravity.CENTER;
      txt.setLayoutParams(lp);
      txt.setText(R.string.ios_export_settings_031cb68);
      txt.setTextSize(11);
      txt.setTypeface(Fonts.get(c, "fonts/Roboto-Light.ttf"));
      // The color is a state list, so the text color can follow the selected state that
      // selectOptionsBarItem sets.
      txt.setTextColor(c.getResources().getColorStateList(R.color.export_text_color_selected_only));
      txt.setText(text);
      txt.setGravity(Gravity.CENTER);
      return txt;
   }

   /**
    * Selects only the child at index; an index outside the children clears every selection.
    */
   private void selectOptionsBarItem(ViewGroup v, int index) {
      for (int i = 0; i < v.getChildCount(); i++) {
         v.getChildAt(i).setSelected(i == index);
      }
   }

   /**
    * All settings live in the app's default shared preferences; the setters use commit, which
    * writes synchronously.
    */
   private int getIPreferences(String key, int def_value) {
      SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getContext());
      return sharedPreferences.getInt(key, def_value);
   }

   private void setIPreferences(String key, int value) {
      SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getContext());
      sharedPreferences.edit().putInt(key, value).commit();
   }

   private boolean getBPreferences(String key) {
      return PreferenceManager
            .getDefaultSharedPreferences(getContext())
            .getBoolean(key, false);
   }

   private void setBPreferences(String key, boolean value) {
      SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getContext());
      sharedPreferences.edit().putBoolean(key, value).commit();
   }

   /**
    * Maps a format name back to its index and returns JPEG for anything other than PNG or TIFF;
    * saveExportSettings passes entries of FORMAT_NAMES.
    */
   private int formatToInt(String s){
      int res=JPEG;
      if(s=="PNG") res=PNG;
      else if(s=="TIFF") res=TIFF;
      return res;
   }

   private int sizeToInt(String s){
      int res=ORIGINAL;
      // This compares the label's text with the resource strings, and it returns ORIGINAL when
      // nothing matches.
      if(s.equals(getContext().getResources().getString( R.string.ios_large_2af7965)))res=LARGE;
      else if(s.equals(getContext().getResources().getString(R.string.ios_medium_size_bf90546)))res=MEDIUM;
      else if(s.equals(getContext().getResources().getString(R.string.ios_small_5e1f0db)))res=SMALL;
      return res;
   }

   /**
    * Converts a saved size identity into the index of the m_size segment whose label matches,
    * comparing against the same resource strings used to build m_image_size. Returns 0 when no
    * segment carries that label or the identity is unknown, as for MEDIUM with only two
    * resolutions.
    */
   private int selectSize(int index){
      if ( index == ORIGINAL) {
         for (int i = 0; i < m_image_size.length; i++) {
            if (m_image_size[i].equals(getContext().getResources().getString(R.string.ios_original_4dea152))) 
               return i;
         }
      }
      if ( index == LARGE) {
         for (int i = 0; i < m_image_size.length; i++) {
            if (m_image_size[i].equals(getContext().getResources().getString( R.string.ios_large_2af7965)))
               return i; 
         }
      }
      if ( index == MEDIUM) {
         for (int i = 0; i < m_image_size.length; i++) {
            if (m_image_size[i].equals(getContext().getResources().getString(R.string.ios_medium_size_bf90546)))
               return i; 
         }
      }
      if ( index == SMALL) {
         for (int i = 0; i < m_image_size.length; i++) {
            if (m_image_size[i].equals(getContext().getResources().getString( R.string.ios_small_5e1f0db)))
               return i; 
         }
      }
      return 0;
   }

   /**
    * Treats the area as closed when its current height equals the header height. Opening shows the
    * overlay and grows to the full height if JPEG is selected, or else to the collapsed height;
    * closing hides the overlay and shrinks back to the header. v's selected state records which
    * way it went.
    */
   protected void resizeExportSettings(View v) {
      if (m_export_settings.getHeight() == m_header_height) {
         showView(findViewById(R.id.exportTouchPanel), getAnimation(R.anim.fade_in, 200L));
         m_export_settings.resizeTo(m_formats.getSelected()==JPEG?
               m_settings_height : m_settings_collapsed_height, DURATION);
         v.setSelected(true);
      } else {
         hideView(findViewById(R.id.exportTouchPanel), getAnimation(R.anim.fade_out, 200L));
         m_export_settings.resizeTo(m_header_height, DURATION);
         v.setSelected(false);
      }
   }
   
   //resizes the settings panel and the quality block together
   private void resizeExportSettings(int settings_height, int qb_height) {
      m_export_settings.resizeTo(settings_height, DURATION);
      resizeQualityBlock(qb_height, DURATION);
   }

   private void resizeQualityBlock(int qb_height, int duration) {
      // When opening, the block's layout height is first set to 1; the animation then runs from
      // its currently measured height to qb_height over duration, so a duration of 0 applies the
      // change at once.
      if (qb_height>0) {
         m_quality_block.getLayoutParams().height = 1;
      }
      ResizeHeightAnimation resize =
            new ResizeHeightAnimation(m_quality_block, m_quality_block.getMeasuredHeight(), qb_height);
      resize.setDuration(duration);
      m_quality_block.startAnimation(resize);
   }

   @Override
   public void show() {
      show(R.anim.show_right);
   }

   @Override
   public void hide() {
      // Settings are saved before the panel animates away, so the cancel button and any other call
      // to hide store the current choices when the box is checked.
      saveExportSettings();
      hide(R.anim.hide_right, null);
   }

   @Override
   public void onConfigurationChanged(Configuration new_config) {
      // The configuration change is passed on only on tablets; any other device type ignores it.
      if(Device.getType(m_context) == Device.TABLET) {
         super.onConfigurationChanged(new_config);
      }
   }

   protected void saveExportSettings(){
      if (m_check_box.isChecked()){
         // Format and quality go in as indices and size as an identity from sizeToInt, matching
         // what init reads back. With the box unchecked, earlier saved values stay as they are.
         setIPreferences(PREF_IMG_FORMAT_SETTINGS,
               formatToInt(FORMAT_NAMES[m_formats.getSelected()]));
         setIPreferences(PREF_IMG_SIZE_SETTINGS,
               sizeToInt(m_image_size[m_size.getSelected()]));
         setIPreferences(PREF_JPEG_QUALITY_SETTINGS,m_quality.getSelected());
      }
   }
}
