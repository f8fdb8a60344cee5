/*
 * Runs one session of a three-card "follow the winning card" game. onCreate picks pixel positions
 * from the screen height and calls initGame. From there the chain runs prepareShowingCards, then
 * showCards, then beforeStartMatch, then startmatch, which posts itself through mHandler once per
 * swap step. After the last step it enables card taps and the bonus countdown, and clickListener
 * scores the pick. continueListener leads through doContinue and continueGame to a fresh hand. The
 * add-on popup and the store are opened with startActivityForResult, and onActivityResult resumes
 * the countdown or the swap chain. Game state lives in fields shared by these callbacks.
 */
package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dordavo.games.threecards.AdPlatform;
import com.dordavo.games.threecards.AddOns;
import com.dordavo.games.threecards.Analytics;
import com.dordavo.games.threecards.Carta;
import com.dordavo.games.threecards.GameInfo;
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

/**
 * The activity also serves as the ViewFactory that builds the TextViews the seven score
 * TextSwitchers flip between.
 */
public class TreCarte extends Activity implements ViewSwitcher.ViewFactory {

	private static final String TAG = "TreCarte";
	/**
	 * Added to level on each win while levelcounter is between 2 and 20; see incrementVelocity.
	 */
	private static final double VEL_INCREMENT_STEP_1 = 0.09;
	/**
	 * Added to level on each even levelcounter above 20.
	 */
	private static final double VEL_INCREMENT_STEP_2 = 0.08;
	
	/**
	 * Up to this levelcounter, showCards always puts the winning card in the middle slot and
	 * ignores the shuffled deck.
	 */
	static final int arrowChangingPosLevel = 5;
	/**
	 * Static and replaced in every onCreate; every delayed game step (deal, flip, swap, blink,
	 * resume) is posted on it.
	 */
	private static Handler mHandler;

	// speed factor: the animation duration is divided by this value
	private static double level = 1;
	
	
	//num di fasi di gioco.
	private static int levelcounter = 1;
	

	/**
	 * Set true in onResume and false in onPause.
	 */
	static boolean active = false;
	

	/**
	 * Point at whichever card views take part in the current swap step, as chosen in startmatch
	 * from animation_flow, not at fixed slots.
	 */
	ImageView cardA;
	ImageView cardB;
	ImageView cardC;
	
	/**
	 * Root RelativeLayout; cards are added to and removed from it at run time, and every card's
	 * layout params are cast to RelativeLayout.LayoutParams.
	 */
	RelativeLayout bg;
	
	/**
	 * Remaining bonus, shown only while the player may pick.
	 */
	TextView bonustime;
	TextView bonustimelabel;
	
	/**
	 * Life icons; showLives fills them from lives, and life4 is drawn only when lives reaches 4.
	 */
	ImageView life1;
	ImageView life2;
	ImageView life3;
	ImageView life4;
	
	/**
	 * Overlays that hide the cards during a hand; which ones appear is drawn at random in
	 * initGame.
	 */
	ImageView fog;
	ImageView gate_sx;
	ImageView gate_dx;
	ImageView clouds;
	
	/**
	 * Score digits, units first: points1 shows the units digit, up to points7 for the millions.
	 */
	private TextSwitcher points1;
	private TextSwitcher points2;
	private TextSwitcher points3;
	private TextSwitcher points4;
	private TextSwitcher points5;
	private TextSwitcher points6;
	private TextSwitcher points7;
	/**
	 * Shows the current levelcounter.
	 */
	private TextView leveltext;
	/**
	 * Arrow placed over the winning slot while the cards are face up.
	 */
	private ImageView freccia;
	/**
	 * Shows the fail image after a losing pick.
	 */
	private ImageView fail_success;
	/**
	 * Shown when a win brings levelcounter to a multiple of 5.
	 */
	private ImageView great_job;
	/**
	 * "Next level" or "game over" text; while blinking, its tag holds "VISIBLE" or "INVISIBLE" to
	 * track the current colour.
	 */
	private TextView nextleveltext;
	
	/**
	 * Shown once the shuffle ends, inviting a pick.
	 */
	private TextView choicetext;
	private TextView winlosetext;
	private TextView followtext;
	
	/**
	 * Left margins in pixels of the three card slots, set by the set…Positions method chosen in
	 * onCreate.
	 */
	int x_card1;
	int x_card2;
	int x_card3;
	
	/**
	 * Screen size in pixels; used as slide distances for the cloud and gate overlays and for the
	 * fail-image zoom.
	 */
	int deviceHeight;
	int deviceWidth;
	/**
	 * From this levelcounter on, a swap step may rotate all three cards instead of swapping two.
	 */
	int anim_3_cards = 7;
	

	/**
	 * Top margin and size shared by all three cards, in pixels.
	 */
	int topMargin;
	int card_width;
	int card_height;
	
	/**
	 * The three card views in the order they were created (slot 0, 1, 2 at deal time). Their
	 * screen positions change with every swap, but their list indexes do not. The list is cleared
	 * in initGame and continueGame.
	 */
	ArrayList<ImageView> cards = new ArrayList<ImageView>();
	/**
	 * Maps a card view's id to its card name. setImageToCard sets each view id to its drawable
	 * resource id, so both losing cards share one key and the map holds at most two entries.
	 */
	HashMap<Integer, String> cardsMap = new HashMap<Integer, String>();
	
	/**
	 * Shuffled deck of one winning and two losing names; above arrowChangingPosLevel it decides
	 * which slot holds the winner.
	 */
	ArrayList<Carta> carte = new ArrayList<Carta>();
	
	
	
	String card1;
	String card2;
	
	/**
	 * Remaining bonus in hundredths of a second (milliseconds / 10). A 5000 ms countdown runs it
	 * from 500 down to 0, and computenewPoints reads it.
	 */
	int bonus_per_time = 0;

	/**
	 * Spinner shown while a score is sent; dismissed by stopShowingSendPoints or by
	 * changeSendScoreMessage.
	 */
	public ProgressDialog pbarDialog;
	
	/**
	 * Self-reference used by the delayed runnable in changeSendScoreMessage to finish the
	 * activity.
	 */
	public TreCarte ms = this;
	
	/**
	 * Address opened by doOpenCowPage.
	 */
	private String cowUrl = "";
	/**
	 * Values stored by setAdId and setAdurl.
	 */
	private String adUrl;
	private String adId;
	
	//inizio=3 fine=0
	private int lives = 3;
	
	
	/**
	 * Running total of the match; added to on wins and bonus add-ons and shown by setPointsText.
	 */
	private int points=0;
	
	/**
	 * Slot index 0..2 of the winning card during the face-up phase; it indexes leftMArrow.
	 */
	int arrowpos =1;
	
	
	//[0]=left margin of the arrow over card 0, ecc
	int[] leftMArrow = new int [3];
	
	/**
	 * Set true on a pick; the delayed steps in stop_and_turn run only while it is true.
	 */
	boolean ready= true;
	
	/**
	 * The store button and the add-on button are hidden until beforeStartMatch and hidden again by
	 * doContinue.
	 */
	private ImageButton special_store_score;
	private ImageButton play_add_on;
	
	/**
	 * When true, the next startmatch call saves its step and opens the popup or the store instead
	 * of animating a swap.
	 */
	boolean pausing_game= false;
	
	/**
	 * Step index and step limit saved by a paused startmatch so the chain can resume from the same
	 * point; -1 before any pause.
	 */
	int current_anim=-1;
	int limit_anim=-1;
	
	/**
	 * Multiplier on each swap step's duration. Each SLOWMOTION add-on adds 0.27, and doContinue
	 * resets it to 1.
	 */
	double SLOW_MOTION =1;
	
	/**
	 * One shuffled permutation of the indexes 0, 1 and 2 per swap step; step j reads entry j-1.
	 */
	ArrayList<ArrayList<Integer>> animation_flow = new ArrayList<ArrayList<Integer>>();
	
	/**
	 * Tells which pending action a paused startmatch should open: the add-on popup or the store.
	 */
	boolean playing_add_ons = false;
	
	/**
	 * Set when the store was requested; cleared when the store returns.
	 */
	boolean going_to_store = false;
	
	
	/**
	 * True once the final swap step has ended and the cards accept taps; reset by initGame for
	 * each hand.
	 */
	boolean animation_stopped = false;
	
	/**
	 * STOP_TIMER clears this flag, so the last step freezes the bonus at its full value instead of
	 * counting down.
	 */
	boolean usetimer = true;
	/**
	 * Bonus multiplier used in computenewPoints. TIMEX2 doubles it and TIMEX4 quadruples it, and
	 * initGame resets it to 1 each hand.
	 */
	int timerX = 1;
	
	

	/**
	 * Per-hand counts passed to the add-on popup.
	 */
	int slowmotionplayed=0;
	int stoptimerplayed=0;
	
	/**
	 * Length of the bonus countdown in ms. At 5000 ms the bonus starts at 5000 / 10 = 500.
	 */
	int bonus_millis_x_countdown = 5000;
	
	
	/**
	 * Overlay flags drawn in initGame and cleared when the overlay is removed. bringTofront and
	 * the swap-count choice in showCards read them.
	 */
	boolean showClouds;
	boolean showFog;
	boolean showGate;
	
	/**
	 * Set when startmatch schedules the final step. The listeners open the popup or the store at
	 * once only when this and animation_stopped are both true.
	 */
	boolean lasthand=false;
	
	
	
	//left margin final position
	int final_a_left_pos=0;
	/**
	 * Target left margins of the current step's cards. They are written when the step's animations
	 * start and applied to the layout params when the step ends.
	 */
	int final_b_left_pos=0;
	int final_c_left_pos=0;
	
	/**
	 * Set by continueListener to end the blinkText loop.
	 */
	boolean stopBlinking = false;
	
	/**
	 * True once the hand is decided, by a pick or by LEVEL_UP. While it is set, a returning store
	 * or add-on does not restart the timer or the chain.
	 */
	boolean turnover=false;
	
	/**
	 * True while the four-second resume countdown runs. Tapping the add-on or store button then
	 * cancels the countdown and opens the screen at once.
	 */
	boolean countdowntocontinue = false;
	/**
	 * The resume countdown; startContinueMatchTimer cancels and replaces it.
	 */
	CountDownTimer continueMatchTimer ;
	
	/**
	 * Digit shown over the board during the resume countdown.
	 */
	TextView continueCounterText;
	
	
	//----------------------------------------------------
	//
	// METHODS
	//
	//----------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		
		
		// The window feature must be requested before setContentView, which the branches below
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //recupera le dimensioni del display
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen height in pixels; chooses both the layout resource and the card position set.
		int checkHeight = metrics.heightPixels;
		
		//check for Android Version
		int versionBuild = Integer.parseInt(Build.VERSION.SDK);
		//da API 4 imposta il layout standard per il tipo di schermata
		//altrimenti usa un solo layout
		
		if (versionBuild >= Build.VERSION_CODES.DONUT) {
			// From API 4 the helper picks a layout resource for this height; older systems always
			// use the base layout.
			int layout = GameUtilityBackwords.getStandardLayout(getResources(), checkHeight,R.layout.tre_carte);
			setContentView(layout);
		}else{
			setContentView(R.layout.tre_carte);
		}
		
		bg = (RelativeLayout) this.findViewById(R.id.bg);
		
		// The static handler is recreated on each onCreate, so runnables from earlier instances
		// stay on the old handler.
		mHandler = new Handler();
		
		
		
		GameManager.resetSpecialUsedDuringMatch();
		
		AdPlatform.initAd(this);
		
		
		//load text views
		followtext = (TextView) this.findViewById(R.id.followtext);
		
		choicetext = (TextView) this.findViewById(R.id.choicetext);
		
		winlosetext = (TextView) this.findViewById(R.id.winlosetext);
		
