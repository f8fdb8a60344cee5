/*
 * Holds string constants used as keys. NUMBER_OF_GAMES_PLAYED is final and its value matches its
 * name. Every other field is public static but not final, so any code can reassign it at runtime.
 * Each initial value is the field name in lowercase without a leading underscore, for example
 * _10_MATCH_PLAYED holds "10_match_played".
 */
package com.dordavo.games.threecards;

public class ThreeCardsAchievements {
	
	public static final String NUMBER_OF_GAMES_PLAYED = "NUMBER_OF_GAMES_PLAYED";
	
	/**
	 * Unlike NUMBER_OF_GAMES_PLAYED, this field and those below can be reassigned, so a value read
	 * later may differ from the one shown.
	 */
	public static String FIRST_MATCH_EVER = "first_match_ever";
	public static String _10_MATCH_PLAYED = "10_match_played";
	public static String _20_MATCH_PLAYED = "20_match_played";
	public static String _50_MATCH_PLAYED = "50_match_played";
	public static String _100_MATCH_PLAYED = "100_match_played";
	public static String _150_MATCH_PLAYED = "150_match_played";
	public static String _200_MATCH_PLAYED = "200_match_played";
	public static String _250_MATCH_PLAYED = "250_match_played";
	public static String _300_MATCH_PLAYED = "300_match_played";
	public static String _10_DAILY_MATCHES = "10_daily_matches";	
	public static String FIRST_SPECIAL_USED = "first_special_used";	
	public static String _10_SPECIAL_USED = "10_special_used";
	public static String _30_SPECIAL_USED = "30_special_used";
	public static String _50_SPECIAL_USED = "50_special_used";
	public static String _5_PERSONAL_BEST = "5_personal_best";
	public static String _10_PERSONAL_BEST = "10_personal_best";
	public static String _20_PERSONAL_BEST = "20_personal_best";
	public static String _50_PERSONAL_BEST = "50_personal_best";
	public static String LIKE_US_ON_FACE = "like_us_on_face";
	public static String BUY_FIRST_SPECIAL = "buy_first_special";
	public static String BUY_10_SPECIAL = "buy_10_special";
	public static String BUY_20_SPECIAL = "buy_20_special";
	public static String BUY_30_SPECIAL = "buy_30_special";
	public static String BUY_50_SPECIAL = "buy_50_special";
	

}
