package com.sydetro.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.Locale;

/**
 *
 * Auxiliary class to load resources as Textures, Drawables, Blobs, etc.
 *
 */
public class ResourcesManager {

	public static final String DRAWABLE = "drawable";
	public static final String STRING = "string";
	public static final String RAW = "raw";

	/**
	 * Returns the resource identifier of drawable resource found by its name (without extantion) 
	 */
	@SuppressLint("DefaultLocale") 
	public static int getTextureIdByName (Context context, String texName) {
		// Resource names are lower case, so the name is lowered before lookup; getIdentifier
		// returns 0 when nothing matches.
		String str_lower_case = texName.toLowerCase();
		return context.getResources().getIdentifier(str_lower_case, DRAWABLE, context.getPackageName());
	}

	/**
	 * Returns pixels array of bitmap loaded from resources.
	 * 
	 * Format of pixels array:
	 * <ul>
	 * <li> [0] - bitmap width  
	 * <li> [1] - bitmap height  
	 * <li> all other elements are bitmap pixels in ARGB_8888 format
	 * </ul> 
	 * If loading failed, the array holds only two elements, both equal to -1.
	 */
	public static int[] getBitmapPixels (Context context, String nameWithExtension, boolean useDrawables) {
		// remove extension from name:
		SystemOperations.d(nameWithExtension);
		// Only the last dot is cut, so "a.b.png" looks up "a.b".
		int extensionPos = nameWithExtension.lastIndexOf(".");
		String nameWOExtension = (extensionPos != -1) ? nameWithExtension.substring(0, extensionPos) : nameWithExtension;

		final int resId = getTextureIdByName (context, nameWOExtension);
		Bitmap texture = ResourcesManager.getBitmapFromResources(context, resId, useDrawables);

		int[] pixels;
		// Failure is reported as {-1, -1}, so callers can tell it from a real header by a negative
		// width.
		if (texture == null) { // Failed to load bitmap from resources
			final int valueForFailure = -1;			
			pixels = new int[] {valueForFailure, valueForFailure};
		}
		else {
			final int width = texture.getWidth();
			final int height = texture.getHeight();
			// The array holds width*height pixels after a two-slot header, e.g. a 4x3 bitmap gives
			// 14 elements with pixels starting at index 2.
			pixels = new int[width * height + 2];
			pixels[0] = width;
			pixels[1] = height;
			// Offset 2 skips the header and stride equals width, so rows are packed with no
			// padding.
			texture.getPixels(pixels, 2, width, 0, 0, width, height);
			// The bitmap is recycled once its pixels are copied, so only the int array leaves this
			// method.
			texture.recycle();
		}
		return pixels;
	}

	public static Bitmap getBitmapFromResources (Context context, int resId, boolean useDrawables) {
		Bitmap texture = null;
		// A resource ID of 0 means lookup failed, so null is returned without touching Resources.
		if (resId != 0) {
			final Resources res = context.getResources();
			if (useDrawables) {
				try {
					texture = BitmapFactory.decodeResource(res, resId, null);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}					
			} 
			else {
				try {
					InputStream is = res.openRawResource(resId);
					texture = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return texture;
	}

	public static byte[] readFileFromResources (Context context, int fileResId) {
		Resources res = context.getResources();
		InputStream is = res.openRawResource(fileResId);
		byte[] buffer = null;
		try {
			// available() is taken as the full resource size, and reads go on until the buffer is
			// full or the stream ends; any exception yields null.
			int size = is.available();
			buffer = new byte[size];
			int offset = 0, count;
			while (offset < size && (count = is.read(buffer, offset, size - offset)) > 0)
				offset += count;
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			buffer = null;
		}
		return buffer;
	}

	// Returns drawable resource ID by file name without extension:
	public static int findDrawableResourceByName (Context context, String resName, String resNameExtension) {
		// Every occurrence of the extension text is removed, not only a trailing one.
		String resPartName = resName.replace(resNameExtension, "");
		resPartName = resPartName.toLowerCase(Locale.getDefault());
		return context.getResources().getIdentifier(resPartName, DRAWABLE, context.getPackageName());
	}
	
	// Returns drawable resource ID by the exact resource name:
	public static int findDrawableResourceByName (Context context, String resNameWithExtension) {
		return context.getResources().getIdentifier(resNameWithExtension, DRAWABLE, context.getPackageName());
	}
	
	// Returns RAW resource ID by the exact resource name:
	public static int findRawResourceByName (Context context, String resNameWOExtension) {
		return context.getResources().getIdentifier(resNameWOExtension, RAW, context.getPackageName());
	}

	/** 
	 * Finds a resource identifier
	 * @param context		the context
	 * @param englishPhrase 	the English phrase
	 * @return 				the resource identifier
	 */
	public static int findStringResourceByName (Context context, String englishPhrase) {
		if (context.getResources() == null) { // Just in case:
			return 0;
		}
		String resString = formatLocalizableStringName(englishPhrase);
		return context.getResources().getIdentifier(resString, STRING, context.getPackageName());
	}

	/**
	 * Formats a string suitable for a resource file
	 * @param englishPhrase 	a string to format
	 * @return 		 		the formatted string
	 */
	private static String formatLocalizableStringName(String englishPhrase)
	{
		String lowPhrase = englishPhrase.toLowerCase(Locale.getDefault());
		int phraseLen = lowPhrase.length();
		int extensionPos = lowPhrase.indexOf(".");
		// Characters from the first dot onward are dropped from the key, though the length suffix
		// still counts the whole phrase.
		int lenTmp = (extensionPos == -1) ? phraseLen : extensionPos;
		String formattedPhrase = new String();
		// Variable lenTmp is a length of word WO extension; the word is a localizable entry in Localizable.strings (e.g. AW_Resize.AdvaHD)
		// Remove all characters, except letters and digits:
		for (int i = 0; i < lenTmp; ++i) 
		{
			char chTmp = lowPhrase.charAt(i);
			if (chTmp == ' ' || chTmp == '/') { // Replace spaces and slashes with underscores
				formattedPhrase += "_";
			}
			
			if (chTmp == '\n') {
				formattedPhrase += "_";
				++phraseLen;
			} else if (Character.isLetter(chTmp) || Character.isDigit(chTmp)) {
				formattedPhrase += chTmp;
			}
		}
		// The key carries the phrase length, e.g. "Hello world" becomes "ios_hello_world_len11";
		// each newline adds one to that length.
		return "ios_"+formattedPhrase+"_len"+phraseLen;
	}

	public static String getLocalizedString(Context context, String key) {
		int stringResId = ResourcesManager.findStringResourceByName(context, key);
		// When no string resource matches, the key itself is returned as the text.
		return  (stringResId != 0) ? context.getResources().getString(stringResId) : key;	
	}
}