		nextleveltext = (TextView) this.findViewById(R.id.nextleveltext);
		
		bonustimelabel = (TextView) this.findViewById(R.id.bonustimelabel);
		// Bonus labels stay hidden until the last swap step makes the cards clickable.
		bonustimelabel.setVisibility(View.INVISIBLE);
		
		bonustime = (TextView) this.findViewById(R.id.bonustime);
		bonustime.setVisibility(View.INVISIBLE);

		
		continueCounterText = (TextView) this.findViewById(R.id.continueCounterText);
		continueCounterText.setVisibility(View.GONE);
		
		special_store_score = (ImageButton) this.findViewById(R.id.special_store_score);
		// Both add-on buttons start hidden and with no listener; beforeStartMatch and showCards
		// attach them when the shuffle starts.
		special_store_score.setVisibility(View.GONE);
		special_store_score.setOnClickListener(null);
		
		play_add_on = (ImageButton) this.findViewById(R.id.play_add_on);
		play_add_on.setVisibility(View.GONE);
		play_add_on.setOnClickListener(null);
		
		
		life1 = (ImageView) this.findViewById(R.id.life1);
		life1.setImageResource(R.drawable.life_on);
		life2 = (ImageView) this.findViewById(R.id.life2);
		life2.setImageResource(R.drawable.life_on);
		life3 = (ImageView) this.findViewById(R.id.life3);
		life3.setImageResource(R.drawable.life_on);
		life4 = (ImageView) this.findViewById(R.id.life4);
		// The fourth life slot starts empty and is drawn only by showLives when an add-on raises
		// lives to 4.
		life4.setImageDrawable(null);
		
		fog = (ImageView) this.findViewById(R.id.frog);
		fog.setVisibility(View.GONE);
		gate_sx = (ImageView) this.findViewById(R.id.gate_sx);
		gate_sx.setVisibility(View.GONE);
		gate_dx = (ImageView) this.findViewById(R.id.gate_dx);
		gate_dx.setVisibility(View.GONE);
		clouds = (ImageView) this.findViewById(R.id.clouds);
		// All overlays start hidden; initGame, prepareShowingCards and showCards show them as
		// drawn.
		clouds.setVisibility(View.GONE);
		
		
		
		// The same pair of slide animations is shared by all seven score switchers.
		Animation in = AnimationUtils.loadAnimation(this,R.anim.push_up_in);
		Animation out = AnimationUtils.loadAnimation(this,R.anim.push_up_out);

		
		points1 = (TextSwitcher)this.findViewById(R.id.points1);
		// setFactory calls makeView to create the TextViews this switcher alternates between, so
		// it must come before any setText.
		points1.setFactory(this);
		points1.setInAnimation(in);
		points1.setOutAnimation(out);
		
		points2 = (TextSwitcher)this.findViewById(R.id.points2);
		points2.setFactory(this);
		points2.setInAnimation(in);
		points2.setOutAnimation(out);
		
		points3 = (TextSwitcher)this.findViewById(R.id.points3);
		points3.setFactory(this);
		points3.setInAnimation(in);
		points3.setOutAnimation(out);
		
		points4 = (TextSwitcher)this.findViewById(R.id.points4);
		points4.setFactory(this);
		points4.setInAnimation(in);
		points4.setOutAnimation(out);
		
		points5 =(TextSwitcher)this.findViewById(R.id.points5);
		points5.setFactory(this);
		points5.setInAnimation(in);
		points5.setOutAnimation(out);
		
		points6 =(TextSwitcher)this.findViewById(R.id.points6);
		points6.setFactory(this);
		points6.setInAnimation(in);
		points6.setOutAnimation(out);
		
		points7 =(TextSwitcher)this.findViewById(R.id.points7);
		points7.setFactory(this);
		points7.setInAnimation(in);
		points7.setOutAnimation(out);
		
		
		//textview level
		leveltext = (TextView)this.findViewById(R.id.level);
		// Level label colour is set here; its text is written on each win.
		leveltext.setTextColor(Color.BLACK);
		
		freccia = (ImageView)this.findViewById(R.id.freccia);
		
		
		//success or fail
		fail_success = (ImageView)this.findViewById(R.id.fail_success);
		fail_success.setVisibility(View.GONE);
		
		great_job = (ImageView)this.findViewById(R.id.great_job);
		great_job.setVisibility(View.GONE);
		
		
		//check and load card positions for screen size
		deviceHeight = metrics.heightPixels;
		deviceWidth = metrics.widthPixels;
		
		// Height bands in pixels: below 380 QVGA, 380–449, 450–699, 701–899 WVGA, 901–969,
		// 970–1099 tablet, 1100–1299. Exactly 700, exactly 900, and 1300 or more fall to the last
		// else and use the WVGA set.
		if (checkHeight < 380) {
			setQvgaPositions();
		}
		else if (checkHeight>=380 && checkHeight <450){
			setQvgaNormalPositions();
		}
		else if (checkHeight >=450 && checkHeight<700){
			setHvgaPositions();
		}	
		else if (checkHeight > 700 && checkHeight<900){
			setWvgaPositions();
		}
		else if (checkHeight > 900 && checkHeight<970){ 
			setQhdPositions();
		}
			
		else if (checkHeight >= 970 && checkHeight <1100){
			setTabletPositions();
		}
		else if (checkHeight>=1100 && checkHeight < 1300){
			setXwvgaPositions();
		} else{
			setWvgaPositions();
		}
			
		// Also resets the static level and levelcounter, so each new activity starts at base speed
		// and level 1.
		initPointsText();
		
		// Deals the first hand once positions and views are ready.
		initGame();
		
	}
	
	
	public void setAdId(String id) {
		this.adId =id;
	}
	
	public void setAdurl(String url) {
		this.adUrl = url;
	}
	
	
	/**
	 * Opens cowUrl with ACTION_VIEW; if no app handles it, the exception is caught and nothing
	 * happens.
	 */
	public void doOpenCowPage()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cowUrl));
		try	{
			startActivity(intent);
		}catch (ActivityNotFoundException anfe)
		{
		}
		
	}
	
	
	/**
	 * Same as doOpenCowPage but for a caller-given address; null or empty values are ignored.
	 */
	public void doOpenAdUrl(String url)
	{
		if ((url!=null) && !url.equalsIgnoreCase(""))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try	{
				startActivity(intent);
			}catch (ActivityNotFoundException anfe)
			{
			}
		}
	}
	
	/**
	 * Restores the static speed and level counters and shows 0 on all seven digits.
	 */
	private void initPointsText()
	{
		level=1;
		//num di fasi di gioco.
		levelcounter =1;
		points1.setText(String.valueOf(0));
		points2.setText(String.valueOf(0));
		points3.setText(String.valueOf(0));
		points4.setText(String.valueOf(0));
		points5.setText(String.valueOf(0));
		points6.setText(String.valueOf(0));
		points7.setText(String.valueOf(0));
	}
	
	
	
	/**
	 * Shows one digit; the switcher plays its slide animation on each change.
	 */
	private void setSinglePoint(TextSwitcher ts, int point)
	{
		ts.setText(""+point);
	}
	
	//inizializza i punti visualizzati lato quadro
	private void setPointsText(int p)
	{
		
		// Negative totals are shown as 0. The string is reversed so index 0 is the units digit.
		// For 1234 the reversed string is "4321": points1 shows 4, points2 shows 3, points3 shows
		// 2, points4 shows 1. points5 to points7 are not touched and keep their earlier values.
		// Digits beyond the seventh are never shown.
		String points = String.valueOf((p<0 ? 0 : p));
		Log.always(TAG, "points: " + points);
		int len = points.length();
		Log.always(TAG, "points len: " + len);
		//cifre in ordine inverso: la prima e' quella delle unita'
		StringBuffer ns = new StringBuffer();
		for (int i =len-1; i>=0;i--)
		ns.append(points.charAt(i));
		
		Log.always(TAG, "points ns: " + ns.toString());
		
		if (len>=1){
			setSinglePoint(points1, Integer.parseInt(""+ns.toString().charAt(0)));
		}
		if (len>=2)
		setSinglePoint(points2, Integer.parseInt(""+ns.toString().charAt(1)));
		if (len>=3)
		setSinglePoint(points3, Integer.parseInt(""+ns.toString().charAt(2)));
		if (len>=4)
		setSinglePoint(points4, Integer.parseInt(""+ns.toString().charAt(3)));
		if (len>=5)
		setSinglePoint(points5, Integer.parseInt(""+ns.toString().charAt(4)));
		if (len>=6)
		setSinglePoint(points6, Integer.parseInt(""+ns.toString().charAt(5)));
		if (len>=7)
		setSinglePoint(points7, Integer.parseInt(""+ns.toString().charAt(6)));
		
	}
	
/**
 * Hides the send-score spinner if it is up; errors while dismissing are printed and ignored.
 */
public void stopShowingSendPoints()
{
	if (pbarDialog!=null )
		try{
			if (pbarDialog.isShowing())
			pbarDialog.dismiss();
		}catch (Exception e) {
			e.printStackTrace();
		}
}
	
	
	
/**
 * Starts the game-over popup with the score. When it closes, onActivityResult passes the points
 * and levelcounter fields to GameManager.handleGameOver.
 */
