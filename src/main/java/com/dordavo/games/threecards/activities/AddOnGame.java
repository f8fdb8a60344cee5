/*
 * Shows the add-ons earned for a level and lets the user drag one face-down card into a drop zone
 * to pick it. onCreate reads the GAME_TYPE and COWS extras, picks a layout, and sets hard-coded
 * pixel positions based on screen height. initGame then loads the items from AddOnUtility and
 * lists up to four of them with their counts. Play hides that list and deals one card per entry in
 * adds, each posted 30 ms after the one before, at random spots in the card area. cardListener
 * enlarges, drags and clamps a card. Dropping it past dragAreaTop shows its face, detaches every
 * card listener and opens AddOnPopUp, whose result finishes this activity.
 */
package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavo.games.threecards.AdPlatform;
import com.dordavo.games.threecards.AddOnUtility;
import com.dordavo.games.threecards.Carta;
import com.dordavo.games.threecards.GameItem;
import com.dordavo.games.threecards.GameManager;
import com.dordavo.games.threecards.GameUtilityBackwords;
import com.dordavo.games.threecards.Log;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class AddOnGame extends Activity {

	private static final String TAG = "TreCarte";
	/**
	 * Created in onCreate on the UI thread, so the dealing runnables posted to it run on the main
	 * thread and can touch views.
	 */
	private static Handler mHandler;
	RelativeLayout bg;
	TextView headerText;
	TextView dragText;
	RelativeLayout row1;
	RelativeLayout row2;
	RelativeLayout row3;
	RelativeLayout row4;
	ImageView add_row1;
	ImageView add_row2;
	ImageView add_row3;
	ImageView add_row4;
	TextView text_row1;
	TextView text_row2;
	TextView text_row3;
	TextView text_row4;
	Button play;
	/**
	 * Every dealt card view is kept here so removeAllListener can detach all of them once a card
	 * is picked.
	 */
	ArrayList<ImageView> cards = new ArrayList<ImageView>();
	// screen dimension
	int width;
	// positions
	int cardAreaTop;
	int cardAreaBottom;
	int cardAreaLeft;
	int cardAreaRight;
	int dragAreaTop;
	int dragAreaBottom;
	int dragAreaLeft;
	int dragAreaRight;
	int animXStartingPoint;
	int animYStartingPoint;
	int cardWidth;
	int cardHeight;
	/**
	 * Fixed per size preset rather than measured; the drag code uses them to clamp a card inside
	 * the screen.
	 */
	int deviceWidth;
	int deviceHeight;
	// animation
	int animDuration = 400;
	// level
	int GAME_TYPE = -1;

	// cowpoints
	int COWS = -1;
	HashMap<String, GameItem> gameItems;
	ArrayList<Carta> adds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// SCREEN SIZE
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int checkHeight = displaymetrics.heightPixels;

		// Build.VERSION.SDK is a string and is parsed here; on DONUT or later, getStandardLayout
		// chooses a layout based on the screen height.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.DONUT) {
			int layout = GameUtilityBackwords.getStandardLayout(
					getResources(), checkHeight, R.layout.add_on_game);
			setContentView(layout);
		} else {
			setContentView(R.layout.add_on_game);
		}

		bg = (RelativeLayout) findViewById(R.id.bg);
		dragText = (TextView) findViewById(R.id.textView1);
		headerText = (TextView) findViewById(R.id.headerText);
		row1 = (RelativeLayout) findViewById(R.id.row1);
		row2 = (RelativeLayout) findViewById(R.id.row2);
		row3 = (RelativeLayout) findViewById(R.id.row3);
		row4 = (RelativeLayout) findViewById(R.id.row4);
		add_row1 = (ImageView) findViewById(R.id.add_row1);
		add_row2 = (ImageView) findViewById(R.id.add_row2);
		add_row3 = (ImageView) findViewById(R.id.add_row3);
		add_row4 = (ImageView) findViewById(R.id.add_row4);
		play = (Button) findViewById(R.id.play);
		text_row1 = (TextView) findViewById(R.id.text_row1);
		text_row2 = (TextView) findViewById(R.id.text_row2);
		text_row3 = (TextView) findViewById(R.id.text_row3);
		text_row4 = (TextView) findViewById(R.id.text_row4);
		mHandler = new Handler();
		Bundle b = this.getIntent().getExtras();
		// Without extras, GAME_TYPE and COWS stay -1, and that value is passed to
		// AddOnUtility.getCards and shown in the header.
		if (b != null) {
			GAME_TYPE = b.getInt("GAME_TYPE");
			COWS = b.getInt("COWS");
		}

		width = displaymetrics.widthPixels;

		// se QVGA
		if (checkHeight < 380) {
			// Heights are grouped into presets, for example 854 selects the WVGA values; a height
			// of exactly 700 or 900 matches no range and takes the final else, as does anything
			// 1300 or taller.
			setQvgaPositions();
		}
		// se QVGA normal
		else if (checkHeight >= 380 && checkHeight < 450) {
			setQvgaNormalPositions();
		}
		// se HVGA
		else if (checkHeight >= 450 && checkHeight < 700) {
			setHvgaPositions();
		}
		// se WVGA
		else if (checkHeight > 700 && checkHeight < 900) {
			setWvgaPositions();
		}
		// se qhd 540x960
		else if (checkHeight > 900 && checkHeight < 970) {
			setQhdPositions();
		}
		// se 600x1024
		else if (checkHeight >= 970 && checkHeight < 1100) {
			setTabletPositions();
		}
		// 800x1200
		else if (checkHeight >= 1100 && checkHeight < 1300) {
			setXwvgaPositions();
		}
		// if nothing else
		else {
			setWvgaPositions();
		}

		// The presets must be set before this point, because dealing and dragging read them.
		initGame();

	}

	public void initGame() {
		cards.clear();
		// prepare cards
		shuffleCards();
		// header text
		headerText.setText(getString(R.string.level) + " " + GAME_TYPE
				+ getString(R.string.you_made) + " " + COWS + " "
				+ getString(R.string.cowpoints));
		// play button
		play.setVisibility(View.VISIBLE);
		play.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				play.setVisibility(View.GONE);
				row1.setVisibility(View.GONE);
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
				row4.setVisibility(View.GONE);
				dragText.setVisibility(View.VISIBLE);
				if (null != adds && adds.size() > 0) {
					for (int i = 0; i < adds.size(); i++) {
						Log.d(TAG, "ADD: " + adds.get(i).getNome());
					}
				}
				putCardsOnTheTable(0);
			}
		});
		// lines
		Set<String> keys = gameItems.keySet();
		Iterator<String> its = keys.iterator();
		int counter = 0;
		while (its.hasNext()) {
			String key = its.next();
			GameItem gi = gameItems.get(key);
			// row1
			if (counter == 0) {
				row1.setVisibility(View.VISIBLE);
				add_row1.setImageBitmap(Utility.getAddOnBitmap(key, getAssets(),
						width));
				text_row1.setText("X " + gi.getNumberOf());
			}
			// row2
			else if (counter == 1) {
				row2.setVisibility(View.VISIBLE);
				add_row2.setImageBitmap(Utility.getAddOnBitmap(key, getAssets(),
						width));
				text_row2.setText("X " + gi.getNumberOf());
			}
			// row3
			else if (counter == 2) {
				row3.setVisibility(View.VISIBLE);
				add_row3.setImageBitmap(Utility.getAddOnBitmap(key, getAssets(),
						width));
				text_row3.setText("X " + gi.getNumberOf());
			}
			// row4
			else if (counter == 3) {
				row4.setVisibility(View.VISIBLE);
				add_row4.setImageBitmap(Utility.getAddOnBitmap(key, getAssets(),
						width));
				text_row4.setText("X " + gi.getNumberOf());
			}
			counter++;
		}

	}

	// get random x e y
	private int getRandomNumber(int start, int end) {
		// Fills a list with every integer from start to end inclusive, shuffles it and returns the
		// first, which gives a uniform pick: (0, 190) has 191 candidates. An empty range would
		// make get(0) throw, but every preset has start <= end.
		ArrayList<Integer> ints = new ArrayList<Integer>();
		for (int i = start; i <= end; i++) {
			ints.add(i);
		}
		Collections.shuffle(ints);
		return ints.get(0);
	}

	// metto sul tavolo le immagini e le animo
	private void putCardsOnTheTable(final int position) {
		// post with delay on the UI thread
		mHandler.postDelayed(new Runnable() {
					public void run() {

						final Carta carta = adds.get(position);
						final String cardName = carta.getNome();

						final int topMargin = getRandomNumber(cardAreaTop,
								cardAreaBottom);
						final int leftMargin = getRandomNumber(cardAreaLeft,
								cardAreaRight);
						// The view shows the DORSO image, while its tag holds the real card name
						// that is revealed when it is picked.
						final ImageView card = setImageDorsoToCardForAnim(
								cardName, topMargin, leftMargin);
						card.setOnTouchListener(cardListener);

						AnimationSet aSet = getAnimationForDorso(
								0, animYStartingPoint,
								animDuration, 45.0f);
						card.startAnimation(aSet);

						// carico la prossima carta
						if (position < adds.size() - 1) {
							putCardsOnTheTable(position + 1);
						}

					}
				}, 30);
	}

	private ImageView setImageDorsoToCardForAnim(String realCardName,
			int topMargin, int leftMargin) {
		// create an image view
		ImageView card = new ImageView(this);
		// The view is added to bg first so that getLayoutParams returns the
		// RelativeLayout.LayoutParams that the cast below relies on.
		bg.addView(card);
		// get bitmap
		String cardName = "DORSO";
		Bitmap cardBit = Utility
				.getAddOnBitmap(cardName, getAssets());
		// set image view
		card.setImageBitmap(cardBit);
		// layout params
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) card
				.getLayoutParams();
		par.topMargin = topMargin;
		par.width = cardWidth;
		par.height = cardHeight;
		par.leftMargin = leftMargin;
		// set a tag to the image view
		card.setTag(realCardName);

		// add card to arraylist
		cards.add(card);

		return card;
	}

	private AnimationSet getAnimationForDorso(int xfrom, int yfrom,
			long duration, float rotation) {
		// animation set
		AnimationSet animSet = new AnimationSet(true);
		// ABSOLUTE deltas are offsets from the view's laid-out position, so the card slides from
		// yfrom pixels (negative in every preset, so above) to its final place.
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE,
				xfrom, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, yfrom,
				Animation.ABSOLUTE, 0);
		anim.setDuration(duration);
		animSet.addAnimation(anim);
		animSet.setRepeatCount(1);
		// Fill-after keeps the end state of the animation once it completes.
		animSet.setFillAfter(true);

		return animSet;
	}

	public void shuffleCards() {
		// Both fields are replaced on each call, and initGame relies on gameItems being non-null
		// afterwards.
		gameItems = AddOnUtility.getCards(GAME_TYPE);
		adds = AddOnUtility.itemsToCards(gameItems);
	}

	// ---------------LISTENER---------------------------------

	View.OnTouchListener cardListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				Log.d(TAG, "CARD TOUCHED: " + v.getTag());
				bringToFront(v);
				// ingrandisco la carta
				double dH = v.getHeight() * 1.5;
				double dW = v.getWidth() * 1.5;
				par.height = (int) dH;
				par.width = (int) dW;

				int measuredWidth = View.MeasureSpec.makeMeasureSpec(
						par.width, View.MeasureSpec.EXACTLY);
				int measuredHeight = View.MeasureSpec.makeMeasureSpec(
						par.height, View.MeasureSpec.EXACTLY);

				v.measure(measuredWidth, measuredHeight);
				v.layout(par.leftMargin, par.topMargin, par.leftMargin
						+ v.getMeasuredWidth(), par.topMargin
						+ v.getMeasuredHeight());

				break;

			case MotionEvent.ACTION_UP:
				// Raw screen coordinates minus half the view size keep the card centred under the
				// finger.
				int actualY = (int) event.getRawY() - (v.getHeight() / 2);
				int actualX = (int) event.getRawX() - (v.getWidth() / 2);
				// torno indietro
				if (cardHeight + actualY > deviceHeight - cardHeight / 2) {
					par.topMargin = deviceHeight
							- (cardHeight + cardHeight / 2);
				} else {
					par.topMargin = actualY;
				}
				// compro
				if (cardHeight / 2 + actualY > dragAreaTop) {
					// disattivo il listener della carta
					String img_btn_id = (String) v.getTag();
					((ImageView) v).setImageBitmap(Utility.getAddOnBitmap(img_btn_id,
							getAssets()));
					// Detaching every card's listener stops a second pick while the popup is open.
					removeAllListener();

					Intent addonPopupIntent = new Intent(AddOnGame.this,
							AddOnPopUp.class);
					Bundle bundle = new Bundle();
					bundle.putString("ADD_ON", "" + v.getTag());
					bundle.putBoolean("ADD", true);
					addonPopupIntent.putExtras(bundle);
					startActivityForResult(addonPopupIntent, GameManager.REQ_CODE_ADD_ON_GAME);
				}
				// resize
				else {
					par.height = cardHeight;
					par.width = cardWidth;
				}
				// Both branches re-measure the card at the base card size before laying it out
				// again.
				measuredWidth = View.MeasureSpec.makeMeasureSpec(cardWidth,
						View.MeasureSpec.EXACTLY);
				measuredHeight = View.MeasureSpec.makeMeasureSpec(cardHeight,
						View.MeasureSpec.EXACTLY);
				v.measure(measuredWidth, measuredHeight);
				v.layout(par.leftMargin, par.topMargin, par.leftMargin
						+ v.getMeasuredWidth(), par.topMargin
						+ v.getMeasuredHeight());

				break;

			case MotionEvent.ACTION_MOVE:
				int curY = (int) event.getRawY() - (v.getHeight() / 2);
				int curX = (int) event.getRawX() - (v.getWidth() / 2);
				// blocco il movimento laterale quando tocco il bordo
				if (curX < deviceWidth - v.getWidth()) {
					if (curX < 0) {
						par.leftMargin = 0;
					} else {
						par.leftMargin = curX;
					}
				}
				if (curY < 0) {
					par.topMargin = 0;
				} else {
					par.topMargin = curY;
				}
				// blocco il movimento verticale quando tocco il bordo
				if (cardHeight + curY > deviceHeight - cardHeight / 2) {
					par.topMargin = deviceHeight
							- (cardHeight + cardHeight / 2);
				}
				// compro
				if (cardHeight / 2 + curY > dragAreaTop) {
					dragText.setTextColor(Color.GREEN);
				} else {
					dragText.setTextColor(Color.WHITE);
				}

				// Uses the current size, so a card enlarged on ACTION_DOWN stays enlarged while it
				// is dragged.
				measuredWidth = View.MeasureSpec.makeMeasureSpec(
						v.getWidth(), View.MeasureSpec.EXACTLY);
				measuredHeight = View.MeasureSpec.makeMeasureSpec(
						v.getHeight(), View.MeasureSpec.EXACTLY);
				v.measure(measuredWidth, measuredHeight);
				v.layout(par.leftMargin, par.topMargin, par.leftMargin
						+ v.getMeasuredWidth(), par.topMargin
						+ v.getMeasuredHeight());

				break;
			}

			// Consuming every event keeps MOVE and UP events coming to this view.
			return true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code for this request finishes the activity.
		if (requestCode == GameManager.REQ_CODE_ADD_ON_GAME) {
			finish();
		}

	}

	public void bringToFront(View v) {
		// Moves the card to the top of bg's z-order so it draws over the other cards while
		// dragged.
		bg.bringChildToFront(v);
	}

	private void removeAllListener() {
		for (ImageView v : cards) {
			v.setOnTouchListener(null);
		}
	}

	// //////////////////POSITIONS//////////////////////////

	private void setQvgaPositions() {
		// Pixel values for a 240x320 screen: cards are dealt with a top between 40 and 170, and a
		// card is picked once its centre passes 210.
		cardAreaTop = 40;
		cardAreaBottom = 170;
		cardAreaLeft = 0;
		cardAreaRight = 190;
		dragAreaTop = 210;
		dragAreaBottom = 320;
		dragAreaLeft = 0;
		dragAreaRight = 220;
		animXStartingPoint = 0;
		animYStartingPoint = -500;
		cardWidth = 50;
		cardHeight = 50;
		deviceWidth = 240;
		deviceHeight = 320;
	}

	private void setQvgaNormalPositions() {

		cardAreaTop = 40;
		cardAreaBottom = 270;
		cardAreaLeft = 0;
		cardAreaRight = 190;
		dragAreaTop = 320;
		dragAreaBottom = 400;
		dragAreaLeft = 0;
		dragAreaRight = 220;
		animXStartingPoint = 0;
		animYStartingPoint = -500;
		cardWidth = 50;
		cardHeight = 50;
		deviceWidth = 240;
		deviceHeight = 400;
	}

	private void setHvgaPositions() {
		cardAreaTop = 50;
		cardAreaBottom = 200;
		cardAreaLeft = 0;
		cardAreaRight = 245;
		dragAreaTop = 260;
		dragAreaBottom = 480;
		dragAreaLeft = 0;
		dragAreaRight = 320;
		animXStartingPoint = 0;
		animYStartingPoint = -1000;
		cardWidth = 75;
		cardHeight = 75;

		deviceWidth = 320;
		deviceHeight = 480;
	}

	private void setWvgaPositions() {
		cardAreaTop = 80;
		cardAreaBottom = 400;
		cardAreaLeft = 0;
		cardAreaRight = 380;
		dragAreaTop = 500;
		dragAreaBottom = 800;
		dragAreaLeft = 0;
		dragAreaRight = 480;
		animXStartingPoint = 0;
		animYStartingPoint = -1000;
		cardWidth = 100;
		cardHeight = 100;
		deviceWidth = 480;
		deviceHeight = 800;
	}

	private void setQhdPositions() {
		cardAreaTop = 100;
		cardAreaBottom = 530;
		cardAreaLeft = 0;
		cardAreaRight = 440;
		dragAreaTop = 640;
		dragAreaBottom = 960;
		dragAreaLeft = 0;
		dragAreaRight = 540;
		animXStartingPoint = 0;
		animYStartingPoint = -1000;
		cardWidth = 120;
		cardHeight = 120;
		deviceWidth = 540;
		deviceHeight = 960;
	}

	private void setTabletPositions() {
		cardAreaTop = 140;
		cardAreaBottom = 540;
		cardAreaLeft = 0;
		cardAreaRight = 470;
		dragAreaTop = 670;
		dragAreaBottom = 1024;
		dragAreaLeft = 0;
		dragAreaRight = 600;
		animXStartingPoint = 0;
		animYStartingPoint = -1000;
		cardWidth = 130;
		cardHeight = 130;
		deviceWidth = 600;
		deviceHeight = 1024;

	}

	private void setXwvgaPositions() {
		cardAreaTop = 200;
		cardAreaBottom = 650;
		cardAreaLeft = 0;
		cardAreaRight = 800;
		dragAreaTop = 800;
		dragAreaBottom = 1200;
		dragAreaLeft = 0;
		dragAreaRight = 800;
		animXStartingPoint = 0;
		animYStartingPoint = -1000;
		cardWidth = 150;
		cardHeight = 150;
		deviceWidth = 800;
		deviceHeight = 1200;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.always(TAG, "resuming activity");
		// Runs on every resume, not just the first time the activity starts.
		AdPlatform.initAd(this);
	}

}
