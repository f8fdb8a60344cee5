/*
 * Offers static methods with the same names as the online platform class but without any service
 * behind them. Apart from loadCloud, which only writes a log line, each method is empty or returns
 * true, so callers see a platform that is logged in, connected and always succeeds silently. The
 * open methods here take no Context, and isNetworkConnected exists only in this class.
 */
package com.dordavo.games.threecards;

import android.content.Context;

import com.dordavo.games.threecards.activities.TreCarte;

public class OnlinePlatform_OF {

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onDestroy() {		
	}

	public static boolean isUserLoggedIn() {
		return true;
	}

	public static void openAchievements() {
	}

	public static void openLeaderboard() {
	}

	public static void openDashboard() {
	}

	public static void initializeOnlinePlatform(final Context context) {
	}
	
	public static void saveToCloud(final Context context, final boolean dismissDialog){
	}
	
	
	public static void saveBackgroundToCloud(){
		
	}
	
	public static void loadCloud(final Context context){
		Log.d("OnlinePlatform", "loadFromCloud");
	}
	
	
	public static void sendScore(final long points, final int level, final TreCarte context){
	}
	
	public static void unlockAchievement(final String key, final Context context){
	}
	
	
	/**
	 * Reports a connection without checking any network state.
	 */
	public static boolean isNetworkConnected(){
		return true;
	}
	

}
