/*
 * Slides tab content left or right on each tab change, and restyles the tab strip so only the
 * selected tab gets the secondary colour, black text and its full icon. It also turns horizontal
 * flings on the tab host into one-step tab moves. onTabChanged compares the new index with
 * currentTab to pick a direction, then stores the shown view and index for the next change. The
 * fling listener reads the same currentTab to choose its target. Selecting the second tab asks
 * Principal to show advertising.
 */
package com.sylazo.optimizadorBateria;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class AnimacionTabHost implements TabHost.OnTabChangeListener {
	private static final int ANIMATION_TIME = 240;
	private TabHost tabHost;
	private Principal principal;
	private View previousView;
	private View currentView;
	private GestureDetector gestureDetector;
	/**
	 * Index of the tab shown before the latest change; starts at 0 and is rewritten at the end of
	 * each onTabChanged, so both the slide direction and the fling target depend on it.
	 */
	private int currentTab;

	public AnimacionTabHost(Principal principal, TabHost tabHost) {
		this.tabHost = tabHost;
		this.principal = principal;
		this.previousView = tabHost.getCurrentView();
		
	    // Every touch on the tab host is fed to this detector so MyGestureDetector can turn
	    // horizontal flings into tab switches.
	    gestureDetector =new GestureDetector(principal.getBaseContext(),new MyGestureDetector());
	    tabHost.setOnTouchListener(new View.OnTouchListener() {           
	        public boolean onTouch(View v,MotionEvent event) {
	            return !gestureDetector.onTouchEvent(event);
	        }
	    });
		
	}
	
	@Override
	public void onTabChanged(String tabId) {
		//Animacion de desplazamiento izquierda o derecha
		currentView = tabHost.getCurrentView();
		// A higher index slides forward: going from tab 1 to tab 3, the old content leaves to the
		// left and the new one enters from the right; an equal or lower index plays the mirror
		// pair.
		if (tabHost.getCurrentTab() > currentTab) {
			previousView.setAnimation(outToLeftAnimation());
			currentView.setAnimation(inFromRightAnimation());
		} else {
			previousView.setAnimation(outToRightAnimation());
			currentView.setAnimation(inFromLeftAnimation());
		}
		previousView = currentView;
		currentTab = tabHost.getCurrentTab();
		
		//Cambio de colores e iconos de los tabs
		for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++){
			tabHost.getTabWidget().getChildAt(i).findViewById(R.id.layoutTab).setBackgroundColor(principal.getResources().getColor(R.color.primary));
			((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.textView)).setTextColor(Color.GRAY);
			
			ImageView iv = ((ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.imageView));
			
			switch(i){
				case 0:
					iv.setImageDrawable(principal.getResources().getDrawable(R.drawable.bateria_white));
					break;
				case 1:
					iv.setImageDrawable(principal.getResources().getDrawable(R.drawable.modos_white));
					break;
				case 2:
					iv.setImageDrawable(principal.getResources().getDrawable(R.drawable.alarmas_white));
					break;
				case 3:
					iv.setImageDrawable(principal.getResources().getDrawable(R.drawable.apps_white));
					break;
			}
		}
		
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.layoutTab).setBackgroundColor(principal.getResources().getColor(R.color.secondary));
		((TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.textView)).setTextColor(Color.BLACK);
		
		ImageView iv = ((ImageView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.imageView));
		
		switch(tabHost.getCurrentTab()){
			case 0:
				iv.setImageDrawable(principal.getResources().getDrawable(R.drawable.bateria));
				break;
			case 1:
				iv.setImageDrawable(principal.getResources().getDrawable(R.drawable.modos));
				break;
			case 2:
				iv.setImageDrawable(principal.getResources().getDrawable(R.drawable.alarmas));
				break;
			case 3:
				iv.setImageDrawable(principal.getResources().getDrawable(R.drawable.apps));
				break;
		}
		
		
		//Se visualiza la publicidad en el tab de modos
		if (tabHost.getCurrentTab()==1){
			principal.visualizarPublicidad();
		}
	}

	private Animation inFromRightAnimation() {
		// X offsets are fractions of the parent width, so +1.0 starts the view one full width to
		// the right and 0.0 ends it in place; Y stays fixed.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		return setProperties(inFromRight);
	}

	private Animation outToRightAnimation() {
		Animation outToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		return setProperties(outToRight);
	}

	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		return setProperties(inFromLeft);
	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f);
		return setProperties(outtoLeft);
	}

	/**
	 * Shared by the four builders: 240 ms, starting slowly and speeding up.
	 */
	private Animation setProperties(Animation animation) {
		animation.setDuration(ANIMATION_TIME);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}    

	
	//Detector de gestos
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_MAX_OFF_PATH = 250;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	    /**
	     * Counted once, when the constructor creates this listener, from the children of the tab
	     * content view.
	     */
	    private int maxTabs = tabHost.getTabContentView().getChildCount();

	    @Override
	    public boolean onFling(MotionEvent e1,MotionEvent e2, float velocityX, float velocityY) {
	        boolean result = false;
	        // A drag that drifts more than 250 px vertically is not treated as a tab swipe.
	        if(Math.abs(e1.getY()-e2.getY()) > SWIPE_MAX_OFF_PATH){
	            return result;
	        }

	        int newTab = 0;

	        // Right to left by over 120 px, e.g. x 400 to 200, fast enough, advances one tab; the
	        // reverse goes back one; shorter or slower drags are ignored.
	        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
	            newTab = currentTab + 1;
	        }else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
	            newTab = currentTab - 1;
	        }else{
	            return result;
	        }

	        // Stops at the ends: with four tabs, a forward swipe on tab 3 gives 4 and is dropped.
	        if (newTab<0 || newTab > maxTabs-1){
	        	return result;
	        }
	        
	        tabHost.setCurrentTab(newTab);
	        result = super.onFling(e1, e2, velocityX, velocityY);

	        return result;
	    }
	}
	
}
