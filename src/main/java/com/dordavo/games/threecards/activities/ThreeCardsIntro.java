/*
 * Shows a fullscreen splash in which the logo slides in from the right with a bounce, then opens
 * TreCarteMenu and closes itself. The menu is started from the animation's end callback after a
 * further 400 ms, so the animation alone times the splash.
 */
package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.dordavo.games.threecards.GameUtilityBackwords;
import com.dordavo.games.threecards.R;

public class ThreeCardsIntro extends Activity {
	
	protected boolean _active = true;
    protected int _splashTime = 1200; 
    AnimationDrawable splash ;
    
    String LOG = "Splash";
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* ---------------------------------------------------
         * Splash screen
         * --------------------------------------------------- */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // The title is removed and the window made fullscreen before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        DisplayMetrics metrics = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // With a scaled density of 1 or more this is at least the screen width, so the slide
        // starts the logo at or past the right edge.
        float fW = metrics.widthPixels * metrics.scaledDensity;
        
        int checkHeight = metrics.heightPixels;
		
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.DONUT) {
			
			int layout = GameUtilityBackwords.getStandardLayout(getResources(), checkHeight, R.layout.splash_screen) ;
			
			setContentView(layout);
		}else{
			setContentView(R.layout.splash_screen) ;
		}
		
        
        
        View target = findViewById( R.id.logo );
        Animation slideIn = new TranslateAnimation( fW ,0,0,0);
        
        // The slide runs 1300 ms after a 100 ms delay; with the 400 ms pause that follows, the
        // menu opens about 1.8 s after the animation starts.
        slideIn.setDuration(1300);
		slideIn.setStartOffset(100);

		
		// If the bounce interpolator cannot be loaded the error is ignored and the slide runs with
		// the default interpolator.
		try{
			slideIn.setInterpolator( AnimationUtils.loadInterpolator(this,android.R.anim.bounce_interpolator) );
		}
		catch( Exception ex ){
			
		}
		
		// once the logo has slid in, open the menu after a short pause
		slideIn.setAnimationListener(
			     new Animation.AnimationListener() {
			        public void onAnimationEnd(Animation animation) {
			            
			            Handler handler = new Handler();
			                handler.postDelayed(new Runnable() {
			                 public void run() {
			                     Intent intent = new Intent( ThreeCardsIntro.this ,TreCarteMenu.class);
			                     ThreeCardsIntro.this.startActivity( intent );
			                     // finish removes the splash from the back stack, so Back from the
			                     // menu does not return here.
			                     ThreeCardsIntro.this.finish();
			                 }
			            }, 400 );
			        }
			        public void onAnimationRepeat(Animation animation) {}
			        public void onAnimationStart(Animation animation) {}
			    }
			); 
		
		target.startAnimation( slideIn );
			                
    }
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Back is ignored while the splash is shown
    	boolean result = false;
    	
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	
        	// Returning true consumes the first Back press, so the splash cannot be left before
        	// the menu opens; other keys go to the default handler.
        	result = true;
        }
        else
        	result = super.onKeyDown( keyCode, event) ;

        return result;
    }
	
}
