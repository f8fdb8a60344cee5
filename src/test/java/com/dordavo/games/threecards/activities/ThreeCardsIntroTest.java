/*
 * Drives the splash activity on Robolectric's paused main looper: the logo animates at once, Back
 * is consumed without finishing, and the menu activity starts and the splash finishes only after
 * 1.5 s and by 2 s of simulated time.
 */
package com.dordavo.games.threecards.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import com.dordavo.games.threecards.R;

@RunWith(RobolectricTestRunner.class)
public class ThreeCardsIntroTest {

	@Test
	public void logoSlidesInThenMenuOpensAndBackIsSwallowed() {
		ActivityController<ThreeCardsIntro> controller = Robolectric.buildActivity(ThreeCardsIntro.class).setup();
		ThreeCardsIntro intro = controller.get();
		assertTrue(intro.findViewById(R.id.logo).getAnimation() != null);

		// onKeyDown returning true means Back is handled, and the splash stays open.
		assertTrue(intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(intro.isFinishing());

		// At 1.5 s nothing has started yet, so the hand-off to the menu comes later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(intro).getNextStartedActivity());
		assertFalse(intro.isFinishing());

		// Another 0.5 s, 2 s in all, must queue the menu intent and finish the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent started = shadowOf(intro).getNextStartedActivity();
		assertEquals(TreCarteMenu.class.getName(), started.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
