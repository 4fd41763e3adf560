/*
 * Stand-in for the support library's GestureDetectorCompat, which the served support-v4 r7 jar
 * lacks: it hands every event on to the framework's GestureDetector.
 */
package android.support.v4.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureDetectorCompat {
    private final GestureDetector m_detector;

    public GestureDetectorCompat(Context context, GestureDetector.OnGestureListener listener) {
        m_detector = new GestureDetector(context, listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return m_detector.onTouchEvent(event);
    }
}
