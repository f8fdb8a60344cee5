/*
 * Sells add-ons on pages of a ViewFlipper. Each row shows how many of an add-on the user owns, its
 * price in cows, and a buy button while the user's cowpoints cover that price. Buying opens
 * AddOnBuy for a result. On RESULT_OK the store shows a non-cancelable spinner, starts a 30-second
 * timer and calls GameManager.buyAddOn. saveDone, or saveNotDone when the timer runs out, clears
 * the spinner, rearms the timer and redraws every row through reloadStore, which also runs on each
 * resume. Tapping an add-on image opens AddOnPopUp in info-only mode.
 */
package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dordavo.games.threecards.AdPlatform;
import com.dordavo.games.threecards.AddOnUnlockRules;
import com.dordavo.games.threecards.AddOns;
import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameItem;
import com.dordavo.games.threecards.GameManager;
import com.dordavo.games.threecards.GameUtilityBackwords;
import com.dordavo.games.threecards.Log;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.Utility;

import java.util.ArrayList;

public class AddOnStore extends Activity {
	private static final String TAG = "TreCarte";
	
	/**
	 * Length in milliseconds of each page slide.
	 */
	private static final int ANIMATION_DURATION = 400;
	ViewFlipper flipper;
	
	/**
	 * Screen width in pixels, passed to Utility.getAddOnBitmap when row images are built.
	 */
	int width;
	boolean backToGame = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, which is why the title bar is
		// removed this early.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int checkHeight = metrics.heightPixels;
		// Uses the same height-based layout choice as the popups: a variant on DONUT and later,
		// the base layout before that.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.DONUT) {
			int layout = GameUtilityBackwords.getStandardLayout(
					getResources(), checkHeight, R.layout.add_on_store);
			setContentView(layout);
		} else {
			setContentView(R.layout.add_on_store);
		}

		Bundle b = this.getIntent().getExtras();
		// getExtras() must be non-null. A missing BACK_TO_GAME key reads as false.
		backToGame = b.getBoolean("BACK_TO_GAME");
		
		cowpoints = (TextView) findViewById(R.id.cowpoints);
		username = (TextView) findViewById(R.id.username);
		
		// The name is shown only when it is non-null and not empty. Otherwise the layout's own
		// text stays.
		if (GameManager.getUserName() != null && !GameManager.getUserName().equalsIgnoreCase("")) {
			username.setText(GameManager.getUserName());
		}

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		width = metrics.widthPixels;
		
		// Both next buttons set the animations before each showNext. The flipper keeps whichever
		// pair was set last, so without this a forward move after a backward one would slide the
		// wrong way.
		ImageButton next_1 = (ImageButton) findViewById(R.id.next_1);
		next_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.showNext();
			}
		});
		
		ImageButton next_2 = (ImageButton) findViewById(R.id.next_2);
		next_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipper.setInAnimation(inFromRightAnimation());
				flipper.setOutAnimation(outToLeftAnimation());
				flipper.showNext();
			}
		});
		
		// This mirrors the next buttons: in from the left, out to the right, then showPrevious.
		ImageButton prev_1 = (ImageButton) findViewById(R.id.prev_1);
		prev_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.showPrevious();
			}
		});
		
		ImageButton prev_2 = (ImageButton) findViewById(R.id.prev_2);
		prev_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipper.setInAnimation(inFromLeftAnimation());
				flipper.setOutAnimation(outToRightAnimation());
				flipper.showPrevious();
			}
		});
		
		// The timer is only created here, not started. showSaveInProgress starts it.
		initTimer();

	}
	
	/**
	 * Cancels any existing countdown and replaces it with a fresh, unstarted one. A CountDownTimer
	 * instance is rearmed this way after every save so that a stale countdown cannot fire
	 * saveNotDone later.
	 */
	private void initTimer() {
		if (saveTimer != null) {
			try {
				saveTimer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// This is a 30000 ms countdown with 1000 ms ticks. The ticks do nothing; only reaching the
		// end matters, and that calls saveNotDone.
		saveTimer = new CountDownTimer(30000, 1000) {

		     public void onTick(long millisUntilFinished) {
		     }

		     public void onFinish() {
		     		saveNotDone();
		     }
		};
	}

	/**
	 * Offsets are fractions of the parent width. For example, +1.0 to 0.0 starts the new page one
	 * full width to the right and slides it into place.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(ANIMATION_DURATION);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Goes from 0.0 to -1.0, so the current page leaves by one full width to the left.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(ANIMATION_DURATION);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Goes from -1.0 to 0.0, bringing the previous page in from the left.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(ANIMATION_DURATION);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(ANIMATION_DURATION);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
	
	/**
	 * cowpoints is filled by reloadStore; username is filled once in onCreate.
	 */
	TextView cowpoints;
	TextView username;
	
	/**
	 * Each prepare method ties one add-on key to its title, price, buy and image view ids.
	 * reloadStore calls all fifteen of them.
	 */
	private void prepareLifeUp() {
		Log.d(TAG, "prepareLifeUp");
		prepareStoreItem("LIFE_UP", R.id.life_up_title, R.id.life_up_price, R.id.life_up_buy, R.id.life_up_image);
	}
	
	private void prepareBonus5000() {
		Log.d(TAG, "prepareBonus5000");
		prepareStoreItem("BONUS_5000", R.id.bonus_5000_title, R.id.bonus_5000_price, R.id.bonus_5000_buy, R.id.bonus_5000_image);
	}
	
	private void prepareLevelUp() {
		Log.d(TAG, "prepareLevelUp");
		prepareStoreItem("LEVEL_UP", R.id.level_up_title, R.id.level_up_price, R.id.level_up_buy, R.id.level_up_image);
	}
	
	private void prepareBonus2000() {
		Log.d(TAG, "prepareBonus2000");
		prepareStoreItem("BONUS_2000", R.id.bonus_2000_title, R.id.bonus_2000_price, R.id.bonus_2000_buy, R.id.bonus_2000_image);
	}
	
	private void prepareStopTimer() {
		Log.d(TAG, "prepareStopTimer");
		prepareStoreItem("STOP_TIMER", R.id.stop_timer_title, R.id.stop_timer_price, R.id.stop_timer_buy, R.id.stop_timer_image);
	}
	
	private void prepareStopTurn() {
		Log.d(TAG, "prepareStopTurn");
		prepareStoreItem("STOP_TURN", R.id.stop_turn_title, R.id.stop_turn_price, R.id.stop_turn_buy, R.id.stop_turn_image);
	}
	
	private void prepareRemove() {
		Log.d(TAG, "prepareRemove");
		prepareStoreItem("REMOVE", R.id.remove_title, R.id.remove_price, R.id.remove_buy, R.id.remove_image);
	}
	
	
	private void prepareBonus1000() {
		Log.d(TAG, "prepareBonus1000");
		prepareStoreItem("BONUS_1000", R.id.bonus_1000_title, R.id.bonus_1000_price, R.id.bonus_1000_buy, R.id.bonus_1000_image);
	}
	
	private void prepareSlowMotion() {
		Log.d(TAG, "prepareSlowMotion");
		prepareStoreItem("SLOWMOTION", R.id.slow_title, R.id.slow_price, R.id.slow_buy, R.id.slow_image);
	}
	
	private void prepareBonus500() {
		Log.d(TAG, "prepareBonus500");
		prepareStoreItem("BONUS_500", R.id.bonus_500_title, R.id.bonus_500_price, R.id.bonus_500_buy, R.id.bonus_500_image);
	}
	
	private void prepareTimex2() {
		Log.d(TAG, "prepareTimerx2");
		prepareStoreItem("TIMEX2", R.id.timex2_title, R.id.timex2_price, R.id.timex2_buy, R.id.timex2_image);
	}
	
	private void prepareTimex4() {
		Log.d(TAG, "prepareTimex4");
		prepareStoreItem("TIMEX4", R.id.timex4_title, R.id.timex4_price, R.id.timex4_buy, R.id.timex4_image);
	}
	
	private void prepareOpenGate() {
		Log.d(TAG, "prepareOpenGate");
		prepareStoreItem("OPEN_GATE", R.id.open_gate_title, R.id.open_gate_price, R.id.open_gate_buy, R.id.open_gate_image);
	}
	
	private void prepareRemoveClouds() {
		Log.d(TAG, "prepareRemoveClouds");
		prepareStoreItem("REMOVE_CLOUDS", R.id.remove_clouds_title, R.id.remove_clouds_price, R.id.remove_clouds_buy, R.id.remove_clouds_image);
	}
	
	private void prepareRemoveFog() {
		Log.d(TAG, "prepareRemoveFog");
		prepareStoreItem("REMOVE_FOG", R.id.remove_fog_title, R.id.remove_fog_price, R.id.remove_fog_buy, R.id.remove_fog_image);
	}
	
	/**
	 * Builds one row. The price comes from AddOns. The count is taken from the first user item
	 * whose id matches the key, ignoring case. For example, an owned item "timex2" with numberOf 3
	 * gives the title "X 3", and a price of 50 gives "50 " plus the cows string.
	 */
	private void prepareStoreItem(final String ADD_ON_ID, int titleId, int priceId, int buyId, int imageId) {
		int itemPrice = AddOns.getPrice(ADD_ON_ID);
		String priceStr = itemPrice + " " + getString(R.string.cows);
		
		String title = "X ";
		
		int numberOf = 0;
		
		// A null or empty item list leaves the count at 0, so the title reads "X 0".
		ArrayList<GameItem> items = GameInfo.userInfo.getItems();
		if (items != null && items.size() > 0) {
			for (GameItem gameItem : items) {
				if (gameItem.getId().equalsIgnoreCase(ADD_ON_ID)) {
					numberOf = gameItem.getNumberOf();
					break;
				}
			}
		}
		
		// Unlocked rows get count, price and the real image. Locked rows get placeholders, no buy
		// button and the "LOCKED" image.
		if (AddOnUnlockRules.isUnlocked(ADD_ON_ID)) {
			TextView titleView = (TextView) findViewById(titleId);
			titleView.setText(title + numberOf);
			
			TextView priceView = (TextView) findViewById(priceId);
			priceView.setText(priceStr);
			
			Button buyView = (Button) findViewById(buyId);
			
			// The buy button is hidden rather than disabled when cowpoints are short, and shown
			// again on a later reloadStore once they cover the price.
			if (GameInfo.userInfo.getCowpoints() >= itemPrice) {
				// A new listener is set on every reload, each capturing this row's key.
				buyView.setVisibility(View.VISIBLE);
				buyView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {						
						// The purchase screen is started for a result with REQ_CODE_ADD_ON_STORE,
						// which is the code onActivityResult checks.
						Intent addonPopupIntent = new Intent(AddOnStore.this, AddOnBuy.class);
						Bundle b = new Bundle();
						
						b.putString("ADD_ON", ADD_ON_ID);
						
						addonPopupIntent.putExtras(b);
						startActivityForResult(addonPopupIntent, GameManager.REQ_CODE_ADD_ON_STORE);
					}
				});
			} else {
				buyView.setVisibility(View.GONE);
			}
			
			ImageButton imageView = (ImageButton) findViewById(imageId);
			imageView.setImageBitmap(Utility.getAddOnBitmap(ADD_ON_ID, getAssets(), width));
			
			// ADD is false here, so the popup describes the add-on and does not grant it.
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// display just info
					Intent addonPopupIntent = new Intent(AddOnStore.this, AddOnPopUp.class);
					Bundle b = new Bundle();
					
					b.putString("ADD_ON", ADD_ON_ID);
					b.putBoolean("ADD", false);
					
					addonPopupIntent.putExtras(b);

					startActivity(addonPopupIntent);
				}
			});
			
		} else {
			// Locked rows can still be tapped. AddOnPopUp then shows the locked description for
			// the key.
			TextView titleView = (TextView) findViewById(titleId);
			titleView.setText("---");
			
			TextView priceView = (TextView) findViewById(priceId);
			priceView.setText("---");
			
			Button buyView = (Button) findViewById(buyId);
			buyView.setVisibility(View.GONE);
			
			
			ImageButton imageView = (ImageButton) findViewById(imageId);
			imageView.setImageBitmap(Utility.getAddOnBitmap("LOCKED", getAssets(), width));
			
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// display just info
					Intent addonPopupIntent = new Intent(AddOnStore.this, AddOnPopUp.class);
					Bundle b = new Bundle();
					
					b.putString("ADD_ON", ADD_ON_ID);
					b.putBoolean("ADD", false);
					
					addonPopupIntent.putExtras(b);

					startActivity(addonPopupIntent);
				}
			});
		}
		
		
	}
	
	/**
	 * The dialog is created anew for each save and dismissed by saveDone or saveNotDone.
	 */
	public ProgressDialog pbarDialog;
	CountDownTimer saveTimer;
	
	private static Handler mHandler;
	
	/**
	 * initTimer runs first so that any earlier countdown is cancelled. The dialog is shown before
	 * the new 30-second timeout begins.
	 */
	public void showSaveInProgress() {
		initTimer();
		pbarDialog = new ProgressDialog(this);
		pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pbarDialog.setMessage(getString(R.string.saving_online_data));
		pbarDialog.setCancelable(false);
		pbarDialog.show();
		
		saveTimer.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the buy request is handled. On RESULT_OK, data must carry ADD_ON, ACTUAL_NUM,
		// POINTS and SAVE.
		if (requestCode == GameManager.REQ_CODE_ADD_ON_STORE) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				String ADD_ON = b.getString("ADD_ON");
				int actualNum = b.getInt("ACTUAL_NUM");
				int points = b.getInt("POINTS");
				boolean save = b.getBoolean("SAVE");
				
				// The spinner and timer are set up before buyAddOn is called, so saveDone has a
				// dialog to dismiss and a timer to cancel if it is reached during or after that
				// call.
				showSaveInProgress();
				
				GameManager.buyAddOn(this, ADD_ON, actualNum, points, save);

			}
		}
	}
	
	/**
	 * Runs when the timeout expires. It redraws the store first and then, unless the activity is
	 * finishing, dismisses the spinner, rearms the timer and shows an error alert. Each step has
	 * its own try so that a failure in one does not skip the rest.
	 */
	public void saveNotDone() {
		reloadStore();
		
		if (!isFinishing()) {
			try {
				pbarDialog.dismiss();
				initTimer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				saveTimer.cancel();
				initTimer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The alert is non-cancelable and has one OK button, which just closes it.
			try {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		        alt_bld.setMessage(getString(R.string.saving_online_store_error))
		        .setCancelable(false)
		        .setPositiveButton(R.string.ok_btn, 
		        		new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		            }
		        });
		        
		        AlertDialog alert = alt_bld.create();
		        alert.setTitle(getString(R.string.warning_alert_title));
		        alert.setIcon(android.R.drawable.ic_dialog_alert);
		        alert.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The dismiss is guarded by isFinishing, but the timer is always cancelled and rearmed so the
	 * 30-second timeout cannot report a failure after a success. The redraw then shows the new
	 * counts and cowpoints.
	 */
	public void saveDone() {
		if (!isFinishing()) {
			try {
				pbarDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			saveTimer.cancel();
			initTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		reloadStore();
	}
	
	/**
	 * Every row is rebuilt from GameInfo.userInfo, so buy buttons appear or disappear as cowpoints
	 * change. The balance label is set last.
	 */
	public void reloadStore() {
		
		prepareSlowMotion();
		prepareBonus500();
		prepareBonus1000();
		prepareRemove();
		prepareStopTurn();
		prepareStopTimer();
		prepareBonus2000();
		prepareLevelUp();
		prepareBonus5000();
		prepareLifeUp();
		prepareTimex2();
		prepareTimex4();
		prepareOpenGate();
		prepareRemoveClouds();
		prepareRemoveFog();
		
		cowpoints.setText(String.valueOf(GameInfo.userInfo.getCowpoints()) + " " + getString(R.string.cowpoints));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.always(TAG, "resuming activity");
		
		// Redrawing on resume refreshes counts and balance after returning from AddOnBuy or
		// AddOnPopUp.
		reloadStore();
		
		AdPlatform.initAd(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		// The first back press finishes with RESULT_OK and empty extras. Repeats and other keys go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Bundle b = new Bundle();

			Intent resultIntent = new Intent();
			resultIntent.putExtras(b);

			setResult(RESULT_OK, resultIntent);

			finish();

			retVal = true;
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;
	}
	
}
