/*
 * Static helpers for the Android side of the game: they load the bundled font, convert any
 * Serializable object to a byte array and back with Java serialization, and load images from the
 * app's assets. Add-on names are mapped to image base names by AddOns, given a .png suffix and
 * read from the 3-imgs asset folder, or from its ldpi subfolder at low resolutions. Failures are
 * logged or printed and reported as a null result instead of being thrown.
 */
package com.dordavo.games.threecards;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Utility {
	
	/**
	 * Builds a new Typeface from the bundled font asset on every call, so callers that want one
	 * shared instance must keep it themselves.
	 */
	public static Typeface get3CardsFont(Context con){
		return Typeface.createFromAsset(con.getAssets(), "fonts/AGENTORANGE.TTF");
	}
	
	public static byte[] serializeObject(Object o){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
		    ObjectOutput out = new ObjectOutputStream(bos);   
		    out.writeObject(o);
		    // Closing before toByteArray flushes the object stream's buffered data; reading bos
		    // earlier could return truncated bytes.
		    out.close();
		    return bos.toByteArray();
		} catch (IOException ioe) {
			Log.e("serializeObject", "error", ioe);
			// An object that is not serializable also ends up here, through
			// NotSerializableException, which is an IOException.
			return null;
		}
	}
		
	/**
	 * Catches every Exception, including an unknown class and corrupt or null input, and returns
	 * null; callers cast the result to the type they expect.
	 */
	public static Object deserializeObjectFromBytes(byte[] b){		
		try {							
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			Object object = in.readObject();		
			in.close();
			return object;
		} catch(Exception ioe) {			
			Log.e("deserializeObject", "io error", ioe);
			ioe.printStackTrace();
			return null;
		}
		
	}
	
	public static Bitmap getAddOnBitmap(String strName, AssetManager assetManager){		
		String fileName=AddOns.getImageNameOn(strName);
		return getBitmapFromAsset(fileName+".png",assetManager);
	}
	
	public static Bitmap getAddOnBitmap(String strName,AssetManager assetManager, int resolution){		
		String fileName=AddOns.getImageNameOn(strName);
		return getBitmapFromAsset(fileName+".png",assetManager, resolution);
	}
	
	public static Bitmap getAddOnBitmapOff(String strName, AssetManager assetManager){		
		String fileName=AddOns.getImageNameOff(strName);
		return getBitmapFromAsset(fileName+".png",assetManager);
	}
	
	public static Bitmap getBitmapFromAsset(String strName,AssetManager assetManager)
	{
	      String baseUrl="3-imgs/";
	      Bitmap bitmap = null;
	      try{            
	    	  InputStream istr = assetManager.open(baseUrl +strName);
	    	  // The result stays null when the asset is missing (the exception is printed) or when
	    	  // BitmapFactory cannot decode the stream.
	    	  bitmap = BitmapFactory.decodeStream(istr);
	      }catch(Exception e)
	      {
	            e.printStackTrace();
	      }
	      return bitmap;
	}
	
	public static Bitmap getBitmapFromAsset(String strName,AssetManager assetManager, int resolution)
	{
	      String baseUrl="3-imgs/";
	      // low-density screens use the reduced image set
	      if(resolution<=240){
	    	  baseUrl+="ldpi/";
	      }
	      Bitmap bitmap = null;
	      try{            
	    	  InputStream istr = assetManager.open(baseUrl +strName);
	    	  bitmap = BitmapFactory.decodeStream(istr);
	      }catch(Exception e)
	      {
	            e.printStackTrace();
	      }
	      return bitmap;
	}
}
