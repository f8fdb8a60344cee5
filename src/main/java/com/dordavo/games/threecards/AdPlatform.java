package com.dordavo.games.threecards;

import android.app.Activity;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class AdPlatform {

	public static void initAd(Activity context) {
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) context.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		// The listener is attached before loadAd so it can receive the result of this request.
		adView.setAdListener(new CowAdListener());
		adView.loadAd(adRequest);
	}

}
