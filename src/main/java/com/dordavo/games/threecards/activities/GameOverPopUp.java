/*
 * Shows the game-over image and the final score passed in the POINTS extra. A score above the
 * stored personal best gets green personal-best wording. A Handler created in onCreate drives a
 * 400 ms loop that blinks the tap label, and onDestroy clears that loop. Tapping the label returns
 * RESULT_OK with empty extras and finishes. The first back press is swallowed.
 */
package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavo.games.threecards.AdPlatform;
import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameUtilityBackwords;
import com.dordavo.games.threecards.Log;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.Utility;

public class GameOverPopUp extends Activity {
	
	ImageView  gameover_img;
	TextView   gameover_label;
	TextView   tap_label;
	
	int points;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int checkHeight = metrics.heightPixels;
		
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.DONUT) {
			int layout = GameUtilityBackwords.getStandardLayout(
					getResources(),checkHeight, R.layout.gameover_popup);
			setContentView(layout);
		} else {
			setContentView(R.layout.gameover_popup);
		}
		
		// mHandler is static and reassigned by each new instance. The blink runnable and onDestroy
		// both go through it.
		mHandler = new Handler();
		
		gameover_img = (ImageView) findViewById(R.id.gameover_img);
		gameover_label = (TextView) findViewById(R.id.gameover_label);
		tap_label = (TextView) findViewById(R.id.tap_label);
		
		gameover_img.setImageBitmap(Utility.getBitmapFromAsset("game_over.png",
				getAssets()));
		
		Bundle b = this.getIntent().getExtras();
		points = b.getInt("POINTS");
		Log.d("AddOnPopUp", "points: " + points);
		
		// The comparison is strict. With a best of 1200, a score of 1200 shows the normal
		// game-over text and 1201 shows the green personal-best text.
		if (points > GameInfo.userInfo.getPersonalBest()) {
			gameover_label.setText(getString(R.string.personal_best_score) + " " + points);
			tap_label.setText(getString(R.string.tap_to_score));
			tap_label.setTextColor(Color.GREEN);
			gameover_label.setTextColor(Color.GREEN);
		} else {
			gameover_label.setText(getString(R.string.game_over_score) + " " + points);
			tap_label.setText(getString(R.string.tap_to_continue));
		}
		
		// The VISIBLE tag is the starting toggle state, so the first tick turns the label
		// transparent. Green is passed in both branches, so in the normal case the label turns
		// green from the second tick on.
		tap_label.setTag("VISIBLE");
		blinkText(Color.GREEN);
		
		tap_label.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();

				Intent resultIntent = new Intent();
				resultIntent.putExtras(b);

				setResult(RESULT_OK, resultIntent);

				GameOverPopUp.this.finish();
			}
		});
	}
	
	/**
	 * Toggles the label between visibleColor and transparent every 400 ms, rescheduling itself
	 * until the activity is finishing; onDestroy drops the pending toggle.
	 */
	public void blinkText(final int visibleColor) {
		mHandler.postDelayed(new Runnable() {
	         public void run() {
	        	if (!isFinishing()) {	 
		        	 // The tag holds the blink state. A null label changes nothing, but the loop
		        	 // keeps rescheduling until the activity is finishing.
		        	 if (tap_label != null && tap_label.getTag().equals("INVISIBLE")) {
		        		 tap_label.setTag("VISIBLE");
		        		 tap_label.setTextColor(visibleColor);
		        	 } else if (tap_label != null && tap_label.getTag().equals("VISIBLE")) {
		        		 tap_label.setTextColor(getResources().getColor(R.color.trasparent_color));
		        		 tap_label.setTag("INVISIBLE");
		        	 }
		        	 
		        	 blinkText(visibleColor);
	        	}
	         }
	    }, 400);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back press is consumed, so the popup is left by tapping the label.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        //do nothing
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	private static Handler mHandler;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AdPlatform.initAd(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending post on the handler, including the next blink.
		mHandler.removeCallbacksAndMessages(null);
	}
	
}
