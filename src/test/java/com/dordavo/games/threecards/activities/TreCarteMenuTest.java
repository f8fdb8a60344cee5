/*
 * Drives the main menu activity under Robolectric. The app keeps its state in statics and in the
 * Session singleton, so setUp resets both before each test, and the helpers keep the last built
 * controller in shownMenu for later lifecycle steps. Server answers are posted to the paused main
 * looper and arrive only when a test idles it, so each step that goes online is followed by an
 * idle. Offline, the sections lead to an online-only warning; online, they open their screens.
 */
package com.dordavo.games.threecards.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameManager;
import com.dordavo.games.threecards.MusicManager;
import com.dordavo.games.threecards.OnlinePlatform;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.UserInfo;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import net.iharder.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TreCarteMenuTest {

	/** Puts the app back to a fresh start; the stand-in server keeps its copy unless told. */
	static void resetApp() {
		// Statics outlive the activity, so without this a profile, balance or online flag from an
		// earlier test would carry into the next one.
		GameInfo.userInfo = null;
		GameInfo.backUpUserInfo = null;
		GameInfo.userBalance = 0;
		GameManager.setOffline();
		GameManager.setUserDataLoaded(false);
		GameManager.setPaymentUrl(null);
		OnlinePlatform.initialized = false;
		MusicManager.release();
	}

	/**
	 * Moves the paused main looper's clock forward, running each posted task and delayed message
	 * that falls due, such as server answers and balance checks.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The menu as the splash starts it, behind the free-period dialog. */
	static TreCarteMenu openMenu() {
		// Keeps the controller in shownMenu before handing back the activity, so a test can later
		// drive pause, stop or destroy on that instance.
		return (shownMenu = Robolectric.buildActivity(TreCarteMenu.class).setup()).get();
	}

	static ActivityController<TreCarteMenu> shownMenu;

	/** Goes online as a player does: New game offline, then the dialog's "Go online". */
	static TreCarteMenu goOnline() {
		TreCarteMenu menu = openMenu();
		// Not yet online, New game shows the offline-match dialog, whose neutral button starts the
		// login.
		menu.findViewById(R.id.new_game).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// 100 ms lets the posted login and profile answers arrive before the caller checks
		// anything.
		idle(100);
		return menu;
	}

	private static void clearStarted(TreCarteMenu menu) {
		// Each call removes one queued intent, so the empty loop drains them all and later checks
		// see only what the next click starts.
		while (shadowOf(menu).getNextStartedActivity() != null) {
		}
	}

	@Before
	public void setUp() {
		resetApp();
		// Session is one object for the whole process, so its user context and balance are cleared
		// too; with a null context the next login finds no saved profile and creates one.
		Session.getCurrentSession().getUser().setContext(null);
		Session.getCurrentSession().setBalance(new Money(BigDecimal.ZERO));
		ShadowLog.clear();
	}

	@Test
	public void freePeriodDialogOffersBuyOrQuitAndBothCloseTheMenu() {
		TreCarteMenu menu = openMenu();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(menu.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
		// The positive button opens the market page and finishes the menu.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		Intent market = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market.android.com", market.getData().getHost());
		assertTrue(menu.isFinishing());

		// A fresh menu is needed because the first is finishing; the negative button starts
		// nothing yet also finishes it.
		menu = openMenu();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void goingOnlineLogsInAndMakesThenReloadsTheProfile() throws Exception {
		TreCarteMenu menu = openMenu();
		menu.findViewById(R.id.new_game).performClick();
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.offline_match_str), shadowOf(offline).getMessage().toString());
		offline.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(100);
		// The login spinner came and went.
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog).findFirst().get();
		assertEquals(menu.getString(R.string.logging_in), shadowOf(spinner).getMessage().toString());
		assertFalse(spinner.isShowing());
		Button label = menu.findViewById(R.id.on_off_line);
		assertEquals(menu.getString(R.string.online_srt), label.getText().toString());
		assertEquals(Color.GREEN, label.getCurrentTextColor());
		assertTrue(GameManager.isOnline());
		assertTrue(GameManager.isUserDataLoaded());

		// First login: a new profile, saved in the user's context on the server.
		assertEquals(7, GameInfo.userInfo.getItems().size());
		Map<String, Object> saved = Session.getCurrentSession().getUser().getContext();
		// The profile is kept as a Base64 string of a serialized UserInfo under USER_INFO, so
		// decoding it shows the saved copy holds all 7 items.
		UserInfo stored = (UserInfo) Base64.decodeToObject((String) saved.get("USER_INFO"));
		assertEquals(7, stored.getItems().size());

		// Later login: the app starts afresh, the server's copy is decoded back.
		GameInfo.userInfo.addCowpoints(42, false);
		GameInfo.userInfo.addItem("TIMEX4", 3, false);
		GameInfo.userInfo.setNumberOfMatches(12, false);
		// Pushes the changed profile into the session user's context; the idle lets the posted
		// answer run before resetApp wipes the local copy.
		OnlinePlatform.saveBackgroundToCloud();
		idle(100);
		// Only app statics are cleared; the session's context from the save survives, so the next
		// login must decode it back.
		resetApp();
		menu = goOnline();
		assertTrue(GameManager.isUserDataLoaded());
		assertEquals(42, GameInfo.userInfo.getCowpoints());
		assertEquals(12, GameInfo.userInfo.getNumberOfMatches());
		// The 7 items of a new profile plus TIMEX4 make 8, with TIMEX4 appended at index 7.
		assertEquals(8, GameInfo.userInfo.getItems().size());
		assertEquals("TIMEX4", GameInfo.userInfo.getItems().get(7).getId());
		assertEquals(3, GameInfo.userInfo.getItems().get(7).getNumberOf());

		// a load that outlasts its 20 s: the data that comes late closes the timeout dialog
		GameManager.loadFromCloud(menu);
		// Calling onFinish by hand fires the 20 s timeout at once, while the load's answer still
		// waits on the looper.
		menu.loadDataTimer.onFinish();
		AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.loading_online_data_error), shadowOf(timeout).getMessage().toString());
		// Idling then delivers that answer, which must close the timeout dialog.
		idle(100);
		assertFalse(timeout.isShowing());
		assertTrue(GameManager.isUserDataLoaded());
	}

	@Test
	public void offlineEverySectionAsksToGoOnline() {
		TreCarteMenu menu = openMenu();
		menu.findViewById(R.id.new_game).performClick();
		assertEquals(menu.getString(R.string.offline_match_str),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		int[] sections = { R.id.addons, R.id.achievements, R.id.leaderboard, R.id.dashboard, R.id.store };
		for (int id : sections) {
			// Clearing the latest dialog first makes each check see the dialog that click opened,
			// not the one before.
			ShadowAlertDialog.reset();
			menu.findViewById(id).performClick();
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(menu.getString(R.string.section_avail_online), shadowOf(warning).getMessage().toString());
			assertEquals(menu.getString(R.string.goonline_btn),
					warning.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		}
		assertNull(shadowOf(menu).getNextStartedActivity());
		// The last warning's Go online button takes the same login path as the offline-match
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(GameManager.isOnline());
	}

	@Test
	public void onlineEverySectionOpensItsScreen() {
		TreCarteMenu menu = goOnline();
		clearStarted(menu);
		Object[][] sections = {
				{ R.id.achievements, AchievementsScreenActivity.class },
				{ R.id.leaderboard, LeaderboardsScreenActivity.class },
				{ R.id.dashboard, EntryScreenActivity.class },
				{ R.id.store, CowWebView.class },
				{ R.id.addons, AddOnStore.class },
				{ R.id.new_game, TreCarte.class } };
		for (Object[] section : sections) {
			menu.findViewById((Integer) section[0]).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) section[1]).getName(), started.getComponent().getClassName());
			if (section[1] == CowWebView.class) {
				assertEquals(Session.getCurrentSession().getPaymentUrl(), started.getStringExtra("URL"));
			} else if (section[1] == AddOnStore.class) {
				// With a default of true, this passes only if the extra is present and set to
				// false.
				assertFalse(started.getBooleanExtra("BACK_TO_GAME", true));
			}
		}
	}

	@Test
	public void changedServerBalanceAddsOrRemovesCowpointsWithAToast() {
		TreCarteMenu menu = goOnline();
		int start = GameInfo.userInfo.getCowpoints();
		// cowpointsToBalance turns 5 cowpoints into the server balance amount the loop reads back.
		Session.getCurrentSession().setBalance(new Money(GameManager.cowpointsToBalance(5)));
		idle(30000);
		assertEquals(start + 5, GameInfo.userInfo.getCowpoints());
		assertEquals(5, GameInfo.userInfo.getCowpoints_extra());
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("you received 5 cowpoints",
				((TextView) toast.getView().findViewById(R.id.message)).getText().toString());

		// Dropping the balance from 5 to 3 takes 2 away: start + 3, reported as a loss of 2.
		Session.getCurrentSession().setBalance(new Money(GameManager.cowpointsToBalance(3)));
		idle(30000);
		assertEquals(start + 3, GameInfo.userInfo.getCowpoints());
		assertEquals("you lost 2 cowpoints", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.message)).getText().toString());

		// back from another screen one refresh chain goes on, and none once the menu is gone
		shownMenu.pause().stop().restart().start().resume();
		// Two checks in 30 s after the return is the count of a single chain; a chain started
		// again on resume would log more.
		assertEquals(2L, balanceChecks(30000));
		shownMenu.pause().stop().destroy();
		// 60 s with no check logged shows the chain stops with the destroyed activity.
		assertEquals(0L, balanceChecks(60000));
		menu.finish();
	}

	static long balanceChecks(long millis) {
		ShadowLog.clear();
		idle(millis);
		// The log is cleared first so only checks within the wait count; the tag must match the
		// app's spelling exactly.
		return ShadowLog.getLogsForTag("OnLInePlatform").stream().filter(l -> l.msg.startsWith("#loopbalance#")).count();
	}

	@Test
	public void soundToggleSwitchesMusicImageAndStoredPreference() {
		MediaPlayer[] music = new MediaPlayer[1];
		// Robolectric's media player needs media info for each source before it can prepare; this
		// gives every source an empty one so playback can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music[0] = player);
		TreCarteMenu menu = openMenu();
		// With no stored preference the menu starts the music looping.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music[0]).getState());
		assertTrue(music[0].isLooping());
		ImageButton sound = menu.findViewById(R.id.sound_on_off);
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		sound.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music[0]).getState());
		assertEquals(R.drawable.sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// With a default of true, this passes only if false was stored.
		assertFalse(menu.getSharedPreferences("3CARDS_PREF", 0).getBoolean("3CARDS_MUSIC", true));

		TreCarteMenu again = openMenu();
		assertEquals(R.drawable.sound_off,
				shadowOf(((ImageButton) again.findViewById(R.id.sound_on_off)).getDrawable()).getCreatedFromResId());
		// music[0] still in END shows that opening a menu with sound off started no playback.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music[0]).getState());
		// This clicks the first menu's button, which must start the music again and store true.
		sound.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music[0]).getState());
		assertEquals(R.drawable.sound_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertTrue(menu.getSharedPreferences("3CARDS_PREF", 0).getBoolean("3CARDS_MUSIC", false));
	}

	@Test
	public void linksOpenTheirPagesAndBackEndsSessionAndProcess() {
		TreCarteMenu menu = openMenu();
		clearStarted(menu);
		menu.findViewById(R.id.facebook).performClick();
		Intent page = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().contains("3-Cards"));
		menu.findViewById(R.id.help).performClick();
		assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().endsWith("help.html"));

		ShadowLog.clear();
		// Back ends the analytics session, seen as a logged onEndSession line, and kills the
		// process.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
				.anyMatch(l -> l.msg.startsWith("onEndSession")));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
