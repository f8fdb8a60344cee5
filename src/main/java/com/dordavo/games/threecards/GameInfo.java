package com.dordavo.games.threecards;

/**
 * Shared game state: the loaded profile, its backup while a purchase is saved, and the server
 * balance in cow points.
 */
public class GameInfo {

	public static UserInfo userInfo;
	/**
	 * Copy of the profile taken before a purchase, so a failed save can roll it back.
	 */
	public static UserInfo backUpUserInfo;
	public static int userBalance;

	/** Last day of the free period, yyyy-MM-dd; TreCarteMenu.doCheck closes the game after it. */
	public static final String LIMIT_DATE = "2012-12-31";
}
