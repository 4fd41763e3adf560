/*
 * Integer keys 0 through 7, one per interface parameter, from text background and icon offsets to
 * scale factors, finger width, hint offset and a slow-device flag.
 */
package com.sydetro.photoeditor.enums;

public class EInterfaceParams
{
	public static final int KTextBackground=0;
	public static final int KIconOffsetHorizontal=1;
	public static final int KIconOffsetVertical=2;
	public static final int KScaleFactor=3;
	public static final int KFingerWidth=4;
	public static final int KHintOffset=5;
	public static final int KScreenScaleFactor=6;
	public static final int KIsSlowDevice=7;
}