public void handleGameOver(int points, int level)
{
	Intent intent = new Intent(this, GameOverPopUp.class);
	
	Bundle bundle = new Bundle();
	
	bundle.putInt("POINTS", points);
	
	intent.putExtras(bundle);
	
	startActivityForResult(intent, GameManager.REQ_CODE_GAME_OVER);
	
	
}


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	// The three request codes below are matched against GameManager constants; other codes are
	// ignored.
	super.onActivityResult(requestCode, resultCode, data);
	

		
	
	//-----------------------------------------------------------------------------------
	//
	//	GAME OVER POP UP CLOSED
	//
	//-----------------------------------------------------------------------------------
	if (requestCode == GameManager.REQ_CODE_GAME_OVER)
	{
		// Reads the fields, not the values passed to handleGameOver earlier.
		GameManager.handleGameOver(points, levelcounter, this);
	
	}
	//-----------------------------------------------------------------------------------
	//
	//	PLAY ADD_ON POP UP CLOSED
	//
	//-----------------------------------------------------------------------------------
	else if (requestCode == GameManager.REQ_CODE_PLAY_ADD)
	{
		
		// The popup has closed, so the pending flag is cleared and taps are disabled before the
		// chosen item is applied; handleGameItemPlayed re-enables them when the hand is still
		// open.
		playing_add_ons = false;
		
		try{
			removeClickListenerOnCards();
			
			handleGameItemPlayed(data);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	//-----------------------------------------------------------------------------------
	//
	//	ADD_ON STORE CLOSED
	//
	//-----------------------------------------------------------------------------------
	else if (requestCode == GameManager.REQ_CODE_ADD_ON_STORE)
	{
		// Back from the store: the pause is cleared. If the hand is still open, either the stopped
		// bonus countdown restarts or a four-second countdown leads back into the swap chain.
		going_to_store = false;
		
		pausing_game= false;
		
		
		
		if (!turnover){
			
			if (animation_stopped)
			{
				continueWithoutPlayingAddOn();
			}
			else
			{
				startContinueMatchTimer(false);
			}
		}
	}
	
}

/**
 * Assumes cards holds three views; a card hidden by the REMOVE add-on gets its listener back here
 * too.
 */
public void setClickListenerOnCards()
{
	
	cards.get(0).setOnClickListener(clickListener);
	cards.get(1).setOnClickListener(clickListener);
	cards.get(2).setOnClickListener(clickListener);
}
	
/**
 * Disables picking on all three cards.
 */
public void removeClickListenerOnCards()
{
	cards.get(0).setOnClickListener(null);
	cards.get(1).setOnClickListener(null);
	cards.get(2).setOnClickListener(null);
}
	
	
/**
 * When the cards are waiting for a pick and the timer is on, it restarts the bonus countdown from
 * the remaining bonus. Otherwise it resumes the swap chain at the saved step.
 */
public void continueWithoutPlayingAddOn()
{
	

	//riavvio il timer
	if (usetimer && animation_stopped && bonus_per_time>0)
	{
		
		// Remaining bonus back to milliseconds: a bonus of 320 gives 3200 ms. Ticking every 10 ms,
		// the display continues from 320 down to 0.
		int new_bonus_millis_x_countdown = bonus_per_time*10;
		countdownBonusTime = new CountDownTimer(new_bonus_millis_x_countdown, 
				10)

		{
			public void onTick(long millisUntilFinished) {
				bonus_per_time = (int)(millisUntilFinished / 10);
				bonustime.setText("" + bonus_per_time);
			}

			public void onFinish() {
				bonus_per_time = 0;
				bonustime.setText("0");
			}
		};
		countdownBonusTime.start();
	}

	// While the shuffle is still mid-chain, resume from current_anim up to limit_anim as saved by
	// the paused startmatch.
	if (!animation_stopped)
	{
		startmatch(current_anim, limit_anim);
	}
	
}

/**
 * Cancels the resume countdown without touching its label; callers hide the label themselves.
 */
private void stopContinueMatchTimer()
{
	if (continueMatchTimer != null)
	{
		try {
			continueMatchTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/**
 * Shows a countdown for 4000 ms with a tick every 100 ms, then resumes play. With addon true it
 * resumes through continueWithoutPlayingAddOn; otherwise it calls startmatch directly. Any earlier
 * countdown is cancelled first so only one can finish.
 */
private void startContinueMatchTimer(final boolean addon)
{
	if (continueMatchTimer != null)
	{
		try {
			continueMatchTimer.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	continueMatchTimer  = new CountDownTimer(4000, 100)
	{
		@Override
		public void onFinish() {
			
			// Cleared before the resume step runs, so a tap on the add-on buttons after this point
			// follows the normal pause path.
			countdowntocontinue = false;
			
			continueCounterText.setText(String.valueOf(0));

			
			// The resume runs 10 ms later, after the final 0 has been drawn; it also re-enables
			// taps when the cards were already waiting for a pick.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					continueCounterText.setVisibility(View.GONE);
					
					if (animation_stopped)
					{
						setClickListenerOnCards();
					}
					
					if (addon)
					{
						continueWithoutPlayingAddOn();
					}
					else
					{
						startmatch(current_anim, limit_anim);
					}
					
				}
			}, 10);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			// Whole seconds left, rounded down: 2950 ms shows 2.
			int seconds = (int) (millisUntilFinished / 1000);
			continueCounterText.setText(String.valueOf(seconds));
		}
	};
	
	continueCounterText.setVisibility(View.VISIBLE);
	// Starts at "3" because the first tick arrives with a little under 4000 ms left, which already
	// rounds down to 3.
	continueCounterText.setText("3");
	continueCounterText.bringToFront();
	countdowntocontinue = true;
	
	continueMatchTimer.start();
	

}

/**
 * Applies the item returned by the add-on popup. Ids are compared case-insensitively, and each
 * played item is removed from the user's items and counted for the match. Then it restarts
 * whichever phase was paused: the bonus countdown if the cards were waiting for a pick, or the
 * resume countdown if the shuffle was mid-chain. Errors are printed and ignored.
 */
private void handleGameItemPlayed(Intent data)
{
	
	pausing_game= false;
	
	try{
		
		// The popup's result carries the played item as a serializable extra under this key.
		GameItem item = (GameItem) data.getSerializableExtra("ADD_PLAYED");
		
		if (item != null){
			Toast.makeText(this, getString(R.string.you_played) + " " + getString(AddOns.getStringTitle(item.getId())), Toast.LENGTH_SHORT).show();
		
		int newpoints =0;
		boolean stop_timer = false;
		boolean start_match = true;
		
		// Slows the remaining swaps. After two plays the multiplier is 1.54, so each step lasts
		// 54% longer.
		if (item.getId().equalsIgnoreCase("SLOWMOTION")){
			slowmotionplayed +=1;
			SLOW_MOTION += 0.27;
		}
		
		else if (item.getId().equalsIgnoreCase("BONUS_500")){
			
			// Bonus items add a fixed amount at once; the level label is rewritten with the
			// unchanged levelcounter.
			newpoints = 500;
			
			points+=newpoints;
			setPointsText(points);
			
			leveltext.setText(getString(R.string.level) + " " + levelcounter);
		}
		
		else if (item.getId().equalsIgnoreCase("BONUS_1000")){

			newpoints = 1000;
			points+=newpoints;
			setPointsText(points);
			
			leveltext.setText(getString(R.string.level) + " " + levelcounter);
		}
		
		else if (item.getId().equalsIgnoreCase("REMOVE")){
			// REMOVE, STOP_TURN and LEVEL_UP clear start_match, so no resume countdown is started
			// below. stop_and_turn restarts the chain itself, and the other two end the hand.
			start_match = false;
			removeCard();
		}
		
		else if (item.getId().equalsIgnoreCase("STOP_TURN")){
			
			start_match = false;
			
			stop_and_turn();
			
		}
		
		
		else if (item.getId().equalsIgnoreCase("STOP_TIMER"))
		{
			// Keeps the countdown below from restarting, and clearing usetimer makes the last step
			// show the full bonus instead of counting.
			stop_timer = true;
			stoptimerplayed +=1;
			usetimer = false;
			
			
		}
		
		else if (item.getId().equalsIgnoreCase("TIMEX2"))
		{
			// The multipliers stack within a hand: TIMEX2 and then TIMEX4 give 8.
			timerX *=2;
		}
		
		else if (item.getId().equalsIgnoreCase("TIMEX4"))
		{
			
			timerX *=4;
		}
		
		else if (item.getId().equalsIgnoreCase("BONUS_2000")){
			
			newpoints = 2000;
			
			points+=newpoints;
			setPointsText(points);
			
			leveltext.setText(getString(R.string.level) + " " + levelcounter);
		}
		
		else if (item.getId().equalsIgnoreCase("LEVEL_UP"))
		{
			
			start_match = false;
			levelUp();
			
		}
		else if (item.getId().equalsIgnoreCase("BONUS_5000")){
			
			newpoints = 5000;
			
			points+=newpoints;
			setPointsText(points);
			
			leveltext.setText(getString(R.string.level) + " " + levelcounter);
		}
		else if (item.getId().equalsIgnoreCase("LIFE_UP"))
		{
			// showLives draws only 0 to 4 lives; a higher count leaves the icons as they were.
			++lives;
			showLives();
		}
		
		else if (item.getId().equalsIgnoreCase("REMOVE_CLOUDS"))
		{
			removeClouds();
		}
		else if (item.getId().equalsIgnoreCase("REMOVE_FOG"))
		{
			removeFog();
		}
		else if (item.getId().equalsIgnoreCase("OPEN_GATE"))
		{
			openGate();
		}
		
		
		//remove item dagli userInfo
		GameInfo.userInfo.removeItem(item);
		// Counts one special as used in this match, after the item has left the user's inventory.
		GameManager.addSpecialUsedDuringMatch(1);
		
		
		//riabilito click cards e riavvio il timer
		if (animation_stopped && !turnover)
			setClickListenerOnCards();
		// The countdown restarts only while the hand is open, the timer was not just stopped, and
		// some bonus remains.
		if (!stop_timer && animation_stopped && !turnover && bonus_per_time>0)
		{
			
			
			
			// Rebuilds the countdown from what remains: a bonus of 250 becomes 2500 ms.
			int new_bonus_millis_x_countdown = bonus_per_time*10;
			countdownBonusTime = new CountDownTimer(new_bonus_millis_x_countdown, 
					10)

			{
				public void onTick(long millisUntilFinished) {
					bonus_per_time = (int)(millisUntilFinished / 10);
					bonustime.setText("" + bonus_per_time);
				}

				public void onFinish() {
					bonus_per_time = 0;
					bonustime.setText("0");
				}
			};
			countdownBonusTime.start();
		}
		
		// Mid-shuffle items resume the swaps through the four-second countdown.
		if (!animation_stopped && start_match)
		{
			startContinueMatchTimer(false);
		}
		
	}
	else
	{
		// No item was played. Cards waiting for a pick get their taps and the countdown back after
		// 200 ms; mid-shuffle play resumes through the countdown with addon true.
		if (animation_stopped)
		{
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setClickListenerOnCards();
					continueWithoutPlayingAddOn();
					
				}
			}, 200);
			
		}
		else
		{
			startContinueMatchTimer(true);
		}
		
	}
	}catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Counts cards that are not GONE; a card removed by the REMOVE add-on is GONE, so the popup
 * receives 2 after one removal.
 */
private int countRemainingCards()
{
	int cardsRem =0;
	for (ImageView card : cards)
	{
		if (card.getVisibility() == View.GONE)
			continue;
		
		++cardsRem;
			
	}
	return cardsRem;
}

/**
 * Hides one losing card. It collects the cardsMap keys whose name is not "win_card", shuffles
 * them, and hides the first visible card whose view id matches the first key. Both losing cards
 * share one key, so in practice the first visible losing card in cards order is chosen. The list
 * must hold at least one key for ids.get(0).
 */
private void removeCard()
{
	ArrayList<Integer> ids = new ArrayList<Integer>();
	 Set<Integer> keys = cardsMap.keySet();
	  Iterator<Integer> iter = keys.iterator();
	  
	 
	  
	  while (iter.hasNext())
	  {
	  	
		  int img_id = iter.next();
		  String cardValue = cardsMap.get(img_id);
		
		  
		  if (cardValue!=null && !cardValue.equalsIgnoreCase("win_card"))
		  {
			  ids.add(img_id);
		  }
		
	  }
	  

	  Collections.shuffle(ids);
	  
	  for (ImageView card : cards) 
		{
	    	// Hidden cards lose their listener as well, so they cannot be picked later.
	    	if (card.getId()== ids.get(0) && card.getVisibility() != View.GONE)
	    	{
	    		card.setOnClickListener(null);
	    		card.setVisibility(View.GONE);
	    		break;
	    	}
	    	
		}
}	

/**
 * Briefly shows the fronts mid-shuffle. Every card whose view id equals a cardsMap key gets that
 * card's face, which covers all three cards. After 2000 ms the backs are restored, and after 2500
 * ms the chain resumes at the saved step unless the cards are already waiting for a pick.
 */
private void stop_and_turn()
{
	
	
	
	//carico il fronte
	 Set<Integer> keys = cardsMap.keySet();
	  Iterator<Integer> iter = keys.iterator();
	  while (iter.hasNext())
	  {
		  int img_id = iter.next();
		  String cardValue = cardsMap.get(img_id);
		  Log.v("3Carte","card clicked: "+ cardValue);
		  // The view id is the drawable id that setImageToCard assigned, so this lookup by name
		  // yields the same image.
		  int new_img_id = getResources().getIdentifier(cardValue,"drawable", getPackageName());
		  
		  Bitmap bMap = BitmapFactory.decodeResource(
					getResources(),new_img_id);
		  
		  for (ImageView card : cards) 
			{
		    	if (card.getId()== img_id)
		    	{
		    		card.setImageBitmap(bMap);
		    	}
		    	
			}
		  
	  }
	
	
	  
	  
	  

	  mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
			
			if (ready){
				
				for (ImageView card : cards) 
				{
					putImageDorsoToCard(card);
				}
				return;
			}
		}
	}, 2000);
	  
	  
	  
	  mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if (ready && !animation_stopped)
				{
					startmatch(current_anim, limit_anim);
					
					return;
				}
			}
		}, 2500);
	
}


