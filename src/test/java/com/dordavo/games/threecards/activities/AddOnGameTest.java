/*
 * Plays the add-on reward round from start to end. GameManager.verifyAchievements on the shared
 * menu starts AddOnGame, whose four rows show the dealt counts until Play drops the cards as
 * tagged views onto the bg layout. Dragging a card below y 300 turns it and opens AddOnPopUp for
 * result with request 500. Once the popup closes, the round grants the prize, finishes and saves
 * the profile to the session. Both tests start from the menu and profile that
 * AddOnStoreTest.loggedIn sets up.
 */
package com.dordavo.games.threecards.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavo.games.threecards.AddOns;
import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameManager;
import com.dordavo.games.threecards.GameItem;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.UserInfo;
import com.dordavo.games.threecards.Utility;
import com.scoreloop.client.android.core.model.Session;

import net.iharder.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddOnGameTest {
	/**
	 * Parallel arrays: index i names row i's container, its prize image and its "X n" count text.
	 */
	private static final int[] ROWS = {R.id.row1, R.id.row2, R.id.row3, R.id.row4};
	private static final int[] ROW_IMAGES = {R.id.add_row1, R.id.add_row2, R.id.add_row3, R.id.add_row4};
	private static final int[] ROW_TEXTS = {R.id.text_row1, R.id.text_row2, R.id.text_row3, R.id.text_row4};

	private AddOnGame game;
	/**
	 * playRound fills this with every child of bg that has a tag; the tag is the card's key.
	 */
	private final List<View> cards = new ArrayList<View>();

	@Before
	public void setUp() {
		// Each test starts from a fresh login with 0 cow points.
		AddOnStoreTest.loggedIn(0);
	}

	/** Started as the end of a match starts it, for a score that is no new best; then Play. Returns the prize counts the rows showed. */
	private List<Integer> playRound(int level) {
		GameManager.verifyAchievements(0, level, AddOnStoreTest.menu);
		Intent intent = shadowOf(AddOnStoreTest.menu).getNextStartedActivityForResult().intent;
		game = Robolectric.buildActivity(AddOnGame.class, intent).setup().get();
		// The header shows level + 10 cow points made, e.g. 11 for level 1.
		assertEquals("Level 1, you made " + (level + 10) + " cowpoints",
				((TextView) game.findViewById(R.id.headerText)).getText().toString());
		List<Integer> shown = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			// Hidden rows are skipped, so shown holds only the dealt rows, each count parsed from
			// its "X n" text.
			if (game.findViewById(ROWS[i]).getVisibility() == View.VISIBLE) {
				assertTrue(((ImageView) game.findViewById(ROW_IMAGES[i])).getDrawable() instanceof BitmapDrawable);
				String t = ((TextView) game.findViewById(ROW_TEXTS[i])).getText().toString();
				assertTrue(t, t.startsWith("X "));
				shown.add(Integer.parseInt(t.substring(2)));
			}
		}
		game.findViewById(R.id.play).performClick();
		// After one second of idling, Play and the rows are gone and the hint text is visible.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.GONE, game.findViewById(R.id.play).getVisibility());
		for (int row : ROWS) assertEquals(View.GONE, game.findViewById(row).getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.textView1).getVisibility());
		ViewGroup bg = game.findViewById(R.id.bg);
		for (int i = 0; i < bg.getChildCount(); i++) {
			if (bg.getChildAt(i).getTag() != null) cards.add(bg.getChildAt(i));
		}
		return shown;
	}

	private View card(boolean empty) {
		for (View c : cards) if (empty == "EMPTY".equals(c.getTag())) return c;
		throw new AssertionError("no such card");
	}

	/** A finger on the card, moved to y and lifted there. */
	private void drag(View card, int y) {
		long t = SystemClock.uptimeMillis();
		float x = card.getLeft() + 10;
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, card.getTop() + 10, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		// While the finger is held, the hint text is green below y 300 and white above it.
		assertEquals(y > 300 ? Color.GREEN : Color.WHITE, ((TextView) game.findViewById(R.id.textView1)).getCurrentTextColor());
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The popup the drag opened, closed with Close; the round then gets the popup's result. */
	private void closePopup(String key) {
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(500, started.requestCode);
		assertEquals(key, started.intent.getStringExtra("ADD_ON"));
		assertTrue(started.intent.getBooleanExtra("ADD", false));
		AddOnPopUp popup = Robolectric.buildActivity(AddOnPopUp.class, started.intent).setup().get();
		assertEquals(game.getString(AddOns.getStringDesc(key)),
				((TextView) popup.findViewById(R.id.addon_desc)).getText().toString());
		popup.findViewById(R.id.close).performClick();
		assertTrue(popup.isFinishing());
		// Close answers RESULT_CANCELED with no data, and the round still finishes on it.
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(game.isFinishing());
	}

	/**
	 * Snapshot of a profile as id to count, for before-and-after comparisons.
	 */
	private static Map<String, Integer> stock(UserInfo user) {
		Map<String, Integer> m = new HashMap<String, Integer>();
		for (GameItem item : user.getItems()) m.put(item.getId(), item.getNumberOf());
		return m;
	}

	@Test
	public void cardsDropAndTheOneDraggedDownIsTurnedShownAndGranted() throws Exception {
		List<Integer> shown = playRound(1);
		// type 1: five EMPTY cards and two prizes from the bonus group; the rows showed these counts
		Map<String, Integer> dealt = new HashMap<String, Integer>();
		for (View c : cards) {
			dealt.merge((String) c.getTag(), 1, Integer::sum);
			// Every dropped card has an animation set.
			assertTrue(c.getAnimation() != null);
		}
		assertEquals(7, cards.size());
		assertEquals(Integer.valueOf(5), dealt.get("EMPTY"));
		List<Integer> counts = new ArrayList<Integer>(dealt.values());
		Collections.sort(counts);
		Collections.sort(shown);
		// Sorting compares the counts as a multiset, because HashMap order and row order differ;
		// the 5 for EMPTY must appear among the rows too.
		assertEquals(counts, shown);

		View prize = card(false);
		String key = (String) prize.getTag();
		assertTrue(key.startsWith("BONUS_"));
		// getOrDefault covers a bonus that the new profile does not hold yet.
		int before = stock(GameInfo.userInfo).getOrDefault(key, 0);
		drag(prize, 400);
		// After the drag, the card shows the prize's own image, the same bitmap that
		// Utility.getAddOnBitmap loads.
		assertTrue(((BitmapDrawable) ((ImageView) prize).getDrawable()).getBitmap()
				.sameAs(Utility.getAddOnBitmap(key, game.getAssets())));
		// the round allows one pick: another card no longer answers
		View other = cards.get(cards.get(0) == prize ? 1 : 0);
		long t = SystemClock.uptimeMillis();
		other.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, other.getLeft() + 5, other.getTop() + 5, 0));
		// This drag also ends at y 400, yet closePopup sees only the first key, and the final
		// assertNull shows no second popup was started.
		other.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, other.getLeft() + 5, 400, 0));

		closePopup(key);
		assertEquals(Integer.valueOf(before + 1), stock(GameInfo.userInfo).get(key));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // saved in the background
		UserInfo saved = (UserInfo) Base64.decodeToObject(
				(String) Session.getCurrentSession().getUser().getContext().get("USER_INFO"));
		// The copy decoded from the session's USER_INFO entry holds the same raised count.
		assertEquals(Integer.valueOf(before + 1), stock(saved).get(key));
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	@Test
	public void aShortDragPicksNothingAndAnEmptyCardGrantsNothing() {
		playRound(2);
		Map<String, Integer> before = stock(GameInfo.userInfo);
		View empty = card(true);
		drag(empty, 100); // released above the lower area
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertEquals(75, empty.getWidth());

		drag(empty, 400);
		closePopup("EMPTY");
		// An EMPTY pick still opens a popup and ends the round, but it changes no count.
		assertEquals(before, stock(GameInfo.userInfo));
	}
}
