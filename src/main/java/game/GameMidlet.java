/*
 * Starts the game on the first startApp by launching a GameScreen thread; later startApp calls go
 * to showCanvas. showCanvas creates the MainCanvas once, makes it current and runs it on its own
 * thread, and on later calls only sends showNotify; pauseApp sends hideNotify.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.game.MainCanvas;

public class GameMidlet extends MIDlet {
   public static GameMidlet instance = null;

   public static int startCount = 0;   
   MainCanvas canvas;

   public void startApp() {
        if (startCount == 0) {
            new GameScreen(this).startThread();
            startCount++;
        } else {
            showCanvas();
        }
   }

   public void pauseApp() {
      if(canvas != null) {
         canvas.hideNotify();
      }

   }

   public void destroyApp(boolean unconditional) {
   }

   public void onPause() {
   }

	public void showCanvas() {
		if (canvas != null) {
			canvas.showNotify();
		} else {
			instance = this;
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

   public void pauseGame() {
      this.onPause();
   }

   public void resumeGame() {
      this.showCanvas();
   }
}