/**
 * LEVEL_UP gives a win with the full bonus: the timer is stopped and the bonus is set to 500
 * before scoring. The card fronts are then revealed as in a normal win, and the hand is over as
 * after a pick.
 */
private void levelUp()
{
	//freezo il timer nell'utilizzo delle carte
	countdownBonusTime.cancel();
	// Marks the hand as decided, so a store return does not restart the timer or chain, and hides
	// the add-on button as a pick would.
	turnover=true;
	play_add_on.setVisibility(View.GONE);
	
	bonus_per_time = 500;
	bonustime.setText("" + bonus_per_time);
	
	//carico il fronte
	 Set<Integer> keys = cardsMap.keySet();
	  Iterator<Integer> iter = keys.iterator();
	  while (iter.hasNext())
	  {
		  int img_id = iter.next();
		  String cardValue = cardsMap.get(img_id);
		  Log.v("3Carte","card clicked: "+ cardValue);
		  int new_img_id = getResources().getIdentifier(cardValue,"drawable", getPackageName());
		  
		  Bitmap bMap = BitmapFactory.decodeResource(
					getResources(),new_img_id);
		  
		  for (ImageView card : cards) 
			{
		    	if (card.getId()== img_id)
		    	{
		    		card.setImageBitmap(bMap);
		    	}
		    	
			}
		  
	  }
	

	// Scored with the frozen full bonus and before levelcounter is raised. At level 3 with timerX
	// 1 this gives (1000 + 500) × 3 = 4500.
	int newpoints =computenewPoints();
	
	// Raised before incrementVelocity, whose bands read the new level.
	++levelcounter;
	
	//incremento velocità
	incrementVelocity();
	
	
	points+=newpoints;
	setPointsText(points);
	
	
	leveltext.setText(getString(R.string.level) + " " + levelcounter);
	winlosetext.setText(getString(R.string.points_x_level) + " " + newpoints);
	
	nextleveltext.setText(R.string.next_level);
	nextleveltext.setTextColor(Color.GREEN);
	nextleveltext.setVisibility(View.VISIBLE);
	// Tapping the blinking text starts the next hand through continueListener.
	nextleveltext.setOnClickListener(continueListener);
	nextleveltext.setTag("VISIBLE");
	
	// The blink loop runs until continueListener sets stopBlinking.
	stopBlinking = false;
	blinkText(Color.GREEN);
	
	winlosetext.setVisibility(View.VISIBLE);
	
	showGreatJob();
	
}

/**
 * Raises the static speed factor that divides every swap duration in startmatch. Each win from
 * level 2 to 20 adds 0.09, so at level 20 the factor is 1 + 19 × 0.09 = 2.71 and a step lasts 700
 * / 2.71 ≈ 258 ms. Above 20, only even levels add 0.08; the three upper bands apply the same rule.
 */
private void incrementVelocity()
{
	//incremento velocità
	
	Log.d(TAG, "levelcounter: " + levelcounter);
	
	//livelli 2..20 --> aumento a ogni livello
	if (levelcounter > 1 && levelcounter <= 20)
	{
		Log.d(TAG, "aumento velocità lev<10");
		level += VEL_INCREMENT_STEP_1;
	}
	//20 < lev <= 30 --> aumento ogni 2 livelli
	else if (levelcounter > 20 && levelcounter <= 30) 
	{
		Log.d(TAG, "(" + levelcounter + " % " + "2) = " + (levelcounter % 2));
		
		// Odd levels above 20 leave the speed unchanged.
		if ((levelcounter % 2) == 0)
		{	
			Log.d(TAG, "aumento velocità lev>20 <30");
			level += VEL_INCREMENT_STEP_2;
		}
	}
	//30 < lev <= 40 --> aumento ogni 2 livelli
	else if (levelcounter > 30 && levelcounter <= 40) 
	{
		Log.d(TAG, "(" + levelcounter + " % " + "2) = " + (levelcounter % 2));
		
		if ((levelcounter % 2) == 0)
		{
			Log.d(TAG, "aumento velocità lev>30 <40");
			level += VEL_INCREMENT_STEP_2;
		}
	}
	//levelcounter > 40 --> aumento ogni 2 livelli
	else if (levelcounter > 40) 
	{
		Log.d(TAG, "(" + levelcounter + " % " + "2) = " + (levelcounter % 2));
		
		if ((levelcounter % 2) == 0)
		{
			Log.d(TAG, "aumento velocità lev>40");
			
			level += VEL_INCREMENT_STEP_2;
		}
	}
	
	Log.d(TAG, "level: " + level);
	
}

/**
 * Points for a win: (1000 + bonus × timerX) × level just won. A bonus of 320 with timerX 2 at
 * level 4 gives (1000 + 640) × 4 = 6560.
 */
private int computenewPoints()
{

	return (1000 + (bonus_per_time*timerX))*levelcounter;
}

/**
 * Shows a spinner that the user cannot dismiss; it stays until stopShowingSendPoints or
 * changeSendScoreMessage closes it.
 */
public void showSendScore()
{
	pbarDialog = new ProgressDialog(this);
	pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	pbarDialog.setMessage(getString(R.string.sending_score));
	pbarDialog.setCancelable(false);
	pbarDialog.show();
}

/**
 * Shows a final message on the spinner, then 3000 ms later dismisses it and finishes the activity.
 * If pbarDialog is null at that time, the delayed step does nothing and the activity stays open.
 */
public void changeSendScoreMessage(String message)
{
	if (pbarDialog != null)
		try {
			pbarDialog.setMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	
	
	// A fresh Handler on the calling thread's looper runs the delayed close.
	Handler handler = new Handler();
	handler.postDelayed(new Runnable() {

		@Override
		public void run() {
			if (pbarDialog != null)
				try {
					if (pbarDialog.isShowing()) {
						pbarDialog.dismiss();
					}
					ms.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}, 3000);
	
	
}

/**
 * Created when the activity object is built. It runs 60000 ms with ignored ticks, and on finishing
 * shows the send-error message, which in turn closes the activity 3 s later.
 */
CountDownTimer sendScoreTimer = new CountDownTimer(60000, 10000)
{
	@Override
	public void onTick(long millisUntilFinished) {
		
	}
	
	@Override
	public void onFinish() {
		changeSendScoreMessage(getString(R.string.sending_score_error));
	}
};

/**
 * Starts the 60-second limit for sending a score; cancelSendingScoreTimer stops it.
 */
public void startSendingScoreTimer()
{
	this.sendScoreTimer.start();
}

public void cancelSendingScoreTimer()
{
	try{
		this.sendScoreTimer.cancel();
	}catch (Exception e) {
		e.printStackTrace();
	}
}

/**
 * Starts a new hand. It resets the per-hand flags and counters but not points, lives or the static
 * level values. Then it draws the overlays for the hand and deals new card views.
 */
public void initGame()
{
	cards.clear();
	
	//resetto array cards and images
	cardsMap.clear();
	
	lasthand=false;
	
	// Timer multipliers and STOP_TIMER last for a single hand.
	timerX=1;
	
	animation_stopped = false;
	
	
	usetimer = true;
	// Each hand's bonus countdown starts from 5000 ms.
	bonus_millis_x_countdown = 5000;
	
	showClouds=false;
	showFog=false;
	showGate=false;
	
	
	
	
	slowmotionplayed=0;
	stoptimerplayed=0;
	
	turnover=false;
	
	countdowntocontinue = false;
	
	
	
	//estrazione casuale degli effetti speciali: meno slot vuoti ai livelli alti
	if (levelcounter >0 && levelcounter <=5)
	{
		// Pool of 32 slots: 4 clouds, 4 fog, 4 gate, 20 empty. Slot 0 gives clouds with chance
		// 4/32 = 1/8. Slot 1 gives fog or gate, each with chance 1/8, so fog and gate never appear
		// together.
		int empty=0;
		int gate =1;
		int fog = 2;
		int cloud = 3;
		ArrayList<Integer> spec_eff = new ArrayList<Integer>();
		
		for (int i =0; i< 4; i++)
			spec_eff.add(cloud);
		for (int i =0; i< 4; i++)
			spec_eff.add(fog);
		for (int i =0; i< 4; i++)
			spec_eff.add(gate);
		for (int i =0; i< 20; i++)
			spec_eff.add(empty);
			
			
		Collections.shuffle(spec_eff);
		
		//clouds
		if (spec_eff.get(0)==cloud) showClouds=true;
		
		//gate || fog
		if(spec_eff.get(1)==fog) showFog=true;
		else if(spec_eff.get(1)==gate) showGate=true;	
		
		
	}
	else if (levelcounter >5 && levelcounter <=8)
	{
		
		// Levels 6 to 8 use 12 empty slots in a pool of 24, raising each overlay's chance to 1/6.
		int empty=0;
		int gate =1;
		int fog = 2;
		int cloud = 3;
		ArrayList<Integer> spec_eff = new ArrayList<Integer>();
		
		for (int i =0; i< 4; i++)
			spec_eff.add(cloud);
		for (int i =0; i< 4; i++)
			spec_eff.add(fog);
		for (int i =0; i< 4; i++)
			spec_eff.add(gate);
		for (int i =0; i< 12; i++)
			spec_eff.add(empty);
			
			
		Collections.shuffle(spec_eff);
		
		//clouds
		if (spec_eff.get(0)==cloud) showClouds=true;
		
		//gate || fog
		if(spec_eff.get(1)==fog) showFog=true;
		else if(spec_eff.get(1)==gate) showGate=true;	
		
	}
	else if (levelcounter >8 && levelcounter <=14)
	{
		
		// Levels 9 to 14 use 7 empty slots in a pool of 19, so each overlay's chance is 4/19.
		int empty=0;
		int gate =1;
		int fog = 2;
		int cloud = 3;
		ArrayList<Integer> spec_eff = new ArrayList<Integer>();
		
		for (int i =0; i< 4; i++)
			spec_eff.add(cloud);
		for (int i =0; i< 4; i++)
			spec_eff.add(fog);
		for (int i =0; i< 4; i++)
			spec_eff.add(gate);
		for (int i =0; i< 7; i++)
			spec_eff.add(empty);
			
			
		Collections.shuffle(spec_eff);
		
		//clouds
		if (spec_eff.get(0)==cloud) showClouds=true;
		
		//gate || fog
		if(spec_eff.get(1)==fog) showFog=true;
		else if(spec_eff.get(1)==gate) showGate=true;	
		
	}	
	else if (levelcounter >14)
	{
		
		// From level 15 only 2 of 14 slots are empty, so each overlay's chance is 2/7.
		int empty=0;
		int gate =1;
		int fog = 2;
		int cloud = 3;
		ArrayList<Integer> spec_eff = new ArrayList<Integer>();
		
		for (int i =0; i< 4; i++)
			spec_eff.add(cloud);
		for (int i =0; i< 4; i++)
			spec_eff.add(fog);
		for (int i =0; i< 4; i++)
			spec_eff.add(gate);
		for (int i =0; i<2; i++)
			spec_eff.add(empty);
			
			
		Collections.shuffle(spec_eff);
		
		//clouds
		if (spec_eff.get(0)==cloud) showClouds=true;
		
		//gate || fog
		if(spec_eff.get(1)==fog) showFog=true;
		else if(spec_eff.get(1)==gate) showGate=true;	
		
	}
	
	Log.d(TAG, "##showClouds: " + showClouds);
	Log.d(TAG, "##showFog: " + showFog);
	Log.d(TAG, "##showGate: " + showGate);
	
	// Clouds appear at once. Fog appears when the third card is dealt, and the gate after the
	// cards turn face down in showCards.
	if (showClouds)
		showClouds();
	
	ArrayList<Integer> ints = new ArrayList<Integer>();
	ints.add(2);
	ints.add(2);
	
	for (int i = 0; i < 10 ;i++)
	{
		Collections.shuffle(ints);
	}
	
	
	
	//si fanno le carte
	if (ints.get(0) == 1 )
	{
		
		
		setImageDorsoToCard(x_card1);
		setImageDorsoToCard(x_card2);
		setImageDorsoToCard(x_card3);
		
		
		carte = new ArrayList<Carta>();
		Carta carta = new Carta();
		carta.setNome("lose_card");
		carte.add(carta);
		
		carta = new Carta();
		carta.setNome("win_card");
		carte.add(carta);
		
		carta = new Carta();
		carta.setNome("lose_card");
		carte.add(carta);
		
		Collections.shuffle(carte);
		Collections.shuffle(carte);
		
		
		showCards();
	}
	else
	{
		
		prepareShowingCards();
		
		
	}
	
}

/**
 * Slides the cloud overlay in from the right edge over 150 ms and raises it above the cards.
 */
public void showClouds()
{
	float fW = deviceWidth;
    Animation t_anim = new TranslateAnimation(fW, 0f, 0f, 0f);
    t_anim.setDuration(150);
    
    clouds.setVisibility(View.VISIBLE);
    clouds.bringToFront();
    clouds.startAnimation(t_anim);
}
/**
 * Slides the clouds out to the right and hides them when the slide ends. The flag is cleared at
 * once, so bringTofront stops raising the overlay.
 */
public void removeClouds()
{
	float fW = deviceWidth;
    Animation t_anim = new TranslateAnimation(0f, fW, 0f, 0f);
    t_anim.setDuration(150);
    t_anim.setAnimationListener(new AnimationListener()
	{

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			clouds.setVisibility(View.GONE);
		}
	});
    
    clouds.startAnimation(t_anim);
    showClouds = false;
}
/**
 * Fades the fog in over 300 ms above the cards.
 */
public void showFog()
{
	 AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
	 alphaAnim.setDuration(300);
	 
	 fog.setVisibility(View.VISIBLE);
	 fog.bringToFront();
	 
	 fog.startAnimation(alphaAnim);
}
/**
 * Fades the fog out over 300 ms, then hides it.
 */
public void removeFog()
{
	 AlphaAnimation alphaAnim = new AlphaAnimation(1,0);
	 alphaAnim.setDuration(300);
	 
	 alphaAnim.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fog.setVisibility(View.GONE);
			}
		});
	 
	 fog.startAnimation(alphaAnim);
	 showFog =false;
}

