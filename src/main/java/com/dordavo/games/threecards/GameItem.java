package com.dordavo.games.threecards;

import java.io.Serializable;

/**
 * An owned add-on: its id (an AddOns key) and how many units the user has.
 */
public class GameItem implements Serializable {
	/**
	 * Kept fixed so profiles saved with their items still deserialize after this class changes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private int numberOf;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getNumberOf() {
		return numberOf;
	}

	public void setNumberOf(int numberOf) {
		this.numberOf = numberOf;
	}

	public void addNumber(int number) {
		numberOf += number;
	}

	/**
	 * The count is not checked here, and the item is not dropped at zero; callers decide that.
	 */
	public void removeNumber(int number) {
		numberOf -= number;
	}

	/**
	 * A new item, so changing the copy's count leaves this one unchanged.
	 */
	public GameItem getCopy() {
		GameItem item = new GameItem();
		item.setId(id);
		item.setNumberOf(numberOf);
		return item;
	}
}
