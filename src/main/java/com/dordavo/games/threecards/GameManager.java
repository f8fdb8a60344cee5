/*
 * Static coordinator between the game's screens and the online platform: it keeps session flags
 * (online, data loaded, saved, changed, a dialog guard) and works on the shared GameInfo.userInfo
 * record. Screens call it to log in, load, save, buy add-ons and report a finished match; it
 * passes the work to OnlinePlatform and shows progress on the calling screen when that screen is a
 * TreCarteMenu. The methods in the cloud-callback section react to load and save outcomes by
 * setting the flags, updating the screen, offering retry dialogs or rolling back a failed
 * purchase. verifyAchievements turns a finished match into cow points, achievement unlocks and
 * possibly a reward AddOnGame screen, then saves. Many methods dereference GameInfo.userInfo, so
 * it must be set by a load or by verifyAchievements before they run.
 */
package com.dordavo.games.threecards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dordavo.games.threecards.activities.AddOnGame;
import com.dordavo.games.threecards.activities.AddOnStore;
import com.dordavo.games.threecards.activities.TreCarte;
import com.dordavo.games.threecards.activities.TreCarteMenu;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GameManager {

	/**
	 * True after setOnline until setOffline or loggingOut; here only addAddOn and handleGameOver
	 * read it, and both do nothing while it is false.
	 */
	private static boolean isonline=false;
	/**
	 * Set true by handleCloudLoaded, handleCloudNotFound and
	 * handleCloudNotLoadedUserNotRegistered, so it means a load attempt has ended, not that cloud
	 * data was read; cleared by handleCloudNotLoaded and loggingOut.
	 */
	private static boolean userDataLoaded=false;
	public static final int REQ_CODE_GAME_OVER=200;
	public static final int REQ_CODE_ADD_ON_INTRO=300;
	public static final int REQ_CODE_PLAY_ADD=400;
	public static final int REQ_CODE_ADD_ON_GAME=500;
	public static final int REQ_CODE_ADD_ON_STORE=700;
	/**
	 * The save callbacks update userDataSaved and userDataChanged as a pair; userDataChanged is
	 * also raised by addSpecialUsedDuringMatch and setUserDataChanged.
	 */
	private static boolean userDataSaved = false;
	private static boolean userDataChanged = false;
	/**
	 * Guards the two load-error dialogs so a failure reported while one is showing opens nothing
	 * more; every button of those dialogs clears it again.
	 */
	private static boolean popup = false;
	public static String userName;
	public static String paymentUrl;
	
	public static void setUserName(String _userName){
		userName = _userName;
	}
	
	public static String getUserName(){
		return userName;
	}
	
	public static String getPaymentUrl() {
		return paymentUrl;
	}

	public static void setPaymentUrl(String paymentUrl) {
		GameManager.paymentUrl = paymentUrl;
	}

	/**
	 * The save indicator appears only when the caller is the menu screen; from other screens, such
	 * as the store through buyAddOn, the save starts with no indicator.
	 */
	public static void savingDataToCloud(Context context){
		if(context instanceof TreCarteMenu)
			((TreCarteMenu)context).showSaveInProgress();
		OnlinePlatform.saveToCloud(context,true);
	}
	
	/**
	 * Unlike savingDataToCloud this casts without a check, so the context must be a TreCarteMenu
	 * or a ClassCastException is thrown before the platform is reached.
	 */
	public static void initializeOnlinePlatform(Context context){
		((TreCarteMenu)context).showLoginInProgress();
		OnlinePlatform.initializeOnlinePlatform(context);
	}
	
	/**
	 * Drops the local record; afterwards buyAddOn or addSpecialUsedDuringMatch need a fresh load
	 * first, while verifyAchievements creates an empty record itself.
	 */
	public static void loggingOut(Context context){
		if(context instanceof TreCarteMenu)
			((TreCarteMenu)context).loggingOut();
		isonline = false;
		userDataLoaded = false;
		GameInfo.userInfo = null;
	}
	
	/**
	 * Also an unchecked cast; the retry buttons of the load-error dialogs call this with their own
	 * context, so those dialogs must come from a TreCarteMenu for retry to work.
	 */
	public static void loadFromCloud(Context context){
		((TreCarteMenu)context).showLoadFromCloud();
		OnlinePlatform.loadCloud(context);
	}
	
	/**
	 * Offline calls are ignored, so an add-on granted while offline is not recorded.
	 */
	public static void addAddOn(Context context,String itemKey){
		if(isonline){
			GameInfo.userInfo.addItem(itemKey, true);
		}
	}
	
	public static void buyAddOn(Context context,String itemKey, int numberof, int cowpoints,boolean save){
		// This scan and the later one only find the STOP_TURN count for the debug log; they change
		// no state.
		ArrayList<GameItem> items = GameInfo.userInfo.getItems();
		int num = 0;
		 if(items != null){
			if(items.size() > 0){
				for (GameItem item : items) {
					if(item.getId().equalsIgnoreCase("STOP_TURN")){
						num = item.getNumberOf();
						break;
					}
				}
			}
		}
		 
		Log.d("GameManager", "ADD_ON_STOP_TURN ORI: "+num);
		// kept so the purchase can be rolled back if saving fails
		GameInfo.backUpUserInfo = GameInfo.userInfo.getCopy();
		
		// All four changes go into the one save started at the end, so when that save fails from
		// the store screen they are all rolled back together.
		GameInfo.userInfo.removeCowpoints(cowpoints,false);
		GameInfo.userInfo.addItem(itemKey, numberof,false);
		GameInfo.userInfo.addSpecialsBought(numberof);
		GameInfo.userInfo.addCowpointsspent(cowpoints);
		
		num = 0;
		// Reads the snapshot after the purchase was applied to the live record, so the two log
		// lines show whether the snapshot kept the original STOP_TURN count.
		items = GameInfo.backUpUserInfo.getItems();
		 if(items != null){
			if(items.size() > 0){
				for (GameItem item : items) {
					if(item.getId().equalsIgnoreCase("STOP_TURN")){
						num = item.getNumberOf();
						break;
					}
				}
			}
		}
		Log.d("GameManager", "ADD_ON_STOP_TURN ORI-B: "+num);
		// Uses >=, so every threshold already passed is requested again on each later purchase:
		// with 12 specials bought, both BUY_FIRST_SPECIAL and BUY_10_SPECIAL are requested.
		if(GameInfo.userInfo.getSpecialsBought()>=1){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements.BUY_FIRST_SPECIAL,context);
		}
		if(GameInfo.userInfo.getSpecialsBought()>=10){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements.BUY_10_SPECIAL,context);
		}
		if(GameInfo.userInfo.getSpecialsBought()>=20){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements.BUY_20_SPECIAL,context);
		}
		if(GameInfo.userInfo.getSpecialsBought()>=30){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements.BUY_30_SPECIAL,context);
		}
		if(GameInfo.userInfo.getSpecialsBought()>=50){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements.BUY_50_SPECIAL,context);
		}
		savingDataToCloud(context);
		
	}
	
	public static void setOnline(Context context){
		if(context instanceof TreCarteMenu)
			((TreCarteMenu)context).loginDone();
		isonline = true;
	}
	
	public static void setOffline(){
		isonline=false;
	}
	
	public static boolean isOnline(){
		return isonline;
	}
	
	/**
	 * Marks data as changed without saving; a later save, or setUserDataChanged with savenow,
	 * persists it.
	 */
	public static void addSpecialUsedDuringMatch(int number){
		GameInfo.userInfo.addSpecialUsedDuringMatch(number);
		userDataChanged = true;
	}
	
	public static boolean isUserDataLoaded() {
		return userDataLoaded;
	}

	public static void setUserDataLoaded(boolean userDataLoaded) {
		GameManager.userDataLoaded = userDataLoaded;
	}

	public static boolean isUserDataSaved() {
		return userDataSaved;
	}
	
	public static void setUserDataSaved(boolean userDataSaved) {
		GameManager.userDataSaved = userDataSaved;
	}
	
	public static boolean isUserDataChanged() {
		return userDataChanged;
	}
	
	/**
	 * With savenow true a background save starts whatever flag value is passed in.
	 */
	public static void setUserDataChanged(boolean userDataChanged,boolean savenow) {
		GameManager.userDataChanged = userDataChanged;
		if(savenow){
			OnlinePlatform.saveBackgroundToCloud();
		}
	}
	
	/**
	 * Offline matches send nothing and show no score message; online ones show the message first
	 * so scoreSent or unableToSendScore can later change its text.
	 */
	public static void handleGameOver(long points,int level,TreCarte context){
		if(isonline){
			context.showSendScore();
			OnlinePlatform.sendScore(points,level,context);
		}
	}

	public static void scoreSent(TreCarte context) {
		context.changeSendScoreMessage(context.getString(R.string.score_sent));
	}
	
	public static void unableToSendScore(TreCarte context) {
		context.changeSendScoreMessage(context.getString(R.string.score_sent_error));
	}
	
	/**
	 * Formats in the device's default time zone; verifyAchievements compares this string with the
	 * stored day to decide whether a match continues today's count.
	 */
	private static String today(){
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	} 
	
	/**
	 * Must run before a new match so verifyAchievements counts only that match's specials, since
	 * it adds this counter to both the cow points and the lifetime total.
	 */
	public static void resetSpecialUsedDuringMatch(){
		GameInfo.userInfo.setSpecialUsedDuringMatch(0);
	}
	
	/**
	 * Runs once per finished match: sums newcowpoints from the level, daily play, a new best
	 * score, match-count, special-use and best-count milestones, and a new max level; credits
	 * them, may launch a reward game, then updates best score and max level and saves. Example:
	 * level 12, first counted match of a new day, no record, no new max level, no milestone count,
	 * no specials: 12 + 1 = 13 points, so ADD_ON_GAME_TYPE_1 starts.
	 */
	public static void verifyAchievements(long points,int level,Context context){
		Log.d("GameManager", "GameInfo.userInfo: "+GameInfo.userInfo);
		if(GameInfo.userInfo==null){
			GameInfo.userInfo = new UserInfo();
		}
		
		Log.d("GameManager", "about to increment number of matches");
		int newcowpoints = 0;
		int addcowpoints = 0;
		Log.d("GameManager", "##adding x level: "+level);
		// Every match earns its level in points, even one below level 10 that is not counted as a
		// match.
		newcowpoints = newcowpoints + level;
		
		if(level>=10){
			GameInfo.userInfo.incrementNumberOfMatchesBy1(true);
			if(today().equalsIgnoreCase(GameInfo.userInfo.getToday())){
				newcowpoints++;
				GameInfo.userInfo.addMatchesPerDay(1);
				// With ==, the unlock fires only on the match that brings the day's count to
				// exactly 10.
				if(GameInfo.userInfo.getMatchesPerDay()==10){
					OnlinePlatform.unlockAchievement(ThreeCardsAchievements._10_DAILY_MATCHES, context);
				}
				Log.d("GameManager", "##adding x daily matches: "+GameInfo.userInfo.getMatchesPerDay());
				// Integer division pays 10 per full block of ten matches today, on every counted
				// match: the 9th pays 0, the 10th to 19th pay 10, the 20th pays 20.
				addcowpoints = (GameInfo.userInfo.getMatchesPerDay()/10)*10;
				newcowpoints = newcowpoints + addcowpoints;
				Log.d("GameManager", "##adding x daily matches(bonus): "+addcowpoints);
			} else {
				// First counted match of a new day resets the stored date and starts the daily
				// count again at 1.
				GameInfo.userInfo.setToday(today());
				GameInfo.userInfo.setMatchesPerDay(1, false);
				newcowpoints++;
				Log.d("GameManager", "##adding x new daily match: 1");
			}
		}
		
		
		Log.d("GameManager", "matches incremented");
		
		
		Log.d("GameManager", "points: "+points);
		Log.d("GameManager", "GameInfo.userInfo.getPersonalBest(): "+GameInfo.userInfo.getPersonalBest());
		Log.d("GameManager", "level: "+level);
		
		// Compared with the stored best before setPersonalBest runs near the end, so a record pays
		// 20 once and also counts toward the best-count milestones below.
		if(points>GameInfo.userInfo.getPersonalBest()){
			GameInfo.userInfo.addNumberOfPersonalBest(1);
			newcowpoints = newcowpoints + 20;
			Log.d("GameManager", "##adding x personal best: "+20);
		}
		
		// Uses "==", so each match-count reward fires only on the counted match that hits that
		// exact count. The total only grows for level-10 matches, so a count cannot skip past a value.
		if(level<10){
			// a shorter match left the count as it was, so it pays no count reward again
		} else if(GameInfo.userInfo.getNumberOfMatches()==1){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements.FIRST_MATCH_EVER, context);
			newcowpoints = newcowpoints + 10;
			Log.d("GameManager", "##adding x FIRST_MATCH_EVER: "+10);
		} else if(GameInfo.userInfo.getNumberOfMatches()==10){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._10_MATCH_PLAYED, context);
			newcowpoints = newcowpoints + 10;
			Log.d("GameManager", "##adding x 10_MATCH_PLAYED: "+10);
		} else if(GameInfo.userInfo.getNumberOfMatches()==20){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._20_MATCH_PLAYED, context);
			newcowpoints = newcowpoints + 10;
			Log.d("GameManager", "##adding x 20_MATCH_PLAYED: "+10);
		} else if(GameInfo.userInfo.getNumberOfMatches()==50){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._50_MATCH_PLAYED, context);
			newcowpoints = newcowpoints + 20;
			Log.d("GameManager", "##adding x 50_MATCH_PLAYED: "+20);
		} else if(GameInfo.userInfo.getNumberOfMatches()==100){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._100_MATCH_PLAYED, context);
			newcowpoints = newcowpoints + 30;
			Log.d("GameManager", "##adding x 100_MATCH_PLAYED: "+30);
		} else if(GameInfo.userInfo.getNumberOfMatches()==150){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._150_MATCH_PLAYED, context);
			newcowpoints = newcowpoints + 50;
			Log.d("GameManager", "##adding x 150_MATCH_PLAYED: "+50);
		} else if(GameInfo.userInfo.getNumberOfMatches()==200){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._200_MATCH_PLAYED, context);
			newcowpoints = newcowpoints + 80;
			Log.d("GameManager", "##adding x 200_MATCH_PLAYED: "+80);
		} else if(GameInfo.userInfo.getNumberOfMatches()==250){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._250_MATCH_PLAYED, context);
			newcowpoints = newcowpoints + 100;
			Log.d("GameManager", "##adding x _250_MATCH_PLAYED: "+100);
		} else if(GameInfo.userInfo.getNumberOfMatches()==300){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._300_MATCH_PLAYED, context);
			newcowpoints = newcowpoints + 150;
			Log.d("GameManager", "##adding x _300_MATCH_PLAYED: "+150);
		}
		
		
		
		// Each special used this match is worth one point, on top of the milestone bonuses below.
		newcowpoints = newcowpoints + GameInfo.userInfo.getSpecialUsedDuringMatch();
		Log.d("GameManager", "##adding x special used during match: "+GameInfo.userInfo.getSpecialUsedDuringMatch());
		// Branches on the lifetime count before this match, so each milestone pays only on the
		// match that crosses it. Example: 8 used before and 25 now make 33, which passes 10 and 30
		// but not 50, adding 10 + 20.
		if(GameInfo.userInfo.getSpecialUsed()==0){
			// With no earlier use, the match's own count alone decides each milestone.
			if(GameInfo.userInfo.getSpecialUsedDuringMatch()>0){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements.FIRST_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 5;
				Log.d("GameManager", "##adding x FIRST_SPECIAL_USED: "+5);
			}
			
			if(GameInfo.userInfo.getSpecialUsedDuringMatch()>=10){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements._10_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 10;
				Log.d("GameManager", "##adding x 10_SPECIAL_USED: "+10);
			}
			
			if(GameInfo.userInfo.getSpecialUsedDuringMatch()>=30){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements._30_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 20;
				Log.d("GameManager", "##adding x 30_SPECIAL_USED: "+20);
			}
			
			if(GameInfo.userInfo.getSpecialUsedDuringMatch()>=50){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements._50_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 30;
				Log.d("GameManager", "##adding x 50_SPECIAL_USED: "+30);
			}
			
		} else if(GameInfo.userInfo.getSpecialUsed()>0 && GameInfo.userInfo.getSpecialUsed()<10){
			if(GameInfo.userInfo.getSpecialUsed()+GameInfo.userInfo.getSpecialUsedDuringMatch()>=10){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements._10_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 10;
				Log.d("GameManager", "##adding x 10_SPECIAL_USED: "+10);
			}
			
			if(GameInfo.userInfo.getSpecialUsed()+GameInfo.userInfo.getSpecialUsedDuringMatch()>=30){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements._30_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 20;
				Log.d("GameManager", "##adding x 30_SPECIAL_USED: "+20);
			}
			
			if(GameInfo.userInfo.getSpecialUsed()+GameInfo.userInfo.getSpecialUsedDuringMatch()>=50){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements._50_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 30;
				Log.d("GameManager", "##adding x 50_SPECIAL_USED: "+30);
			}
			
		} else if(GameInfo.userInfo.getSpecialUsed()>=10 && GameInfo.userInfo.getSpecialUsed()<30){
			
			if(GameInfo.userInfo.getSpecialUsed()+GameInfo.userInfo.getSpecialUsedDuringMatch()>=30){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements._30_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 20;
				Log.d("GameManager", "##adding x 30_SPECIAL_USED: "+20);
			}
			
			if(GameInfo.userInfo.getSpecialUsed()+GameInfo.userInfo.getSpecialUsedDuringMatch()>=50){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements._50_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 30;
				Log.d("GameManager", "##adding x 50_SPECIAL_USED: "+30);
			}
		} else if(GameInfo.userInfo.getSpecialUsed()>=30 && GameInfo.userInfo.getSpecialUsed()<50){
			
			if(GameInfo.userInfo.getSpecialUsed()+GameInfo.userInfo.getSpecialUsedDuringMatch()>=50){
				OnlinePlatform.unlockAchievement(ThreeCardsAchievements._50_SPECIAL_USED, context);
				newcowpoints = newcowpoints + 30;
				Log.d("GameManager", "##adding x 50_SPECIAL_USED: "+30);
			}
		}
		
		// Must follow the milestone checks, which rely on the count from before this match.
		GameInfo.userInfo.addSpecialUsed(GameInfo.userInfo.getSpecialUsedDuringMatch());
		
		// Exact matches: this method raises the count by at most one per match, so each milestone
		// value is reached on a single match.
		if(GameInfo.userInfo.getNumberOfPersonalBest()==5){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._5_PERSONAL_BEST, context);
			newcowpoints = newcowpoints + 5;
			Log.d("GameManager", "##adding x 5_PERSONAL_BEST: "+5);
		}
		
		if(GameInfo.userInfo.getNumberOfPersonalBest()==10){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._10_PERSONAL_BEST, context);
			newcowpoints = newcowpoints + 10;
			Log.d("GameManager", "##adding x 10_PERSONAL_BEST: "+10);
		}
		
		if(GameInfo.userInfo.getNumberOfPersonalBest()==20){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._20_PERSONAL_BEST, context);
			newcowpoints = newcowpoints + 20;
			Log.d("GameManager", "##adding x 20_PERSONAL_BEST: "+20);
		}
		
		if(GameInfo.userInfo.getNumberOfPersonalBest()==50){
			OnlinePlatform.unlockAchievement(ThreeCardsAchievements._50_PERSONAL_BEST, context);
			newcowpoints = newcowpoints + 50;
			Log.d("GameManager", "##adding x 50_PERSONAL_BEST: "+50);
		}
		
		// Max level is raised only near the end, so this still compares with the old value.
		if((level>GameInfo.userInfo.getMaxLevelAchieved())){
			newcowpoints = newcowpoints + 10;
			Log.d("GameManager", "##adding x MaxLevelAchieved: "+10);
		}
		
		Log.d("GameManager", "##adding TOTAL COWS: "+newcowpoints);
		// The full total is credited before the reward game starts; COWS handed to that game is
		// only this match's earnings.
		GameInfo.userInfo.addCowpoints(newcowpoints,true);
		
		// the reward game type grows with the cow points earned in this match
		if(newcowpoints>=10 && newcowpoints<30){
			// Below 10 points no reward game starts; each range includes its lower bound and
			// excludes its upper one, so exactly 30 gives TYPE_2.
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_1,newcowpoints);
		} else if(newcowpoints>=30 && newcowpoints<50){
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_2,newcowpoints);
		} else if(newcowpoints>=50 && newcowpoints<80){
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_3,newcowpoints);
		} else if(newcowpoints>=80 && newcowpoints<100){
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_4,newcowpoints);
		} else if(newcowpoints>=100 && newcowpoints<150){
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_5,newcowpoints);
		} else if(newcowpoints>=150 && newcowpoints<200){
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_6,newcowpoints);
		} else if(newcowpoints>=200 && newcowpoints<250){
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_7,newcowpoints);
		} else if(newcowpoints>=250 && newcowpoints<300){
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_8,newcowpoints);
		} else if(newcowpoints>=300 && newcowpoints<350){
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_9,newcowpoints);
		} else if(newcowpoints>=350){
			startAddOnGame(context,AddOns.ADD_ON_GAME_TYPE_10,newcowpoints);
		}
		
		Log.d("GameManager", "------------points: "+points);
		Log.d("GameManager", "------------GameInfo.userInfo.getPersonalBest(): "+GameInfo.userInfo.getPersonalBest());
		// The best score is stored only here, after every reward that compares against the old
		// best.
		if(points>GameInfo.userInfo.getPersonalBest()){
			GameInfo.userInfo.setPersonalBest(points,true);
			Log.d("GameManager", "personal best updated");
		}

		if(level>GameInfo.userInfo.getMaxLevelAchieved()){
			GameInfo.userInfo.setMaxLevelAchieved(level);
			Log.d("GameManager", "setMaxLevelAchieved updated");
		}
		
		
		Log.d("GameManager", "about to save cloud");
		
		// One save persists the match rewards, counters and updated records together.
		OnlinePlatform.saveToCloud(context,false);
	}
	
	/**
	 * Nothing below level 5, the level itself from 5 on, plus the level rounded down to a multiple
	 * of 5 from 10 on: level 4 gives 0, level 7 gives 7, level 12 gives 12 + 10 = 22.
	 */
	private static void assignCowpoints(long points,int level,Context context){
		int newcowpoints = 0;
		if(level>=5){ 
			newcowpoints = newcowpoints + level;
		}
		
		if(level>=10){
			newcowpoints = newcowpoints + (level / 5)*5;
		}
		
		Log.d("GameManager", "newcowpoints: "+newcowpoints);
		GameInfo.userInfo.addCowpoints(newcowpoints,true);
		Log.d("GameManager", " GameInfo.userInfo.getCowpoints(): "+GameInfo.userInfo.getCowpoints());
	}
	
	/**
	 * Passes the game type and this match's cow points as the GAME_TYPE and COWS extras, launched
	 * from the caller's context.
	 */
	private static void startAddOnGame(Context context,int GAME_TYPE,int newcowpoints){
		Intent intent = new Intent(context, AddOnGame.class);
		Bundle bundle = new Bundle();
		bundle.putInt("GAME_TYPE", GAME_TYPE);
		bundle.putInt("COWS", newcowpoints);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * intValue drops any fraction, then integer division drops the remainder: a balance of 250.75
	 * gives 250 and then 2 cow points.
	 */
	public static int balanceToCowpoints(BigDecimal balance){
		return (balance.intValue()/100);
	}
	
	/**
	 * The reverse scale: 3 cow points give a balance of 300; the product is an int before it
	 * becomes a BigDecimal.
	 */
	public static BigDecimal cowpointsToBalance(int cows){
		return new BigDecimal(cows*100);
	}

	
	//####################cloud callbacks############

	public static void handleCloudLoaded(Context context) {
		// Marks the load as done and logs the loaded record; the menu is told only when it is the
		// caller's context.
		userDataLoaded = true;
		Log.d("GameManager", "GameInfo.userInfo: "+GameInfo.userInfo);
		Log.d("GameManager", "GameInfo.userInfo.getCowpoints(): "+GameInfo.userInfo.getCowpoints());
		Log.d("GameManager", "GameInfo.userInfo.getMatchesPerDay(): "+GameInfo.userInfo.getMatchesPerDay());
		Log.d("GameManager", "GameInfo.userInfo.getMatchesPerSession(): "+GameInfo.userInfo.getMatchesPerSession());
		Log.d("GameManager", "GameInfo.userInfo.getNumberOfMatches(): "+GameInfo.userInfo.getNumberOfMatches());
		Log.d("GameManager", "GameInfo.userInfo.getPersonalBest(): "+GameInfo.userInfo.getPersonalBest());
		Log.d("GameManager", "GameInfo.userInfo.getMaxLevelAchieved(): "+GameInfo.userInfo.getMaxLevelAchieved());
		Log.d("GameManager", "GameInfo.userInfo.getNumberOfPersonalBest(): "+GameInfo.userInfo.getNumberOfPersonalBest());
		Log.d("GameManager", "GameInfo.userInfo.getSpecialsBought(): "+GameInfo.userInfo.getSpecialsBought());
		Log.d("GameManager", "GameInfo.userInfo.getSpecialUsed(): "+GameInfo.userInfo.getSpecialUsed());
		Log.d("GameManager", "GameInfo.userInfo.getToday(): "+GameInfo.userInfo.getToday());
		if(context instanceof TreCarteMenu)
			((TreCarteMenu)context).loadDataDone();
	}

	/**
	 * A failed load leaves userDataLoaded false; a dialog appears only when a message is given and
	 * no other load-error dialog is up.
	 */
	public static void handleCloudNotLoaded(String exceptionMessage, Context context) {
		userDataLoaded = false;
		
			try {
					if(exceptionMessage!=null && !popup){
					popup = true;

					AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);

					alt_bld.setMessage(context.getString(R.string.loading_online_data_error)).setCancelable(
							false).setNegativeButton(context.getString(R.string.retry_btn),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// popup is cleared after loadFromCloud returns, so a failure
									// reported during that call opens no new dialog.
									GameManager.loadFromCloud(context);
									dialog.cancel();
									popup = false;
								}
							}).setPositiveButton(context.getString(R.string.play_offline_btn), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									popup = false;
								}
							});
					AlertDialog alert = alt_bld.create();
					alert.setTitle(context.getString(R.string.generic_error));
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	public static void handleCloudNotFound(String exceptionMessage, Context context) {
		// No stored data: a fresh UserInfo replaces any current record, and the load counts as
		// done so play continues from empty progress.
		userDataLoaded = true;
		UserInfo userInfo = new UserInfo();
		GameInfo.userInfo = userInfo;
		if(context instanceof TreCarteMenu){
			((TreCarteMenu)context).loadDataDone();
		}
	}
	
	public static void handleCloudNotLoadedUserNotRegistered(String exceptionMessage,Context context){
		// Counts as loaded although nothing was read, so screens checking isUserDataLoaded go
		// ahead with whatever GameInfo.userInfo holds.
		userDataLoaded = true;
		try {
			if(exceptionMessage!=null && !popup){
				popup = true;
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);

				alt_bld.setMessage(context.getString(R.string.loading_data_error)).setCancelable(
						false).setNegativeButton(context.getString(R.string.retry_btn),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								GameManager.loadFromCloud(context);
								dialog.cancel();
								popup = false;
							}
						}).setNeutralButton(context.getString(R.string.login_btn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								popup = false;
							}
						}).setPositiveButton(context.getString(R.string.play_offline_btn), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								popup = false;
							}
						});
				AlertDialog alert = alt_bld.create();
				alert.setTitle(context.getString(R.string.into_title));
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void handleCloudSaved(Context context,boolean dismissDialog) {
		// The toast shows for every caller; the menu's saveDone runs only when dismissDialog is
		// true, the store's always.
		Toast.makeText(context, "data correctly saved", Toast.LENGTH_LONG).show();
		userDataSaved = true;
		userDataChanged = false;
		if(context instanceof TreCarteMenu){
			if(dismissDialog)
				((TreCarteMenu)context).saveDone();
		} else if(context instanceof AddOnStore){
			((AddOnStore)context).saveDone();
		}
	}
	
	public static void handleBackgroundCloudSaved(boolean state) {
		// A failed background save leaves the data marked as changed, so it is still pending.
		userDataSaved = state;
		userDataChanged = !state;
	}
	
	

	/**
	 * Three outcomes: from the store, the snapshot taken by buyAddOn replaces the live record, so
	 * buyAddOn must have run first or the log line reading the snapshot throws; with dismissDialog
	 * true the menu is told; otherwise a retry dialog opens.
	 */
	public static void handleCloudNotSaved(String exceptionMessage, String key, Object blob, Context context,boolean dismissDialog) {
		userDataSaved = false;
		userDataChanged = true;
		if(context instanceof AddOnStore){
			Log.d("GameManager", "GameInfo.userInfo.getCowpoints(): "+GameInfo.userInfo.getCowpoints());
			Log.d("GameManager", "GameInfo.backUpUserInfo.getCowpoints(): "+GameInfo.backUpUserInfo.getCowpoints());
			ArrayList<GameItem> items = GameInfo.backUpUserInfo.getItems();
			int num = 0;
			 if(items != null){
				if(items.size() > 0){
					for (GameItem item : items) {
						if(item.getId().equalsIgnoreCase("STOP_TURN")){
							num = item.getNumberOf();
							break;
						}
					}
				}
			}
			
			Log.d("GameManager", "ADD_ON_STOP_TURN BACKUP: "+num);
			
			// roll back the failed purchase
			GameInfo.userInfo = GameInfo.backUpUserInfo;
			((AddOnStore)context).saveNotDone();
		} else if(dismissDialog){
			// dismissDialog is already true here, so only the context type decides; other screens
			// get no notice.
			if(context instanceof TreCarteMenu && dismissDialog){
				((TreCarteMenu)context).saveNotDone();
			}
		} else {
			// This dialog does not consult popup, so each failure report opens its own.
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);

			alt_bld.setMessage(context.getString(R.string.saving_online_data_error)).setCancelable(
					false).setNegativeButton(context.getString(R.string.retry_btn),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Retry saves again with the same context and flag, which is false in
							// this branch, so a second failure opens this dialog again.
							OnlinePlatform.saveToCloud(context,dismissDialog);
							dialog.cancel();
						}
					}).setPositiveButton(context.getString(R.string.play_offline_btn), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = alt_bld.create();
			alert.setTitle(context.getString(R.string.generic_error));
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.show();
		}

	}

}