/**
 * The two gate halves slide in from opposite screen edges over 150 ms and meet in place above the
 * cards.
 */
public void showGate()
{
	float fW = deviceWidth;
    Animation t_anim_dx = new TranslateAnimation(fW, 0f, 0f, 0f);
    t_anim_dx.setDuration(150);
    
    Animation t_anim_sx = new TranslateAnimation(-fW, 0f, 0f, 0f);
    t_anim_sx.setDuration(150);
    
    gate_sx.setVisibility(View.VISIBLE);
    gate_sx.bringToFront();
    gate_sx.startAnimation(t_anim_sx);
    
    gate_dx.setVisibility(View.VISIBLE);
    gate_dx.bringToFront();
    gate_dx.startAnimation(t_anim_dx);
}

/**
 * Slides each gate half back out its own side over 200 ms and hides it at the end.
 */
public void openGate()
{
	float fW = deviceWidth;
	Animation t_anim_dx = new TranslateAnimation(0f, fW, 0f, 0f);
    t_anim_dx.setDuration(200);
    t_anim_dx.setAnimationListener(new AnimationListener()
	{

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			gate_dx.setVisibility(View.GONE);
		}
	});
    
    Animation t_anim_sx = new TranslateAnimation(0f, -fW, 0f, 0f);
    t_anim_sx.setDuration(200);
    t_anim_sx.setAnimationListener(new AnimationListener()
	{

		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			gate_sx.setVisibility(View.GONE);
		}
	});
    
    gate_sx.startAnimation(t_anim_sx);
    gate_dx.startAnimation(t_anim_dx);
    showGate =false;
}


/**
 * Deals three face-down cards into slots 0, 1 and 2, so cards ends up in slot order. Each card
 * flies in from an offset of -1000, 0 or +1000 px per axis. xints is shuffled only here, so all
 * three share one x offset, while yints is reshuffled before each later card. Card A starts at 0
 * ms (400 ms flight), B at 200 ms and C at 400 ms (800 ms each). At 600 ms the deck is built and
 * showCards begins.
 */
public void prepareShowingCards()
{
	// le tre carte coperte entrano una dopo l'altra da posizioni casuali fuori schermo
	
	
	ImageView card=null;
	
	
	// The first card starts flying at once; the later ones are posted on mHandler.
	card= setImageDorsoToCardForAnim(x_card1);
	
	final ArrayList<Integer> xints = new ArrayList<Integer>();
	xints.add(1000);
	xints.add(0);
	xints.add(-1000);
	
	for (int i = 0; i < 10 ;i++)
	{
		Collections.shuffle(xints);
	}
	
	final ArrayList<Integer> yints = new ArrayList<Integer>();
	yints.add(1000);
	yints.add(0);
	yints.add(-1000);
	
	for (int i = 0; i < 10 ;i++)
	{
		Collections.shuffle(yints);
	}
	
	AnimationSet aSet = getAnimationForDorso(xints.get(0), //x from 
			yints.get(0), 400);
	card.startAnimation(aSet);
	
//B CARD
	long duration = aSet.getDuration();
	
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			ImageView card = setImageDorsoToCardForAnim(x_card2);
			
			
			
			// Reshuffling yints may give card B a different vertical start than card A.
			for (int i = 0; i < 100 ;i++)
			{
				Collections.shuffle(yints);
			}
			
			
			AnimationSet aSet = getAnimationForDorso(xints.get(0), //x from
					yints.get(0), 800);
			card.startAnimation(aSet);
			
			
		}
	}, 200);
	
	
	
	//C CARD
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			ImageView card = setImageDorsoToCardForAnim(x_card3);
			
			for (int i = 0; i < 100 ;i++)
			{
				Collections.shuffle(yints);
			}
			
			
			AnimationSet aSet = getAnimationForDorso(xints.get(0), //x from
					yints.get(0), 800);
			card.startAnimation(aSet);
			
			// Fog fades in together with the last dealt card.
			if (showFog)
				showFog();
		}
	}, 200 + 200);
	
	
	
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			
			// Deck of two losing names and one winning name, read by showCards above
			// arrowChangingPosLevel.
			carte = new ArrayList<Carta>();
			Carta carta = new Carta();
			carta.setNome("lose_card");
			carte.add(carta);
			
			carta = new Carta();
			carta.setNome("win_card");
			carte.add(carta);
			
			
			carta = new Carta();
			carta.setNome("lose_card");
			carte.add(carta);
			
			Collections.shuffle(carte);
			Collections.shuffle(carte);
			
			showCards();
		}
	}, 200 +400);
	
}

/**
 * Removes all three card views from the layout, including one hidden by REMOVE, empties both
 * lists, and deals a new hand with new views.
 */
public void continueGame()
{
	
	ImageView cardA = cards.get(0);
	cardA.setBackgroundDrawable(null);
	bg.removeView(cardA);
	
	ImageView cardB = cards.get(1);
	cardB.setBackgroundDrawable(null);
	bg.removeView(cardB);
	
	ImageView cardC = cards.get(2);
	cardC.setBackgroundDrawable(null);
	bg.removeView(cardC);
	
	cards.clear();
	
	//resetto array cards and images
	cardsMap.clear();
	
	initGame();
	
}

/**
 * Runs the face-up phase on a fixed timeline. At 500, 1000 and 1500 ms it shows the fronts of
 * cards 0, 1 and 2, then places the arrow at 1800 ms. It turns the cards face down at 2000, 2500
 * and 3000 ms and drops the gate at 3200 ms. At 3500 ms it builds the swap plan and starts the
 * shuffle.
 */
private void showCards()
{
	
	// Above arrowChangingPosLevel the deck is shuffled again, and its order picks the winning
	// slot.
	if (levelcounter > arrowChangingPosLevel )
		Collections.shuffle(carte);
	
	
	mHandler.postDelayed(new Runnable() {
		

		@Override
		public void run() {
			
			String carta ="lose_card";
			if (levelcounter > arrowChangingPosLevel )
			{
				carta = carte.get(0).getCarta();
			}
			// Only the slot holding the winning card writes arrowpos, so it ends as that slot's
			// index.
			if (carta!=null && carta.equalsIgnoreCase("win_card"))
				arrowpos=0;
			// Also sets the view id and tag and records the card in cardsMap, which the pick later
			// reads.
			setImageToCard(cards.get(0), carta, true);
		}
	}, 500);
	
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			String carta ="win_card";
			if (levelcounter > arrowChangingPosLevel )
			{
				carta = carte.get(1).getCarta();
			}
			if (carta!=null && carta.equalsIgnoreCase("win_card"))
				arrowpos=1;
			setImageToCard(cards.get(1), carta, true);
		}
	}, 1000);
	
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			String carta ="lose_card";
			if (levelcounter > arrowChangingPosLevel )
			{
				carta = carte.get(2).getCarta();
			}
			if (carta!=null && carta.equalsIgnoreCase("win_card"))
				arrowpos=2;
			setImageToCard(cards.get(2), carta, true);
		}
	}, 1500);
	
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {

			followtext.setVisibility(View.VISIBLE);
			
			Log.d(TAG, "arrowpos: " + arrowpos);
			Log.d(TAG, "leftMArrow[arrowpos]: " + leftMArrow[arrowpos]);
			
			RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) freccia.getLayoutParams();
			
			
			// Puts the arrow above the winning slot using the margin table of the current position
			// set.
			par.leftMargin = leftMArrow[arrowpos];
			freccia.setLayoutParams(par);
			freccia.setVisibility(View.VISIBLE);
			
		}
	}, 1800);
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			putImageDorsoToCard(cards.get(0));
		}
	}, 2000);
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			putImageDorsoToCard(cards.get(1));
		}
	}, 2500);
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			putImageDorsoToCard(cards.get(2));
		}
	}, 3000);
	
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			if (showGate)
				showGate();
		}
	}, 3000 + 200);
	
	
	
	
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			
			followtext.setVisibility(View.INVISIBLE);
			freccia.setVisibility(View.INVISIBLE);
			
			// intervallo del numero di scambi, piu' ampio se c'e' un effetto speciale
			int d_limit = 8;
			int h_limit = 13;
			
			
			
			// Swap-count bands. Up to level 10 the range is 8–13, or 12–16 with an overlay. Levels
			// 11–20 use 10–15, or 15–18. Levels 21–30 use 10–15, or 13–18. Above 30 the range is
			// 8–17, or 13–18. At level 12 with fog, for example, the count is one of 15, 16, 17 or
			// 18.
			if (levelcounter > 0 && levelcounter <=10)
			{		
					d_limit = 8;
					h_limit = 13;
					if (showClouds || showFog || showGate)
					{
						d_limit = 12;
						h_limit = 16;
					}
					
				
			}
			else if (levelcounter > 10 && levelcounter <=20)
			{
				d_limit = 10;
				h_limit = 15;
				
				if (showClouds || showFog || showGate)
				{
					d_limit =15;
					h_limit =18;
				}
			}
			else if (levelcounter > 20 && levelcounter <=30)
			{
				//---------------------------------------------------------------------
				d_limit = 10;
				h_limit = 15;
				
				if (showClouds || showFog || showGate)
				{
					d_limit =13;
					h_limit =18;
				}
				//---------------------------------------------------------------------
				
				
				
			}
			else if (levelcounter > 30 && levelcounter <=40)
			{	
				//---------------------------------------------------------------------
				d_limit = 8;
				h_limit = 17;
				if (showClouds || showFog || showGate)
				{
					d_limit =13;
					h_limit =18;
				}
				
				//---------------------------------------------------------------------
			}
			else if (levelcounter > 40)
			{	
				//---------------------------------------------------------------------
				d_limit = 8;
				h_limit = 17;
				if (showClouds || showFog || showGate)
				{
					d_limit =13;
					h_limit =18;
				}
				//---------------------------------------------------------------------
			}
			
			// Every value in the inclusive band is equally likely; the band 8 to 13 gives six
			// choices.
			ArrayList<Integer> limit = new ArrayList<Integer>();
			
			for (int i = d_limit; i <= h_limit; i++)
			{
				limit.add(i);
			}
			
			Collections.shuffle(limit);
			
			// One shuffled permutation of 0, 1 and 2 per step. In a two-card step the first two
			// indexes swap and the third stays still.
			animation_flow = new ArrayList<ArrayList<Integer>>(limit.get(0));
			
			for (int h = 1; h <= limit.get(0); h++)
			{
				
				ArrayList<Integer> ints = new ArrayList<Integer>();
				ints.add(0);
				ints.add(1);
				ints.add(2);
					
					
				Collections.shuffle(ints);
				
				animation_flow.add(ints);
				
			}

			
			
			// The add-on button becomes active only once the shuffle starts.
			play_add_on.setOnClickListener(play_add_onListener);
			
			// startmatch runs steps j = 1, 2, … and ends the chain when j + 1 reaches the limit. A
			// limit of 10 therefore animates steps 1 to 9, and step 9 becomes the last hand.
			beforeStartMatch(1, limit.get(0));
		}
	}, 3500);
		

}

