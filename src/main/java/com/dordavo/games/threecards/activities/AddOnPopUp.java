/*
 * Shows one add-on's description and header image, taking the add-on key and an ADD flag from the
 * intent extras. It asks AddOnUnlockRules whether the add-on is unlocked, and if not it shows the
 * locked description and the "LOCKED" image instead. The close button hands the add-on to
 * GameManager when ADD is true and then finishes. The first back press is swallowed.
 */
package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavo.games.threecards.AddOnUnlockRules;
import com.dordavo.games.threecards.AddOns;
import com.dordavo.games.threecards.GameManager;
import com.dordavo.games.threecards.GameUtilityBackwords;
import com.dordavo.games.threecards.Log;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.Utility;

public class AddOnPopUp extends Activity {
	String ADD_ON;
	boolean ADD;
	
	TextView addon_desc;
	ImageView  addon_header;
	
	Button close;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int checkHeight = metrics.heightPixels;
		
		// SDK is parsed as an integer. From DONUT on, GameUtilityBackwords picks a layout variant
		// from the screen height; older systems get the base popup layout.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.DONUT) {
			int layout = GameUtilityBackwords.getStandardLayout(
					getResources(),checkHeight, R.layout.addon_popup);
			setContentView(layout);
		} else {
			setContentView(R.layout.addon_popup);
		}
		
		addon_desc = (TextView) findViewById(R.id.addon_desc);
		
		// getExtras() must be non-null here. AddOnStore puts ADD_ON and sets ADD to false for its
		// info taps.
		Bundle b = this.getIntent().getExtras();
		ADD_ON = b.getString("ADD_ON");
		ADD = b.getBoolean("ADD");
		Log.d("AddOnPopUp", "key: " + ADD_ON);
		
		// The id starts as the unlocked description and is replaced by the locked one when the
		// unlock rules reject the key.
		int id = AddOns.getStringDesc(ADD_ON);
		if (!AddOnUnlockRules.isUnlocked(ADD_ON)) {
			id = AddOns.getStringDescLocked(ADD_ON);
		}
		
		addon_desc.setText(id);
		
		addon_header = (ImageView) findViewById(R.id.addon_header);
		
		if (AddOnUnlockRules.isUnlocked(ADD_ON)) {
			addon_header.setImageBitmap(Utility.getAddOnBitmap(ADD_ON, getAssets()));
		} else {
			addon_header.setImageBitmap(Utility.getAddOnBitmap("LOCKED", getAssets()));
		}
		
		close = (Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With ADD false, which is what AddOnStore sends, closing just dismisses without
				// granting anything.
				if (ADD) {
					GameManager.addAddOn(AddOnPopUp.this, ADD_ON);
				} 
				AddOnPopUp.this.finish();
			}
		});
		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back press is consumed. Repeated key events fall through to the default
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        //do nothing
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
