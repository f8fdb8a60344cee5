/*
 * Shows a popup gallery of the user's add-ons and returns the one the player picks to the calling
 * activity. onCreate picks a layout and an image and text size from the screen height, reads the
 * game state from the intent extras into fields, and binds the add-on list from GameInfo.userInfo
 * to the gallery. The inner adapter and the click listener pass those same fields to
 * AddOns.isPlayable, so a tile drawn with the off bitmap is also refused on click. Both a pick and
 * Back return RESULT_OK; only a pick adds an ADD_PLAYED extra.
 */
package com.dordavo.games.threecards.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.games.threecards.AddOns;
import com.dordavo.games.threecards.GameInfo;
import com.dordavo.games.threecards.GameItem;
import com.dordavo.games.threecards.GameUtilityBackwords;
import com.dordavo.games.threecards.Log;
import com.dordavo.games.threecards.R;
import com.dordavo.games.threecards.Utility;

import java.util.ArrayList;

public class PlayAddOnPopUp extends Activity {

	/**
	 * Side in pixels of each gallery image, set by one of the set...Positions methods from the
	 * screen height before the adapter draws any tile.
	 */
	int imageWH ;
	int textSize;
	/**
	 * Game state copied from the intent extras in onCreate; the adapter and the click listener
	 * both read it to decide which add-ons are playable.
	 */
	boolean gameover = false;
	int lives =  0;
	int stoptimerplayed = 0;
	int remainingCards = 0;
	int timerX;
	int slowmotion =  0;
	boolean fog = false;
	boolean clouds = false;
	boolean gate = false;

	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int checkHeight = metrics.heightPixels;
		
		// Build.VERSION.SDK is a string, hence the parse; from Donut on, GameUtilityBackwords
		// chooses a layout variant for the height, otherwise the base layout is used.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.DONUT) {
			
			int layout = GameUtilityBackwords.getStandardLayout(getResources(), checkHeight, R.layout.play_addon_popup) ;
			
