/*
 * Drives a whole match until the last life is lost, then checks the game-over popup it opens, the
 * score upload, the cow-point reward, the saved profile and the delayed close of the match. It
 * starts the match with MatchHandTest's helpers, which reset the app statics and go online first,
 * so the rest of the test relies on that clean profile. The same popup Intent is then replayed to
 * build a second popup, which finds the score no longer beats the stored best.
 */
package com.dordavo.games.threecards.activities;

import static com.dordavo.games.threecards.activities.MatchHandTest.bonus;
import static com.dordavo.games.threecards.activities.MatchHandTest.card;
import static com.dordavo.games.threecards.activities.MatchHandTest.idle;
import static com.dordavo.games.threecards.activities.MatchHandTest.text;
import static com.dordavo.games.threecards.activities.MatchHandTest.untilFinalHand;
import static com.dordavo.games.threecards.activities.MatchHandTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.UserInfo;
import com.scoreloop.client.android.core.model.Session;

import net.iharder.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameOverPopUpTest {

	@Test
	public void lastLifeShowsTheScoreAndTheTapSendsItRewardsSavesAndCloses() throws Exception {
		// One winning pick at level 1 earns the only points of the match: 1000 plus the bonus read
		// just before the pick.
		TreCarte t = MatchHandTest.start();
		untilFinalHand(t);
		int b = bonus(t);
		card(t, "win_card").performClick();
		int score = 1000 + b;
		// Three losing hands use up the three lives. The first Next level tap leaves the win
		// screen, and each later tap leaves a lost hand.
		for (int lives = 3; lives > 0; lives--) {
			view(t, R.id.nextleveltext).performClick();
			untilFinalHand(t);
			card(t, "lose_card").performClick();
		}
		// Losing the last life starts the popup for a result, with request code 200 and the match
		// points in the POINTS extra.
		IntentForResult over = shadowOf(t).getNextStartedActivityForResult();
		assertEquals(GameOverPopUp.class.getName(), over.intent.getComponent().getClassName());
		assertEquals(200, over.requestCode);
		assertEquals(score, over.intent.getIntExtra("POINTS", -1));

		GameOverPopUp popup = Robolectric.buildActivity(GameOverPopUp.class, over.intent).setup().get();
		TextView label = (TextView) popup.findViewById(R.id.gameover_label);
		// The profile starts empty, so any score beats the stored best and the label shows the
		// green personal-best text.
		assertEquals("New personal best: " + score, label.getText().toString());
		assertEquals(Color.GREEN, label.getCurrentTextColor());
		assertEquals("Tap to send your score", text(popup, R.id.tap_label));
		// Back returns true but leaves the popup open; only the tap below finishes it with
		// RESULT_OK.
		assertTrue(popup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse("Back is swallowed", popup.isFinishing());
		popup.findViewById(R.id.tap_label).performClick();
		assertTrue(popup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());

		ShadowLog.clear();
		// The log is cleared first, so the GameServer entry read below is the submission. Handing
		// the popup's result to the match starts the upload behind a progress dialog.
		shadowOf(t).receiveResult(over.intent, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
		ProgressDialog sending = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(sending.isShowing());
		assertEquals("Sending your score…", shadowOf(sending).getMessage().toString());
		idle(100);
		assertEquals("Score sent", shadowOf(sending).getMessage().toString());
		// The score is logged as a double, so 1000 + b prints with a trailing .0.
		assertEquals("submitScore " + (double) score, ShadowLog.getLogsForTag("GameServer").get(0).msg);

		// level 2 + 20 for the personal best + 10 for the highest level so far
		UserInfo me = GameInfo.userInfo;
		assertEquals(32, me.getCowpoints());
		assertEquals(score, me.getPersonalBest());
		assertEquals(2, me.getMaxLevelAchieved());
		Intent reward = shadowOf(t).getNextStartedActivity();
		assertEquals(AddOnGame.class.getName(), reward.getComponent().getClassName());
		assertEquals(2, reward.getIntExtra("GAME_TYPE", 0));
		assertEquals(32, reward.getIntExtra("COWS", 0));
		// The profile is kept Base64-encoded in the session user's context under USER_INFO;
		// decoding it shows the stored copy already holds the new points and best.
		UserInfo saved = (UserInfo) Base64.decodeToObject(
				(String) Session.getCurrentSession().getUser().getContext().get("USER_INFO"));
		assertEquals(32, saved.getCowpoints());
		assertEquals(score, saved.getPersonalBest());
		assertEquals("data correctly saved", ShadowToast.getTextOfLatestToast());

		// The two idles bracket the close: the match is still open at 2.8 s and finished by 3.1 s.
		idle(2800);
		assertFalse(t.isFinishing());
		idle(300);
		assertTrue("the match closes 3 s after the message", t.isFinishing());

		// a score that does not beat the best shows the plain game-over text
		ActivityController<GameOverPopUp> shown = Robolectric.buildActivity(GameOverPopUp.class, over.intent).setup();
		// GameInfo.userInfo now holds this score as its best, so the same POINTS extra gives the
		// plain text and Tap to continue.
		GameOverPopUp again = shown.get();
		assertEquals("Game over. Your score: " + score, text(again, R.id.gameover_label));
		assertEquals("Tap to continue", text(again, R.id.tap_label));
		// destroyed unfinished, as when the screen turns: it stops blinking
		shown.pause().stop().destroy();
		// The tap label's tag must stay the same through 1.2 s after destroy, which the test takes
		// as no further blink steps running.
		Object blink = again.findViewById(R.id.tap_label).getTag();
		idle(1200);
		assertEquals(blink, again.findViewById(R.id.tap_label).getTag());
	}
}
