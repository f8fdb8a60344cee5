package com.dordavo.games.threecards;

import com.google.ads.AdListener;
import com.google.ads.AdView;

/**
 * Hears the result of an ad request; without an ad the banner stays empty.
 */
public class CowAdListener implements AdListener {

	/**
	 * Only the failure is heard, and Log.d prints it in debug builds only.
	 */
	@Override
	public void onFailedToReceiveAd(AdView adView) {
		Log.d("CowAdListener", "no ad received");
	}
}