			setContentView(layout);
		}else{
			setContentView(R.layout.play_addon_popup) ;
		}
		
        // Height buckets only change imageWH and textSize; for example a 480 px tall screen lands
        // in the HVGA range and gets 110 px images with size 20 text. Heights of exactly 700 or
        // 900 match no range and take the default branch, which sets the same values as the WVGA
        // and QHD ranges.
        if( checkHeight < 380 ){
        	//QVGA
        	setQvgaPositions();
        }else if( checkHeight >= 380 && checkHeight < 450 )
        {
        	setQvgaNormalPositions();
        }else if( checkHeight >= 450 && checkHeight < 700 )
        {
        	//HVGA
        	setHvgaPositions();
        }else if( checkHeight > 700 && checkHeight < 900 ){
        	setWvgaPositions();
        }else if( checkHeight > 900 && checkHeight < 970 ){
        	setQhdPositions();
        }else if( checkHeight >= 970 && checkHeight < 1100 ){
        	setTabletPositions();
        }else if( checkHeight >= 1100 && checkHeight < 1300 )
        {
        	setXwvgaPositions();
        }else
        {
        	//default
        	setWvgaPositions();
        }
        
        // --- RECEIVE EXTRAS ---
        final Bundle extras = getIntent().getExtras();
        
        // Read before the adapter is set, since getView checks playability with these values; a
        // missing key reads as false or 0.
        gameover = extras.getBoolean("GAME_OVER");
        lives = extras.getInt("LIVES");
        remainingCards = extras.getInt("REMAINING_CARDS");
        timerX = extras.getInt("TIMERX");
        slowmotion = extras.getInt("SLOWMOTION");
        stoptimerplayed = extras.getInt("STOPTIMER");
        fog = extras.getBoolean("FOG");
        clouds = extras.getBoolean("CLOUDS");
        gate = extras.getBoolean("GATE");
        Log.d("PlayAddOnPopUp", "gameover: " + gameover);
        Log.d("PlayAddOnPopUp", "lives: " + lives);
        Log.d("PlayAddOnPopUp", "fog: " + fog);
        Log.d("PlayAddOnPopUp", "clouds: " + clouds);
        Log.d("PlayAddOnPopUp", "gate: " + gate);
        Gallery slide_adds = (Gallery)findViewById( R.id.slide_adds );
        
        // Final so the click listener indexes the same list the adapter draws, keeping each
        // position in step with its item.
        final ArrayList<GameItem> items = GameInfo.userInfo.getItems();
        
        SlideAddonAdapter adp = new SlideAddonAdapter( this, items );
        slide_adds.setAdapter(adp);
        
        slide_adds.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						GameItem selectedGI = items.get(position);
						// Checked again at click time with the same state the adapter used, so
						// tapping a greyed tile shows a toast instead of closing the popup.
						boolean isPlayable = AddOns.isPlayable( selectedGI.getId(), 
								   gameover, 
								   lives, 
								   remainingCards, 
								   timerX, 
								   fog, 
								   clouds, 
								   gate,
								   slowmotion,
								   stoptimerplayed );
						
						if( isPlayable ){
						
							Bundle extras= new Bundle();
							// A fresh item with only the id and a count of one is returned rather
							// than the user's own item, telling the caller which add-on was spent
							// and how many.
							GameItem retItem = new GameItem();
							retItem.setId( selectedGI.getId() );
							retItem.setNumberOf(1);
							extras.putSerializable("ADD_PLAYED", retItem);
							 
							Intent  resultIntent = new Intent();
							resultIntent.putExtras(extras);
				            setResult( RESULT_OK, resultIntent);
				            finish();
						}
						else{
							Toast.makeText(PlayAddOnPopUp.this, "It is not possible to play this add at this time", Toast.LENGTH_SHORT).show();
						}
					}
				});
        
    }
	
	
	
	private void setQvgaPositions()
	{
		imageWH = 70;
		textSize = 20;
		
	}
	private void setQvgaNormalPositions()
	{
		imageWH = 70;
		textSize = 20;
	}
	private void setHvgaPositions()
	{
		imageWH = 110;
		textSize = 20;
		
	}
	private void setWvgaPositions()
	{
		imageWH = 150;
		textSize = 25;
	}
	
	private void setQhdPositions(){
		imageWH = 150;
		textSize = 25;
		
	}
	private void setTabletPositions(){
		imageWH = 170;
		textSize = 30;
		
	}
	private void setXwvgaPositions()
	{
		imageWH = 200;
		textSize = 40;
		
	}
	
		
	
	/**
	 * Back also returns RESULT_OK, but with an empty bundle, so the caller can tell a cancel from
	 * a pick only by the missing ADD_PLAYED extra; repeat events from a held key go to the default
	 * handling.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Back closes the popup with an empty result
    	boolean result = false;
    	
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	
			Bundle extras= new Bundle();
			 
			Intent  resultIntent = new Intent();
			resultIntent.putExtras(extras);
            setResult( RESULT_OK, resultIntent);
            finish();
            result = true;
            
        }
        else{
        	result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
	
	    
	/**
	 * Non-static inner adapter: it reads the activity's imageWH, textSize and game-state fields
	 * directly, and calls the activity's obtainStyledAttributes and getAssets.
	 */
	public class SlideAddonAdapter extends BaseAdapter {
	    	
	    
	    
	    private Context mContext;
	    int mGalleryItemBackground;
	    
	    ArrayList<GameItem> items ;

	    public SlideAddonAdapter( Context c , ArrayList<GameItem> _items) {
	        mContext = c;
	        
	        items = _items;
	        
	        // The first GalleryTheme attribute gives a background resource id, or 0 if unset; the
	        // TypedArray is recycled right after the read.
	        TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
	        mGalleryItemBackground = typArray.getResourceId(0, 0);
	        typArray.recycle();
	    }

	    public int getCount() {
	        return items.size();
	    }

	    /**
	     * Returns the position itself, not the GameItem; the click listener gets items from the
	     * list instead.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {

	    	ImageView img;
	    	
	    	LinearLayout layout = new LinearLayout(getApplicationContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			
	    	if( convertView == null ){
		        img = new ImageView( mContext );
	    	}
	    	else{
	    		img = (ImageView)convertView;
	    	}
	        
	        GameItem item = items.get( position );
	        
	        // Playable add-ons use the normal bitmap and the rest the off bitmap, so the gallery
	        // shows which picks the click listener will accept.
	        boolean isPlayable = AddOns.isPlayable( item.getId(), 
	        									   gameover, 
	        									   lives, 
	        									   remainingCards, 
	        									   timerX, 
	        									   fog, 
	        									   clouds, 
	        									   gate,
	        									   slowmotion,
	        									   stoptimerplayed );
	        
	        if( isPlayable ){
	        	img.setImageBitmap(Utility.getAddOnBitmap( item.getId(), getAssets() ));
	        }
	        else{
	        	img.setImageBitmap(Utility.getAddOnBitmapOff( item.getId(), getAssets() ));
	        }
	        
	        img.setScaleType( ImageView.ScaleType.FIT_XY);
	        // FIT_XY with equal width and height stretches every bitmap to an imageWH square.
	        img.setLayoutParams( new Gallery.LayoutParams( imageWH, imageWH ));
	        
	        TextView tv = new TextView( mContext );
	        
	        // The label shows how many of this add-on the user holds, for example x 3.
	        String desc = "x " + items.get( position ).getNumberOf();
	        
	        tv.setText( desc );
	        tv.setGravity( Gravity.CENTER);
	        tv.setTextSize( textSize );
	        tv.setTextColor( Color.WHITE );
	        
	        // The image sits above its count in a new vertical LinearLayout, and that layout is
	        // the view the gallery shows for the tile.
	        layout.addView( img );
	        layout.addView( tv );
	        
	        return layout;
	    }
	}
	
}
