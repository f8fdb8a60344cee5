/*
 * Maps add-on identifier strings to a random draw of items, image names, string resource ids,
 * prices, list positions and play rules, with no state of its own. getAdds builds a pool of ten
 * copies of each add-on in the chosen group, shuffles it, then walks it in order, keeping only
 * entries that AddOnUnlockRules reports as unlocked and counting repeats into one GameItem per id
 * until numberOf picks are made. The lookup methods test the id with equalsIgnoreCase down a chain
 * of conditionals, so letter case does not matter, and they fall through to null or -1 for ids
 * they do not map. A null id throws NullPointerException in every lookup, since equalsIgnoreCase
 * is called on it.
 */
package com.dordavo.games.threecards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Every member is static, so callers use the class directly and results depend only on the
 * arguments and, for getAdds, on AddOnUnlockRules and the shuffle.
 */
public class AddOns {

    /**
     * Identifiers of the fifteen playable add-ons; getAddOnByPosition returns them by index in
     * this same declaration order, SLOWMOTION at 0 through REMOVE_FOG at 14.
     */
    public static final String ADD_ON_SLOWMOTION = "SLOWMOTION";
    public static final String ADD_ON_BONUS_500 = "BONUS_500";
    public static final String ADD_ON_BONUS_1000 = "BONUS_1000";
    public static final String ADD_ON_REMOVE = "REMOVE";
    public static final String ADD_ON_STOP_TURN = "STOP_TURN";
    public static final String ADD_ON_STOP_TIMER = "STOP_TIMER";
    public static final String ADD_ON_BONUS_2000 = "BONUS_2000";
    public static final String ADD_ON_LEVEL_UP = "LEVEL_UP";
    public static final String ADD_ON_BONUS_5000 = "BONUS_5000";
    public static final String ADD_ON_LIFE_UP = "LIFE_UP";
    public static final String ADD_ON_TIMEX2 = "TIMEX2";
    public static final String ADD_ON_TIMEX4 = "TIMEX4";
    public static final String ADD_ON_OPEN_GATE = "OPEN_GATE";
    public static final String ADD_ON_REMOVE_CLOUDS = "REMOVE_CLOUDS";
    public static final String ADD_ON_REMOVE_FOG = "REMOVE_FOG";

    /**
     * Placeholder ids that belong to no group pool; isAddable returns false for all three, and
     * getImageNameOn maps each of them to an image.
     */
    public static final String ADD_ON_EMPTY = "EMPTY";
    public static final String ADD_ON_DORSO = "DORSO";
    public static final String ADD_ON_LOCKED = "LOCKED";

    /**
     * Group values select which pool getAdds fills; a value other than these five leaves the pool
     * empty, so getAdds returns an empty map.
     */
    public static final int GROUP_1 = 1;
    public static final int GROUP_2 = 2;
    public static final int GROUP_3 = 3;
    public static final int GROUP_4 = 4;
    public static final int GROUP_5 = 5;

    public static final int ADD_ON_GAME_TYPE_1 = 1;
    public static final int ADD_ON_GAME_TYPE_2 = 2;
    public static final int ADD_ON_GAME_TYPE_3 = 3;
    public static final int ADD_ON_GAME_TYPE_4 = 4;
    public static final int ADD_ON_GAME_TYPE_5 = 5;
    public static final int ADD_ON_GAME_TYPE_6 = 6;
    public static final int ADD_ON_GAME_TYPE_7 = 7;
    public static final int ADD_ON_GAME_TYPE_8 = 8;
    public static final int ADD_ON_GAME_TYPE_9 = 9;
    public static final int ADD_ON_GAME_TYPE_10 = 10;

