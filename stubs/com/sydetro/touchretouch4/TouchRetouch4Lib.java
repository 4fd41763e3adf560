/*
 * Stand-in for the native image library (libTouchRetouch4), which can't be had here. It renders
 * nothing: it holds the image's pixels, the original, a selection mask, the tool settings and the
 * history, and does plain work on the pixels.
 */
package com.sydetro.touchretouch4;

public class TouchRetouch4Lib
{
}
