/*
 * Lets the user choose how many units of one add-on to buy, then returns that choice to the
 * calling activity. The add-on key comes from the "ADD_ON" extra, and its unit price comes from
 * AddOns.getPrice. The count lives only as the text of numer_of, starting at 1, and each listener
 * parses it again on every click. The piu view raises the count and stays active only while the
 * user's cow points cover one more unit; the meno view lowers it and turns off at 1. Buy returns
 * RESULT_OK with the key, count, total points and a SAVE flag, while the back key returns
 * RESULT_CANCELED with empty extras.
 */
package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavo.games.threecards.AddOns;
import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.Log;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.Utility;

public class AddOnBuy extends Activity {

	ImageView addon_to_buy;
	String ADD_ON;
	TextView addon_desc;
	TextView numer_of;
	ImageView piu;
	ImageView meno;
	Button buy;
	/**
	 * Unit price, fixed when the activity is created; every total shown or returned is this times
	 * the count.
	 */
	int itemPrice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;

		setContentView(R.layout.addon_buy);

		// The launching Intent must carry extras, because getExtras() returns null when there are
		// none.
		ADD_ON = getIntent().getExtras().getString("ADD_ON");
		Log.d("AddOnPopUp", "key: " + ADD_ON);

		itemPrice = AddOns.getPrice(ADD_ON);
		String priceStr = itemPrice + " cows";

		addon_to_buy = (ImageView) findViewById(R.id.addon_to_buy);
		addon_to_buy.setImageBitmap(Utility.getAddOnBitmap(ADD_ON, getAssets()));

		numer_of = (TextView) findViewById(R.id.numer_of);
		numer_of.setText("1");

		piu = (ImageView) findViewById(R.id.piu);
		// The count starts at 1, so piu works only if the points cover two units: with a price of
		// 30 and 50 points, 50 < 60, so piu stays off and gets no listener.
		if (GameInfo.userInfo.getCowpoints() < itemPrice * 2) {
			piu.setImageResource(R.drawable.piu_off);
		} else {
			piu.setOnClickListener(piuListener);
		}

		meno = (ImageView) findViewById(R.id.meno);
		// meno starts off with no listener, because the count cannot go below 1.
		meno.setImageResource(R.drawable.meno_off);

		addon_desc = (TextView) findViewById(R.id.addon_desc);
		addon_desc.setText(priceStr);

		buy = (Button) findViewById(R.id.buy);
		buy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int actualNum = Integer.parseInt(String.valueOf(numer_of
						.getText()));
				int points = itemPrice * actualNum;
				Bundle b = new Bundle();
				b.putString("ADD_ON", ADD_ON);
				b.putInt("ACTUAL_NUM", actualNum);
				b.putInt("POINTS", points);
				b.putBoolean("SAVE", true);
				Intent resultIntent = new Intent();
				resultIntent.putExtras(b);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});
	}

	View.OnClickListener piuListener = new View.OnClickListener() {

		public void onClick(View v) {

			// After any increment the count is at least 2, so meno can lower it again.
			meno.setImageResource(R.drawable.meno_on);
			meno.setOnClickListener(menoListener);

			try {
				int actualNum = Integer.parseInt(String.valueOf(numer_of
						.getText()));
				numer_of.setText((actualNum + 1) + "");

				String priceStr = (itemPrice * (actualNum + 1)) + " "
						+ getString(R.string.cows);

				addon_desc.setText(priceStr);

				// Checks whether one unit beyond the new count is affordable: at a price of 30
				// with 100 points, going from 2 to 3 checks 100 < 120 and turns piu off.
				if (GameInfo.userInfo.getCowpoints() < itemPrice
						* (actualNum + 2)) {
					piu.setImageResource(R.drawable.piu_off);
					piu.setOnClickListener(null);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	View.OnClickListener menoListener = new View.OnClickListener() {

		public void onClick(View v) {

			try {
				int actualNum = Integer.parseInt(String.valueOf(numer_of
						.getText()));
				numer_of.setText((actualNum - 1) + "");

				String priceStr = (itemPrice * (actualNum - 1)) + " "
						+ getString(R.string.cows);
				addon_desc.setText(priceStr);

				// Once the count drops to 1, meno loses its listener.
				if ((actualNum - 1) <= 1) {
					meno.setImageResource(R.drawable.meno_off);
					meno.setOnClickListener(null);
				}
				if (GameInfo.userInfo.getCowpoints() > itemPrice
						* (actualNum - 1)) {
					piu.setImageResource(R.drawable.piu_on);
					piu.setOnClickListener(piuListener);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Checking for a repeat count of 0 makes a held back key cancel only once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Bundle b = new Bundle();
			Intent resultIntent = new Intent();
			resultIntent.putExtras(b);
			setResult(Activity.RESULT_CANCELED, resultIntent);
			finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
