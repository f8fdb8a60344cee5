/*
 * Holds the helpers that the other match tests here import, and tests a plain hand: deal, reveal,
 * hide, shuffle, pick and score, then the cloud, fog and gate effects, the store and the quit
 * dialog. goOnline must run first. It resets the app statics, empties the session profile and
 * balance, takes the menu online and keeps the New game Intent in a static field that open reads
 * to build each match. idle moves the paused main-looper clock in small steps so timed tasks fire
 * in order, and the remaining helpers read views, card bitmap pixels and the bonus counter.
 */
package com.dordavo.games.threecards.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavo.games.threecards.R;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatchHandTest {
	/**
	 * The pixel colours expected at (2,2) of a card bitmap for a face-down card, the winning face
	 * and a losing face.
	 */
	static final int BACK = 0xFF1565C0, WIN = 0xFF2E7D32, LOSE = 0xFFC62828;

	/**
	 * Set by goOnline and read by open, so goOnline must run before any match is opened.
	 */
	static Intent newGame;

	/** Resets the statics, opens the menu and goes online as a player does; keeps New game's Intent. */
	static TreCarteMenu goOnline() {
		// frames wait for the clock instead of moving it, so a shuffle runs at its own pace
		ShadowChoreographer.setPaused(true);
		// The session context and balance are cleared after the statics, so each test starts with
		// no saved profile and zero money.
		TreCarteMenuTest.resetApp();
		Session.getCurrentSession().getUser().setContext(null);
		Session.getCurrentSession().setBalance(new Money(BigDecimal.ZERO));
		TreCarteMenu menu = Robolectric.buildActivity(TreCarteMenu.class).setup().get();
		menu.findViewById(R.id.new_game).performClick();
		// Taps the neutral button of the dialog that the first New game tap opens, then lets 0.1 s
		// of queued work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(100);
		// Drains every start the menu queued while going online, so the reads below see only what
		// the second New game tap starts.
		while (shadowOf(menu).getNextStartedActivity() != null || shadowOf(menu).getNextStartedActivityForResult() != null) { }
		menu.findViewById(R.id.new_game).performClick();
		newGame = shadowOf(menu).getNextStartedActivity();
		// Throws away any start for a result that the second tap queued.
		shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(TreCarte.class.getName(), newGame.getComponent().getClassName());
		return menu;
	}

	static TreCarte open() {
		return Robolectric.buildActivity(TreCarte.class, newGame).setup().get();
	}

	static TreCarte start() {
		goOnline();
		return open();
	}

	/** Moves the clock in 10 ms steps, so each task runs near its own time. */
	static void idle(long ms) {
		// Asking for 25 ms idles 10, 10 and 5 ms; zero or a negative value idles nothing.
		for (long left = ms; left > 0; left -= 10)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, left)));
	}

	static View view(Activity a, int id) {
		return a.findViewById(id);
	}

	static boolean shown(Activity a, int id) {
		return view(a, id).getVisibility() == View.VISIBLE;
	}

	static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	static int color(ImageView card) {
		// The drawable must be a BitmapDrawable or the cast throws; the pixel read is what colors
		// compares with BACK, WIN and LOSE.
		return ((BitmapDrawable) card.getDrawable()).getBitmap().getPixel(2, 2);
	}

	static List<Integer> colors(TreCarte t) {
		List<Integer> c = new ArrayList<Integer>();
		for (ImageView card : t.cards) c.add(color(card));
		return c;
	}

	/**
	 * Only a visible card counts, so a card hidden by REMOVE is passed over; returns null when
	 * none matches.
	 */
	static ImageView card(TreCarte t, String tag) {
		for (ImageView card : t.cards)
			if (tag.equals(card.getTag()) && card.getVisibility() == View.VISIBLE) return card;
		return null;
	}

	/** Idles until the shuffle ends and the cards wait for a pick, plus 0.2 s of bonus timer; returns the swaps seen. */
	static int untilFinalHand(TreCarte t) {
		HashSet<Animation> steps = new HashSet<Animation>();
		// Runs at most 600 rounds of 0.1 s, about 60 s of game time. Each distinct Animation
		// object on the first card counts once, so the return value is the number of different
		// swap animations seen.
		for (int i = 0; i < 600 && !shown(t, R.id.choicetext); i++) {
			idle(100);
			if (t.cards.get(0).getAnimation() != null) steps.add(t.cards.get(0).getAnimation());
		}
		assertTrue("the cards wait for a pick", shown(t, R.id.choicetext));
		idle(200);
		return steps.size();
	}

	static int bonus(TreCarte t) {
		// Throws NumberFormatException if the bonus label holds anything but an integer.
		return Integer.parseInt(text(t, R.id.bonustime));
	}

	@Test
	public void handDealsShowsShufflesAndScores() {
		TreCarte t = start();
		// All three cards are face down at 0.45 s; by 2.45 s the faces are up.
		idle(450);
		assertEquals(Arrays.asList(BACK, BACK, BACK), colors(t));
		idle(2000);
		assertEquals("up to level 5 the winning card is dealt in the middle", Arrays.asList(LOSE, WIN, LOSE), colors(t));
		assertTrue(shown(t, R.id.freccia) && shown(t, R.id.followtext));
		assertEquals("the arrow is over the middle card", 144, ((RelativeLayout.LayoutParams) view(t, R.id.freccia).getLayoutParams()).leftMargin);
		idle(1300);
		assertEquals(Arrays.asList(BACK, BACK, BACK), colors(t));
		idle(500);
		assertTrue(!shown(t, R.id.followtext) && shown(t, R.id.play_add_on) && shown(t, R.id.special_store_score));

		assertTrue("at least 7 swaps", untilFinalHand(t) >= 7);
		// Whatever order the shuffle leaves, the three cards sit at left margins 20, 117 and 214,
		// which are 97 apart.
		HashSet<Integer> slots = new HashSet<Integer>();
		for (ImageView c : t.cards) slots.add(((RelativeLayout.LayoutParams) c.getLayoutParams()).leftMargin);
		assertEquals(new HashSet<Integer>(Arrays.asList(20, 117, 214)), slots);
		assertEquals(Arrays.asList(BACK, BACK, BACK), colors(t));
		int b0 = bonus(t);
		idle(1000);
		int b = bonus(t);
		// After one more second the bonus has fallen but is still positive, so the pick below adds
		// a nonzero bonus.
		assertTrue("the bonus counts down", b < b0 && b > 0);

		ImageView win = card(t, "win_card");
		win.performClick();
		// At level 1 both factors are 1, so a bonus of 420 would give 1000 + 420 = 1420.
		int earned = (1000 + b * 1) * 1;
		assertEquals(WIN, color(win));
		assertEquals("Level 2", text(t, R.id.level));
		assertEquals("Points this level: " + earned, text(t, R.id.winlosetext));
		assertTrue(shown(t, R.id.nextleveltext) && !shown(t, R.id.play_add_on));
		assertEquals("Next level", text(t, R.id.nextleveltext));
		card(t, "lose_card").performClick();
		assertEquals("a picked hand takes no second pick", "Level 2", text(t, R.id.level));
		assertNotNull(((ImageView) view(t, R.id.life3)).getDrawable());

		// The background layout's child count is taken before Next level. It must be the same once
		// the new hand is dealt, so the old card views are removed as the new ones are added.
		int children = ((RelativeLayout) view(t, R.id.bg)).getChildCount();
		view(t, R.id.nextleveltext).performClick();
		idle(600);
		assertEquals(Arrays.asList(BACK, BACK, BACK), colors(t));
		assertEquals("the old cards are gone", children, ((RelativeLayout) view(t, R.id.bg)).getChildCount());
		untilFinalHand(t);
		card(t, "lose_card").performClick();
		// A wrong pick empties life3 first and leaves life2 drawn.
		assertNull(((ImageView) view(t, R.id.life3)).getDrawable());
		assertNotNull(((ImageView) view(t, R.id.life2)).getDrawable());
		assertTrue(shown(t, R.id.fail_success) && shown(t, R.id.nextleveltext));
		assertEquals("Wrong card!", text(t, R.id.winlosetext));
		assertEquals("Level 2", text(t, R.id.level));
	}

	@Test
	public void cloudsFogAndGateComeAsDrawnAndLeaveAtThePick() {
		TreCarte t = start();
		boolean clouds = false, fog = false, gate = false;
		// The effects are drawn at random, so up to 80 winning hands are played, stopping once
		// each has been seen at least once.
		for (int hand = 0; hand < 80 && !(clouds && fog && gate); hand++) {
			// Clouds and fog are checked 0.6 s into the hand, and the gate at 4 s.
			idle(600);
			assertEquals(t.showClouds, shown(t, R.id.clouds));
			assertEquals(t.showFog, shown(t, R.id.frog));
			idle(3400);
			assertEquals(t.showGate, shown(t, R.id.gate_sx) && shown(t, R.id.gate_dx));
			assertTrue(t.showGate || (!shown(t, R.id.gate_sx) && !shown(t, R.id.gate_dx)));
			clouds |= t.showClouds;
			fog |= t.showFog;
			gate |= t.showGate;
			untilFinalHand(t);
			assertEquals(t.showClouds, shown(t, R.id.clouds));
			card(t, "win_card").performClick();
			// One second after the pick every effect view is GONE, whichever ones were drawn.
			idle(1000);
			for (int id : new int[] {R.id.clouds, R.id.frog, R.id.gate_sx, R.id.gate_dx})
				assertEquals(View.GONE, view(t, id).getVisibility());
			view(t, R.id.nextleveltext).performClick();
		}
		assertTrue("clouds, fog and gate were each drawn", clouds && fog && gate);
	}

	@Test
	public void storeFromTheMatchResumesAfterTheCountdownAndBackAsksToQuit() {
		TreCarte t = start();
		idle(4300);
		// The store opens 0.8 s after the tap, with BACK_TO_GAME set and request code 700.
		view(t, R.id.special_store_score).performClick();
		idle(800);
		IntentForResult store = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(AddOnStore.class.getName(), store.intent.getComponent().getClassName());
		assertTrue(store.intent.getBooleanExtra("BACK_TO_GAME", false));
		assertEquals(700, store.requestCode);
		idle(3000);
		assertNull("no swap starts while the store is open", t.cards.get(0).getAnimation());

		// The store result starts a countdown that shows 3, 2, 1 one second apart. The first card
		// gets no swap animation until the counter is gone.
		shadowOf(t).receiveResult(store.intent, Activity.RESULT_OK, null);
		assertTrue(shown(t, R.id.continueCounterText));
		idle(200);
		assertEquals("3", text(t, R.id.continueCounterText));
		idle(1000);
		assertEquals("2", text(t, R.id.continueCounterText));
		idle(1000);
		assertEquals("1", text(t, R.id.continueCounterText));
		assertNull(t.cards.get(0).getAnimation());
		idle(2000);
		assertEquals(View.GONE, view(t, R.id.continueCounterText).getVisibility());
		assertNotNull("the shuffle goes on", t.cards.get(0).getAnimation());
		untilFinalHand(t);

		// asked for in the last swap, the store opens as the cards stop, and the bonus waits for it
		card(t, "win_card").performClick();
		view(t, R.id.nextleveltext).performClick();
		// Steps 10 ms at a time, for up to 60 s, until the match flags its last hand, so the store
		// is asked for during the final swap.
		for (int i = 0; i < 6000 && !t.lasthand; i++) idle(10);
		view(t, R.id.special_store_score).performClick();
		// Waits up to 3 s for the store request. By then the cards have stopped, and the bonus
		// holds at 500 until the store returns; one second later it is between 350 and 450.
		for (int i = 0; i < 300 && (store = shadowOf(t).getNextStartedActivityForResult()) == null; i++) idle(10);
		assertTrue(t.animation_stopped);
		idle(1000);
		assertEquals(500, bonus(t));
		shadowOf(t).receiveResult(store.intent, Activity.RESULT_OK, null);
		idle(1000);
		assertTrue(bonus(t) > 350 && bonus(t) < 450);

		// The log is cleared so that the quit event is the first entry under the tag read below.
		ShadowLog.clear();
		assertTrue(t.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to quit this match?", shadowOf(ask).getMessage().toString());
		assertTrue(!t.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(t.isFinishing());
		assertEquals("logEvent MATCH_ABORTED null", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
	}
}