/**
 * Shows both add-on buttons, wires the store button, and starts the swap chain at step j.
 */
private void beforeStartMatch(int j, int limit)
{	
	play_add_on.setVisibility(View.VISIBLE);
	special_store_score.setVisibility(View.VISIBLE);
	special_store_score.setOnClickListener(specialStoreScoreListener);
	
	startmatch(j,limit);
}

/**
 * Each position set gives the slot left margins, top margin and card size in pixels, plus arrow
 * margins that centre the arrow over each slot.
 */
private void setQvgaPositions()
{
	x_card1 =20;
	x_card2 =90;
	x_card3 =160;
	topMargin = 110;
	card_width = 60;
	card_height = 92;
	
	leftMArrow[0]=40;
	leftMArrow[1]=110;
	leftMArrow[2]=180;
}

private void setQvgaNormalPositions()
{
	x_card1 =20;
	x_card2 =90;
	x_card3 =160;
	topMargin = 160;
	card_width = 60;
	card_height = 92;
	
	leftMArrow[0]=40;
	leftMArrow[1]=110;
	leftMArrow[2]=180;
}

private void setHvgaPositions()
{
	
	// Slots step by 97 px: an 85 px card plus a 12 px gap. The arrow sits 27 px inside each slot.
	x_card1 =20;
	x_card2= 117;
	x_card3= 214;
	topMargin = 180;
	card_width = 85;
	card_height = 131;
	
	leftMArrow[0]=47;
	leftMArrow[1]=144;
	leftMArrow[2]=241;
}

private void setWvgaPositions()
{
	
	// Slots step by 162 px: a 125 px card plus a 37 px gap.
	x_card1 =20;
	x_card2= 182;
	x_card3= 344;
	topMargin = 290;
	card_width = 125;
	card_height = 193;
	
	leftMArrow[0]=59;
	leftMArrow[1]=221;
	leftMArrow[2]=383;
}

private void setQhdPositions()
{
	x_card1 =50;
	x_card2= 207;
	x_card3= 364;
	topMargin = 400;
	card_width = 125;
	card_height = 193;
	
	leftMArrow[0]=90;
	leftMArrow[1]=247;
	leftMArrow[2]=404;
}

private void setTabletPositions()
{
	x_card1 =30;
	x_card2= 217;
	x_card3= 404;
	topMargin = 400;
	card_width = 165;
	card_height = 255;
	
	leftMArrow[0]=88;
	leftMArrow[1]=275;
	leftMArrow[2]=462;
}

private void setXwvgaPositions()
{
	
	x_card1 =100;
	x_card2= 317;
	x_card3= 534;
	topMargin = 550;
	card_width = 165;
	card_height = 255;
	
	leftMArrow[0]=148;
	leftMArrow[1]=365;
	leftMArrow[2]=582;
}


/**
 * Shows the named card's face. It sets the view id to that drawable's resource id and the tag to
 * the name, and records the pair in cardsMap. Two cards with the same name therefore get the same
 * view id.
 */
