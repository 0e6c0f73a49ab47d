/*
 * Shows a splash image centred at the top and then hands the display to the given next screen. A
 * key press, a tap, or five seconds after the screen is shown switches it. The image is cached
 * statically and cleared when the screen is dismissed.
 */
package solnetor.games;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends FullCanvas {
    private Display display;
    private Displayable nextDisplayable;
    /**
     * Static so it is loaded only once, but dismiss clears it, so a later SplashScreen loads it
     * again.
     */
    public static Image splashImage = null;
    
	/**
	 * Timer to hide this splash screen after 5 seconds
	 */
	private Timer timer = new Timer();

    public SplashScreen(Display d, Displayable next) {
        display = d;
        nextDisplayable = next;
        if (splashImage == null) {
        	try {
        		splashImage = Image.createImage("/Splash.png");
        	}
        	catch (IOException e) {
        		// With no image, paint draws nothing at all, not even a background.
        		splashImage = null;
        	}
        }
        display.setCurrent(this);
    }

    protected void keyPressed(int code) {
        dismiss();
    }
    
    protected void paint(Graphics g) {
    	if (splashImage != null)
    		g.drawImage(splashImage, getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
    }
    
    protected void pointerPressed(int x, int y) {
    	dismiss();
    }
    
	/**
	 * The timer starts on show rather than in the constructor, so the five seconds count from when
	 * the screen becomes visible.
	 */
	protected void showNotify() {
		timer.schedule(new TimerTask() {
			public void run() {
				SplashScreen.this.dismiss();
			}
		}, 5000);
		MoscowpolyMIDlet.instance.playSound(0);
	}
	
	private void dismiss() {
		// Cancelling stops the pending task, so dismissing early by key or tap does not switch
		// screens a second time later.
		timer.cancel();
		splashImage = null;
        display.setCurrent(nextDisplayable);		
	}
}
