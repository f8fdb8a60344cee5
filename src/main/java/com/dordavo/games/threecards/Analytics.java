package com.dordavo.games.threecards;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * This class deals with all the analytics instrumentation for Flurry,
 * which tracks in-game analytics and usage of features.
 */
public class Analytics {

	// flurry
	public static final String FLURRY_APPKEY = "YOUR_FLURRY_API_KEY";

	/**
	 * These flags are compile-time constants. With isAnalyticsEnabled false, every method below
	 * does nothing and FlurryAgent is never called.
	 */
	private static final boolean isAnalyticsEnabled = true;
	private static final boolean isLogEnabled = false;
	private static final boolean isReportLocationEnabled = false;

	/**
	 * The PARAM_ keys are short codes sent as event parameter names. Changing them splits the
	 * existing data under new keys.
	 */
	public static final String EVENT_ID_NEW_MATCH = "NEW_MATCH";
	public static final String PARAM_LEVEL = "LVL";
	public static final String PARAM_TABLE = "T";
	public static final String PARAM_CARD_ORDERING = "CO";
	public static final String PARAM_TYPE_OF_CARDS = "TC";

	public static final String EVENT_ID_MATCH_COMPLETED = "MATCH_COMPLETED";
	public static final String PARAM_GAME_POINTS = "GP";
	public static final String PARAM_FAST_WIN = "FW";
	public static final String PARAM_HEAD_OR_TAILS = "HT";
	
	public static final String EVENT_ID_MATCH_ABORTED = "MATCH_ABORTED";
	
	public static final String EVENT_ID_STORE = "STORE";
	public static final String EVENT_ID_LEADERBOARD = "LEADERBOARD";
	public static final String EVENT_ID_ACHIEVEMENTS = "ACHIEVEMENTS";
	public static final String EVENT_ID_PAUSE = "PAUSE";
	public static final String EVENT_ID_HELP = "HELP";
	public static final String EVENT_ID_DASHBOARD = "DASHBOARD";	
	
	public static final String EVENT_ID_ITEM_USED = "ITEM_USED";
	public static final String EVENT_ID_ADD_ON = "ADD_ON";

	/**
	 * Set whether location is reported.
	 */
	public static void setReportLocation() {
		// Takes no argument and always applies the constant isReportLocationEnabled.
		if (isAnalyticsEnabled) {
			FlurryAgent.setReportLocation(isReportLocationEnabled);
		}		
	}
	
	/**
	 * Set enable log
	 */
	public static void setLogEnabled() {
		if (isAnalyticsEnabled) {
			FlurryAgent.setLogEnabled(isLogEnabled);
		}				
	}

	/**
	 * Start new session of logging
	 * 
	 * @param context
	 */
	public static void onStartSession(Context context) {
		if (isAnalyticsEnabled) {
			// Starts the Flurry session with FLURRY_APPKEY. It should be paired with onEndSession
			// for the same context.
			FlurryAgent.onStartSession(context, FLURRY_APPKEY);
		}
	}

	/**
	 * Log an event with parameters
	 * 
	 * @param EVENT_ID Event id to be logged
	 * @param parameter Parameter list
	 */
	public static void logEvent(String EVENT_ID, Map<String, String> parameter) {
		if (isAnalyticsEnabled) {
			// The parameter map is passed through to Flurry as given.
			FlurryAgent.logEvent(EVENT_ID, parameter);
		}	
	}
	
	/**
	 * End session of logging
	 * 
	 * @param context
	 */
	public static void onEndSession(Context context) {
		if (isAnalyticsEnabled) {
			FlurryAgent.onEndSession(context);
		}
	}

}
