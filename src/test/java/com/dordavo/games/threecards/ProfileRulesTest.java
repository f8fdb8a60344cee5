/*
 * Checks the profile rules on UserInfo and GameManager: the truncating conversion between server
 * balance and cow points at 100 to 1, case-insensitive adding and removing of add-on units, a copy
 * that keeps its own items, and the unlock thresholds in AddOnUnlockRules. Each test starts from a
 * new profile.
 */
package com.dordavo.games.threecards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

	private UserInfo user;

	@Before
	public void setUp() {
		user = new UserInfo();
		// AddOnUnlockRules takes no profile argument and follows changes to user, so the profile
		// must also be set as GameInfo.userInfo.
		GameInfo.userInfo = user;
	}

	/**
	 * Looks up an exact id; null means the profile holds none, which the removal test relies on.
	 */
	private GameItem item(String id) {
		for (GameItem gameItem : user.getItems()) {
			if (gameItem.getId().equals(id)) return gameItem;
		}
		return null;
	}

	@Test
	public void balanceAndCowpointsConvertAtOneHundredTruncating() {
		// Truncates toward zero: 299 gives 2 and 99 gives 0, while the round trip of 7 shows
		// cowpointsToBalance loses nothing.
		assertEquals(2, GameManager.balanceToCowpoints(new BigDecimal(299)));
		assertEquals(0, GameManager.balanceToCowpoints(new BigDecimal(99)));
		assertEquals(new BigDecimal(300), GameManager.cowpointsToBalance(3));
		assertEquals(7, GameManager.balanceToCowpoints(GameManager.cowpointsToBalance(7)));
	}

	@Test
	public void addItemMatchesIgnoringCaseAndRefusesNonAddable() {
		// A new profile holds 2 STOP_TIMER, so a lowercase key plus one unit gives 3; TIMEX2
		// starts at 0, so adding 4 and then 2 gives 6.
		user.addItem("stop_timer", false);
		assertEquals(3, item("STOP_TIMER").getNumberOf());
		user.addItem("TIMEX2", 4, false);
		assertEquals(4, item("TIMEX2").getNumberOf());
		user.addItem("TIMEX2", 2, false);
		assertEquals(6, item("TIMEX2").getNumberOf());
		int kinds = user.getItems().size();
		// None of these four keys adds a new kind of item.
		user.addItem("EMPTY", false);
		user.addItem("DORSO", 2, false);
		user.addItem("LOCKED", false);
		user.addItem("", false);
		assertEquals(kinds, user.getItems().size());
	}

	@Test
	public void removeItemUsesOneUnitAndDropsTheLast() {
		// A new profile holds 2 SLOWMOTION and the lowercase id still matches; the second removal
		// drops the entry, and a third changes nothing.
		GameItem slow = new GameItem();
		slow.setId("slowmotion");
		user.removeItem(slow);
		assertEquals(1, item("SLOWMOTION").getNumberOf());
		user.removeItem(slow);
		assertNull(item("SLOWMOTION"));
		int kinds = user.getItems().size();
		user.removeItem(slow);
		assertEquals(kinds, user.getItems().size());
	}

	@Test
	public void copyKeepsItsOwnItems() {
		// Index 1 is BONUS_500 with 3 units; the copy keeps 3 while the original goes to 4, so the
		// two do not share items.
		UserInfo copy = user.getCopy();
		user.addItem("BONUS_500", false);
		assertEquals(3, copy.getItems().get(1).getNumberOf());
		assertEquals(4, item("BONUS_500").getNumberOf());
	}

	@Test
	public void unlockRulesFollowTheirThresholds() {
		// These keys are open from the start, slowmotion in lower case too; DORSO is not open.
		for (String open : new String[] { "BONUS_500", "BONUS_5000", "slowmotion", "TIMEX2", "OPEN_GATE", "EMPTY" }) {
			assertTrue(open, AddOnUnlockRules.isUnlocked(open));
		}
		assertFalse(AddOnUnlockRules.isUnlocked("DORSO"));
		String[] gated = { "LEVEL_UP", "LIFE_UP", "REMOVE", "STOP_TURN", "TIMEX4" };
		for (String name : gated) assertFalse(name, AddOnUnlockRules.isUnlocked(name));

		// One below each threshold (49 used, 5 matches, 19 bought) keeps all five gated keys
		// locked.
		user.setSpecialUsed(49);
		user.setNumberOfMatches(5, false);
		user.setSpecialsBought(19);
		for (String name : gated) assertFalse(name, AddOnUnlockRules.isUnlocked(name));

		// At 50 used, 6 matches and 20 bought, STOP_TURN and LIFE_UP still need more; 21 matches
		// with 50 bought opens STOP_TURN, and only 50 matches opens LIFE_UP.
		user.setSpecialUsed(50);
		user.setNumberOfMatches(6, false);
		user.setSpecialsBought(20);
		assertTrue(AddOnUnlockRules.isUnlocked("LEVEL_UP"));
		assertTrue(AddOnUnlockRules.isUnlocked("REMOVE"));
		assertTrue(AddOnUnlockRules.isUnlocked("TIMEX4"));
		assertFalse(AddOnUnlockRules.isUnlocked("STOP_TURN"));
		assertFalse(AddOnUnlockRules.isUnlocked("LIFE_UP"));

		user.setNumberOfMatches(21, false);
		user.setSpecialsBought(50);
		assertTrue(AddOnUnlockRules.isUnlocked("STOP_TURN"));
		assertFalse(AddOnUnlockRules.isUnlocked("LIFE_UP"));
		user.setNumberOfMatches(50, false);
		assertTrue(AddOnUnlockRules.isUnlocked("LIFE_UP"));
	}
}
