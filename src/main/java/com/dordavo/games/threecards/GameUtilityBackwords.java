package com.dordavo.games.threecards;

import android.content.res.Resources;

/**
 * Picks the layout variant for the screen height, as the activities band it: qhd (540x960) and
 * large mdpi tablets (600x1024).
 */
public class GameUtilityBackwords {

	public static int getStandardLayout(Resources resources, int screenHeight, int layoutId) {
		String suffix = null;
		// Heights 901 to 969 take the _qhd variant, 970 to 1099 take _large_mdpi, and any other
		// height keeps the base layout.
		if (screenHeight > 900 && screenHeight < 970) {
			suffix = "_qhd";
		} else if (screenHeight >= 970 && screenHeight < 1100) {
			suffix = "_large_mdpi";
		}
		if (suffix == null) {
			return layoutId;
		}
		// Looks up the base layout's own name plus the suffix, in the base layout's package.
		int variant = resources.getIdentifier(resources.getResourceEntryName(layoutId) + suffix,
				"layout", resources.getResourcePackageName(layoutId));
		// getIdentifier gives 0 when no such variant exists; then the base layout is used.
		return variant != 0 ? variant : layoutId;
	}
}
