/*
 * Decides whether a named add-on is available to the player. Names are matched without regard to
 * case. Some names always pass, and others pass only once counters read from GameInfo.userInfo
 * reach a threshold.
 */
package com.dordavo.games.threecards;

public class AddOnUnlockRules {


	public static boolean isUnlocked (String addonName){

		// A null name throws NullPointerException here, because equalsIgnoreCase is called on it.
		if (addonName.equalsIgnoreCase("BONUS_500")){
			return true;
		} else if (addonName.equalsIgnoreCase("BONUS_1000")){
			return true;
		} else if (addonName.equalsIgnoreCase("BONUS_2000")){
			return true;
		} else if (addonName.equalsIgnoreCase("BONUS_5000")){
			return true;
		} else if (addonName.equalsIgnoreCase("LEVEL_UP")){
			if (GameInfo.userInfo.getSpecialUsed()>=50)
				return true;
		} else if (addonName.equalsIgnoreCase("LIFE_UP")){
			// Both counters must reach 50. Whenever a threshold check fails, control falls through
			// to the final return false.
			if (GameInfo.userInfo.getSpecialsBought()>=50&&
					GameInfo.userInfo.getNumberOfMatches()>=50)
				return true;
		} else if (addonName.equalsIgnoreCase("REMOVE")){
			// The comparison is strictly greater: with exactly 5 matches REMOVE stays locked, and
			// the 6th match unlocks it.
			if (GameInfo.userInfo.getNumberOfMatches()>5)
				return true;
		} else if (addonName.equalsIgnoreCase("SLOWMOTION")){
			return true;
		} else  if (addonName.equalsIgnoreCase("STOP_TIMER")){
			return true;
		} else  if (addonName.equalsIgnoreCase("STOP_TURN")){
			if (GameInfo.userInfo.getNumberOfMatches()>20)
				return true;
		} else if (addonName.equalsIgnoreCase("TIMEX2")){
			return true;
		} else if (addonName.equalsIgnoreCase("TIMEX4")){
			if (GameInfo.userInfo.getSpecialsBought()>=20)
				return true;
		} else if (addonName.equalsIgnoreCase("OPEN_GATE")){
			return true;
		} else if (addonName.equalsIgnoreCase("REMOVE_CLOUDS")){
			return true;
		} else if (addonName.equalsIgnoreCase("REMOVE_FOG")){
			return true;
		} else if (addonName.equalsIgnoreCase("EMPTY")){
			return true;
		}
		// Any name not listed above is reported as locked.
		return false;
	}

	public static String getUnlockedAddOn (){
		
		
		// Always returns null.
		return null;
	}

}
