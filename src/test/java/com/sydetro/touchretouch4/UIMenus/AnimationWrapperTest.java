/*
 * Tests that an AnimationWrapper wrapping another wrapper calls each start and end hook, and the
 * listener set on the inner one, once each in inner, outer, listener order. It also checks that a
 * duration set on the outer wrapper reaches the innermost animation. wrap records each hook call
 * in m_events under its name.
 */
package com.sydetro.touchretouch4.UIMenus;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnimationWrapperTest {
	private final List<String> m_events = new ArrayList<String>();

	private AnimationWrapper wrap(Animation animation, final String name) {
		return new AnimationWrapper(animation) {
			@Override
			public void onAnimationStart() {
				m_events.add(name + " start");
			}

			@Override
			public void onAnimationEnd() {
				m_events.add(name + " end");
			}
		};
	}

	@Test
	public void hooksAndListenerFireOnceForAWrappedWrapper() {
		AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
		AnimationWrapper inner = wrap(alpha, "inner");
		inner.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				m_events.add("listener start");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				m_events.add("listener end");
			}
		});
		AnimationWrapper outer = wrap(inner, "outer");
		// The duration is set only on the outer wrapper; the last assertion checks that it reached
		// alpha.
		outer.setDuration(100);

		Transformation t = new Transformation();
		// The first call, at 1000 ms, starts the animation there. At 1050, 50 of 100 ms have
		// passed, giving alpha 0.5. At 1100 it ends and the end events fire.
		outer.getTransformation(1000, t);
		outer.getTransformation(1050, t);
		assertEquals(0.5f, t.getAlpha(), 0.01f);
		outer.getTransformation(1100, t);

		assertEquals(Arrays.asList("inner start", "outer start", "listener start",
				"inner end", "outer end", "listener end"), m_events);
		assertEquals(100, alpha.getDuration());
	}
}
