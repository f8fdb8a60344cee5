/*
 * Holds one player's persistent profile: a cowpoint balance with separate won, bought and spent
 * tallies, a stock of add-on items keyed by case-insensitive id, and statistics on matches,
 * personal bests and specials. A new instance starts with a fixed set of items. Because the class
 * is Serializable, the whole profile, items included, can be turned into bytes. The cowpoint
 * changes, the setters taking a save flag, setItems, removeItem, and addItem when saveChanges is
 * true all call GameManager.setUserDataChanged, while the plain add and set counters only change
 * their field. getCopy builds an independent duplicate holding copies of the items.
 */
package com.dordavo.games.threecards;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class UserInfo implements Serializable {
	/**
	 * Starting count for each of the three BONUS items created in the constructor.
	 */
	private static final int BASE_BONUS = 3;
	public static final String USER_VAR="USER_INFO";
	/**
	 * Kept fixed so profiles serialized earlier still deserialize; changing it makes Java
	 * serialization reject those bytes with InvalidClassException.
	 */
	private static final long serialVersionUID = -3308880810404147750L;
	private int cowpoints=0;
	private int cowpoints_extra;
	private int cowpointswon;
	private int cowpointsbought;
	private int cowpointsspent;
	/**
	 * Every element must be a Serializable GameItem, since the list is written out with the
	 * profile; lookups compare ids ignoring case.
	 */
	private ArrayList<GameItem> items=new ArrayList<GameItem>();
	private int numberOfMatches;
	private long personalBest;
	private int matchesPerSession;
	private int matchesPerDay;
	private int maxLevelAchieved;
	private int specialUsed;
	private int specialUsedDuringMatch;
	private int specialsBought;
	/**
	 * Stored exactly as given; nothing in this class parses or compares it.
	 */
	private String today;
	private int numberOfPersonalBest;
	
	/**
	 * Creates seven entries holding 2+3+3+1+1+2+3 = 15 units in all; getCopy throws these away by
	 * replacing the list.
	 */
	public UserInfo(){
		// starting stock of add-ons for a new user
		GameItem slowmotion = new GameItem();
		slowmotion.setId("SLOWMOTION");
		slowmotion.setNumberOf(2);
		items.add(slowmotion);
		
		GameItem bonus_500 = new GameItem();
		bonus_500.setId("BONUS_500");
		bonus_500.setNumberOf(BASE_BONUS);		
		items.add(bonus_500);
			
		GameItem bonus_1000 = new GameItem();
		bonus_1000.setId("BONUS_1000");
		bonus_1000.setNumberOf(BASE_BONUS);
		items.add(bonus_1000);
			
		GameItem open_gate = new GameItem();
		open_gate.setId("OPEN_GATE");
		open_gate.setNumberOf(1);
		items.add(open_gate);
				
		GameItem remove_fog = new GameItem();
		remove_fog.setId("REMOVE_FOG");
		remove_fog.setNumberOf(1);
		items.add(remove_fog);
			
		GameItem stop_timer = new GameItem();
		stop_timer.setId("STOP_TIMER");
		stop_timer.setNumberOf(2);
		items.add(stop_timer);
		
		GameItem bonus_2000 = new GameItem();
		bonus_2000.setId("BONUS_2000");
		bonus_2000.setNumberOf(BASE_BONUS);		
		items.add(bonus_2000);
	}

	public int getCowpoints_extra() {
		return cowpoints_extra;
	}

	public void setCowpoints_extra(int cowpoints_extra) {
		this.cowpoints_extra = cowpoints_extra;
	}

	public int getCowpointswon() {
		return cowpointswon;
	}
	
	/**
	 * Only adjusts the tally; unlike addCowpoints it does not touch the balance or call
	 * GameManager.
	 */
	public void addCowpointswon(int cows){
		this.cowpointswon+=cows;		
	}

	public void setCowpointswon(int cowpointswon) {
		this.cowpointswon = cowpointswon;
	}

	public int getCowpointsbought() {
		return cowpointsbought;
	}
	
	public void addCowpointsbought(int cows){
		this.cowpointsbought+=cows;		
	}

	public void setCowpointsbought(int cowpointsbought) {
		this.cowpointsbought = cowpointsbought;
	}

	public int getCowpointsspent() {
		return cowpointsspent;
	}
	
	public void addCowpointsspent(int cows){
		this.cowpointsspent+=cows;		
	}

	public void setCowpointsspent(int cowpointsspent) {
		this.cowpointsspent = cowpointsspent;
	}

	public int getSpecialUsedDuringMatch() {
		return specialUsedDuringMatch;
	}

	public void setSpecialUsedDuringMatch(int specialUsedDuringMatch) {
		this.specialUsedDuringMatch = specialUsedDuringMatch;
	}

	public int getSpecialsBought() {
		return specialsBought;
	}

	public void setSpecialsBought(int specialsBought) {
		this.specialsBought = specialsBought;
	}
	
	public void addSpecialsBought(int number){
		this.specialsBought+=number;
	}

	public int getNumberOfPersonalBest() {
		return numberOfPersonalBest;
	}

	public void setNumberOfPersonalBest(int numberOfPersonalBest) {
		this.numberOfPersonalBest = numberOfPersonalBest;
	}
	
	public void addNumberOfPersonalBest(int number){
		this.numberOfPersonalBest+=number;
	}

	public int getSpecialUsed() {
		return specialUsed;
	}

	public void setSpecialUsed(int specialUsed) {
		this.specialUsed = specialUsed;
	}
	
	public void addSpecialUsedDuringMatch(int number){
		this.specialUsedDuringMatch+=number;
	}
	
	public void addSpecialUsed(int number){
		this.specialUsed+=number;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	public int getMaxLevelAchieved() {
		return maxLevelAchieved;
	}

	public void setMaxLevelAchieved(int maxLevelAchieved) {
		this.maxLevelAchieved = maxLevelAchieved;
	}
	
	/**
	 * Changes the spendable balance only; if the won, bought or spent tallies should move too, the
	 * caller must update them separately.
	 */
	public void addCowpoints(int points, boolean save){	
		cowpoints+=points;
		GameManager.setUserDataChanged(true, save);
	}
	
	/**
	 * There is no floor at zero: a balance of 5 minus 8 leaves -3.
	 */
	public void removeCowpoints(int points, boolean save){
		cowpoints-=points;
		GameManager.setUserDataChanged(true, save);
	}
	
	public int getCowpoints(){
		return cowpoints;
	}
	
	public void setCowpoints(int cowpoints, boolean save){
		this.cowpoints=cowpoints;
		GameManager.setUserDataChanged(true, save);
	}
	
	/**
	 * Adds one unit of itemKey. A null or empty key, or one that AddOns.isAddable rejects, is
	 * ignored and GameManager is not called.
	 */
	public void addItem(String itemKey, boolean saveChanges){
		if(itemKey==null || itemKey.equalsIgnoreCase("") || !AddOns.isAddable(itemKey)){
			return;
		}
		GameItem item = null;
		if(itemKey!=null && !itemKey.equalsIgnoreCase("")){
			item=new GameItem();
			item.setId(itemKey);
			item.setNumberOf(1);
		}
		if(item!=null){
			if(items==null){
				items=new ArrayList<GameItem>();
			}
			boolean itemAdded=false;
			// There is no break, so every entry whose id matches ignoring case gets the unit, and
			// a new entry is appended only when none matched. Example: with SLOWMOTION x2 in
			// stock, adding "slowmotion" makes it x3 and keeps the stored id's case.
			for(GameItem gameItem:items){
				if(gameItem!=null && item!=null && gameItem.getId().equalsIgnoreCase(item.getId())){
					gameItem.addNumber(item.getNumberOf());
					itemAdded=true;
				}
			}
			if(!itemAdded){
				items.add(item);
			}
			// With saveChanges false the list still changes, but GameManager is not told.
			if(saveChanges){
				GameManager.setUserDataChanged(true, true);
			}
		}
	}
	
	/**
	 * Same as the single-unit version but adds numberOf units; with no matching entry the item is
	 * stored with that count as given.
	 */
	public void addItem(String itemKey, int numberOf, boolean saveChanges){
		if(itemKey==null || itemKey.equalsIgnoreCase("") || !AddOns.isAddable(itemKey)){
			return;
		}
		GameItem item = new GameItem();
		item.setId(itemKey);
		// numberOf is not checked, so a count of 0 or a negative count goes straight into
		// addNumber or into a new entry.
		item.setNumberOf(numberOf);
		if(item!=null){
			if(items==null){
				items=new ArrayList<GameItem>();
			}
			boolean itemAdded=false;
			for(GameItem gameItem:items){
				if(gameItem!=null && item!=null && gameItem.getId().equalsIgnoreCase(item.getId())){
					gameItem.addNumber(item.getNumberOf());
					itemAdded=true;
				}
			}
			if(!itemAdded){
				items.add(item);
			}
			if(saveChanges){
				GameManager.setUserDataChanged(true, true);
			}
		}
	}
	
	/**
	 * Merges a ready-made item without the isAddable check that the String overloads apply. Its
	 * whole count is added to each matching entry; if none matches, the passed object itself is
	 * stored, not a copy.
	 */
	public void addItem(GameItem item, boolean saveChanges){
		if(items==null){
			items=new ArrayList<GameItem>();
		}
		boolean itemAdded=false;
		for(GameItem gameItem:items){
			if(gameItem!=null && item!=null && gameItem.getId().equalsIgnoreCase(item.getId())){
				gameItem.addNumber(item.getNumberOf());
				itemAdded=true;
			}
		}
		if(!itemAdded){
			items.add(item);
		}
		if(saveChanges){
			GameManager.setUserDataChanged(true, true);
		}
	}
	
	/**
	 * Takes exactly one unit from the first entry whose id matches ignoring case, whatever count
	 * the passed item holds.
	 */
	public void removeItem(GameItem item){
		if(items!=null){
			Iterator<GameItem> iterator = items.iterator();
			while(iterator.hasNext()){
				GameItem gameItem = iterator.next();
				if(gameItem!=null && item!=null && gameItem.getId().equalsIgnoreCase(item.getId())){
					gameItem.removeNumber(1);
					if(gameItem.getNumberOf()==0){
						// The entry is removed through the list rather than the iterator, but
						// break follows at once, so the iterator is never advanced after the
						// change. Example: OPEN_GATE x1 drops to 0 and its entry disappears.
						items.remove(gameItem);
					}
					break;
				}
			}
		}
		// Runs even when no entry matched, and always with save true.
		GameManager.setUserDataChanged(true, true);
	}
	
	/**
	 * Returns the live list, so a caller's edits change this profile without any GameManager call.
	 */
	public ArrayList<GameItem> getItems(){
		return items;
	}
	
	public void setItems(ArrayList<GameItem> items, boolean save){
		this.items=items;
		GameManager.setUserDataChanged(true, save);
	}
	
	/**
	 * Swaps in the list without calling GameManager; getCopy uses it so that copying the items
	 * does not flag user data.
	 */
	public void setItemsForCopy(ArrayList<GameItem> items){
		this.items=items;		
	}

	public int getNumberOfMatches() {
		return numberOfMatches;
	}

	public void setNumberOfMatches(int numberOfMatches, boolean save) {
		this.numberOfMatches = numberOfMatches;
		GameManager.setUserDataChanged(true, save);
	}

	public long getPersonalBest() {
		return personalBest;
	}

	public void setPersonalBest(long personalBest, boolean save) {
		this.personalBest = personalBest;
		GameManager.setUserDataChanged(true, save);
	}

	public int getMatchesPerSession() {
		return matchesPerSession;
	}

	public void setMatchesPerSession(int matchesPerSession, boolean save) {
		this.matchesPerSession = matchesPerSession;
		GameManager.setUserDataChanged(true, save);
	}
	
	public int getMatchesPerDay() {
		return matchesPerDay;
	}

	public void setMatchesPerDay(int matchesPerDay, boolean save) {
		this.matchesPerDay = matchesPerDay;
		GameManager.setUserDataChanged(true, save);
	}
	
	/**
	 * Unlike setMatchesPerDay, this does not call GameManager.
	 */
	public void addMatchesPerDay(int number) {
		this.matchesPerDay+=number;
	}

	public void incrementNumberOfMatchesBy1(boolean save) {
		this.numberOfMatches+=1;
		GameManager.setUserDataChanged(true, save);
	}
	
	/**
	 * Builds a copy whose items are separate GameItem copies, so changing the copy's stock leaves
	 * this one alone. The constructor's starting items are replaced, and every setter is called
	 * with save false.
	 */
	public UserInfo getCopy(){		
		UserInfo ui = new UserInfo();
		// Passing save false still calls GameManager.setUserDataChanged, with the arguments true
		// and false.
		ui.setCowpoints(cowpoints,false);
		ui.setCowpoints_extra(cowpoints_extra);
		ui.setCowpointsbought(cowpointsbought);
		ui.setCowpointsspent(cowpointsspent);
		ui.setCowpointswon(cowpointswon);
		ui.setItemsForCopy(getItemsCopy());
		ui.setMatchesPerDay(matchesPerDay,false);
		ui.setMatchesPerSession(matchesPerSession,false);
		ui.setMaxLevelAchieved(maxLevelAchieved);
		ui.setNumberOfMatches(numberOfMatches,false);
		ui.setNumberOfPersonalBest(numberOfPersonalBest);
		ui.setPersonalBest(personalBest,false);
		ui.setSpecialsBought(specialsBought);
		ui.setSpecialUsed(specialUsed);
		ui.setSpecialUsedDuringMatch(specialUsedDuringMatch);
		ui.setToday(today);
		return ui;
	}
	
	/**
	 * Each element goes through GameItem.getCopy, so the result shares no item objects with this
	 * profile as long as that method returns new ones.
	 */
	private ArrayList<GameItem> getItemsCopy(){
		ArrayList<GameItem> itemsCopy = new ArrayList<GameItem>();
		for(GameItem gameItem:items){
			itemsCopy.add(gameItem.getCopy());
		}
		return itemsCopy;
	}
}
