/*
 * Builds sets of add-on cards for ten game types. getCards picks one builder by game-type
 * constant. Each builder fills a map from add-on id to GameItem, mixing a fixed number of EMPTY
 * entries with add-ons drawn from AddOns.getAdds groups. When a draw comes back short, the builder
 * tops it up from other groups. itemsToCards then expands such a map into a shuffled list of Carta
 * objects, while getFullGameCards builds a fixed twenty-card list without using the maps.
 */
package com.dordavo.games.threecards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AddOnUtility {
	
	
	/**
	 * A game value matching no constant leaves the initial empty map in place, so the caller gets
	 * an empty map rather than null.
	 */
	public  static HashMap<String, GameItem> getCards(int game){
		
		HashMap<String, GameItem> goodAdds=new HashMap<String, GameItem>();
		
		if (game==AddOns.ADD_ON_GAME_TYPE_1){
			goodAdds  = getType1GameCards();
		} else if (game==AddOns.ADD_ON_GAME_TYPE_2){
			goodAdds  = getType2GameCards();
		} else if (game==AddOns.ADD_ON_GAME_TYPE_3){
			goodAdds  = getType3GameCards();
		} else if (game==AddOns.ADD_ON_GAME_TYPE_4){
			goodAdds  = getType4GameCards();
		} else if (game==AddOns.ADD_ON_GAME_TYPE_5){
			goodAdds  = getType5GameCards();
		} else if (game==AddOns.ADD_ON_GAME_TYPE_6){
			goodAdds  = getType6GameCards();
		} else if (game==AddOns.ADD_ON_GAME_TYPE_7){
			goodAdds  = getType7GameCards();
		} else if (game==AddOns.ADD_ON_GAME_TYPE_8){
			goodAdds  = getType8GameCards();
		} else if (game==AddOns.ADD_ON_GAME_TYPE_9){
			goodAdds  = getType9GameCards();
		} else if (game==AddOns.ADD_ON_GAME_TYPE_10){
			goodAdds  = getType10GameCards();
		} 
		
		
		return goodAdds;
	}
	
	/**
	 * Returns null for a null map. Otherwise each GameItem becomes getNumberOf() list entries, so
	 * an item with count 5 yields five entries and a count of 0 yields none.
	 */
	public  static ArrayList<Carta> itemsToCards(HashMap<String, GameItem> items){
		ArrayList<Carta> goodAdds=null;
		if (items!=null){
		Set<String> keys = items.keySet();
		Iterator<String> its=keys.iterator();
		
		goodAdds = new ArrayList<Carta>();
		// HashMap iteration order is unspecified, so the list order before shuffling follows the
		// map's internal order.
		while (its.hasNext()){
			String key = its.next();
			GameItem item = items.get(key);
			// One Carta is created per item and that same instance is added repeatedly, so every
			// copy of an id is one shared object.
			Carta carta = new Carta();
			carta.setNome(item.getId());
			for (int i=0; i<item.getNumberOf(); i++){
				goodAdds.add(carta);
			}
		}
		 
		// The list is shuffled ten times in a row. It stays empty when the map was empty.
		for (int i=0; i<10; i++){
			Collections.shuffle(goodAdds);
			}
		
		}
		
		
		return goodAdds;
	}
	
	/**
	 * Five EMPTY cards plus two add-ons from group 1.
	 */
	public static HashMap<String, GameItem> getType1GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		String addId = "EMPTY";
		// The first pass creates the EMPTY item with count 1. The remaining four passes call
		// addNumber(1) on that same entry instead of adding new keys.
		for (int i=0; i<5; i++){
			
			if (goodAdds.get(addId)!=null){
				goodAdds.get(addId).addNumber(1);
			}
			else{
				GameItem item = new GameItem();
				item.setId(addId);
				item.setNumberOf(1);
				goodAdds.put(addId, item);	
			}	
		}
		
		HashMap<String, GameItem> group1Adds = AddOns.getAdds(AddOns.GROUP_1, 2);
		// This type has no top-up, so the map holds whatever number of group 1 entries getAdds
		// returned.
		goodAdds.putAll(group1Adds);
		
		
		return goodAdds;
	}
	
	
	public static HashMap<String, GameItem> getType2GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		String addId = "EMPTY";
		for (int i=0; i<5; i++){
			
			if (goodAdds.get(addId)!=null){
				goodAdds.get(addId).addNumber(1);
			}
			else{
				GameItem item = new GameItem();
				item.setId(addId);
				item.setNumberOf(1);
				goodAdds.put(addId, item);	
			}	
		}
		
		
		HashMap<String, GameItem> group1Adds = AddOns.getAdds(AddOns.GROUP_1, 2);
		HashMap<String, GameItem> group2Adds = AddOns.getAdds(AddOns.GROUP_2, 1);
		
		// The target is three add-ons. If the two draws together return fewer, group 1 is asked
		// for the shortfall: sizes 2 and 0 request 3-2=1 more. The top-up is tried only once, and
		// entries sharing an id collapse into one key when the maps are merged.
		if ((group1Adds.size()+group2Adds.size())<3){
			group1Adds.putAll(AddOns.getAdds(AddOns.GROUP_1, (3-(group1Adds.size()+group2Adds.size()))));
			
		}
		
		goodAdds.putAll(group1Adds);
		goodAdds.putAll(group2Adds);
		
		return goodAdds;
	}
	
	public static HashMap<String, GameItem> getType3GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		String addId = "EMPTY";
		for (int i=0; i<5; i++){
			
			if (goodAdds.get(addId)!=null){
				goodAdds.get(addId).addNumber(1);
			}
			else{
				GameItem item = new GameItem();
				item.setId(addId);
				item.setNumberOf(1);
				goodAdds.put(addId, item);	
			}	
		}
		
		
		// This has the same shape as type 2 with the weights swapped: one add-on from group 1 and
		// two from group 2.
		HashMap<String, GameItem> group1Adds = AddOns.getAdds(AddOns.GROUP_1, 1);
		HashMap<String, GameItem> group2Adds = AddOns.getAdds(AddOns.GROUP_2, 2);
		
		if ((group1Adds.size()+group2Adds.size())<3){
			group1Adds.putAll(AddOns.getAdds(AddOns.GROUP_1, (3-(group1Adds.size()+group2Adds.size()))));
			
		}
		
		goodAdds.putAll(group1Adds);
		goodAdds.putAll(group2Adds);
		
		return goodAdds;
	}
	
	public static HashMap<String, GameItem> getType4GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		String addId = "EMPTY";
		for (int i=0; i<5; i++){
			
			if (goodAdds.get(addId)!=null){
				goodAdds.get(addId).addNumber(1);
			}
			else{
				GameItem item = new GameItem();
				item.setId(addId);
				item.setNumberOf(1);
				goodAdds.put(addId, item);	
			}	
		}
		
		
		HashMap<String, GameItem> group2Adds = AddOns.getAdds(AddOns.GROUP_2, 2);
		HashMap<String, GameItem> group3Adds = AddOns.getAdds(AddOns.GROUP_3, 1);
		
		// The shortfall is filled from group 2 first and then, if still under three, from group 1.
		// Each count is recomputed after the previous putAll: sizes 1 and 1 ask group 2 for 1, and
		// if that adds nothing, group 1 is asked for 1.
		if ((group2Adds.size()+group3Adds.size())<3){
			group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_2, (3-(group2Adds.size()+group3Adds.size()))));
			if ((group2Adds.size()+group3Adds.size())<3){
				group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_1, (3-(group2Adds.size()+group3Adds.size()))));
			}
			
		}
		
		goodAdds.putAll(group2Adds);
		goodAdds.putAll(group3Adds);
		
		return goodAdds;
	}
	
	public static HashMap<String, GameItem> getType5GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		String addId = "EMPTY";
		// Only two EMPTY entries are added here. The draw reverses type 4's weights, taking one
		// add-on from group 2 and two from group 3, with the same fallback order.
		for (int i=0; i<2; i++){
			
			if (goodAdds.get(addId)!=null){
				goodAdds.get(addId).addNumber(1);
			}
			else{
				GameItem item = new GameItem();
				item.setId(addId);
				item.setNumberOf(1);
				goodAdds.put(addId, item);	
			}	
		}
		
		
		
		HashMap<String, GameItem> group2Adds = AddOns.getAdds(AddOns.GROUP_2, 1);
		HashMap<String, GameItem> group3Adds = AddOns.getAdds(AddOns.GROUP_3, 2);
		
		if ((group2Adds.size()+group3Adds.size())<3){
			group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_2, (3-(group2Adds.size()+group3Adds.size()))));
			if ((group2Adds.size()+group3Adds.size())<3){
				group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_1, (3-(group2Adds.size()+group3Adds.size()))));
			}
			
		}
		
		goodAdds.putAll(group2Adds);
		goodAdds.putAll(group3Adds);
		
		return goodAdds;
	}
	
	public static HashMap<String, GameItem> getType6GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		String addId = "EMPTY";
		// Builds the same map as type 5.
		for (int i=0; i<2; i++){
			
			if (goodAdds.get(addId)!=null){
				goodAdds.get(addId).addNumber(1);
			}
			else{
				GameItem item = new GameItem();
				item.setId(addId);
				item.setNumberOf(1);
				goodAdds.put(addId, item);	
			}	
		}
		
		
		HashMap<String, GameItem> group2Adds = AddOns.getAdds(AddOns.GROUP_2, 1);
		HashMap<String, GameItem> group3Adds = AddOns.getAdds(AddOns.GROUP_3, 2);
		
		if ((group2Adds.size()+group3Adds.size())<3){
			group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_2, (3-(group2Adds.size()+group3Adds.size()))));
			if ((group2Adds.size()+group3Adds.size())<3){
				group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_1, (3-(group2Adds.size()+group3Adds.size()))));
			}
			
		}
		
		goodAdds.putAll(group2Adds);
		goodAdds.putAll(group3Adds);
		
		return goodAdds;
	}
	
	public static HashMap<String, GameItem> getType7GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		String addId = "EMPTY";
		// The loop runs once, giving a single EMPTY entry ahead of the same draw as types 5 and 6.
		for (int i=0; i<1; i++){
			
			if (goodAdds.get(addId)!=null){
				goodAdds.get(addId).addNumber(1);
			}
			else{
				GameItem item = new GameItem();
				item.setId(addId);
				item.setNumberOf(1);
				goodAdds.put(addId, item);	
			}	
		}
		
		
		HashMap<String, GameItem> group2Adds = AddOns.getAdds(AddOns.GROUP_2, 1);
		HashMap<String, GameItem> group3Adds = AddOns.getAdds(AddOns.GROUP_3, 2);
		
		if ((group2Adds.size()+group3Adds.size())<3){
			group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_2, (3-(group2Adds.size()+group3Adds.size()))));
			if ((group2Adds.size()+group3Adds.size())<3){
				group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_1, (3-(group2Adds.size()+group3Adds.size()))));
			}
			
		}
		
		goodAdds.putAll(group2Adds);
		goodAdds.putAll(group3Adds);
		
		return goodAdds;
	}
	
	public static HashMap<String, GameItem> getType8GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		
		
		HashMap<String, GameItem> group2Adds = AddOns.getAdds(AddOns.GROUP_2, 1);
		// There are no EMPTY entries. Four add-ons are requested, but the top-up runs only below
		// three, so a result of three counts as enough.
		HashMap<String, GameItem> group3Adds = AddOns.getAdds(AddOns.GROUP_3, 3);
		
		if ((group2Adds.size()+group3Adds.size())<3){
			group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_2, (3-(group2Adds.size()+group3Adds.size()))));
			if ((group2Adds.size()+group3Adds.size())<3){
				group2Adds.putAll(AddOns.getAdds(AddOns.GROUP_1, (3-(group2Adds.size()+group3Adds.size()))));
			}
			
		}
		
		goodAdds.putAll(group2Adds);
		goodAdds.putAll(group3Adds);
		
		return goodAdds;
	}
	
	public static HashMap<String, GameItem> getType9GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		
		HashMap<String, GameItem> group3Adds = AddOns.getAdds(AddOns.GROUP_3, 4);
		
		// Four add-ons are drawn from group 3, with any shortfall filled from group 2 and then
		// group 1. If 3 come back, group 2 is asked for 1.
		if ((group3Adds.size())<4){
			
			group3Adds.putAll(AddOns.getAdds(AddOns.GROUP_2, (4-(group3Adds.size()))));
			if ((group3Adds.size())<4){
				group3Adds.putAll(AddOns.getAdds(AddOns.GROUP_1, (4-(group3Adds.size()))));
			}
			
		}
		
		
		goodAdds.putAll(group3Adds);
		
		
		return goodAdds;
	}
	
	public static HashMap<String, GameItem> getType10GameCards(){
		HashMap<String, GameItem> goodAdds = new HashMap<String, GameItem>();
		
		
		
		HashMap<String, GameItem> group4Adds = AddOns.getAdds(AddOns.GROUP_4, 3);
		HashMap<String, GameItem> group5Adds = AddOns.getAdds(AddOns.GROUP_5, 1);
		
		// The fallback steps down through groups 4, 3, 2 and 1, recomputing the shortfall against
		// four after each step and stopping once the total reaches four. Only group4Adds grows;
		// group5Adds stays as drawn.
		if ((group4Adds.size()+group5Adds.size())<4){
			
			group4Adds.putAll(AddOns.getAdds(AddOns.GROUP_4, (4-(group4Adds.size()+group5Adds.size()))));
			if ((group4Adds.size()+group5Adds.size())<4){
				group4Adds.putAll(AddOns.getAdds(AddOns.GROUP_3, (4-(group4Adds.size()+group5Adds.size()))));
				if ((group4Adds.size()+group5Adds.size())<4){
					group4Adds.putAll(AddOns.getAdds(AddOns.GROUP_2, (4-(group4Adds.size()+group5Adds.size()))));
					if ((group4Adds.size()+group5Adds.size())<4){
						group4Adds.putAll(AddOns.getAdds(AddOns.GROUP_1, (4-(group4Adds.size()+group5Adds.size()))));
					}
				}
			}
		}
		
		goodAdds.putAll(group4Adds);
		// The group 5 item overrides any fallback entry with the same key.
		goodAdds.putAll(group5Adds);
		
		
		return goodAdds;
	}
	
	
	/**
	 * Builds twenty cards, two for each of ten fixed ids, without consulting isUnlocked or any
	 * game type, then shuffles the list ten times.
	 */
	public  static ArrayList<Carta> getFullGameCards(){
		ArrayList<Carta> goodAdds =new ArrayList<Carta>();
		
 
		
		String addName="BONUS_1000";
		for (int i=0; i<2; i++){
			// Unlike in itemsToCards, each copy here is a separate Carta instance.
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		
		addName="BONUS_2000";
		for (int i=0; i<2; i++){
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		
		addName="BONUS_500";
		for (int i=0; i<2; i++){
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		
		addName="BONUS_5000";
		for (int i=0; i<2; i++){
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		
		addName="LEVEL_UP";
		for (int i=0; i<2; i++){
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		
		addName="LIFE_UP";
		for (int i=0; i<2; i++){
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		
		addName="REMOVE";
		for (int i=0; i<2; i++){
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		addName="SLOWMOTION";
		for (int i=0; i<2; i++){
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		
		addName="STOP_TIMER";
		for (int i=0; i<2; i++){
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		
		addName="STOP_TURN";
		for (int i=0; i<2; i++){
			Carta carta = new Carta();
			carta.setNome(addName);
			goodAdds.add(carta);
		}
		
		for (int i=0; i<10; i++){
			Collections.shuffle(goodAdds);
			}
		
		return goodAdds;
	}
	

}
