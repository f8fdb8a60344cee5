/*
 * Tests the popup that lists the player's add-ons during a match, and what each add-on does once
 * played. startWith keeps reopening the match from the New game Intent until its first hand has
 * the wanted cloud, fog or gate state. openPopup taps the play button and builds the popup from
 * the request the match started, and keeps that request in a static field. play then taps an item
 * and hands the popup's result back to the match. Owned counts are read from the item list of the
 * static GameInfo.userInfo, which both the popup and the match change.
 */
package com.dordavo.games.threecards.activities;

import static com.dordavo.games.threecards.activities.MatchHandTest.BACK;
import static com.dordavo.games.threecards.activities.MatchHandTest.LOSE;
import static com.dordavo.games.threecards.activities.MatchHandTest.WIN;
import static com.dordavo.games.threecards.activities.MatchHandTest.bonus;
import static com.dordavo.games.threecards.activities.MatchHandTest.card;
import static com.dordavo.games.threecards.activities.MatchHandTest.colors;
import static com.dordavo.games.threecards.activities.MatchHandTest.idle;
import static com.dordavo.games.threecards.activities.MatchHandTest.shown;
import static com.dordavo.games.threecards.activities.MatchHandTest.text;
import static com.dordavo.games.threecards.activities.MatchHandTest.untilFinalHand;
import static com.dordavo.games.threecards.activities.MatchHandTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameItem;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayAddOnPopUpTest {
	/**
	 * The last request openPopup received; its Intent is passed back through receiveResult.
	 */
	static IntentForResult request;

	/** A match whose first hand drew the given effect (0 clouds, 1 fog, 2 gate; fog and gate without clouds), or none for -1. */
	static TreCarte startWith(int effect) {
		MatchHandTest.goOnline();
		// Up to 300 draws; each rejected match is finished before the next one is built.
		for (int i = 0; i < 300; i++) {
			TreCarte t = MatchHandTest.open();
			boolean[] drawn = {t.showClouds, t.showFog, t.showGate};
			// For fog or gate the hand must also be free of clouds; for -1 none of the three may
			// be set.
			if (effect < 0 ? !(drawn[0] || drawn[1] || drawn[2]) : drawn[effect] && (effect == 0 || !drawn[0])) return t;
			t.finish();
		}
		throw new AssertionError("no such hand drawn");
	}

	static int owned(String id) {
		// Returns 0 when no item in the profile has the id.
		for (GameItem item : GameInfo.userInfo.getItems()) if (item.getId().equals(id)) return item.getNumberOf();
		return 0;
	}

	/** Taps the play button and opens the popup the match asks for. */
	static PlayAddOnPopUp openPopup(TreCarte t) {
		view(t, R.id.play_add_on).performClick();
		// Polls every 50 ms for up to 5 s, because the popup request may come after a delay.
		for (int i = 0; i < 100 && (request = shadowOf(t).getNextStartedActivityForResult()) == null; i++) idle(50);
		assertEquals(PlayAddOnPopUp.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(400, request.requestCode);
		return Robolectric.buildActivity(PlayAddOnPopUp.class, request.intent).setup().get();
	}

	static View item(PlayAddOnPopUp p, String id) {
		Gallery g = (Gallery) p.findViewById(R.id.slide_adds);
		int at = -1;
		// The gallery follows the profile's item order, so the index of the id in getItems is its
		// gallery position; if the id appears twice, the last index is used.
		for (int i = 0; i < GameInfo.userInfo.getItems().size(); i++)
			if (GameInfo.userInfo.getItems().get(i).getId().equals(id)) at = i;
		// Builds the item's view and clicks it through the gallery, as a tap would.
		View v = g.getAdapter().getView(at, null, g);
		g.performItemClick(v, at, at);
		return v;
	}

	static Bitmap icon(View item) {
		// The icon is the item view's first child; the second child holds the count text.
		return ((BitmapDrawable) ((ImageView) ((ViewGroup) item).getChildAt(0)).getDrawable()).getBitmap();
	}

	static void play(TreCarte t, String id) {
		PlayAddOnPopUp p = openPopup(t);
		item(p, id);
		assertTrue(id + " is played", p.isFinishing());
		shadowOf(t).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
	}

	@Test
	public void popupListsOwnedAddOnsDimsAndRefusesTheUnplayableAndPlaysOne() {
		TreCarte t = startWith(-1);
		idle(4300);
		PlayAddOnPopUp p = openPopup(t);
		// The gallery has one entry for each of the seven items the profile holds at this point.
		assertEquals(7, ((Gallery) p.findViewById(R.id.slide_adds)).getAdapter().getCount());
		View gate = item(p, "OPEN_GATE");
		// With no gate drawn, OPEN_GATE shows its off bitmap, and a tap only raises a toast while
		// the popup stays open.
		assertTrue("dimmed", icon(gate).sameAs(Utility.getAddOnBitmapOff("OPEN_GATE", p.getAssets())));
		assertEquals("It is not possible to play this add at this time", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		idle(3000);
		// The swaps stay paused for the whole 3 s the popup is open.
		assertNull("the shuffle waits", t.cards.get(0).getAnimation());
		View bonus = item(p, "BONUS_500");
		assertTrue(icon(bonus).sameAs(Utility.getAddOnBitmap("BONUS_500", p.getAssets())));
		// The label shows the three owned before the play; once the result is handed back the
		// profile holds two.
		assertEquals("x 3", ((TextView) ((ViewGroup) bonus).getChildAt(1)).getText().toString());
		assertTrue(p.isFinishing());
		GameItem played = (GameItem) shadowOf(p).getResultIntent().getSerializableExtra("ADD_PLAYED");
		assertEquals(Arrays.asList("BONUS_500", 1), Arrays.asList(played.getId(), played.getNumberOf()));

		// The result also starts the countdown, and the swaps resume by 4.2 s.
		shadowOf(t).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertEquals("You played Bonus 500", ShadowToast.getTextOfLatestToast());
		assertEquals(2, owned("BONUS_500"));
		assertEquals(1, GameInfo.userInfo.getSpecialUsedDuringMatch());
		assertTrue(shown(t, R.id.continueCounterText));
		idle(4200);
		assertNotNull("resumed after the countdown", t.cards.get(0).getAnimation());

		p = openPopup(t);
		// Back returns true and finishes the popup with no played item, so nothing is spent.
		assertTrue(p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(p.isFinishing());
		shadowOf(t).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
		assertEquals(2, owned("BONUS_500"));
		assertEquals("Back plays nothing", 1, GameInfo.userInfo.getSpecialUsedDuringMatch());
		idle(4200);
		assertNotNull("Back resumes too", t.cards.get(0).getAnimation());

		// the 500 points count: lose the three lives and read the score the game-over popup gets
		for (int lives = 3; lives > 0; lives--) {
			untilFinalHand(t);
			card(t, "lose_card").performClick();
			// Next level is tapped only between losses; the third loss starts the game-over popup.
			// No pick was won, so the POINTS extra is the 500 alone.
			if (lives > 1) view(t, R.id.nextleveltext).performClick();
		}
		assertEquals(500, shadowOf(t).getNextStartedActivityForResult().intent.getIntExtra("POINTS", -1));
	}

	@Test
	public void eachAddOnTakesEffectAndIsUsedUp() {
		TreCarte t = startWith(-1);
		// STOP_TURN is added to the profile so it can be played below.
		GameInfo.userInfo.addItem("STOP_TURN", 1, false);
		idle(4300);
		play(t, "SLOWMOTION");
		idle(4200);
		assertEquals("swaps take 0.27 longer", 889, t.cards.get(0).getAnimation().getDuration());
		play(t, "STOP_TURN");
		// STOP_TURN turns the faces up. Sorted as signed ints WIN comes before LOSE, so this
		// checks one winning and two losing faces in any order.
		List<Integer> faces = colors(t);
		Collections.sort(faces);
		assertEquals(Arrays.asList(WIN, LOSE, LOSE), faces);
		// After 2.1 s the faces are down again, and half a second later the swaps go on.
		idle(2100);
		assertEquals(Arrays.asList(BACK, BACK, BACK), colors(t));
		idle(500);
		assertNotNull("the shuffle goes on without a countdown", t.cards.get(0).getAnimation());
		play(t, "STOP_TIMER");
		untilFinalHand(t);
		idle(1000);
		// With the timer stopped at 500, the win below scores 1000 + 500 = 1500.
		assertEquals("the timer stays stopped", 500, bonus(t));
		card(t, "win_card").performClick();
		assertEquals("Points this level: 1500", text(t, R.id.winlosetext));
		assertEquals(Arrays.asList(1, 0, 1), Arrays.asList(owned("SLOWMOTION"), owned("STOP_TURN"), owned("STOP_TIMER")));

		t = startWith(-1);
		GameInfo.userInfo.addItem("LEVEL_UP", 1, false);
		idle(4300);
		// LEVEL_UP played before the last hand ends the level as a win: 1000 plus the unspent 500
		// bonus.
		play(t, "LEVEL_UP");
		assertEquals("Level 2", text(t, R.id.level));
		assertEquals("Points this level: 1500", text(t, R.id.winlosetext));
		assertTrue(shown(t, R.id.nextleveltext) && colors(t).contains(WIN));
		// in the last hand it ends the hand: no timer, no pick and no add-on after it
		t = startWith(-1);
		GameInfo.userInfo.addItem("LEVEL_UP", 1, false);
		untilFinalHand(t);
		play(t, "LEVEL_UP");
		idle(1000);
		assertEquals(500, bonus(t));
		card(t, "win_card").performClick();
		assertEquals("Level 2", text(t, R.id.level));
		assertFalse(shown(t, R.id.play_add_on));

		t = startWith(-1);
		for (String id : new String[] {"REMOVE", "LIFE_UP", "TIMEX2"}) GameInfo.userInfo.addItem(id, 1, false);
		untilFinalHand(t);
		play(t, "REMOVE");
		// REMOVE hides one losing card, so card(t, "lose_card") can now return only the other one.
		assertEquals(1, t.cards.stream().filter(c -> c.getVisibility() == View.GONE && "lose_card".equals(c.getTag())).count());
		play(t, "LIFE_UP");
		// LIFE_UP fills a fourth life icon.
		assertNotNull(((ImageView) view(t, R.id.life4)).getDrawable());
		play(t, "TIMEX2");
		// The bonus b is read after STOP_TIMER has frozen it, and TIMEX2 doubles it at the pick:
		// with b = 300 the points are 1000 + 600 = 1600.
		idle(300);
		play(t, "STOP_TIMER");
		int b = bonus(t);
		idle(1000);
		assertEquals("stopped in the last hand too", b, bonus(t));
		card(t, "win_card").performClick();
		assertEquals("Points this level: " + (1000 + b * 2), text(t, R.id.winlosetext));
		assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(owned("REMOVE"), owned("LIFE_UP"), owned("TIMEX2")));

		// Each index follows startWith's effect codes: 0 clouds, 1 fog, 2 gate. The gate is
		// checked only through gate_dx.
		int[] effect = {R.id.clouds, R.id.frog, R.id.gate_dx};
		String[] remover = {"REMOVE_CLOUDS", "REMOVE_FOG", "OPEN_GATE"};
		for (int e = 0; e < 3; e++) {
			t = startWith(e);
			// REMOVE_CLOUDS is added on every pass, so in the fog and gate hands it stays unused.
			GameInfo.userInfo.addItem("REMOVE_CLOUDS", 1, false);
			idle(4300);
			if (e == 0) {
				// The popup is opened by hand so the refused bonus can be checked before
				// REMOVE_CLOUDS is played.
				PlayAddOnPopUp p = openPopup(t);
				item(p, "BONUS_500");
				assertFalse("under clouds a bonus is refused", p.isFinishing());
				item(p, "REMOVE_CLOUDS");
				shadowOf(t).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
			} else {
				play(t, remover[e]);
			}
			// One second after the remover is played, its effect view is GONE and the remover's
			// count is 0.
			idle(1000);
			assertEquals(View.GONE, view(t, effect[e]).getVisibility());
			assertEquals(0, owned(remover[e]));
		}
	}
}