    /**
     * Returns a map from add-on id to a GameItem whose count is how many copies of that id were
     * drawn. For numberOf of one or more, the counts sum to numberOf, or to the number of unlocked
     * entries in the pool if that is smaller. Example: GROUP_4 gives a pool of 20; with both ids
     * unlocked and numberOf 3, a shuffle starting LIFE_UP, LEVEL_UP, LIFE_UP yields LIFE_UP with
     * count 2 and LEVEL_UP with count 1.
     */
    public static HashMap<String,GameItem> getAdds(int GROUP, int numberOf) {
        ArrayList<String> adds = new ArrayList<String>();
        int i;
        // Bonus
        if(GROUP == GROUP_1) {
            // Ten copies of each id give every add-on in the group the same share of the pool, so
            // GROUP_1 holds 40 entries, a quarter for each bonus.
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_BONUS_500);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_BONUS_1000);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_BONUS_2000);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_BONUS_5000);
            }
        }
        // Time
        if(GROUP == GROUP_2) {
            // GROUP_2 holds 30 entries, ten each of SLOWMOTION, STOP_TIMER and TIMEX2.
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_SLOWMOTION);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_STOP_TIMER);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_TIMEX2);
            }
        }
        // Help
        if(GROUP == GROUP_3) {
            // GROUP_3 holds 30 entries, ten each of REMOVE, STOP_TURN and TIMEX4.
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_REMOVE);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_STOP_TURN);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_TIMEX4);
            }
        }

        // GROUP_4 has only two ids, so its pool is 20 entries.
        if(GROUP == GROUP_4) {
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_LEVEL_UP);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_LIFE_UP);
            }
        }

        // GROUP_5 holds 30 entries, ten each of OPEN_GATE, REMOVE_CLOUDS and REMOVE_FOG.
        if(GROUP == GROUP_5) {
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_OPEN_GATE);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_REMOVE_CLOUDS);
            }
            for(i = 0; i < 10; i++) {
                adds.add(ADD_ON_REMOVE_FOG);
            }
        }

        // The draw is random because the loop below takes entries in list order; each call
        // reorders the pool with Collections.shuffle's default random source.
        for(i = 0; i < 10; i++) {
            Collections.shuffle(adds);
        }

        HashMap<String, GameItem> returningAdds = new HashMap<String, GameItem>();

        // Counts only unlocked entries taken, so locked entries in the pool never use up one of
        // the numberOf picks.
        int counter = 0;
        for(String add : adds) {
            Log.d("ADDONS", "Iterating fo "+add+" unlocked="+AddOnUnlockRules.isUnlocked(add));
            // A locked entry is skipped entirely, so a group whose ids are all locked returns an
            // empty map however large numberOf is.
            if(AddOnUnlockRules.isUnlocked(add)) {
                // The first copy of an id creates its GameItem with count 1; each later copy of
                // the same id goes through addNumber(1) on that stored item instead of adding a
                // second entry.
                if (returningAdds.get(add) != null) {
                    Log.d("ADDONS", "Incrementing " + add);
                    returningAdds.get(add).addNumber(1);
                } else {
                    Log.d("ADDONS", "Adding " + add);
                    GameItem gameItem = new GameItem();
                    gameItem.setId(add);
                    gameItem.setNumberOf(1);
                    returningAdds.put(add, gameItem);
                }
                counter++;
                Log.d("ADDONS", "counter " + counter + " - numberOf " + numberOf);
                // The check runs only after counter is incremented, so counter starts at 1 here; a
                // numberOf of zero or less never matches and every unlocked entry in the pool is
                // taken.
                if (counter == numberOf) {
                    break;
                }
            }
        }

        // Being a HashMap, the result does not keep the order in which ids were drawn.
        return returningAdds;

    }

    /**
     * Returns the drawable name for the active look of an id, or null for an unmapped id. Unlike
     * getImageNameOff it also maps DORSO and LOCKED, and EMPTY gives "empty" in both methods.
     */
    public static String getImageNameOn(String ADD_ON) {
        return (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_500) ? "bonus_500_on" :
                (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_1000) ? "bonus_1000_on" :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_2000) ? "bonus_2000_on" :
                            (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_5000) ? "bonus_5000_on" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_LEVEL_UP) ? "level_up_on" :
                                            (ADD_ON.equalsIgnoreCase(ADD_ON_LIFE_UP) ? "life_up_on" :
                                                    (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE) ? "remove_on" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_SLOWMOTION) ? "slowmotion_on" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TIMER) ? "stop_timer_on" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TURN) ? "stop_turn_on" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX2) ? "time_x2_on" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX4) ? "time_x4_on" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_OPEN_GATE) ? "chiavi_on" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_CLOUDS) ? "ombrello_on" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_FOG) ? "ventilatore_on" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_EMPTY) ? "empty" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_DORSO) ? "dorso" :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_LOCKED) ? "lucchetto" :
                                                            null))))))))))))))))));
    }

    /**
     * Returns the drawable name for the inactive look of an id; DORSO, LOCKED and unmapped ids
     * give null here, while EMPTY shares the "empty" name with getImageNameOn.
     */
    public static String getImageNameOff(String ADD_ON) {
        return (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_500) ? "bonus_500_off" :
                (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_1000) ? "bonus_1000_off" :
                        (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_2000) ? "bonus_2000_off" :
                                (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_5000) ? "bonus_5000_off" :
                                        (ADD_ON.equalsIgnoreCase(ADD_ON_LEVEL_UP) ? "level_up_off" :
                                                (ADD_ON.equalsIgnoreCase(ADD_ON_LIFE_UP) ? "life_up_off" :
                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE) ? "remove_off" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_SLOWMOTION) ? "slowmotion_off" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TIMER) ? "stop_timer_off" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TURN) ? "stop_turn_off" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX2) ? "time_x2_off" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX4) ? "time_x4_off" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_OPEN_GATE) ? "chiavi_off" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_CLOUDS) ? "ombrello_off" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_FOG) ? "ventilatore_off" :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_EMPTY) ? "empty" :
                                    null))))))))))))))));
    }

    /**
     * Returns the description string resource for an id, or -1 for DORSO, LOCKED and any unmapped
     * id, so callers must test for -1 before using the value as a resource.
     */
    public static int getStringDesc(String ADD_ON) {
        return (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_500) ? R.string.BONUS_500 :
                (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_1000) ? R.string.BONUS_1000 :
                        (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_2000) ? R.string.BONUS_2000 :
                                (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_5000) ? R.string.BONUS_5000 :
                                        (ADD_ON.equalsIgnoreCase(ADD_ON_LEVEL_UP) ? R.string.LEVEL_UP :
                                                (ADD_ON.equalsIgnoreCase(ADD_ON_LIFE_UP) ? R.string.LIFE_UP :
                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE) ? R.string.REMOVE :
                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_SLOWMOTION) ? R.string.SLOWMOTION :
                                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TIMER) ? R.string.STOP_TIMER :
                                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TURN) ? R.string.STOP_TURN :
                                                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX2) ? R.string.TIMEX2 :
                                                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX4) ? R.string.TIMEX4 :
                                                                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_OPEN_GATE) ? R.string.OPEN_GATE :
                                                                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_CLOUDS) ? R.string.REMOVE_CLOUDS :
                                                                                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_FOG) ? R.string.REMOVE_FOG :
                                                                                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_EMPTY) ? R.string.ADD_ON_EMPTY :
                                                                                                                                -1))))))))))))))));
    }

    /**
     * Only LEVEL_UP, LIFE_UP, REMOVE, STOP_TURN and TIMEX4 have a text for the locked state; every
     * other id, including the bonus and time add-ons, returns -1.
     */
    public static int getStringDescLocked(String ADD_ON) {
        return ((ADD_ON.equalsIgnoreCase(ADD_ON_LEVEL_UP) ? R.string.LEVEL_UP_LOCKED :
                (ADD_ON.equalsIgnoreCase(ADD_ON_LIFE_UP) ? R.string.LIFE_UP_LOCKED :
                        (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE) ? R.string.REMOVE_LOCKED :
                                (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TURN) ? R.string.STOP_TURN_LOCKED :
                                        (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX4) ? R.string.TIMEX4_LOCKED :
                                                -1))))));
    }

    /**
     * Returns the title string resource for an id; like getStringDesc it covers the fifteen
     * add-ons plus EMPTY and returns -1 otherwise.
     */
    public static int getStringTitle(String ADD_ON) {
        return (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_500) ? R.string.BONUS_500_TITLE :
                (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_1000) ? R.string.BONUS_1000_TITLE :
                        (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_2000) ? R.string.BONUS_2000_TITLE :
                                (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_5000) ? R.string.BONUS_5000_TITLE :
                                        (ADD_ON.equalsIgnoreCase(ADD_ON_LEVEL_UP) ? R.string.LEVEL_UP_TITLE :
                                                (ADD_ON.equalsIgnoreCase(ADD_ON_LIFE_UP) ? R.string.LIFE_UP_TITLE :
                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE) ? R.string.REMOVE_TITLE :
                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_SLOWMOTION) ? R.string.SLOWMOTION_TITLE :
                                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TIMER) ? R.string.STOP_TIMER_TITLE :
                                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TURN) ? R.string.STOP_TURN_TITLE :
                                                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX2) ? R.string.TIMEX2_TITLE :
                                                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX4) ? R.string.TIMEX4_TITLE :
                                                                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_OPEN_GATE) ? R.string.OPEN_GATE_TITLE :
                                                                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_CLOUDS) ? R.string.REMOVE_CLOUDS_TITLE :
                                                                                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_FOG) ? R.string.REMOVE_FOG_TITLE :
                                                                                                                                (ADD_ON.equalsIgnoreCase(ADD_ON_EMPTY) ? R.string.EMPTY_TITLE :
                                                                                                                                        -1))))))))))))))));
    }

    /**
     * Returns the price of an id, or -1 for EMPTY, DORSO, LOCKED and unmapped ids. BONUS_5000 and
     * STOP_TIMER share one test and both cost 50; TIMEX2 and REMOVE both cost 150, and the three
     * GROUP_5 ids each cost 100.
     */
    public static int getPrice(String ADD_ON) {
        return (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_500) ? 5 :
                (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_1000) ? 10 :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_2000) ? 20 :
                            (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_5000) || ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TIMER) ? 50 :
                                    (ADD_ON.equalsIgnoreCase(ADD_ON_SLOWMOTION) ? 100 :
                                            (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX2) ? 150 :
                                                    (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE) ? 150 :
                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TURN) ? 200 :
                                                                    (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX4) ? 250 :
                                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_LEVEL_UP) ? 400 :
                                                                                    (ADD_ON.equalsIgnoreCase(ADD_ON_LIFE_UP) ? 500 :
                                                                                        (ADD_ON.equalsIgnoreCase(ADD_ON_OPEN_GATE) ? 100 :
                                                                                            (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_CLOUDS) ? 100 :
                                                                                                    (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_FOG) ? 100 :
                                                                                                        -1))))))))))))));
    }

    /**
     * Maps an index from 0 to 14 to an add-on id in declaration order; any other index, negative
     * or above 14, returns null.
     */
    public static String getAddOnByPosition(int position) {
        return (position == 0 ? ADD_ON_SLOWMOTION :
                (position == 1 ? ADD_ON_BONUS_500 :
        	(position == 2 ? ADD_ON_BONUS_1000 :
            (position == 3 ? ADD_ON_REMOVE :
            (position == 4 ? ADD_ON_STOP_TURN :
            (position == 5 ? ADD_ON_STOP_TIMER :
            (position == 6 ? ADD_ON_BONUS_2000 :
            (position == 7 ? ADD_ON_LEVEL_UP :
            (position == 8 ? ADD_ON_BONUS_5000 :
            (position == 9 ? ADD_ON_LIFE_UP :
            (position == 10 ? ADD_ON_TIMEX2 :
            (position == 11 ? ADD_ON_TIMEX4 :
            (position == 12 ? ADD_ON_OPEN_GATE :
            (position == 13 ? ADD_ON_REMOVE_CLOUDS :
            (position == 14 ? ADD_ON_REMOVE_FOG :
            null)))))))))))))));
    }

    /**
     * Decides from the passed game state whether an id can be played now. Active clouds block
     * every add-on except REMOVE_CLOUDS, which is playable only while clouds are active.
     * SLOWMOTION and STOP_TIMER need their played count below 1, and both timer multipliers need
     * currentTimerX equal to 1. REMOVE needs isGameOver true and more than two revealed cards
     * left, SLOWMOTION and STOP_TURN need it false, and OPEN_GATE and REMOVE_FOG need their gate
     * or fog flag set. Example: LIFE_UP with no clouds and 3 lives is playable, with 4 lives it is
     * not. EMPTY, DORSO, LOCKED and unknown ids return true.
     */
    public static boolean isPlayable(String ADD_ON, boolean isGameOver, int currentNumberOfLives, int revealedCardsLeft, int currentTimerX, boolean isFogActive, boolean isCloudsActive, boolean isGateActive, int slowMotionPlayed, int stopTimerPlayed) {
        return (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_500) ? !isCloudsActive :
                (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_1000) ? !isCloudsActive :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_2000) ? !isCloudsActive :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_BONUS_5000) ? !isCloudsActive :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_LEVEL_UP) ? !isCloudsActive :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_LIFE_UP) ? !isCloudsActive && currentNumberOfLives < 4 :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE) ? !isCloudsActive && isGameOver && revealedCardsLeft > 2 :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_SLOWMOTION) ? !isCloudsActive && !isGameOver && slowMotionPlayed < 1 :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TIMER) ? !isCloudsActive && stopTimerPlayed < 1 :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_STOP_TURN) ? !isCloudsActive && !isGameOver :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX2) ? !isCloudsActive && currentTimerX == 1 :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_TIMEX4) ? !isCloudsActive && currentTimerX == 1 :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_OPEN_GATE) ? !isCloudsActive && isGateActive :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_CLOUDS) ? isCloudsActive :
                    (ADD_ON.equalsIgnoreCase(ADD_ON_REMOVE_FOG) ? !isCloudsActive && isFogActive :
                    true)))))))))))))));
    }

    /**
     * Returns false only for the three placeholder ids EMPTY, DORSO and LOCKED, in any letter
     * case; every other string, including one that matches no add-on, returns true.
     */
    public static boolean isAddable(String ADD_ON) {
        return (ADD_ON.equalsIgnoreCase(ADD_ON_EMPTY) ? false :
                (ADD_ON.equalsIgnoreCase(ADD_ON_DORSO) ? false :
                        (ADD_ON.equalsIgnoreCase(ADD_ON_LOCKED) ? false :
                true)));
    }

}