private void setImageToCard(ImageView card, String cardValue, boolean putCard1)
{
	
	int img_id = getResources().getIdentifier(cardValue,"drawable", getPackageName());
	Bitmap bMap = BitmapFactory.decodeResource(
			getResources(),img_id);
	
		card.setImageBitmap(bMap);
		card.setId(img_id);
		card.setTag(cardValue);
		cardsMap.put(img_id, cardValue);
		
	}


	/**
	 * Opens cowUrl when the view it is attached to is tapped.
	 */
	View.OnClickListener cowlistener = new View.OnClickListener()
	{
		public void onClick(View v) {
			doOpenCowPage();
		}

	};
	View.OnClickListener bannerClick = new View.OnClickListener()
	{
		public void onClick(View v) {
		}

	};

	/**
	 * Handles the player's pick. It ends the hand, freezes the bonus, removes any overlay, and
	 * reveals the tapped card by looking up its name by view id. It then disables all taps. A
	 * winning card scores and advances the level; a losing card costs a life and, at zero lives,
	 * opens the game-over popup.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			
			turnover=true;
			
			// Stops the countdown so bonus_per_time keeps its last value for scoring.
			countdownBonusTime.cancel();
			
			
			
			if (showClouds)
				removeClouds();
			if (showFog)
				removeFog();
			if (showGate)
				openGate();
			
			ready=true;
			int img_id = v.getId();
			
			// Both losing cards share one view id, so either of them maps to "lose_card".
			String cardValue = cardsMap.get(img_id);
			
			
			Log.v("3Carte","card clicked: "+ cardValue);
			
			Log.v("3Carte","card tag: "+ v.getTag());
			
			
			
			int new_img_id = getResources().getIdentifier(cardValue,"drawable", getPackageName());
			
			Bitmap bMap = BitmapFactory.decodeResource(
					getResources(),new_img_id);
			
			((ImageView)v).setImageBitmap(bMap);
			
			
			cards.get(0).setOnClickListener(null);
			cards.get(1).setOnClickListener(null);
			cards.get(2).setOnClickListener(null);
			
			play_add_on.setVisibility(View.GONE);
			
			// The store button stays usable after the pick.
			special_store_score.setOnClickListener(specialStoreScoreListener);
			

			Log.v("3Carte","card clicked: "+ cardValue);
		    if (cardValue!=null && cardValue.equalsIgnoreCase("win_card"))
		    {
		    	// Scored before levelcounter is raised: a bonus of 410 at level 2 with timerX 1
		    	// gives (1000 + 410) × 2 = 2820.
		    	int newpoints = computenewPoints();
		    	
		    	++levelcounter;
		    	
		    	
		    	//incremento velocità
		    	incrementVelocity();
		    	
		    	
		    	
		    	points+=newpoints;
		    	
		    	setPointsText(points);
		    	
		    	
		    	leveltext.setText(getString(R.string.level) + " " + levelcounter);
		    	winlosetext.setText(getString(R.string.points_x_level) + " " + newpoints);
		    	
		    	nextleveltext.setText(R.string.next_level);
		    	nextleveltext.setTextColor(Color.GREEN);
		    	nextleveltext.setVisibility(View.VISIBLE);
		    	nextleveltext.setOnClickListener(continueListener);
		    	nextleveltext.setTag("VISIBLE");
		    	
		    	stopBlinking = false;
		    	blinkText(Color.GREEN);
		    	
		    	winlosetext.setVisibility(View.VISIBLE);
		    	
		    	showGreatJob();
		    	
		    }
		    else
		    {
		    	// showLives redraws the icons for the new count.
		    	--lives;
		    	showLives();
		    	showFail();
		    	
		    	// With lives left, the blinking red text lets the player start the next hand; the
		    	// bonus labels are hidden.
		    	if (lives >0)
		    	{
		    		
		    		
		    		
		    		bonustime.setVisibility(View.INVISIBLE);
		    		bonustimelabel.setVisibility(View.INVISIBLE);
		    		
			    	winlosetext.setText(getString(R.string.you_lose));
			    	nextleveltext.setText(R.string.next_level);
			    	nextleveltext.setTextColor(Color.RED);
			    	nextleveltext.setVisibility(View.VISIBLE);
			    	nextleveltext.setOnClickListener(continueListener);
			    	nextleveltext.setTag("VISIBLE");
			    	
			    	stopBlinking = false;
			    	blinkText(Color.RED);
			    	
			    	winlosetext.setVisibility(View.VISIBLE);
		    	}
		    	else
		    	{
		    		// At zero lives the match is logged as completed and the game-over popup
		    		// opens; no continue listener is attached.
		    		Analytics.logEvent(Analytics.EVENT_ID_MATCH_COMPLETED, null);
		    		
		    		nextleveltext.setText(getString(R.string.game_over));
		    		handleGameOver(points, levelcounter);
		    	}
		    	
		    }
		   
		  }
	};
	
	/**
	 * Stops the blink loop and starts the next hand.
	 */
	View.OnClickListener continueListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			nextleveltext.setVisibility(View.GONE);
			stopBlinking = true;
			doContinue();		
		}
	};
	
	
	/**
	 * Opens the store now if the resume countdown is running. Otherwise it requests a pause. With
	 * the cards already waiting on the last hand, the store opens at once (and the bonus countdown
	 * is stopped). Mid-shuffle, the next startmatch call opens it after the current step.
	 */
	View.OnClickListener specialStoreScoreListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			if (countdowntocontinue)
			{
				countdowntocontinue = false;
				stopContinueMatchTimer();
				continueCounterText.setVisibility(View.GONE);
				openAddOnStore();
			}
			else
			{
				if (animation_stopped)
				{
					countdownBonusTime.cancel();
				}
				
				pausing_game=true;
				going_to_store = true;
				
				if (animation_stopped && lasthand)
				{
					openAddOnStore();
				}
			}
			
		}
	};
	
	/**
	 * Same flow as the store button but for the add-on popup, and only when the user's item list
	 * is not null. A null list shows a toast instead.
	 */
	View.OnClickListener play_add_onListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			
			if (GameInfo.userInfo.getItems() != null)
			{
				if (countdowntocontinue)
				{
					countdowntocontinue = false;
					stopContinueMatchTimer();
					continueCounterText.setVisibility(View.GONE);
					playAddOnPopUp();
				}
				else
				{
					if (animation_stopped)
					{
						countdownBonusTime.cancel();
					}
					pausing_game=true;
					playing_add_ons = true;
					Log.d(TAG, "play_add_onListener: pausing_game: " + pausing_game);
					Log.d(TAG, "play_add_onListener: lasthand: " + lasthand);
					if (animation_stopped && lasthand)
					{
						playAddOnPopUp();
					}
				}
			}
			else{
				Toast.makeText(TreCarte.this, getString(R.string.no_specials), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Restores the normal add-on listener and resumes the swap chain from the saved step.
	 */
	View.OnClickListener pause_add_onListener = new View.OnClickListener()
	{
		public void onClick(View v) {
			play_add_on.setOnClickListener(play_add_onListener);
			
			pausing_game=false;
			
			startmatch(current_anim, limit_anim);
			
		}
	};
	
	/**
	 * Field initialisers run in order, so this first countdown uses the 5000 ms set above. Each
	 * tick stores milliseconds / 10, counting 500 down to 0, and finishing pins the bonus at 0.
	 * doContinue and the resume paths replace this object with a fresh countdown.
	 */
	CountDownTimer countdownBonusTime = new CountDownTimer(bonus_millis_x_countdown, 
			10)

	{
		public void onTick(long millisUntilFinished) {
			bonus_per_time = (int)(millisUntilFinished / 10);
			bonustime.setText("" + bonus_per_time);
		}

		public void onFinish() {
			bonus_per_time = 0;
			bonustime.setText("0");
		}
	};
	

	/**
	 * Builds each TextView that the score switchers flip between: orange style, 18 sp, centred at
	 * the top.
	 */
	@Override
	public View makeView() {
		TextView t = new TextView(this);
		t.setTextAppearance(this, R.style.CodeFontScopaOrange);
		
		t.setGravity(Gravity.TOP | Gravity.CENTER);
		t.setTextSize(18);	
		
		return t;
	}


	@Override 
	protected void onPause() {
		
		super.onPause();
		active = false;
		Log.always("TreCarte", "pausing activity");
	}

	@Override 
	protected void onResume() {
		super.onResume();
		active = true;
		Log.always("TreCarte", "resuming activity");
		// The ad platform is initialised again on every resume, not only in onCreate.
		AdPlatform.initAd(this);
	}
	
	/**
	 * Adds a face-down card view to the layout and appends it to cards. The layout params are read
	 * after addView, which gives the view its RelativeLayout params. They are then changed in
	 * place.
	 */
	private void setImageDorsoToCard(int left)
	{
		
		ImageView card = new ImageView(this);
		bg.addView(card);
		
		String cardName = "dorso";
		
		int img_id = getResources().getIdentifier(cardName,"drawable", getPackageName());
		Bitmap bMap = BitmapFactory.decodeResource(
				getResources(),img_id);
		card.setImageBitmap(bMap);
		
		
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) card.getLayoutParams();
		par.topMargin = topMargin;
		par.width = card_width;
		par.height = card_height;
		par.leftMargin = left;
		
		cards.add(card);
		
		
	}
	
	/**
	 * Same as setImageDorsoToCard, but also raises the card with overlays kept on top, and returns
	 * it so the caller can animate it.
	 */
	private ImageView setImageDorsoToCardForAnim(int left)
	{
		ImageView card = new ImageView(this);
		
		
		bg.addView(card);
		bringTofront(card);
		
		
		
		String cardName = "dorso";
		
		int img_id = getResources().getIdentifier(cardName,"drawable", getPackageName());
		Bitmap bMap = BitmapFactory.decodeResource(
				getResources(),img_id);
		card.setImageBitmap(bMap);
		
		
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) card.getLayoutParams();
		par.topMargin = topMargin;
		par.width = card_width;
		par.height = card_height;
		par.leftMargin = left;
		
		cards.add(card);
		
		
		return card;
	}
	
	/**
	 * Turns an existing card face down without changing its id, tag or cardsMap entry.
	 */
	private void putImageDorsoToCard(ImageView card)
	{
		String cardName = "dorso";
		
		int img_id = getResources().getIdentifier(cardName,"drawable", getPackageName());
		Bitmap bMap = BitmapFactory.decodeResource(
				getResources(),img_id);
		card.setImageBitmap(bMap);
	}
	
	
	
	/**
	 * Plays swap step j of limit and schedules the next one. A step lasts 700 / level ×
	 * SLOW_MOTION ms; at level 4 the factor is 1.27, so one SLOWMOTION (1.27) brings it back to
	 * 700 ms. The animations only move the drawing, so after the step's duration the saved target
	 * margins are written into the layout params. Then step j + 1 runs, or the final step enables
	 * picking.
	 */
	private void startmatch(int j, int limit)
	{
		
		Log.d(TAG, "startmatch: pausing_game: " + pausing_game);
		Log.d(TAG, "startmatch: lasthand: " + lasthand);
		
		Log.d(TAG, "------SLOW_MOTION: " + SLOW_MOTION);
		Log.d(TAG, "------(GameInfo.ANIM_DURATION/level): " + (700.0/level));
		
		double dur =  ((700.0/level) * SLOW_MOTION);
		
		Log.d(TAG, "------dur: " + dur);
		
		// A pause request stores the step so onActivityResult or a countdown can call startmatch
		// again with the same j and limit.
		if (pausing_game)
		{
			
			Log.d(TAG, "opening popup");
			
			current_anim = j;
			limit_anim = limit;
			
			AnimationSet aanim =getAnimationMove(0, (long)dur, false, cardA,false);
	       	AnimationSet banim =getAnimationMove(0, (long)dur, false, cardA,false);
	       	AnimationSet canim =getAnimationMove(0, (long)dur, false, cardA,false);
			
			cardA.startAnimation(aanim);
			cardB.startAnimation(banim);
			cardC.startAnimation(canim);
			
			
			if (playing_add_ons)
				playAddOnPopUp();
			else if (going_to_store)
			{
				openAddOnStore();
			}
		}
		else
		{
			// Indexes into cards for this step; they select the views, not screen slots.
			int int0 = animation_flow.get(j-1).get(0);
			
			int int1 = animation_flow.get(j-1).get(1);
	        
			int int2 = animation_flow.get(j-1).get(2);
			
			
			
			cardA = cards.get(int0);
			cardB = cards.get(int1);
			cardC = cards.get(int2);
			
			
			
			
			
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) cardA.getLayoutParams();
			RelativeLayout.LayoutParams parb = (RelativeLayout.LayoutParams) cardB.getLayoutParams();
			RelativeLayout.LayoutParams parc = (RelativeLayout.LayoutParams) cardC.getLayoutParams();
			
			 
			boolean fill=false;
			
			if (j == limit)
				fill=false;
			
			//dal livello anim_3_cards si possono scambiare tre carte alla volta
			ArrayList<Boolean> booli = new ArrayList<Boolean>();
			
			// From level anim_3_cards the choice list holds both true and false, so a three-card
			// rotation happens with chance 1/2; below that only swaps occur.
			if (levelcounter >= anim_3_cards)
			{
				booli.add(true);
			}
			
			
			//FALSE
			booli.add(false);
			
			Collections.shuffle(booli);
			
			//startMove
			
			
			if (booli.get(0)) //3 cards
			{
				
				// Rotation: A moves to B's margin, B to C's and C to A's. With margins 20, 117 and
				// 214 the shifts are +97, +97 and -194.
				int movetoa =  parb.leftMargin - para.leftMargin;
				int movetob =  parc.leftMargin - parb.leftMargin;
				int movetoc =  para.leftMargin - parc.leftMargin;
				
				AnimationSet aanim =getAnimationMove(movetoa, (long)dur, true, cardA,fill);
				// Targets are stored in fields, not on the views, so the next delayed step can
				// apply them.
				final_a_left_pos = parb.leftMargin;
		       	AnimationSet banim =getAnimationMove(movetob, (long)dur, true, cardB,fill);
		       	final_b_left_pos = parc.leftMargin;
		       	AnimationSet canim =getAnimationMove(movetoc, (long)dur, true, cardC,fill);
		       	final_c_left_pos = para.leftMargin;
				
		       	bringTofront(cardA);
		       	cardA.startAnimation(aanim);
		       	bringTofront(cardB);
				cardB.startAnimation(banim);
		       	bringTofront(cardC);
				cardC.startAnimation(canim);
				
				
			}
			else //2 cards
			{	
				// Two-card step: A and B trade margins while C gets a zero shift without the scale
				// pulse.
				int movetoa =  parb.leftMargin - para.leftMargin;
				int movetob =  para.leftMargin - parb.leftMargin;
				int movetoc = 0;
				
				AnimationSet aanim =getAnimationMove(movetoa, (long)dur, true, cardA,fill);
		       	AnimationSet banim =getAnimationMove(movetob, (long)dur, true, cardB,fill);
		       	AnimationSet canim =getAnimationMove(movetoc, (long)dur, false, cardC,fill);
		       	
		       	bringTofront(cardA);
				cardA.startAnimation(aanim);
				final_a_left_pos = parb.leftMargin;
				bringTofront(cardB);
				final_b_left_pos = para.leftMargin;
				cardB.startAnimation(banim);
				final_c_left_pos = parc.leftMargin;
				cardC.startAnimation(canim);
				
			}
			
			
			final int j_new = j+1;
			
			// Each step is scheduled after the previous one's duration, so steps never overlap.
			if (j_new < limit)
        	{
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						// The views are looked up again by the captured indexes when the step
						// ends.
						ImageView c1 = cards.get(int0);
						ImageView c2 = cards.get(int1);
						ImageView c3 = cards.get(int2);
						
						RelativeLayout.LayoutParams npar1 = (RelativeLayout.LayoutParams) c1.getLayoutParams();
						RelativeLayout.LayoutParams npar2 = (RelativeLayout.LayoutParams) c2.getLayoutParams();
						RelativeLayout.LayoutParams npar3 = (RelativeLayout.LayoutParams) c3.getLayoutParams();
						
						
						//fissa le carte nella posizione finale dell'animazione
						npar1.setMargins(final_a_left_pos, npar1.topMargin, npar1.rightMargin, npar1.bottomMargin);
						npar2.setMargins(final_b_left_pos, npar2.topMargin, npar2.rightMargin, npar2.bottomMargin);
						npar3.setMargins(final_c_left_pos, npar3.topMargin, npar3.rightMargin, npar3.bottomMargin);
						
						
						c1.setLayoutParams(npar1);
						c2.setLayoutParams(npar2);
						c3.setLayoutParams(npar3);
						
						   
						// Stops the chain once the activity is finishing.
						if (!isFinishing())
							startmatch(j_new, limit);
					}
				}, (long)dur);
			   	
        	}
			else
			{	
			
				// Marks the final step before it ends, so add-on requests made during it wait for
				// the cards to become clickable.
				lasthand=true;
				
				
				
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						AnimationSet aanim =getAnimationMove(0, (long)dur, false, cardA,false);
				       	AnimationSet banim =getAnimationMove(0, (long)dur, false, cardA,false);
				       	AnimationSet canim =getAnimationMove(0, (long)dur, false, cardA,false);
						
						cardA.startAnimation(aanim);
						cardB.startAnimation(banim);
						cardC.startAnimation(canim);
						
						
						ImageView c1 = cards.get(int0);
						ImageView c2 = cards.get(int1);
						ImageView c3 = cards.get(int2);
						
						RelativeLayout.LayoutParams npar1 = (RelativeLayout.LayoutParams) c1.getLayoutParams();
						RelativeLayout.LayoutParams npar2 = (RelativeLayout.LayoutParams) c2.getLayoutParams();
						RelativeLayout.LayoutParams npar3 = (RelativeLayout.LayoutParams) c3.getLayoutParams();
						
						
						//fissa le carte nella posizione finale dell'animazione
						npar1.setMargins(final_a_left_pos, npar1.topMargin, npar1.rightMargin, npar1.bottomMargin);
						npar2.setMargins(final_b_left_pos, npar2.topMargin, npar2.rightMargin, npar2.bottomMargin);
						npar3.setMargins(final_c_left_pos, npar3.topMargin, npar3.rightMargin, npar3.bottomMargin);
						
						
						c1.setLayoutParams(npar1);
						c2.setLayoutParams(npar2);
						c3.setLayoutParams(npar3);
						
					   
						// From here on, card taps and the bonus countdown are live; the add-on
						// listeners open their screens at once.
						animation_stopped = true;
						
						// A pause requested during the final step is served now.
						if (pausing_game)
						{
							if (playing_add_ons)
								playAddOnPopUp();
							else if (going_to_store)
								openAddOnStore();
						}
						
						choicetext.setVisibility(View.VISIBLE);
						
						setClickListenerOnCards();
						
						
						
						
						bonustime.setVisibility(View.VISIBLE);
						
						bonustime.bringToFront();
						bonustimelabel.bringToFront();
						
						bonustimelabel.setVisibility(View.VISIBLE);
						
						// When the timer is off or an add-on or the store is pending, the bonus is
						// frozen at its full value. With 5000 ms that is 500.
						if (usetimer && !playing_add_ons && !going_to_store)
							//avvia il timer
							countdownBonusTime.start();
						else 
						{
							bonus_per_time = bonus_millis_x_countdown/10;
							bonustime.setText("" +bonus_per_time);
						}
						
					}
				}, (long)dur);
			
			}
		}
		
		
	}
	
