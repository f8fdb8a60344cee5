/* Stand-in for the ad service, which cannot be had here: a request for an ad. */
package com.google.ads;

public class AdRequest {
}
