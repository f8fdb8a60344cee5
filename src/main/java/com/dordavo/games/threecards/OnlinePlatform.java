/*
 * Wraps the Scoreloop client library behind static calls. initializeOnlinePlatform creates the
 * library singleton once, then loads the current user: the server balance is converted to
 * cowpoints and stored in GameInfo.userBalance, and GameManager gets the display name and payment
 * URL and is told to go online and load from the cloud. Cloud save and load use the user's context
 * map, where GameInfo.userInfo is kept as a Base64 string of the serialized object under
 * "USER_INFO". Loading reconciles that profile with GameInfo.userBalance and writes it back. Each
 * request reports through an observer callback that hands the outcome to GameManager.
 */
package com.dordavo.games.threecards;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.games.threecards.activities.TreCarte;
import com.scoreloop.client.android.core.controller.RequestController;
import com.scoreloop.client.android.core.controller.RequestControllerObserver;
import com.scoreloop.client.android.core.controller.ScoreController;
import com.scoreloop.client.android.core.controller.UserController;
import com.scoreloop.client.android.core.controller.UserControllerObserver;
import com.scoreloop.client.android.core.model.Money;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.User;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.EntryScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnCanStartGamePlayObserver;
import com.scoreloop.client.android.ui.OnStartGamePlayRequestObserver;
import com.scoreloop.client.android.ui.ScoreloopManager;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import net.iharder.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OnlinePlatform {
	
	/**
	 * Guards the one-time singleton setup and observer registration in initializeOnlinePlatform;
	 * it is set right after init and nothing in this class clears it.
	 */
	public static boolean initialized = false;


	public static void onResume() {
	}

	public static void onPause() {
	}

	/**
	 * Releases the manager created by ScoreloopManagerSingleton.init in initializeOnlinePlatform.
	 */
	public static void onDestroy() {		
		ScoreloopManagerSingleton.destroy();
	}

	/**
	 * No session state is consulted; the answer is always true.
	 */
	public static boolean isUserLoggedIn() {
		return true;
	}

	public static void openAchievements(Context context) {
		Intent intent = new Intent(context, AchievementsScreenActivity.class);
		context.startActivity(intent);
		 
	}

	public static void openLeaderboard(Context context) {
		 Log.d("OnLInePlatform", "before getting the paymentUrl");
	    // The payment URL is read only to log it; the leaderboard screen opens whatever its value.
	    final String paymentUrl = Session.getCurrentSession().getPaymentUrl();
	    Log.d("OnLInePlatform", "paymentUrl: "+paymentUrl);
	    
	    Intent intent = new Intent(context, LeaderboardsScreenActivity.class);
		context.startActivity(intent);
		 
	}

	public static void openDashboard(Context context) {
		Intent intent = new Intent(context, EntryScreenActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Reloads the user and brings local cowpoints in line with the server balance. cowpoints_extra
	 * holds the last server-derived amount, so only the change since then is applied. For example,
	 * a server balance of 150 cowpoints against a recorded 100 gives a difference of 50: 50 is
	 * added, 150 is recorded, "you received 50 cowpoints" is shown, and a background save starts.
	 * Failure callbacks only log.
	 */
	public static void loopbalance(final Context context) {
		try { 
			  UserControllerObserver myUserControllerObserver = new UserControllerObserver()
			    {
				    
			        @Override
			        public void requestControllerDidFail(RequestController requestController, Exception exception)
			        {
			        	Log.d("OnLInePlatform", "requestControllerDidFail");
			            exception.printStackTrace();
			        }
			 
			        @Override
						public void userControllerDidFailOnEmailAlreadyTaken(UserController userController) {
							Log.d("OnLInePlatform", "userControllerDidFailOnEmailAlreadyTaken");
							
						}
						
						@Override
						public void userControllerDidFailOnInvalidEmailFormat(UserController userController) {
							Log.d("OnLInePlatform", "userControllerDidFailOnInvalidEmailFormat");
							
						}
						
						@Override
						public void userControllerDidFailOnUsernameAlreadyTaken(UserController userController) {
							Log.d("OnLInePlatform", "userControllerDidFailOnUsernameAlreadyTaken");
							
						}
			        
			        
			 
			        @Override
			        public void requestControllerDidReceiveResponse(RequestController requestController)
			        {
			        	
			        	Log.d("OnLInePlatform", "requestControllerDidReceiveResponse");
			        	// The session balance read below is only used when the response comes from
			        	// a user controller.
			        	if(requestController instanceof UserController) {
			        		// Sync the local cowpoints with the server balance
			        		Money m=Session.getCurrentSession().getBalance();
			        		int fMoney = GameManager.balanceToCowpoints(m.getAmount());		
			        		Log.d("OnLInePlatform","#loopbalance# fMoney "+fMoney+" #loopbalance#");
			        		int diff_balance = fMoney-GameInfo.userInfo.getCowpoints_extra();
			        		Log.d("OnLInePlatform","fMoney="+fMoney);
			        		Log.d("OnLInePlatform","GameInfo.userInfo.getCowpoints_extra()="+GameInfo.userInfo.getCowpoints_extra());
			        		Log.d("OnLInePlatform","fMoney-uinfo.getCowpoints_extra()="+diff_balance);
			        		// An unchanged balance gives zero, so repeated calls cause no toast
			        		// and no save.
			        		if(diff_balance!=0){
			        			GameInfo.userInfo.addCowpoints(diff_balance, false);
			        			// Recording the new server amount makes the next reconciliation
			        			// see a difference of zero, so the same change is not added twice.
			        			GameInfo.userInfo.setCowpoints_extra(fMoney);
			        			displayNewBalanceInfo(context, diff_balance);
			        			saveBackgroundToCloud();
			        		}
			        	}
			        	
			        }
			    };
			 
		    UserController myUserController = new UserController(myUserControllerObserver);
		    // Turns off the cached response so the balance read in the callback comes from a fresh
		    // server reply.
		    myUserController.setCachedResponseUsed(false);
		    myUserController.loadUser();
        
    } catch (Exception e) {
    	// Only exceptions thrown while building or starting the request land here. Request
    	// failures arrive in requestControllerDidFail instead.
    	e.printStackTrace();
        
    }
		
	}
	
	/**
	 * Shows a long custom toast with a verb chosen by sign and the size of the change. Positive
	 * values say "you received". Zero or negative values say "you lost", so -30 shows "you lost 30
	 * cowpoints".
	 */
	protected static void displayNewBalanceInfo(Context context, int diff_balance) {
        String msgpt;
        if(diff_balance>0)
        	msgpt="you received";
        else
        	msgpt="you lost";
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent because the view is handed to the Toast rather than attached
        // to a hierarchy.
        View layout = inflater.inflate(R.layout.cow_info_toast, null);
        TextView txtView = (TextView )layout.findViewById(R.id.message);            
        txtView.setText(msgpt+" "+Math.abs(diff_balance)+" cowpoints");
        
        ImageView image = (ImageView) layout.findViewById(R.id.icon);
        image.setImageResource(R.drawable.toast);
        
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        toast.show();
        
    }

	/**
	 * Creates the singleton and its observers only on the first call. Every call then starts a
	 * user load whose success stores the balance, name and payment URL and brings GameManager
	 * online. GameInfo.userBalance is set before GameManager.loadFromCloud runs, and loadCloud in
	 * this class reconciles the saved profile against that field.
	 */
	public static void initializeOnlinePlatform(final Context context) {
		if (!initialized) {			
			ScoreloopManagerSingleton.init(context,
					"YOUR_SCORELOOP_GAME_SECRET");
			initialized = true;
			
			// Returning true lets the library start gameplay without any check by the game.
			ScoreloopManagerSingleton.get().setOnCanStartGamePlayObserver(new OnCanStartGamePlayObserver() {
				
				@Override
				public boolean onCanStartGamePlay() {
					Log.d("OnLInePlatform", "------setOnCanStartGamePlayObserver--------");
					return true;
				}
			});
			// The requested mode is only logged; nothing starts here.
			ScoreloopManagerSingleton.get().setOnStartGamePlayRequestObserver(new OnStartGamePlayRequestObserver() {
				@Override
				public void onStartGamePlayRequest(Integer mode) {
					Log.d("OnLInePlatform", "------setOnStartGamePlayRequestObserver--------");
				}
				
			});
			
		}
	
		UserControllerObserver myUserControllerObserver = new UserControllerObserver()
	    {
		    
	        @Override
	        public void requestControllerDidFail(RequestController requestController, Exception exception)
	        {
	        	Log.d("OnLInePlatform", "requestControllerDidFail");
	            exception.printStackTrace();
	        }
	 
	        @Override
				public void userControllerDidFailOnEmailAlreadyTaken(UserController userController) {
					Log.d("OnLInePlatform", "userControllerDidFailOnEmailAlreadyTaken");
					
				}
				
				@Override
				public void userControllerDidFailOnInvalidEmailFormat(UserController userController) {
					Log.d("OnLInePlatform", "userControllerDidFailOnInvalidEmailFormat");
					
				}
				
				@Override
				public void userControllerDidFailOnUsernameAlreadyTaken(UserController userController) {
					Log.d("OnLInePlatform", "userControllerDidFailOnUsernameAlreadyTaken");
					
				}
	        
	        
	 
	        @Override
	        public void requestControllerDidReceiveResponse(RequestController requestController)
	        {
	        	
	        	Log.d("OnLInePlatform", "requestControllerDidReceiveResponse");
	        	if(requestController instanceof UserController) {
	        		Money m=Session.getCurrentSession().getBalance();
	            	int fMoney = GameManager.balanceToCowpoints(m.getAmount());		
	            	Log.d("OnLInePlatform","### fMoney "+fMoney+" ###");				
					
	            	// Later reconciliation in loadCloud reads this value, so a new account's
	            	// profile is seeded from it.
	            	GameInfo.userBalance=fMoney;
	            	User user=Session.getCurrentSession().getUser();
	            	Log.d("OnLInePlatform","### user: "+user);
	            	final String name = user.getDisplayName();
	            	Log.d("OnLInePlatform","### name: "+name);
	            	
	            	Log.d("OnLInePlatform", "before getting the paymentUrl");
	       	    final String paymentUrl = Session.getCurrentSession().getPaymentUrl();
	       	    Log.d("OnLInePlatform", "paymentUrl: "+paymentUrl);

	       	 	// An empty or null URL skips setPaymentUrl. The case-insensitive compare with ""
	       	 	// only matches the empty string.
	       	 	if(paymentUrl!=null && !paymentUrl.equalsIgnoreCase("")){
	       	 		GameManager.setPaymentUrl(paymentUrl);
	       	 	}
	       	 	
	           	Log.d("OnlinePlatform", "userLoggedIn");            		           		
				GameManager.setUserName(name);
				
				GameManager.setOnline(context);
				GameManager.loadFromCloud(context);
							
	        	}
	        	
	        }
	    };
	 
    UserController myUserController = new UserController(myUserControllerObserver);
    Log.d("OnLInePlatform", "before logging in the user");
    
    // The load is asynchronous, so the "after" log below prints before any response arrives. The
    // load runs on every call, even when setup was skipped.
    myUserController.loadUser();
    
    Log.d("OnLInePlatform", "after logging in the user");

	}
	
	/**
	 * Serializes GameInfo.userInfo, Base64-encodes it and submits it as the user's context. On
	 * success GameManager.handleCloudSaved gets the caller's dismissDialog flag. On failure
	 * handleCloudNotSaved gets the error message, the key and the profile. If encoding throws
	 * IOException, nothing is submitted and neither handler runs.
	 */
	public static void saveToCloud(final Context context, final boolean dismissDialog){
		UserControllerObserver myUserControllerObserver = new UserControllerObserver()
		{
			 
		    @Override
		    public void userControllerDidFailOnEmailAlreadyTaken(UserController userController) {
		    	Log.d("OnLInePlatform", "saveToCloud-userControllerDidFailOnEmailAlreadyTaken");
				
			}
			
			@Override
			public void userControllerDidFailOnInvalidEmailFormat(UserController userController) {
				Log.d("OnLInePlatform", "saveToCloud-userControllerDidFailOnInvalidEmailFormat");
				
			}
			
			@Override
			public void userControllerDidFailOnUsernameAlreadyTaken(UserController userController) {
				Log.d("OnLInePlatform", "saveToCloud-userControllerDidFailOnUsernameAlreadyTaken");
				
			}
		
			
		        
		    @Override
        	public void requestControllerDidReceiveResponse(
				RequestController requestController) {		    	
					Log.d("OnLInePlatform", "saveToCloud-requestControllerDidReceiveResponse");
					Log.d("OnLInePlatform", "saveToCloud-requestController: "+requestController);
					// The stored context is read here only for logging; the success handler below
					// runs for any controller type.
					if(requestController instanceof UserController) {
		     	        		User user=Session.getCurrentSession().getUser();
		     	        			
		     	        		 Map<String, Object> userContext = user.getContext();
		     	        			
                                 Log.d("OnLInePlatform", "saveToCloud-### userContext: "+userContext);		     	        			
		     	  }
					
					GameManager.handleCloudSaved(context,dismissDialog);
					
            }
		 
		    @Override
		    public void requestControllerDidFail(RequestController requestController, Exception exception) {
		    	Log.d("OnLInePlatform", "saveToCloud-requestControllerDidFail");
		    	exception.printStackTrace();
		    	
		    	GameManager.handleCloudNotSaved(exception.getMessage(),"USER_INFO", 
						GameInfo.userInfo, context,dismissDialog);
				
		    }
		};
		
		UserController myUserController = new UserController(myUserControllerObserver);
		Log.d("OnLInePlatform", "saveToCloud-init new userContext");
		// A fresh map is submitted, so any other keys in the user's context are replaced by this
		// single "USER_INFO" entry.
		Map<String, Object> userContext = new HashMap<String, Object>();
		try{
			String encObj = Base64.encodeObject(GameInfo.userInfo);		 

			userContext.put("USER_INFO", encObj);
			Log.d("OnLInePlatform", "USER_INFO put");
			
			// Get the current user
			    User user=Session.getCurrentSession().getUser();
			    Log.d("OnLInePlatform", "saveToCloud-user: "+user);

			    // Set the context
			    user.setContext(userContext);
			    
		       // Set the user in the controller
		       myUserController.setUser(user);
		       
		       Log.d("OnLInePlatform", "saveToCloud-about to submit new user");
		       myUserController.submitUserContext();
		       
		} catch (IOException e) {
		  e.printStackTrace();
		}
	}
	
	
	/**
	 * Submits the same single-entry context as saveToCloud but reports only success or failure to
	 * handleBackgroundCloudSaved, with no context or dialog. It runs after each reconciliation in
	 * loopbalance and loadCloud.
	 */
	public static void saveBackgroundToCloud(){
		UserControllerObserver myUserControllerObserver = new UserControllerObserver()
		{
					 
			@Override
			public void userControllerDidFailOnEmailAlreadyTaken(UserController userController) {
				Log.d("OnLInePlatform", "saveToCloud-userControllerDidFailOnEmailAlreadyTaken");
				
			}
							
			@Override
			public void userControllerDidFailOnInvalidEmailFormat(UserController userController) {
				Log.d("OnLInePlatform", "saveToCloud-userControllerDidFailOnInvalidEmailFormat");
				
			}
							
			@Override
			public void userControllerDidFailOnUsernameAlreadyTaken(UserController userController) {
				Log.d("OnLInePlatform", "saveToCloud-userControllerDidFailOnUsernameAlreadyTaken");
				
			}
				
			@Override
	        public void requestControllerDidReceiveResponse(
					RequestController requestController) {		    	
						Log.d("OnLInePlatform", "saveToCloud-requestControllerDidReceiveResponse");
						Log.d("OnLInePlatform", "saveToCloud-requestController: "+requestController);
						if(requestController instanceof UserController) {
			     	        		User user=Session.getCurrentSession().getUser();
			     	        			
			     	        		 Map<String, Object> userContext = user.getContext();
			     	        			
	                                 Log.d("OnLInePlatform", "saveToCloud-### userContext: "+userContext);		     	        			
			     	  }
						
						GameManager.handleBackgroundCloudSaved(true);
						
	            }
				 
			    @Override
			    public void requestControllerDidFail(RequestController requestController, Exception exception) {
			    	Log.d("OnLInePlatform", "saveToCloud-requestControllerDidFail");
			    	exception.printStackTrace();
			    	
			    	GameManager.handleBackgroundCloudSaved(false);
					
			    }
				};
				
				UserController myUserController = new UserController(myUserControllerObserver);
				Log.d("OnLInePlatform", "saveToCloud-init new userContext");
				Map<String, Object> userContext = new HashMap<String, Object>();
				try{
					String encObj = Base64.encodeObject(GameInfo.userInfo);		 

					userContext.put("USER_INFO", encObj);
					Log.d("OnLInePlatform", "USER_INFO put");
					
									// Get the current user
					    User user=Session.getCurrentSession().getUser();
					    Log.d("OnLInePlatform", "saveToCloud-user: "+user);

					    // Set the context
					    user.setContext(userContext);
					    
				       // Set the user in the controller
				       myUserController.setUser(user);
				       
				       Log.d("OnLInePlatform", "saveToCloud-about to submit new user");
				       myUserController.submitUserContext();
				       
				} catch (IOException e) {
				  e.printStackTrace();
				}
		
	}
	
	/**
	 * Loads the user's context and settles GameInfo.userInfo from it. When the context or its
	 * "USER_INFO" entry is missing, a new profile is seeded from GameInfo.userBalance. Otherwise
	 * the stored profile is decoded and reconciled with that balance. Either way the result is
	 * saved in the background, then handleCloudLoaded runs. A failed request only logs, and
	 * handleCloudLoaded is not called.
	 */
	public static void loadCloud(final Context context){
		Log.d("OnlinePlatform", "loadFromCloud");
		UserControllerObserver myUserControllerObserver = new UserControllerObserver()
	    {
		    @Override
		    public void userControllerDidFailOnEmailAlreadyTaken(UserController userController) {
		    	Log.d("OnLInePlatform", "loadCloud-userControllerDidFailOnEmailAlreadyTaken");
				
			}
			
			@Override
			public void userControllerDidFailOnInvalidEmailFormat(UserController userController) {
				Log.d("OnLInePlatform", "loadCloud-userControllerDidFailOnInvalidEmailFormat");
				
			}
			
			@Override
			public void userControllerDidFailOnUsernameAlreadyTaken(UserController userController) {
				Log.d("OnLInePlatform", "loadCloud-userControllerDidFailOnUsernameAlreadyTaken");
				
			}
		        
		    @Override
        	public void requestControllerDidReceiveResponse(
				RequestController requestController) {		    	
					Log.d("OnLInePlatform", "loadCloud-requestControllerDidReceiveResponse");
					Log.d("OnLInePlatform", "loadCloud-requestController: "+requestController);
					if(requestController instanceof UserController) {
		     	        		User user=Session.getCurrentSession().getUser();
		     	        			
		     	        		 Map<String, Object> userContext = user.getContext();
		     	        			
                                 Log.d("OnLInePlatform", "loadCloud### userContext: "+userContext);
                                 if(userContext==null){
                                	 Money m=Session.getCurrentSession().getBalance();
		                			
			        		    	 int fMoney = GameManager.balanceToCowpoints(m.getAmount());				
									
									 Log.d("OnLInePlatform", "loadCloud### fMoney "+fMoney+" ###");	
									 
									 // Both the cowpoints and the last-synced amount start at the
									 // stored server balance, so the next reconciliation sees a
									 // difference of zero.
									 UserInfo userInfo=new UserInfo();
									 userInfo.setCowpoints(GameInfo.userBalance,false);
									 userInfo.setCowpoints_extra(GameInfo.userBalance);
									 
										 GameInfo.userInfo=userInfo;
									 
									 Log.d("OnLInePlatform", "loadCloud-about to call savetocloud");
									 saveBackgroundToCloud();
                                 }else{

                                	 Log.d("OnLInePlatform", "loadCloud### userContext.get(\"USER_INFO\"): "+userContext.get("USER_INFO"));			                			
				        			 Log.d("OnLInePlatform", "loadCloud### userContext.get(\"USER_INFO\") instanceof UserInfo: "+(userContext.get("USER_INFO") instanceof UserInfo));
		                			 // A context that exists but lacks "USER_INFO" is treated like
		                			 // a missing context and seeded the same way.
		                			 if(userContext.get("USER_INFO")==null){
		                				 Money m=Session.getCurrentSession().getBalance();
		     		        			
		    			        		 int fMoney = GameManager.balanceToCowpoints(m.getAmount());				
		    									
		    									Log.d("OnLInePlatform", "loadCloud### fMoney "+fMoney+" ###");	
		    									 
		    									 UserInfo userInfo=new UserInfo();
		    									 userInfo.setCowpoints(GameInfo.userBalance,false);
		    									 userInfo.setCowpoints_extra(GameInfo.userBalance);
		    									 
		    										 GameInfo.userInfo=userInfo;
		    									 
		    									 Log.d("OnLInePlatform", "loadCloud-about to call savetocloud");
		    									 saveBackgroundToCloud();
		                			 }else{
				                			 Log.d("OnLInePlatform", "loadCloud### userContext.get(\"USER_INFO\") instanceof UserInfo getClass: "+userContext.get("USER_INFO").getClass());			                			
				                			 Log.d("OnLInePlatform", "loadCloud### userContext.get(\"USER_INFO\") instanceof UserInfo toString: "+userContext.get("USER_INFO").toString());			                			
														
														Log.d("OnLInePlatform", "loadCloud-about to set userInfo");
														
														 try {
															 // Expects the string written by saveToCloud or
															 // saveBackgroundToCloud. Only IOException and
															 // ClassNotFoundException are caught below.
															 UserInfo uinfo=(UserInfo)Base64.decodeToObject((String)userContext.get("USER_INFO"));
															 Log.d("OnLInePlatform","GameInfo.userBalance="+GameInfo.userBalance);
												        		Log.d("OnLInePlatform","uinfo.getCowpoints_extra()="+uinfo.getCowpoints_extra());
												        		Log.d("OnLInePlatform","GameInfo.userBalance-uinfo.getCowpoints_extra()="+(GameInfo.userBalance-uinfo.getCowpoints_extra()));
												        		// With a balance of 200 and a stored cowpoints_extra
												        		// of 120, 80 is added and 200 becomes the new
												        		// last-synced amount. Equal values leave the profile
												        		// as stored.
												        		if(GameInfo.userBalance-uinfo.getCowpoints_extra()!=0){
												        			uinfo.addCowpoints(GameInfo.userBalance-uinfo.getCowpoints_extra(), false);
												        			uinfo.setCowpoints_extra(GameInfo.userBalance);												        			
												        		}
												        		
												        		 GameInfo.userInfo=uinfo; 
												                 // Written back even when nothing changed.
												                 saveBackgroundToCloud();
											 }
										 		
											 catch (IOException e) {
													// A decode failure leaves GameInfo.userInfo as it
													// was and skips the save, but handleCloudLoaded
													// below still runs.
													e.printStackTrace();
												} catch (ClassNotFoundException e) {
													e.printStackTrace();
												}
		                			 }
                                 }
		     	        	
					GameManager.handleCloudLoaded(context);
		     	  }
	            }
			 
			    @Override
			    public void requestControllerDidFail(RequestController requestController, Exception exception) {
			    	Log.d("OnLInePlatform", "loadCloud-requestControllerDidFail");
			    	exception.printStackTrace();
					
			    }
			    
				};
				
				UserController myUserController = new UserController(myUserControllerObserver);
				
						myUserController.loadUserContext();
	}
	
	
	/**
	 * Submits the points as a double score with a null mode; the level is not sent. On success
	 * GameManager first records the sent score, then checks achievements with the points and
	 * level. On failure only unableToSendScore is called.
	 */
	public static void sendScore(final long points, final int level, final TreCarte context){
		Score score = new Score((double) points, null);
		
		final ScoreController myScoreController = new ScoreController(
	        new RequestControllerObserver() {
	 
	            @Override
	            public void requestControllerDidReceiveResponse(final RequestController controller) {
	            	GameManager.scoreSent(context);
	            	GameManager.verifyAchievements(points, level, context);
	            
	            }
	            
	            
	            @Override
	            public void requestControllerDidFail(final RequestController controller, final Exception exception) {
	            	GameManager.unableToSendScore(context);
	                
	            }
	        }
	    );
	    myScoreController.submitScore(score);
    	    
	}
	
	public static void unlockAchievement(final String key, final Context context){
		ScoreloopManager manager = ScoreloopManagerSingleton.get();
		// Achievements must be loaded before an award is granted. When they are not loaded, the
		// award waits in a Runnable that runs after loading finishes.
		if (!manager.hasLoadedAchievements())
	    {
	          manager.loadAchievements( new Runnable() {
	        	  @Override
	        	  public void run() {
	        		  
	        		  ScoreloopManagerSingleton.get().achieveAward(key,
								 true, true);
	        		  
	        	  }   
	        	  
	        	  });
		}else{
			ScoreloopManagerSingleton.get().achieveAward(key,
						 true, true);
		}
	}
	

}
