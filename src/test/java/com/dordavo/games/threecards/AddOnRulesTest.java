/*
 * Checks the prize sets that AddOnUtility.getCards deals for game types 1 to 10, first for a new
 * profile and then for a veteran whose 50 matches, 50 bought and 50 used meet every unlock
 * threshold. It then checks that itemsToCards turns a set into one Carta per unit. Each type is
 * drawn 30 times per profile, and the expected tables are indexed by type minus one.
 */
package com.dordavo.games.threecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddOnRulesTest {
	private static final List<List<String>> GROUPS = Arrays.asList(
			Arrays.asList("BONUS_500", "BONUS_1000", "BONUS_2000", "BONUS_5000"),
			Arrays.asList("SLOWMOTION", "STOP_TIMER", "TIMEX2"),
			Arrays.asList("REMOVE", "STOP_TURN", "TIMEX4"),
			Arrays.asList("LEVEL_UP", "LIFE_UP"),
			Arrays.asList("OPEN_GATE", "REMOVE_CLOUDS", "REMOVE_FOG"));
	// per game type 1..10: EMPTY cards, highest group a prize may come from, group that must give one
	// (to a profile that has every add-on unlocked)
	private static final int[] EMPTY = {5, 5, 5, 5, 2, 2, 1, 0, 0, 0};
	/**
	 * TOP_GROUP caps the group any prize may come from; MUST_GROUP is checked only for the
	 * veteran, because a new profile may lack the unlocks that group needs.
	 */
	private static final int[] TOP_GROUP = {1, 2, 2, 3, 3, 3, 3, 3, 3, 5};
	private static final int[] MUST_GROUP = {1, 2, 2, 3, 3, 3, 3, 3, 3, 4};

	/**
	 * Gives a key its 1-based group from its position in GROUPS, e.g. TIMEX2 gives 2; a key in no
	 * group fails the test with its name.
	 */
	private static int group(String key) {
		for (int g = 0; g < GROUPS.size(); g++) if (GROUPS.get(g).contains(key)) return g + 1;
		throw new AssertionError("not an add-on: " + key);
	}

	@Test
	public void rewardCardSetsPerGameType() {
		for (boolean veteran : new boolean[] {false, true}) {
			GameInfo.userInfo = new UserInfo();
			if (veteran) {
				GameInfo.userInfo.setNumberOfMatches(50, false);
				GameInfo.userInfo.setSpecialsBought(50);
				GameInfo.userInfo.setSpecialUsed(50);
			}
			for (int type = 1; type <= 10; type++) {
				for (int round = 0; round < 30; round++) {
					String where = "type " + type + (veteran ? " veteran" : " new");
					Map<String, GameItem> set = AddOnUtility.getCards(type);
					// A set without an EMPTY entry counts as zero empty cards, which is what types
					// 8 to 10 expect.
					int empty = set.containsKey("EMPTY") ? set.get("EMPTY").getNumberOf() : 0;
					assertEquals(where, EMPTY[type - 1], empty);
					assertTrue(where + " " + set.keySet(), set.size() <= 4); // the round has four rows
					int prizes = 0, fromGroup5 = 0;
					boolean mustGroupSeen = false;
					for (GameItem item : set.values()) {
						if (item.getId().equals("EMPTY")) continue;
						int g = group(item.getId());
						assertTrue(where + " " + item.getId(), g <= TOP_GROUP[type - 1]);
						assertTrue(where + " locked " + item.getId(), AddOnUnlockRules.isUnlocked(item.getId()));
						assertTrue(where, item.getNumberOf() > 0);
						prizes += item.getNumberOf();
						if (g == 5) fromGroup5 += item.getNumberOf();
						if (g == MUST_GROUP[type - 1]) mustGroupSeen = true;
					}
					assertTrue(where, prizes >= 1);
					// Type 1 deals exactly two prize units, and type 10 deals exactly one unit
					// from group 5.
					if (type == 1) assertEquals(where, 2, prizes);
					if (type == 10) assertEquals(where, 1, fromGroup5);
					if (veteran) assertTrue(where + " " + set.keySet(), mustGroupSeen);

					// the cards dealt are the set, one card per count
					List<Carta> cards = AddOnUtility.itemsToCards(new HashMap<String, GameItem>(set));
					// e.g. type 1 gives 5 EMPTY plus 2 prize units, so 7 cards, as AddOnGameTest
					// also sees.
					assertEquals(where, empty + prizes, cards.size());
					Map<String, Integer> dealt = new HashMap<String, Integer>();
					// Tallies the cards by name, so each id's tally must equal its item's
					// numberOf.
					for (Carta c : cards) dealt.merge(c.getNome(), 1, Integer::sum);
					for (GameItem item : set.values()) assertEquals(where, Integer.valueOf(item.getNumberOf()), dealt.get(item.getId()));
				}
			}
		}
		// Types outside 1 to 10 get an empty set.
		assertTrue(AddOnUtility.getCards(0).isEmpty());
		assertTrue(AddOnUtility.getCards(11).isEmpty());
	}
}
