/*
 * Tests the rule code without playing a hand: which add-ons are playable in a given hand state,
 * the rewards and awards given at the end of a match, and which add-ons are drawn from each group.
 * Before each test, MatchHandTest.goOnline takes the app online, and the menu it returns is the
 * activity that verifyAchievements uses to start the reward round. Each case replaces the static
 * GameInfo.userInfo profile before it runs. Awards are then read back from the GameServer log tag
 * and cow points from that profile.
 */
package com.dordavo.games.threecards.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dordavo.games.threecards.AddOns;
import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameItem;
import com.dordavo.games.threecards.GameManager;
import com.dordavo.games.threecards.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatchRulesTest {
	/**
	 * The online menu passed to verifyAchievements; the test reads the reward round it starts from
	 * here.
	 */
	Activity match;

	@Before
	public void online() {
		match = MatchHandTest.goOnline();
	}

	/**
	 * Passes the arguments to AddOns.isPlayable unchanged, in this order: last hand, lives,
	 * visible cards, timer multiplier, fog, clouds, gate, then the slow and stop values.
	 */
	static boolean playable(String id, boolean lastHand, int lives, int cards, int timerX, boolean fog, boolean clouds,
			boolean gate, int slow, int stop) {
		return AddOns.isPlayable(id, lastHand, lives, cards, timerX, fog, clouds, gate, slow, stop);
	}

	@Test
	public void whatCanBePlayedDependsOnTheHand() {
		String[] all = {"SLOWMOTION", "BONUS_500", "BONUS_1000", "REMOVE", "STOP_TURN", "STOP_TIMER", "BONUS_2000",
				"LEVEL_UP", "BONUS_5000", "LIFE_UP", "TIMEX2", "TIMEX4", "OPEN_GATE", "REMOVE_CLOUDS", "REMOVE_FOG"};
		// With clouds, fog and gate all on, REMOVE_CLOUDS is the only one of the fifteen ids that
		// can be played.
		for (String id : all)
			assertEquals("under clouds only REMOVE_CLOUDS: " + id, id.equals("REMOVE_CLOUDS"),
					playable(id, true, 1, 3, 1, true, true, true, 0, 0));
		// REMOVE needs the last hand and three cards. SLOWMOTION needs a hand before the last and
		// slow at 0.
		assertTrue(playable("REMOVE", true, 3, 3, 1, false, false, false, 0, 0));
		assertEquals(false, playable("REMOVE", false, 3, 3, 1, false, false, false, 0, 0));
		assertEquals(false, playable("REMOVE", true, 3, 2, 1, false, false, false, 0, 0));
		assertTrue(playable("SLOWMOTION", false, 3, 3, 1, false, false, false, 0, 0));
		assertEquals(false, playable("SLOWMOTION", true, 3, 3, 1, false, false, false, 0, 0));
		assertEquals(false, playable("SLOWMOTION", false, 3, 3, 1, false, false, false, 1, 0));
		assertEquals(false, playable("STOP_TURN", true, 3, 3, 1, false, false, false, 0, 0));
		assertTrue(playable("STOP_TIMER", true, 3, 3, 1, false, false, false, 0, 0));
		assertEquals(false, playable("STOP_TIMER", false, 3, 3, 1, false, false, false, 0, 1));
		// Neither multiplier can be played once the timer value is 2, and LIFE_UP is refused at 4
		// lives.
		assertEquals(false, playable("TIMEX2", true, 3, 3, 2, false, false, false, 0, 0));
		assertEquals(false, playable("TIMEX4", true, 3, 3, 2, false, false, false, 0, 0));
		assertTrue(playable("LIFE_UP", true, 3, 3, 1, false, false, false, 0, 0));
		assertEquals(false, playable("LIFE_UP", true, 4, 3, 1, false, false, false, 0, 0));
		// OPEN_GATE and REMOVE_FOG each need their own effect on; the other effect alone does not
		// allow them.
		assertEquals(false, playable("OPEN_GATE", false, 3, 3, 1, true, false, false, 0, 0));
		assertTrue(playable("OPEN_GATE", false, 3, 3, 1, false, false, true, 0, 0));
		assertEquals(false, playable("REMOVE_FOG", false, 3, 3, 1, false, false, true, 0, 0));
		assertTrue(playable("REMOVE_FOG", false, 3, 3, 1, true, false, false, 0, 0));
	}

	/** Runs verifyAchievements and returns the cow points earned, the reward round type and the awards. */
	List<Object> finish(long points, int level) {
		// Cow points are returned as a difference, so a profile's starting points do not matter.
		// The log is cleared so that only this call's awards are listed.
		int before = GameInfo.userInfo.getCowpoints();
		ShadowLog.clear();
		GameManager.verifyAchievements(points, level, match);
		// Null when no reward round was started, which is reported as round type 0.
		Intent round = shadowOf(match).getNextStartedActivity();
		List<String> awards = new ArrayList<String>();
		// Each award is logged as achieveAward followed by its id, and only the id is kept.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GameServer")) awards.add(l.msg.replace("achieveAward ", ""));
		return Arrays.asList(GameInfo.userInfo.getCowpoints() - before,
				round == null ? 0 : round.getIntExtra("GAME_TYPE", 0), awards);
	}

	/**
	 * today is the last day played, in yyyy-MM-dd form, or null for none.
	 */
	static UserInfo profile(int matches, int perDay, String today, long best, int maxLevel, int used, int usedNow) {
		UserInfo u = new UserInfo();
		u.setNumberOfMatches(matches, false);
		u.setMatchesPerDay(perDay, false);
		u.setToday(today);
		u.setPersonalBest(best, false);
		u.setMaxLevelAchieved(maxLevel);
		u.setSpecialUsed(used);
		u.setSpecialUsedDuringMatch(usedNow);
		return u;
	}

	@Test
	public void matchEndRewardsAddUpAndPickTheRoundType() {
		// This is the format the profile stores, so a profile dated today counts toward today's
		// daily total.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// first match: 10 levels + 1 daily + 20 best + 10 first match + 2 used + 5 first used + 10 max level
		GameInfo.userInfo = profile(0, 0, null, 0, 0, 0, 2);
		// 58 cow points lead to round type 3.
		assertEquals(Arrays.asList(58, 3, Arrays.asList("first_match_ever", "first_special_used")), finish(30000, 10));
		UserInfo u = GameInfo.userInfo;
		assertEquals(Arrays.asList(1, 1, today, 30000L, 10, 2), Arrays.asList(u.getNumberOfMatches(),
				u.getMatchesPerDay(), u.getToday(), u.getPersonalBest(), u.getMaxLevelAchieved(), u.getSpecialUsed()));

		// tenth match of the day: 10 + 1 + 10 daily bonus, and the 10th match played
		GameInfo.userInfo = profile(9, 9, today, 99999, 20, 0, 0);
		// The 31 cow points give round type 2.
		assertEquals(Arrays.asList(31, 2, Arrays.asList("10_daily_matches", "10_match_played")), finish(500, 10));

		// a new day starts the daily count again
		GameInfo.userInfo = profile(30, 15, "2000-01-01", 99999, 20, 0, 0);
		// An old date resets matchesPerDay to 1, so 15 earlier matches that day earn nothing. A
		// second call on the updated profile earns the same 11.
		assertEquals(Arrays.asList(11, 1, Arrays.asList()), finish(500, 10));
		assertEquals(1, GameInfo.userInfo.getMatchesPerDay());
		assertEquals(Arrays.asList(11, 1, Arrays.asList()), finish(500, 10));

		// below level 10 the match is not counted; under 10 cow points there is no reward round
		GameInfo.userInfo = profile(0, 0, null, 99999, 20, 0, 0);
		// Level 3 earns 3 cow points, and anything under 10 gives no reward round.
		assertEquals(Arrays.asList(3, 0, Arrays.asList()), finish(500, 3));
		assertEquals(0, GameInfo.userInfo.getNumberOfMatches());
		// nor is a short match after a counted one: first_match_ever is not paid again
		GameInfo.userInfo = profile(1, 1, today, 99999, 20, 0, 0);
		assertEquals(Arrays.asList(3, 0, Arrays.asList()), finish(500, 3));

		// 8 used before and 5 now crosses 10 only; the total becomes 13
		GameInfo.userInfo = profile(0, 0, null, 99999, 20, 8, 5);
		// 24 = 9 for the level + 5 for the add-ons used + 10 for the award. The match is below
		// level 10, so no daily or match points are added.
		assertEquals(Arrays.asList(24, 1, Arrays.asList("10_special_used")), finish(500, 9));
		assertEquals(13, GameInfo.userInfo.getSpecialUsed());
		// 50 in a first match crosses every threshold at once
		GameInfo.userInfo = profile(0, 0, null, 99999, 20, 0, 50);
		// With 124 cow points the round type is 5.
		assertEquals(Arrays.asList(124, 5, Arrays.asList("first_special_used", "10_special_used", "30_special_used",
				"50_special_used")), finish(500, 9));

		// the fifth personal best
		GameInfo.userInfo = profile(0, 0, null, 100, 20, 0, 0);
		GameInfo.userInfo.setNumberOfPersonalBest(4);
		// 34 = 9 for the level + 20 for the new best + 5 for the fifth best.
		assertEquals(Arrays.asList(34, 2, Arrays.asList("5_personal_best")), finish(500, 9));
	}

	@Test
	public void addOnsAreDrawnFromTheirGroupAndOnlyWhenUnlocked() {
		String[][] groups = {{"BONUS_500", "BONUS_1000", "BONUS_2000", "BONUS_5000"}, {"SLOWMOTION", "STOP_TIMER", "TIMEX2"},
				{"REMOVE", "STOP_TURN", "TIMEX4"}, {"LEVEL_UP", "LIFE_UP"}, {"OPEN_GATE", "REMOVE_CLOUDS", "REMOVE_FOG"}};
		// This profile has 50 matches, 50 bought and 50 used, and each group is expected to be
		// drawn from in full.
		UserInfo veteran = new UserInfo();
		veteran.setNumberOfMatches(50, false);
		veteran.setSpecialsBought(50);
		veteran.setSpecialUsed(50);
		GameInfo.userInfo = veteran;
		for (int g = 0; g < 5; g++) {
			// Asking for 5 returns ids of group g + 1 only, with counts that sum to 5. Asking for
			// 100 returns every id of the group, each with a count of 10.
			HashMap<String, GameItem> five = AddOns.getAdds(g + 1, 5);
			int drawn = 0;
			for (GameItem item : five.values()) {
				assertTrue(Arrays.asList(groups[g]).contains(item.getId()));
				drawn += item.getNumberOf();
			}
			assertEquals(5, drawn);
			HashMap<String, GameItem> all = AddOns.getAdds(g + 1, 100);
			assertEquals(groups[g].length, all.size());
			for (GameItem item : all.values()) assertEquals(10, item.getNumberOf());
		}
		GameInfo.userInfo = new UserInfo();
		assertTrue("a new player has all of group 3 locked", AddOns.getAdds(3, 5).isEmpty());
		// At 21 matches two ids of group 3 can be drawn, and TIMEX4 is still not among them.
		GameInfo.userInfo.setNumberOfMatches(21, false);
		HashMap<String, GameItem> help = AddOns.getAdds(3, 100);
		assertEquals(2, help.size());
		assertNull(help.get("TIMEX4"));
	}
}
