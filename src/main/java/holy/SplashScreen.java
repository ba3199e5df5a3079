/*
 * Opens a 640x392 AWT frame, centred on screen and titled with the opponent's name, and paints a
 * background image with three lines of match text plus a footer. The constructor stores the
 * opponent name and colour flag before making the frame visible, and paint reads both each time
 * the window is redrawn.
 */
package holy;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;

class SplashScreen extends Frame {
   static final long serialVersionUID = 0L; //just to avoid warnings
   private String strEnemy = "some guy";
   private boolean isRed;
   
   public SplashScreen(String enemy, boolean red) {
      super("holy Gamma vs. "+enemy);
      
      this.setSize(640,392);
      this.setLocationRelativeTo(null);
      
      strEnemy = enemy;
      isRed = red;
      
      setVisible(true);
   }
   
   /**
    * draws the splash image together with the match announcement
    */
   @Override
   public void paint(Graphics g) {
      // Passing this as the image observer lets AWT repaint the frame as the image finishes
      // loading.
      g.drawImage(getToolkit().getImage("holy/holy_gamma.jpg"), 0, 0, this);
      
      //put in some text ;)
      g.setFont(new Font(null, Font.BOLD, 24));
      g.setColor(Color.WHITE);
      g.drawString("Welcome to the epic battle of", 50, 100);
      // The two name lines always get opposite colours: red for this side when isRed, green
      // otherwise.
      if (isRed)
         g.setColor(Color.RED);
      else
         g.setColor(Color.GREEN);
      g.drawString("the holy.Gamma", 50, 160);
      if (!isRed)
         g.setColor(Color.RED);
      else
         g.setColor(Color.GREEN);
      g.drawString("against "+strEnemy, 50, 190);
      
      //shadow
      g.setColor(Color.BLACK);
      g.drawString("Welcome to the epic battle of", 52, 101);
      g.drawString("the holy.Gamma", 52, 161);
      g.drawString("against "+strEnemy, 52, 191);
      
      //small footer text
      g.setColor(Color.WHITE);
      g.setFont(new Font(null, Font.PLAIN, 12));
      g.drawString("btw: isn't it critical, that I know your classname? ^_^", 52, 350);
      g.drawString("anyways let's just see skills... gg, hf", 52, 362);
   }

}
