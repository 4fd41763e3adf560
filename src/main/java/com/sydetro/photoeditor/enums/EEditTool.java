/*
 * Integer codes for the editing tools, kept as plain int constants grouped in power-of-two bands:
 * 16 to 22, 32 and 33, 64 to 67, 128 to 130, 256, and 512 and 513.
 */
package com.sydetro.photoeditor.enums;

public class EEditTool
{
	public static final int KMoveTool=16;
	public static final int KObjectMoveTool=17;
	public static final int KTapRetouchTool=18;
	public static final int KWireTapRetouchTool=19;
	public static final int KWireMarkRetouchTool=20;
	public static final int KWireManualRetouchTool=21;
	public static final int KSimpleTapRetouchTool=22;
	
	public static final int KLassoTool = 32;
	public static final int KAllowedLassoTool = 33;
	public static final int KBrushTool=64;
	/**
	 * Declared before 65 and 66 yet given 67, so the brush codes do not follow declaration order.
	 */
	public static final int KSmoothBrush=67;
	public static final int KEraserTool=65;
	public static final int KCloneStampTool=66;
	public static final int KCropTool=128;
	public static final int KStraightenTool=129;
	public static final int KPerspectiveTool=130;
	public static final int KBrightnessTool = 256;
	public static final int KRedEyeAutoFixTool=512;
	public static final int KRedEyeManualFixTool=513;
	
}
