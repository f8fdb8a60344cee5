/*
 * Drives a purchase from AddOnStore through AddOnBuy under Robolectric. The store starts AddOnBuy
 * for result with request 700, the plus and minus controls keep the total within the cow points,
 * and the OK result goes back to the store. The store charges at once, shows a progress dialog
 * while the profile is saved to the session user's context, and then redraws. The second test
 * forces a failed save through GameManager.handleCloudNotSaved and checks that the profile from
 * before the purchase comes back.
 */
package com.dordavo.games.threecards.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameItem;
import com.dordavo.games.threecards.GameManager;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.UserInfo;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Session;

import net.iharder.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddOnBuyTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The +/- image shows the given drawable and is clickable exactly when it shows the "on" one. */
	private static void control(AddOnBuy buy, int id, int drawable, boolean on) {
		ImageView v = buy.findViewById(id);
		assertEquals(drawable, shadowOf(v.getDrawable()).getCreatedFromResId());
		assertEquals(on, v.hasOnClickListeners());
	}

	/**
	 * Reads the live GameInfo profile; an id it does not hold counts as 0.
	 */
	private static int count(String key) {
		for (GameItem item : GameInfo.userInfo.getItems()) {
			if (item.getId().equals(key)) return item.getNumberOf();
		}
		return 0;
	}

	/** The store's buy button opens AddOnBuy; the store is paused meanwhile and gets its result before resuming. */
	private static AddOnBuy openBuy(ActivityController<AddOnStore> store, String slot) {
		AddOnStoreTest.slot(store.get(), slot, "buy").performClick();
		// Peeking leaves the request queued, so returnToStore can take it later.
		Intent intent = shadowOf(store.get()).peekNextStartedActivityForResult().intent;
		assertEquals(700, shadowOf(store.get()).peekNextStartedActivityForResult().requestCode);
		store.pause();
		return Robolectric.buildActivity(AddOnBuy.class, intent).setup().get();
	}

	private static void returnToStore(ActivityController<AddOnStore> store, AddOnBuy buy) {
		assertTrue(buy.isFinishing());
		// getNext takes the request that openBuy peeked, so the queue is empty afterwards.
		Intent request = shadowOf(store.get()).getNextStartedActivityForResult().intent;
		shadowOf(store.get()).receiveResult(request, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
		store.resume();
	}

	@Test
	public void quantityStaysPayableAndThePurchaseIsTakenSavedAndShown() {
		AddOnStoreTest.loggedIn(370);
		GameInfo.userInfo.setSpecialsBought(18); // 20 unlock TIMEX4
		ActivityController<AddOnStore> store = AddOnStoreTest.startStore();
		assertEquals("---", AddOnStoreTest.text(store.get(), "timex4", "price"));

		AddOnBuy buy = openBuy(store, "bonus_5000"); // 50 cows each: 370 pays for 7
		assertEquals("1", text(buy, R.id.numer_of));
		assertEquals("50 cows", text(buy, R.id.addon_desc));
		control(buy, R.id.meno, R.drawable.meno_off, false);
		control(buy, R.id.piu, R.drawable.piu_on, true);
		// Ten plus taps stop at 7, the most that 370 cows cover at 50 each (7 x 50 = 350); plus
		// then turns off.
		for (int i = 0; i < 10; i++) buy.findViewById(R.id.piu).performClick();
		assertEquals("7", text(buy, R.id.numer_of));
		assertEquals("350 cows", text(buy, R.id.addon_desc));
		control(buy, R.id.piu, R.drawable.piu_off, false);
		control(buy, R.id.meno, R.drawable.meno_on, true);
		// Ten minus taps stop at 1, never 0, and minus turns off again.
		for (int i = 0; i < 10; i++) buy.findViewById(R.id.meno).performClick();
		assertEquals("1", text(buy, R.id.numer_of));
		control(buy, R.id.meno, R.drawable.meno_off, false);
		control(buy, R.id.piu, R.drawable.piu_on, true);
		buy.findViewById(R.id.piu).performClick();
		assertEquals("100 cows", text(buy, R.id.addon_desc));
		// Buy ends with RESULT_OK and the upper-case key, the unit count and the cost in cow
		// points as extras.
		buy.findViewById(R.id.buy).performClick();
		Intent result = shadowOf(buy).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		assertEquals("BONUS_5000", result.getStringExtra("ADD_ON"));
		assertEquals(2, result.getIntExtra("ACTUAL_NUM", 0));
		assertEquals(100, result.getIntExtra("POINTS", 0));

		returnToStore(store, buy);
		Dialog spinner = ShadowDialog.getLatestDialog();
		// Back in the store, 370 - 100 = 270 is charged before the save answers, while the
		// progress dialog is up.
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		assertEquals(270, GameInfo.userInfo.getCowpoints());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the server's answer
		// After the answer the dialog closes, and specials bought goes from 18 to 20 with the 2
		// units.
		assertFalse(spinner.isShowing());
		AddOnStore s = store.get();
		assertEquals("270 cowpoints", text(s, R.id.cowpoints));
		assertEquals("X 2", AddOnStoreTest.text(s, "bonus_5000", "title"));
		assertEquals(20, GameInfo.userInfo.getSpecialsBought());
		assertEquals(100, GameInfo.userInfo.getCowpointsspent());
		// the 20th special bought unlocked TIMEX4, and 270 cows pay for it
		assertEquals("250 cows", AddOnStoreTest.text(s, "timex4", "price"));
		assertEquals(View.VISIBLE, AddOnStoreTest.slot(s, "timex4", "buy").getVisibility());
		assertEquals(View.GONE, AddOnStoreTest.slot(s, "level_up", "buy").getVisibility()); // locked still
		// The saved entry is a Base64 string of a serialized UserInfo; decoding it shows that the
		// charge and the units were stored.
		UserInfo saved = (UserInfo) decode(Session.getCurrentSession().getUser().getContext().get("USER_INFO"));
		assertEquals(270, saved.getCowpoints());
		// Swaps the decoded profile in, so count reads the saved copy rather than the live one.
		GameInfo.userInfo = saved;
		assertEquals(2, count("BONUS_5000"));

		// no late timeout warning after a save that went through
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// The latest dialog is still the progress dialog, so no warning came up after 31 seconds.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == spinner);
	}

	@Test
	public void failedSaveRollsThePurchaseBackAndWarns() {
		// The server holds 40 cow points before login, and loggedIn then sets the profile to 60.
		Session.getCurrentSession().setBalance(new Money(GameManager.cowpointsToBalance(40)));
		AddOnStoreTest.loggedIn(60);
		ActivityController<AddOnStore> store = AddOnStoreTest.startStore();
		AddOnBuy buy = openBuy(store, "stop_timer"); // 50 cows: only 1 payable
		// With 60 cows, 2 units would cost 100, so plus is off from the start.
		control(buy, R.id.piu, R.drawable.piu_off, false);
		buy.findViewById(R.id.buy).performClick();
		returnToStore(store, buy);
		AddOnStore s = store.get();
		// The purchase is applied before the save answers: 60 - 50 = 10 points and STOP_TIMER goes
		// from 2 to 3; with 10 left the buy button hides.
		assertEquals(10, GameInfo.userInfo.getCowpoints());
		assertEquals(3, count("STOP_TIMER"));
		assertEquals(View.GONE, AddOnStoreTest.slot(s, "stop_timer", "buy").getVisibility());

		Dialog spinner = ShadowDialog.getLatestDialog();
		// Simulates a failed save of USER_INFO, with the store as the screen to update.
		GameManager.handleCloudNotSaved("timeout", "USER_INFO", GameInfo.userInfo, s, true);
		assertFalse(spinner.isShowing());
		// The rollback brings back 60 points, 2 units and 0 bought, and the store redraws them
		// under the saving_online_store_error warning.
		assertEquals(60, GameInfo.userInfo.getCowpoints());
		assertEquals(2, count("STOP_TIMER"));
		assertEquals(0, GameInfo.userInfo.getSpecialsBought());
		assertEquals("60 cowpoints", text(s, R.id.cowpoints));
		assertEquals("X 2", AddOnStoreTest.text(s, "stop_timer", "title"));
		assertEquals(View.VISIBLE, AddOnStoreTest.slot(s, "stop_timer", "buy").getVisibility());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertEquals(s.getString(R.string.saving_online_store_error), shadowOf(warning).getMessage().toString());
		// the server balance was credited at login: the next balance check credits nothing again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(60, GameInfo.userInfo.getCowpoints());
		// Resets the shared session balance so later tests start from zero.
		Session.getCurrentSession().setBalance(new Money(BigDecimal.ZERO));
	}

	/**
	 * Turns the session's Base64 string back into the serialized object; any decoding error fails
	 * the test.
	 */
	private static Object decode(Object blob) {
		try {
			return Base64.decodeToObject((String) blob);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
