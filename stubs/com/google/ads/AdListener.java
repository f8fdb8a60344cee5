/* Stand-in for the ad service, which cannot be had here: hears the result of an ad request. */
package com.google.ads;

public interface AdListener {
	void onFailedToReceiveAd(AdView adView);
}
