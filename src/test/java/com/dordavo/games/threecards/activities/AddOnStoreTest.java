/*
 * Checks the add-on store screen and holds the helpers that the other activity tests reuse.
 * loggedIn resets the app and goes online through TreCarteMenuTest, keeping the menu in a static
 * field, and startStore opens AddOnStore from the menu's Add-ons button. Each add-on has a slot
 * whose views are found by the name slot_part, e.g. bonus_500_price. The tests cover counts,
 * prices, locks, buy buttons, info popups, the three-page flipper and the unlock thresholds over
 * several profiles.
 */
package com.dordavo.games.threecards.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameManager;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.UserInfo;
import com.dordavo.games.threecards.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AddOnStoreTest {
	/**
	 * KEYS, SLOTS and PRICES are parallel with STOCK: index i gives one add-on's key, its
	 * view-name prefix, its price in cows and a new profile's count, e.g. SLOWMOTION, slow, 100,
	 * 2.
	 */
	static final String[] KEYS = {"SLOWMOTION", "BONUS_500", "BONUS_1000", "REMOVE", "STOP_TURN", "STOP_TIMER", "BONUS_2000",
			"TIMEX2", "TIMEX4", "OPEN_GATE", "REMOVE_CLOUDS", "REMOVE_FOG", "LEVEL_UP", "BONUS_5000", "LIFE_UP"};
	static final String[] SLOTS = {"slow", "bonus_500", "bonus_1000", "remove", "stop_turn", "stop_timer", "bonus_2000",
			"timex2", "timex4", "open_gate", "remove_clouds", "remove_fog", "level_up", "bonus_5000", "life_up"};
	static final int[] PRICES = {100, 5, 10, 150, 200, 50, 20, 150, 250, 100, 100, 100, 400, 50, 500};
	/** A new profile's starting stock. */
	static final int[] STOCK = {2, 3, 3, 0, 0, 2, 3, 0, 0, 1, 0, 1, 0, 0, 0};

	/**
	 * Shared with AddOnGameTest and AddOnBuyTest and replaced on every loggedIn, so it is usable
	 * only after a call.
	 */
	static TreCarteMenu menu;

	/** A new player logged in from the menu, then holding the given cow points. */
	static void loggedIn(int cowpoints) {
		TreCarteMenuTest.resetApp();
		// Clears the session user's context, where the profile is saved, before going online.
		com.scoreloop.client.android.core.model.Session.getCurrentSession().getUser().setContext(null);
		menu = TreCarteMenuTest.goOnline();
		// The points are set after login, so the amount is exact when a test starts.
		GameInfo.userInfo.setCowpoints(cowpoints, false);
	}

	/** Started by the menu's Add-ons button. */
	static ActivityController<AddOnStore> startStore() {
		menu.findViewById(R.id.addons).performClick();
		// The menu starts the store for result, so the intent comes from that queue.
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AddOnStore.class, intent).setup();
	}

	static AddOnStore openStore() {
		return startStore().get();
	}

	static View slot(AddOnStore store, String slot, String part) {
		// Ids are resolved by name at run time; getIdentifier returns 0 for a name with no such
		// view.
		return store.findViewById(store.getResources().getIdentifier(slot + "_" + part, "id", store.getPackageName()));
	}

	static String text(AddOnStore store, String slot, String part) {
		return ((TextView) slot(store, slot, part)).getText().toString();
	}

	static AddOnPopUp open(Intent intent) {
		return Robolectric.buildActivity(AddOnPopUp.class, intent).setup().get();
	}

	@Before
	public void setUp() {
		loggedIn(50);
	}

	@Test
	public void showsCountsPricesLocksInfoAndFlipsPages() {
		AddOnStore store = openStore();
		assertEquals(com.scoreloop.client.android.core.model.Session.getCurrentSession().getUser().getDisplayName(), ((TextView) store.findViewById(R.id.username)).getText().toString());
		assertEquals("50 cowpoints", ((TextView) store.findViewById(R.id.cowpoints)).getText().toString());
		assertEquals("X 3", text(store, "bonus_500", "title"));
		assertEquals("5 cows", text(store, "bonus_500", "price"));
		assertEquals(View.VISIBLE, slot(store, "bonus_500", "buy").getVisibility());
		assertEquals(View.VISIBLE, slot(store, "bonus_5000", "buy").getVisibility()); // 50 pays exactly 50
		assertEquals(View.GONE, slot(store, "slow", "buy").getVisibility()); // 100 > 50
		assertEquals("X 2", text(store, "slow", "title"));
		// REMOVE is locked for a new profile
		assertEquals("---", text(store, "remove", "title"));
		assertEquals("---", text(store, "remove", "price"));
		assertEquals(View.GONE, slot(store, "remove", "buy").getVisibility());
		// A locked slot shows the LOCKED image instead of its own; both are loaded with 320.
		assertTrue(image(store, "remove").sameAs(Utility.getAddOnBitmap("LOCKED", store.getAssets(), 320)));
		assertTrue(image(store, "bonus_500").sameAs(Utility.getAddOnBitmap("BONUS_500", store.getAssets(), 320)));

		// a tap on an image only informs, locked or not
		slot(store, "remove", "image").performClick();
		// An image tap starts AddOnPopUp plainly rather than for result, unlike the buy button.
		Intent info = shadowOf(store).getNextStartedActivity();
		assertEquals(AddOnPopUp.class.getName(), info.getComponent().getClassName());
		assertEquals("REMOVE", info.getStringExtra("ADD_ON"));
		AddOnPopUp popup = open(info);
		// A locked add-on's popup shows its _LOCKED text instead of its description.
		assertEquals(store.getString(R.string.REMOVE_LOCKED), ((TextView) popup.findViewById(R.id.addon_desc)).getText().toString());
		popup.findViewById(R.id.close).performClick();
		assertTrue(popup.isFinishing());

		slot(store, "bonus_500", "image").performClick();
		popup = open(shadowOf(store).getNextStartedActivity());
		assertEquals(store.getString(R.string.BONUS_500), ((TextView) popup.findViewById(R.id.addon_desc)).getText().toString());
		popup.findViewById(R.id.close).performClick();
		assertTrue(popup.isFinishing());
		assertEquals(7, GameInfo.userInfo.getItems().size()); // nothing granted
		// Index 1 is BONUS_500, still at its starting 3.
		assertEquals(3, GameInfo.userInfo.getItems().get(1).getNumberOf());

		ViewFlipper flipper = store.findViewById(R.id.flipper);
		assertEquals(0, flipper.getDisplayedChild());
		int[] arrows = {R.id.next_1, R.id.next_2, R.id.prev_2, R.id.prev_1};
		int[] pages = {1, 2, 1, 0};
		// Each arrow moves one page, forward twice and back twice, and every flip sets in and out
		// animations.
		for (int i = 0; i < arrows.length; i++) {
			store.findViewById(arrows[i]).performClick();
			assertEquals(pages[i], flipper.getDisplayedChild());
			assertTrue(flipper.getInAnimation() != null && flipper.getOutAnimation() != null);
		}
		// each slot sits on the page its arrows lead to
		assertTrue(flipper.getChildAt(0).findViewById(R.id.next_1) != null && flipper.getChildAt(0).findViewById(R.id.slow_buy) != null);
		assertTrue(flipper.getChildAt(1).findViewById(R.id.prev_1) != null && flipper.getChildAt(1).findViewById(R.id.next_2) != null);
		assertTrue(flipper.getChildAt(2).findViewById(R.id.prev_2) != null && flipper.getChildAt(2).findViewById(R.id.life_up_buy) != null);
	}

	private static android.graphics.Bitmap image(AddOnStore store, String s) {
		// The slot image is an ImageButton holding a BitmapDrawable; any other type fails the
		// cast.
		return ((BitmapDrawable) ((ImageButton) slot(store, s, "image")).getDrawable()).getBitmap();
	}

	@Test
	public void pricesAndUnlockThresholdsAsTheStoreShowsThem() {
		// matches, specials bought, specials used -> slots still locked
		int[][] profiles = {{5, 19, 49}, {6, 20, 50}, {21, 49, 0}, {49, 50, 50}, {50, 50, 50}};
		// One below each threshold locks all five gated slots; 6, 20 and 50 leave stop_turn and
		// life_up locked; 21 matches with 49 bought opens stop_turn, but 0 used keeps level_up
		// locked; only 50 matches opens life_up.
		String[][] locked = {{"remove", "stop_turn", "timex4", "level_up", "life_up"}, {"stop_turn", "life_up"},
				{"level_up", "life_up"}, {"life_up"}, {}};
		for (int p = 0; p < profiles.length; p++) {
			// Each profile logs in afresh with 1000 cows, above the top price of 500, so every
			// unlocked slot shows its buy button.
			loggedIn(1000);
			GameInfo.userInfo.setNumberOfMatches(profiles[p][0], false);
			GameInfo.userInfo.setSpecialsBought(profiles[p][1]);
			GameInfo.userInfo.setSpecialUsed(profiles[p][2]);
			AddOnStore store = openStore();
			Set<String> lockedHere = new HashSet<String>(Arrays.asList(locked[p]));
			for (int i = 0; i < SLOTS.length; i++) {
				String where = Arrays.toString(profiles[p]) + " " + SLOTS[i];
				boolean isLocked = lockedHere.contains(SLOTS[i]);
				// Locked slots show --- for price and count and hide the buy button; the others
				// show PRICES and a new profile's STOCK.
				assertEquals(where, isLocked ? "---" : PRICES[i] + " cows", text(store, SLOTS[i], "price"));
				assertEquals(where, isLocked ? "---" : "X " + STOCK[i], text(store, SLOTS[i], "title"));
				assertEquals(where, isLocked ? View.GONE : View.VISIBLE, slot(store, SLOTS[i], "buy").getVisibility());
			}
		}
	}
}
