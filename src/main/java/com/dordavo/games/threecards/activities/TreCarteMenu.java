/*
 * Main menu screen of the card game: it picks a full-screen layout by display height, wires each
 * menu button to a section, and for most online-only sections shows a "not online" warning with a
 * go-online option instead. The public show methods each open a non-cancelable spinner in
 * pbarDialog and start a CountDownTimer watchdog. The matching done methods dismiss the spinner
 * and cancel that timer; if the timer fires first, the spinner is replaced by a retry dialog.
 * Music on/off is kept in shared preferences, and continueMusic decides whether leaving the screen
 * pauses playback. While online, a 30 s balance refresh runs on balanceHandler until
 * stoploopbalance is set or the activity is destroyed.
 */
package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavo.games.threecards.AdPlatform;
import com.dordavo.games.threecards.Analytics;
import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameManager;
import com.dordavo.games.threecards.GameUtilityBackwords;
import com.dordavo.games.threecards.Log;
import com.dordavo.games.threecards.MusicManager;
import com.dordavo.games.threecards.OnlinePlatform;
import com.dordavo.games.threecards.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TreCarteMenu extends Activity {

	private static final String TAG = "TreCarteMenu";
	private ImageButton dashboard;
	private ImageButton leaderboard;
	private ImageButton store;
	private ImageButton achievements;
	private ImageButton addon;
	private ImageButton new_game;
	private ImageButton sound_on_off;
	/**
	 * Static flag, true from onResume until the next onPause.
	 */
	static boolean active = false;
	private ImageButton facebook;
	private Button on_off_line;
	private ImageButton help;
	/**
	 * One spinner slot shared by the login, load and save flows; each show method overwrites it,
	 * and the done methods and timers dismiss whatever it currently holds.
	 */
	public ProgressDialog pbarDialog; 

	private static Handler mHandler;
	
	public TreCarteMenu ms = this;
	private String cowUrl = "";
	private String adUrl;
	private String adId;

	RelativeLayout bg;
	
	TextView new_game_label;
	TextView leaderboard_label;
	TextView dashboard_label;
	TextView achievements_label;
	TextView addons_label;
	TextView store_label;
	
	int CLICKED_ACHIEVEMENTS = 0;
	int CLICKED_COINS = 1;
	int CLICKED_LEADERBOARD = 2;
	int CLICKED_STORE = 3;
	int CLICKED_DASHBOARD = 4;
	int CLICKED = -1;
	int labeltextsize = 11;

	/**
	 * Set by startNewGame just before the game screen opens and cleared by onResume when online;
	 * loopbalance checks it before each refresh.
	 */
	boolean stoploopbalance;

	/**
	 * Login watchdog: 30 s, started by showLoginInProgress and cancelled by loginDone; ticks are
	 * ignored and only the finish matters.
	 */
	CountDownTimer loginTimer = new CountDownTimer(30000, 1000) {

		public void onTick(long millisUntilFinished) {
		}

		// Runs only if loginDone did not cancel the timer in time. Any exception from dismiss or
		// from building and showing the dialog is printed and swallowed, so the timeout never
		// crashes the menu.
		public void onFinish() {
			try{
				 pbarDialog.dismiss(); 

					// Not cancelable, so the user must choose; retry restarts the whole online
					// platform initialization rather than resuming the failed attempt.
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(TreCarteMenu.this);
					alt_bld.setMessage(R.string.login_online_error)
					       .setCancelable(false)
					       .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       })
					       .setPositiveButton(R.string.retry_btn, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   GameManager.initializeOnlinePlatform(TreCarteMenu.this);
						           }
						       })
						       ;
					// Kept in the field so a later loadDataDone can close this dialog if it is
					// still showing.
					alert = alt_bld.create();
					alert.setTitle(R.string.warning_alert_title);
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
			
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
   };

   /**
    * Watchdog for showLoadFromCloud, with a 20 s limit, cancelled by loadDataDone. Both buttons
    * reset the loaded flag, which keeps the add-on store blocked; data that arrives later closes
    * the dialog through the field alert.
    */
   CountDownTimer loadDataTimer = new CountDownTimer(20000, 1000) {

		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
			try{
				pbarDialog.dismiss();
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(TreCarteMenu.this);
				alt_bld.setMessage(R.string.loading_online_data_error)
					       .setCancelable(false)
					       .setNegativeButton(R.string.retry_btn, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   // Retry issues a new cloud load and then marks the data as not
					        	   // loaded, so the add-on store stays blocked until loadDataDone
					        	   // sets the flag again.
					        	   GameManager.loadFromCloud(TreCarteMenu.this);
				                   dialog.cancel();
				                   GameManager.setUserDataLoaded(false);					        	   
					           }
					       })
					       .setPositiveButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   dialog.cancel();
						        	   GameManager.setUserDataLoaded(false);
						           }
						       })
						       ;
					alert = alt_bld.create();
					alert.setTitle(R.string.warning_alert_title);
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
   };

   /**
    * Save watchdog: 20 s, started by showSaveInProgress and cancelled by saveDone.
    */
   CountDownTimer saveTimer = new CountDownTimer(20000, 1000) {

	   public void onTick(long millisUntilFinished) {
	   }

		// On timeout, cancel closes the menu without a completed save; retry calls
		// savingDataToCloud again but does not reopen the spinner or restart this timer.
		public void onFinish() {
			try{
				pbarDialog.dismiss();
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(TreCarteMenu.this);
				alt_bld.setMessage(R.string.saving_online_data_error)
				       .setCancelable(false)
				       .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				        	   TreCarteMenu.this.finish();			        	   
				           }
				       })
				       .setPositiveButton(R.string.retry_btn, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	    GameManager.savingDataToCloud(TreCarteMenu.this);
					        	    dialog.cancel();
					        	   
					           }
					       })
					       ;
				AlertDialog alert = alt_bld.create();
				alert.setTitle(R.string.warning_alert_title);
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.show();
			
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
  };	
	/**
	 * Cached copy of the 3CARDS_MUSIC preference, reloaded in onCreate and onResume and written
	 * back by the sound toggle.
	 */
	boolean isMusicEnabled;


  
  
  
  
  
  
  
  
    /**
     * Builds the screen, reads the music setting, starts the analytics session and wires every
     * listener, then runs the expiry check last so its dialog opens over a complete menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after content
        // is added makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics metrics = new DisplayMetrics();
        int checkHeight = 0;
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


	    // Pixel height is the only metric passed on to choose the layout variant.
	    checkHeight = metrics.heightPixels;
	    
        // SDK is the version as a string, parsed to compare with DONUT (API level 4); older
        // releases always get the default layout.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.DONUT) {
        	// The default layout id is passed in along with the height, and whatever id comes back
        	// is inflated.
        	int layout = GameUtilityBackwords.getStandardLayout(getResources(), checkHeight, R.layout.tre_carte_menu);
        	setContentView(layout); 
        	
        } else {
        	setContentView(R.layout.tre_carte_menu);
        }
        // The same name and key are read again in onResume and written by
        // the sound toggle, so all three must stay in step.
        SharedPreferences userData = getSharedPreferences("3CARDS_PREF", MODE_PRIVATE);
        isMusicEnabled = userData.getBoolean("3CARDS_MUSIC", true);        

    	mHandler = new Handler();  
    	Analytics.setReportLocation();
    	Analytics.onStartSession(this);        
        Display display = getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth();  // deprecated
        int height = display.getHeight();  // deprecated

        Log.always(TAG, "BEFORE LOGGIN IN");
        
		bg = (RelativeLayout)this.findViewById(R.id.bg);		
		new_game = (ImageButton)this.findViewById(R.id.new_game);
		addon = (ImageButton)this.findViewById(R.id.addons) ;
		
		leaderboard = (ImageButton)this.findViewById(R.id.leaderboard) ;
		achievements = (ImageButton)this.findViewById(R.id.achievements) ;
		dashboard = (ImageButton)this.findViewById(R.id.dashboard) ;
		store = (ImageButton)this.findViewById(R.id.store) ;
		help = (ImageButton)this.findViewById(R.id.help) ;
		help.setSoundEffectsEnabled(true);
		facebook = (ImageButton)this.findViewById(R.id.facebook) ;
		facebook.setSoundEffectsEnabled(true);
		sound_on_off = (ImageButton)this.findViewById(R.id.sound_on_off) ;
		sound_on_off.setSoundEffectsEnabled(true);
		
		new_game_label = (TextView)this.findViewById(R.id.new_game_label) ;
		leaderboard_label = (TextView)this.findViewById(R.id.leaderboard_label) ;
		dashboard_label = (TextView)this.findViewById(R.id.dashboard_label) ;
		achievements_label = (TextView)this.findViewById(R.id.achievements_label) ;
		addons_label = (TextView)this.findViewById(R.id.addons_label) ;
		store_label = (TextView)this.findViewById(R.id.store_label) ;

		on_off_line = (Button)this.findViewById(R.id.on_off_line) ;
		// Starts red as the offline state; loginDone, or onResume once online with data loaded,
		// turns it green.
		on_off_line.setTextColor(Color.RED);
		
		
		// continueMusic is set so that the onPause triggered by leaving for the game does not
		// pause the music.
		new_game.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Analytics.logEvent(Analytics.EVENT_ID_NEW_MATCH, null);
		    	continueMusic = true;
		    	startNewGame();			
			}
		});

		// The store opens only when online and the cloud user data is loaded; loadDataDone sets
		// that flag and the load-timeout buttons clear it.
		addon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Analytics.logEvent(Analytics.EVENT_ID_ADD_ON, null);
				continueMusic = true;
				if (GameManager.isOnline()&&GameManager.isUserDataLoaded()) {
			    	Intent intent = new Intent(TreCarteMenu.this, AddOnStore.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("BACK_TO_GAME", false);
					intent.putExtras(bundle);
			    	// This class has no onActivityResult handler for this request.
			    	startActivityForResult(intent, GameManager.REQ_CODE_ADD_ON_STORE);			
			    } else {
			    	showNotOnlineWarning();
			    }
			}
		});

		
		// continueMusic is cleared so the music pauses while the platform's achievements screen is
		// in front; leaderboard and dashboard below do the same.
		achievements.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Analytics.logEvent(Analytics.EVENT_ID_ACHIEVEMENTS, null);
				continueMusic = false;
				if (GameManager.isOnline()) {
					OnlinePlatform.openAchievements(TreCarteMenu.this);
				} else {
					showNotOnlineWarning();
				}

			}
		});
		
			
		leaderboard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				continueMusic = false;
				Analytics.logEvent(Analytics.EVENT_ID_LEADERBOARD, null);
				if (GameManager.isOnline()) {
									OnlinePlatform.openLeaderboard(TreCarteMenu.this);
				} else {
					showNotOnlineWarning();
				}
			}
		});
		
		// When online, the web view opens only if the payment URL is non-null and non-empty;
		// otherwise the click does nothing. No analytics event is logged here, unlike the other
		// sections.
		store.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				continueMusic = true;
				if (GameManager.isOnline()) {  
					if(GameManager.getPaymentUrl()!=null&&!GameManager.getPaymentUrl().equalsIgnoreCase("")){
						Intent intent = new Intent(TreCarteMenu.this, CowWebView.class);
						Bundle bundle = new Bundle();
						bundle.putString("URL", GameManager.getPaymentUrl());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} else {
					showNotOnlineWarning();
				}
			}
		});

		

		
		
		dashboard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				continueMusic = false;
				Analytics.logEvent(Analytics.EVENT_ID_DASHBOARD, null);
				  if (GameManager.isOnline()) {
					  OnlinePlatform.openDashboard(TreCarteMenu.this);
                  } else {
                	  showNotOnlineWarning();
                  }
			}
		});
		
		// Opens the page in whatever app handles ACTION_VIEW; if none exists,
		// ActivityNotFoundException is swallowed and the click has no effect.
		facebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				continueMusic = false;
                final Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("http://social.gamestudio.example/pages/3-Cards/000000000000000?sk=wall")); 
                try{
                	startActivity(intent);
                } catch (android.content.ActivityNotFoundException a) {}
					
			}
		});
		
		// Same external-view pattern as above, but continueMusic is left at whatever value an
		// earlier click set.
		help.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                final Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("http://www.gamestudio.example/help_3cards/help.html")); 
                try{
                	startActivity(intent);
                } catch (android.content.ActivityNotFoundException a) {}
					
			}
		});
		
		// The icon reflects the stored setting before any toggle.
		if (isMusicEnabled) {
			sound_on_off.setImageResource(R.drawable.sound_on);
		} else {
			sound_on_off.setImageResource(R.drawable.sound_off);				
		}
		
		// Flips the flag, releases or starts the music to match, then persists the new value.
		// Example: with music on, a tap shows sound_off, releases the player and stores false.
		sound_on_off.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isMusicEnabled) {
					sound_on_off.setImageResource(R.drawable.sound_off);
					isMusicEnabled = false;
					try {
						MusicManager.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					sound_on_off.setImageResource(R.drawable.sound_on);
					isMusicEnabled = true;
					if (isMusicEnabled) {
						MusicManager.start(TreCarteMenu.this, 0);
					}
				}
				SharedPreferences userData = getSharedPreferences("3CARDS_PREF", MODE_PRIVATE);
				SharedPreferences.Editor editor = userData.edit();
				editor.putBoolean("3CARDS_MUSIC", isMusicEnabled);
				// commit writes synchronously, so the next onResume reads the value just stored.
				editor.commit();
			}
		});

       // Runs after all views are wired, so quitting from its dialog leaves nothing half built.
       doCheck();
    }
           
	/**
	 * Expiry check. The limit string is parsed as yyyy-MM-dd, giving midnight at the start of that
	 * day in the default time zone, and compareTo > 0 means now is later. Any moment after that
	 * midnight, including later on the limit day itself, counts as expired. The dialog cannot be
	 * dismissed, and both of its buttons finish the activity.
	 */
	private void doCheck() {
         Log.v("EmergencyNumber","in do check!!!");

         String format = "yyyy-MM-dd";
         SimpleDateFormat sdf = new SimpleDateFormat( format );
         Date now = null;
         Date checkdate = null;
         
         try {
           now = new Date();
           // A malformed limit string throws ParseException, which is printed, and no dialog is
           // shown, so the menu stays usable.
           checkdate = sdf.parse(GameInfo.LIMIT_DATE);//setting expire date
         
           if(now.compareTo(checkdate) > 0) {  // free period is over
        	   AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
               alt_bld.setTitle(R.string.unlicensed_dialog_title)
                       .setMessage(R.string.unlicensed_dialog_body)
                       .setCancelable(false)
                       .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                                   // Opens the app's store listing and then closes the menu.
                                   final Intent intent = new Intent(android.content.Intent.ACTION_VIEW , Uri.parse("http://market.android.com/details?id=com.dordavo.games.threecards")); 
                                   startActivity(intent);
                                   TreCarteMenu.this.finish();
                           }
                       })
                       .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                        	   TreCarteMenu.this.finish();
                           }
                       });
    	   
               AlertDialog alert = alt_bld.create();
               // This literal title replaces the one set on the builder.
               alert.setTitle("Free Period ending");
               alert.setIcon(android.R.drawable.ic_dialog_alert);
              
               // Skips showing the dialog if the activity is already finishing.
               if (!isFinishing() ){ 
                  alert.show();
               }              
           }
              
         } catch ( ParseException ex ) {
           ex.printStackTrace();
         }
           
	}
	    
	/**
	 * Shared warning for online-only sections; cancel only closes it, and go online restarts
	 * platform initialization.
	 */
	protected void showNotOnlineWarning() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(TreCarteMenu.this);
		alt_bld.setMessage(R.string.section_avail_online)
		       .setCancelable(false)
		       .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       })
		       .setPositiveButton(R.string.goonline_btn, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   GameManager.initializeOnlinePlatform(TreCarteMenu.this);
			           }
			       })
			       ;
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.warning_alert_title);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}
	
	/**
	 * Only the login and data-load timeouts write this field; the other dialogs use locals of the
	 * same name.
	 */
	AlertDialog alert;
	/**
	 * Reverts the status button to the offline look, the inverse of loginDone.
	 */
	public void loggingOut() {
		on_off_line.setText(getString(R.string.offline_srt));
		on_off_line.setTextColor(Color.RED);
	}

	/**
	 * Pairs with loginDone or loginTimer; the spinner cannot be dismissed by the user, so one of
	 * those two must close it.
	 */
	public void showLoginInProgress(){
		pbarDialog = new ProgressDialog(this);
	
		pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pbarDialog.setMessage(getString(R.string.logging_in));
		pbarDialog.setCancelable(false);
		pbarDialog.show();
		loginTimer.start();
	}

	/**
	 * Pairs with loadDataDone, or with loadDataTimer if the data is not in within 20 s.
	 */
	public void showLoadFromCloud(){
		pbarDialog = new ProgressDialog(this);
	
		pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pbarDialog.setMessage(getString(R.string.retrieve_online_data));
		pbarDialog.setCancelable(false);
		pbarDialog.show();
		loadDataTimer.start();
	}


	/**
	 * Pairs with saveDone, saveNotDone or saveTimer.
	 */
	public void showSaveInProgress(){
		pbarDialog = new ProgressDialog(this);
	
		pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pbarDialog.setMessage(getString(R.string.saving_online_data));
		pbarDialog.setCancelable(false);
		pbarDialog.show();
		saveTimer.start();

	}
	
	/**
	 * A finished save closes the menu. Each step is in its own try, so a failed dismiss still lets
	 * the timer cancel and the finish run.
	 */
	public void saveDone() {
		try{
			pbarDialog.dismiss();
		}catch (Exception e) {
			e.printStackTrace();
		}

		try{
			saveTimer.cancel();
		}catch (Exception e) {
			e.printStackTrace();
		}
		TreCarteMenu.this.finish();			        	   			
	}
	
	/**
	 * Shows the same choices as the save timeout: cancel closes the menu, retry starts another
	 * cloud save.
	 */
	public void saveNotDone() {
		try{
			pbarDialog.dismiss();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(R.string.saving_online_data_error)
		       .setCancelable(false)
		       .setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		        	   TreCarteMenu.this.finish();			        	   
		           }
		       })
		       .setPositiveButton(R.string.retry_btn, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	    GameManager.savingDataToCloud(TreCarteMenu.this);
			        	    dialog.cancel();
			        	   
			           }
			       })
			       ;
		AlertDialog alert = alt_bld.create();
		alert.setTitle(R.string.warning_alert_title);
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();


	}
	
	/**
	 * Marks login success on the status button; it does not set the user-data-loaded flag, which
	 * only loadDataDone sets.
	 */
	public void loginDone() {
		try{
			 pbarDialog.dismiss();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			loginTimer.cancel();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		on_off_line.setText(R.string.online_srt);
		on_off_line.setTextColor(Color.GREEN);
	}
	
	// refreshes the balance every 30 seconds until stoploopbalance is set; a new call replaces the
	// pending refresh, so one chain runs
	Handler balanceHandler = new Handler();
	/**
	 * Calls OnlinePlatform.loopbalance on the main thread, then reschedules itself.
	 */
	void loopbalance(){
		balanceHandler.removeCallbacksAndMessages(null);
		// Once the flag is set, the already pending run still fires, clears the queue and stops
		// without refreshing, so the chain ends at the next tick.
		if(!stoploopbalance){
			OnlinePlatform.loopbalance(this);
			balanceHandler.postDelayed(new Runnable() {            
			public void run() { 
			   loopbalance();
			}
			}, 30000);
		}
	}
	/**
	 * Closes the spinner and any timeout dialog held in alert (login or load), starts the balance
	 * refresh, cancels the load watchdog, and finally sets the flag that unlocks the add-on store.
	 */
	public void loadDataDone() {
		try{
			pbarDialog.dismiss();
			if(alert!=null&&alert.isShowing()){
				alert.cancel();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Starts the balance refresh only after the cloud data is in. A chain already running
		// from onResume is replaced, not doubled.
		loopbalance();
		
		try{
			loadDataTimer.cancel();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Read by the add-on button and by onResume to decide the online label.
		GameManager.setUserDataLoaded(true);
		
	}
	

	

	public void setAdId(String id) {
		adId = id;
	}

	public void setAdurl(String url) {
		adUrl = url;
	}

	
	/**
	 * Delegates to doOpenCowPage, which opens the address held in cowUrl.
	 */
	View.OnClickListener cowlistener = new OnClickListener() {
        public void onClick(View view) {
        	doOpenCowPage();
        }
	};

	View.OnClickListener bannerClick = new OnClickListener() {
        public void onClick(View view) {
        }
	};
	
     /**
      * If no app can view the address, ActivityNotFoundException is swallowed and nothing opens.
      */
     public void doOpenCowPage() {
    	 
    	 Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(cowUrl)); 
    	 try{
  	       startActivity(intent);
    	 } catch (android.content.ActivityNotFoundException a) {}

     }

     /**
      * A null or empty url is ignored; otherwise it opens like the other external links, with a
      * missing viewer swallowed.
      */
     public void doOpenAdUrl(String url) {
    	 
    	 if(url!=null&&!url.equalsIgnoreCase("")){

    		 Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url)); 
    		 try{
    			 startActivity(intent);
    		 } catch (android.content.ActivityNotFoundException a) {}
    		 
    	 }
     }
	
	
	
	
    //CHECK CONNECTION
    public void startNewGame() {
  	   // Online starts the match; offline shows a dialog whose exit button only closes the dialog
  	   // and whose go-online button restarts platform initialization.
  	   if (GameManager.isOnline()) {
  		   	// Set before the game screen opens so the pending balance refresh ends; onResume
  		   	// clears it on return.
  		   	stoploopbalance = true;
  		    Intent intent = new Intent(this, TreCarte.class);
  		    startActivity(intent);   		    
  		    
  	   } 
  	   else {
  		   AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		   alt_bld.setMessage(getString(R.string.offline_match_str))
		       .setCancelable(false)
		       .setNegativeButton(getString(R.string.exit_btn), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   dialog.cancel();
		           }
		       })
		       .setNeutralButton(getString(R.string.goonline_btn), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   GameManager.initializeOnlinePlatform(TreCarteMenu.this);
			           }
			       })
			       ;
		    AlertDialog alert = alt_bld.create();
		    alert.setTitle(R.string.warning_alert_title);
		    alert.setIcon(android.R.drawable.ic_dialog_alert);
  		    alert.show();   		    	
  	   }
    }

	boolean continueMusic;

	/**
	 * The first back press (repeat count 0) schedules a music release 1 ms later, ends the
	 * analytics session and kills the app's own process. Both values of isUserDataChanged lead to
	 * the same steps.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { //only in menù handle back function
			Log.d(TAG, "GameManager.isUserDataChanged(): "
					+ GameManager.isUserDataChanged());
			
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						MusicManager.release();
					} catch (Exception e) {
					}
				}
			}, 1);
			
			
			if (GameManager.isUserDataChanged()) {
				Analytics.onEndSession(this);
			    android.os.Process.killProcess(android.os.Process.myPid());	
			} else {
				Analytics.onEndSession(this);
			    android.os.Process.killProcess(android.os.Process.myPid());	
			}
			
		} 
		// Keys other than the first back press get default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	



	/**
	 * Music pauses only when it is enabled and the button that led away did not set continueMusic.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		active = false;
		Log.always(TAG, "pausing activity");
		OnlinePlatform.onPause();
		if (isMusicEnabled && !continueMusic) MusicManager.pause();
	}

	/**
	 * Ends the analytics session on every stop; onRestart opens a new one when the screen returns.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.always(TAG, "------- onStop FlurryAgent.onEndSession(this);-------");
		Analytics.onEndSession(this);
		Log.always(TAG, "------- onStop FlurryAgent.onEndSession(this); done-------");
		
		
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop ended the session; onCreate started the first one.
		Analytics.onStartSession(this);
	}

	
	/**
	 * Clears continueMusic so the next exit pauses music unless a button sets it again, and
	 * rereads the stored music setting. The label can only turn green here, never red. While
	 * online, the stop flag is cleared and the balance refresh chain restarts.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		continueMusic = false;
		active = true;
		Log.always(TAG, "resuming activity");
		SharedPreferences userData = getSharedPreferences("3CARDS_PREF", MODE_PRIVATE);
		isMusicEnabled = userData.getBoolean("3CARDS_MUSIC", true);
		if (isMusicEnabled) {
			MusicManager.start(this, 0);					
		} else {
			MusicManager.pause();
		}	
		OnlinePlatform.onResume();			
		if (GameManager.isOnline()&&GameManager.isUserDataLoaded()) {
			on_off_line.setText(getString(R.string.online_srt));
			on_off_line.setTextColor(Color.GREEN);
		}
		
		
		
		AdPlatform.initAd(this);
		if (GameManager.isOnline()) {
				stoploopbalance=false;
				loopbalance();
		} 
	}	
	/**
	 * Drops any pending balance refresh so none runs after the activity is gone.
	 */
	@Override 
    protected void onDestroy() { 
        super.onDestroy();
        balanceHandler.removeCallbacksAndMessages(null);
        OnlinePlatform.onDestroy();
    }
	
}