/**
 * Raises a card and then re-raises any active overlay, so moving cards never draw over clouds, fog
 * or gate.
 */
public void bringTofront(View view)
{
	bg.bringChildToFront(view);
	if (showClouds)
		bg.bringChildToFront(clouds);
	
	if (showFog)
		bg.bringChildToFront(fog);
	
	if (showGate)
	{
		bg.bringChildToFront(gate_dx);
		bg.bringChildToFront(gate_sx);
	}
}
    
/**
 * Toggles the next-level text every 400 ms between the given colour and transparent, using its tag
 * to track the state. The loop re-posts itself until stopBlinking is set, when the next call hides
 * the text, or until the activity is finishing.
 */
public void blinkText(final int color)
{
	if (stopBlinking)
		nextleveltext.setVisibility(View.GONE);
	else
	{	
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing())
				{	
					String tag = (String)nextleveltext.getTag();
					Log.d(TAG, "tag: " + tag);
					
					if (nextleveltext!=null && tag.equalsIgnoreCase("INVISIBLE"))
					{	
						nextleveltext.setTag("VISIBLE");
						nextleveltext.setTextColor(color);
					}
					else if (nextleveltext!=null && tag.equalsIgnoreCase("VISIBLE"))
					{
						nextleveltext.setTextColor(getResources().getColor(R.color.trasparent_color));
						nextleveltext.setTag("INVISIBLE");
					}
					
					
					blinkText(color);
				}
				
			}
		}, 400);
	 }
	}
	
	
	/**
	 * Grows a view from nothing to full size while sliding it from an offset of half the screen to
	 * its place, for the given number of ms.
	 */
	private AnimationSet getAnimationScale(long duration){
			
			AnimationSet _animSet = new AnimationSet(true);
			
			
			ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f);
			scaleAnim.setDuration(duration);
			_animSet.addAnimation(scaleAnim);
			
			
			TranslateAnimation _transAnim =
				  new TranslateAnimation( Animation.ABSOLUTE, deviceWidth/2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE ,
				    deviceHeight/2, Animation.ABSOLUTE, 0);
			_transAnim.setDuration(duration);
			_animSet.addAnimation(_transAnim);
			
			_animSet.setRepeatCount(1);
							
			
			
			return _animSet; 
	}
	
	/**
	 * Pops the fail image in over 50 ms. With lives left, it fades out and hides after 1350 ms; at
	 * game over it stays visible.
	 */
	protected void showFail()
	{
		fail_success.setImageResource(R.drawable.fail);
		fail_success.setVisibility(View.VISIBLE);
		fail_success.bringToFront();
		
		fail_success.startAnimation(getAnimationScale(50));
		
		if (lives > 0)
		{	
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					fail_success.startAnimation(getAnimationFadeOut(200, fail_success));
				}
			}, 1350);
			
		}
	}
	
	/**
	 * Runs after levelcounter was raised, so the image appears on reaching levels 5, 10, 15 and so
	 * on. It fades in over 50 ms and fades out after 1350 ms.
	 */
	protected void showGreatJob()
	{
		if (levelcounter % 5 == 0)
		{
			great_job.setImageBitmap(Utility.getBitmapFromAsset("great_job.png", getAssets()));
			great_job.setVisibility(View.VISIBLE);
			great_job.bringToFront();
			
			great_job.startAnimation(getAnimationFadeIn(50));
			
			
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					great_job.startAnimation(getAnimationFadeOut(200, great_job));
				}
			}, 1350);
		}
	}

	
	/**
	 * Fades a view out and hides it when the animation ends.
	 */
	private AnimationSet getAnimationFadeOut(long duration, final View view){
		AnimationSet _animSet = new AnimationSet(true);
		
		AlphaAnimation alphaAnim = new AlphaAnimation(1,0);
		alphaAnim.setDuration(duration);
		_animSet.addAnimation(alphaAnim);
		
		_animSet.setRepeatCount(1);
		
		
		
		_animSet.setAnimationListener(new AnimationListener()
    	{

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		
			
					
		return _animSet; 
}
	
	/**
	 * Fades a view in over the given duration; the view stays visible afterwards.
	 */
	private AnimationSet getAnimationFadeIn(long duration){
		AnimationSet _animSet = new AnimationSet(true);
		
		AlphaAnimation alphaAnim = new AlphaAnimation(0,1);
		alphaAnim.setDuration(duration);
		_animSet.addAnimation(alphaAnim);
		
		_animSet.setRepeatCount(1);
	
					
		return _animSet; 
}
	
	
/**
 * Prepares the next hand. It builds a fresh 5000 ms bonus countdown, resets slow motion, and hides
 * the result texts and add-on buttons, then calls continueGame.
 */
public void doContinue()
{
	countdownBonusTime = new CountDownTimer(bonus_millis_x_countdown, 
			10)

	{
		public void onTick(long millisUntilFinished) {
			bonus_per_time = (int)(millisUntilFinished / 10);
			bonustime.setText("" + bonus_per_time);
		}

		public void onFinish() {
			bonus_per_time = 0;
			bonustime.setText("0");
		}
	};
	
	SLOW_MOTION=1;
	bonustime.setVisibility(View.INVISIBLE);
	bonustimelabel.setVisibility(View.INVISIBLE);
	choicetext.setVisibility(View.INVISIBLE);
	winlosetext.setVisibility(View.INVISIBLE);
	nextleveltext.setVisibility(View.INVISIBLE);
	
	play_add_on.setVisibility(View.GONE);
	special_store_score.setVisibility(View.GONE);
	
	continueGame();
	
}

/**
 * Draws one icon per life for counts 0 to 4; any other count leaves the icons unchanged.
 */
protected void showLives()
{
	if (lives==0)
	{
		life1.setImageDrawable(null);
		life2.setImageDrawable(null);
		life3.setImageDrawable(null);
		life4.setImageDrawable(null);
	}
	else if (lives==1)
	{	
		life1.setImageResource(R.drawable.life_on);
		life2.setImageDrawable(null);
		life3.setImageDrawable(null);
		life4.setImageDrawable(null);
	}
	else if (lives==2)
	{	
		life1.setImageResource(R.drawable.life_on);
		life2.setImageResource(R.drawable.life_on);
		life3.setImageDrawable(null);
		life4.setImageDrawable(null);
	}
	else if (lives==3)
	{	
		life1.setImageResource(R.drawable.life_on);
		life2.setImageResource(R.drawable.life_on);
		life3.setImageResource(R.drawable.life_on);
		life4.setImageDrawable(null);
	}
	else if (lives==4)
	{	
		life1.setImageResource(R.drawable.life_on);
		life2.setImageResource(R.drawable.life_on);
		life3.setImageResource(R.drawable.life_on);
		life4.setImageResource(R.drawable.life_on);
	}
}
	


/**
 * One swap animation. The view slides horizontally by shift pixels over the duration. With scale
 * set, it first grows to 1.1 and then shrinks by 0.9 from the halfway point, both from its
 * top-left corner. With fillAfter, the view keeps its end state until the layout is updated.
 */
private AnimationSet getAnimationMove(int shift, long duration, boolean scale, View view, boolean fillAfter){
    
		
		AnimationSet _animSet = new AnimationSet(true);
		
		
			
		if (scale){
			ScaleAnimation scaleAnim = new ScaleAnimation(1, 1.1f, 1, 1.1f);
			scaleAnim.setDuration(duration/2);
			_animSet.addAnimation(scaleAnim);
			
			scaleAnim = new ScaleAnimation(1, 0.9f, 1, 0.9f);
			scaleAnim.setDuration(duration/2);
			scaleAnim.setStartOffset(duration/2);
			_animSet.addAnimation(scaleAnim);
		}
		
		
		// Type 0 is Animation.ABSOLUTE, so the slide runs from 0 to shift pixels on x with no
		// vertical move.
		TranslateAnimation _anim = new TranslateAnimation (0, 0, 0, shift, 0, 0, 0, 0);
		_anim.setDuration(duration);
		_animSet.addAnimation(_anim);
		
		
		_animSet.setRepeatCount(1);
		if (fillAfter)
			_animSet.setFillAfter(true);
		
		return _animSet;
        
	
}



/**
 * Opens the add-on popup for result. It passes the hand's state: overlays, lives, add-ons already
 * used, cards still visible and the timer multiplier. onActivityResult receives the played item
 * back.
 */
protected void playAddOnPopUp()
{
	Intent addonPopupIntent = new Intent(this, PlayAddOnPopUp.class);
	
	Bundle bundle = new Bundle();
	
	// The GAME_OVER key carries lasthand, meaning the shuffle has reached its final step.
	bundle.putBoolean("GAME_OVER", lasthand);
	bundle.putBoolean("FOG", showFog);
	bundle.putBoolean("CLOUDS", showClouds);
	bundle.putBoolean("GATE", showGate);
	bundle.putInt("LIVES", lives);
	
	bundle.putInt("SLOWMOTION", slowmotionplayed);
	bundle.putInt("STOPTIMER", stoptimerplayed);
	
	int remainingCards = countRemainingCards();
	bundle.putInt("REMAINING_CARDS", remainingCards);
	bundle.putInt("TIMERX", timerX);
	
	addonPopupIntent.putExtras(bundle);
	
	startActivityForResult(addonPopupIntent, GameManager.REQ_CODE_PLAY_ADD);
	
	
}

/**
 * Opens the store for result with a flag to come back; onActivityResult resumes play when it
 * closes.
 */
protected void openAddOnStore()
{
	Intent intent = new Intent(this, AddOnStore.class);
	
	Bundle bundle = new Bundle();
	bundle.putBoolean("BACK_TO_GAME", true);
	
	intent.putExtras(bundle);
	
	startActivityForResult(intent, GameManager.REQ_CODE_ADD_ON_STORE);
}


/**
 * Slides a dealt card from an offset of xfrom and yfrom pixels to its layout position.
 */
private AnimationSet getAnimationForDorso(int xfrom, int yfrom, long duration){
	   	 
	
	AnimationSet _animSet = new AnimationSet(true);
	
	
	TranslateAnimation _anim = new TranslateAnimation (xfrom, 0, yfrom, 0);
	_anim.setDuration(duration);
	_animSet.addAnimation(_anim);
	

	_animSet.setRepeatCount(1);
	
	
	return _animSet;
	    
    

}


//on pressing back button it will call this function
@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
	boolean handled = false;
	// Only the first back press of a key hold opens the quit dialog. OK logs the abort and
	// finishes; Cancel closes the dialog. Other keys go to the default handler.
	if (keyCode == KeyEvent.KEYCODE_BACK
			&& event.getRepeatCount() == 0)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);        
		alt_bld.setMessage(getString(R.string.quit_msg)).setCancelable(false).setPositiveButton(getString(R.string.ok_btn),        		
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, 
					int id) 
			{  
				Analytics.logEvent(Analytics.EVENT_ID_MATCH_ABORTED, null);
				
				TreCarte.this.finish();

			}        
		}).setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {        
			public void onClick(DialogInterface dialog, 
					int id) 
			{  
				dialog.cancel();

			}});        
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.exit_title));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show(); 
		handled = true;
	}

	if (!handled)
		handled = super.onKeyDown(keyCode, event);

	return handled;
}
}
