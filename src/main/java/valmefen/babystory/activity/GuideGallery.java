/*
 * A Gallery that turns each fling into a single directional key press, so one swipe moves the
 * selection by one item instead of scrolling freely, and then schedules a CancelTimerTask for this
 * gallery after two seconds.
 */
package valmefen.babystory.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;

import unnamed.CancelTimerTask;

public class GuideGallery extends Gallery {

	private TabPlaying tabPlaying;
	
	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		}
        
    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        
    
        }
    
    @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
		        float velocityY) { 
	 int keyCode ;
	 // A finger moving right (end x greater than start x) counts as forward and maps to DPAD_LEFT,
	 // the previous item; anything else, equal x included, maps to DPAD_RIGHT.
	 if (isFlingForward(e1, e2)) {  
	     // 此时为向前滑动
         keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
         System.out.println("AAAA"+getSelectedItemPosition());
	 } else {
		 keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		 System.out.println("BBB"+getSelectedItemPosition());
	 }
	 onKeyDown(keyCode, null);


	 if (getSelectedItemPosition()==0){
		
		 
		 System.out.println("DDD"+getSelectedItemPosition());
	 }
	 
	// Each fling creates its own Timer.
	Timer timer = new Timer();
   timer.schedule(new CancelTimerTask(this), 2000);
	 return true;
	}

    private boolean isFlingForward(MotionEvent e1, MotionEvent e2) {
		System.out.println(getSelectedItemPosition());
		if(e2.getX()>e1.getX()){return true;
		}
		else{return false;}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	       float distanceY) {
     return super.onScroll(e1, e2, distanceX, distanceY);
	}

    
    public void setImageActivity(TabPlaying tp){
    	this.tabPlaying=tp;
    }
	}
