/*
 * Shows a cover image for four seconds, then opens StoreActivity and finishes itself. onCreate
 * locks non-tablets to portrait, picks the cover for the current screen shape and starts the
 * shared timer. onConfigurationChanged repeats that choice on rotation. onDestroy cancels the
 * timer so the store never opens after the splash is gone.
 */
package com.galvadex.cexmag;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;

import com.galvadex.cexmag.store.StoreActivity;

public class SplashActivity extends Activity{
	@Override
	protected void onDestroy() {
		
		// Cancelling here stops a pending onFinish from starting the store after the splash was
		// closed early.
		goActivity.cancel();
		super.onDestroy();
		
		System.gc();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// Phones stay in portrait; only tablets may rotate.
		if (isTablet()==false) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} 
			
		setContentView(R.layout.splash_ui);
		
		// The landscape cover is used only on a tablet wider than tall; everything else gets the
		// portrait cover.
		if (isScreenPortrait()==false && this.isTablet()) {
			this.findViewById(R.id.splash_ui).setBackgroundResource(R.drawable.cex_mag_cover);
		} else {
			this.findViewById(R.id.splash_ui).setBackgroundResource(R.drawable.cex_mag_cover_portrait);				
		}
		
		goActivity.start();
				
	}
	
	/**
	 * 4 * 1000 = 4000 ms of splash.
	 */
	private final int SPLASH_LIMIT_TIME=4 * 1000;
	
	/**
	 * onTick is empty, so only onFinish, after SPLASH_LIMIT_TIME, has an effect.
	 */
	CountDownTimer goActivity=new CountDownTimer(SPLASH_LIMIT_TIME,1000){

		@Override
		public void onFinish() {
			goStoreActivity();			
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	};
	
	private void goStoreActivity(){		
		Intent intent = new Intent();
		intent.setClass(this, StoreActivity.class);
		startActivity(intent);
		// Finishing removes the splash, so Back from the store does not return here.
		finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	
	@Override  
    public void onConfigurationChanged(Configuration newConfig) {  
		super.onConfigurationChanged(newConfig);
		
		if (isTablet()==false) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		if (isScreenPortrait()==false && this.isTablet()) {
			this.findViewById(R.id.splash_ui).setBackgroundResource(R.drawable.cex_mag_cover);
		} else {
			this.findViewById(R.id.splash_ui).setBackgroundResource(R.drawable.cex_mag_cover_portrait);				
		}
		
    } 
	
	private boolean isTablet() {
        // A tablet needs a width or height of at least AppFinal.SEVEN_INCH pixels and a screen
        // size class of large or bigger.
        return (getResources().getDisplayMetrics().widthPixels >= AppFinal.SEVEN_INCH || getResources()
                .getDisplayMetrics().heightPixels >= AppFinal.SEVEN_INCH)
                && (getResources().getConfiguration().screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
	private Boolean isScreenPortrait(){
		Boolean w_bPortrait=true;
		// A square screen, with width equal to height, counts as portrait.
		if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels){
			w_bPortrait=false;
		}
		
		return w_bPortrait;		
	}
}
