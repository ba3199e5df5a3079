/*
 * Drives holy.Gamma through the framework's ReversiPlayer calls. enter builds a Gamma and
 * initializes it as GREEN with its console output captured. The tests check what it prints and
 * that it shows its titled window only while initializing. They also check that it answers a board
 * where RED has not moved with a move that is legal after a pass, and that reversi.Arena runs a
 * full game between two Gammas without a fault.
 */
package holy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import reversi.Arena;
import reversi.Coordinates;
import reversi.GameBoard;

public class GammaTest {

   /**
    * This is printed into the captured output before initialize, the way Arena prints it; the name
    * reversi.Gegenüber, which the tests expect in Gamma's output and window title, appears only
    * here.
    */
   private static final String ANNOUNCEMENT = "red=reversi.Gegenüber green=holy.Gamma";

   /** a new Gamma, entered as GREEN the way the framework does it, with its output in out and err */
   private static Gamma enter(ByteArrayOutputStream out, ByteArrayOutputStream err) {
      // The streams are swapped for the whole JVM and restored in finally, even if initialize
      // throws, so that later tests print normally.
      PrintStream oldOut = System.out, oldErr = System.err;
      System.setOut(new PrintStream(out, true));
      System.setErr(new PrintStream(err, true));
      try {
         Gamma gamma = new Gamma();
         System.out.println(ANNOUNCEMENT);
         gamma.initialize(GameBoard.GREEN, 200);
         return gamma;
      } finally {
         System.setOut(oldOut);
         System.setErr(oldErr);
      }
   }

   @Test
   public void entersAMatch() {
      ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
      enter(out, err);
      String printed = out.toString();
      assertTrue(printed, printed.contains("is GREEN and battles reversi.Gegenüber\n"));
      int values = printed.indexOf("Value Database");
      assertTrue(printed, values >= 0 && printed.indexOf("[DONE]", values) > values);
      assertTrue(printed, printed.contains("MaxOvertime:"));
      assertTrue(printed, printed.contains("Current system:"));
      assertEquals("", err.toString());
   }

   @Test
   public void showsTheSplashScreenWhileItEnters() throws Exception {
      Thread entering = new Thread(() -> enter(new ByteArrayOutputStream(), new ByteArrayOutputStream()));
      entering.start();
      Frame splash = null;
      // Polls every 50 ms for up to 5 seconds, while the other thread is still initializing, for a
      // visible window with this title.
      for (long until = System.currentTimeMillis() + 5000; splash == null && System.currentTimeMillis() < until; Thread.sleep(50))
         for (Frame frame : Frame.getFrames())
            if (frame.isVisible() && frame.getTitle().equals("holy Gamma vs. reversi.Gegenüber")) splash = frame;
      entering.join();
      assertNotNull(splash);
      // After join the window must no longer be displayable, so it was disposed by the time
      // initialize returned.
      assertFalse(splash.isDisplayable());
   }

   @Test
   public void takesAnUnchangedBoardAsThePassOfItsOpponent() {
      Gamma gamma = enter(new ByteArrayOutputStream(), new ByteArrayOutputStream());
      // Only the four start stones are on the board, RED on D4 and E4 and GREEN on D5 and E5; RED
      // moves first in Arena, so an unchanged board means RED passed.
      GameBoard start = new GameBoard() { // RED has not moved
         @Override
         public int getOccupation(Coordinates c) {
            boolean centre = c.getCol() == 4 || c.getCol() == 5;
            return centre && c.getRow() == 4 ? RED : centre && c.getRow() == 5 ? GREEN : EMPTY;
         }
      };
      Coordinates move = gamma.nextMove(start);
      assertNotNull(move);
      Board board = new Board();
      board.doPass();
      // The test takes a fresh Board after one pass as this position with GREEN to move; 9 * row +
      // col turns the Coordinates into a Board square, e.g. row 3, column 4 gives 31.
      assertNotNull("GREEN's move " + move.getRow() + "," + move.getCol(),
            board.generateZugListe(9 * move.getRow() + move.getCol()));
   }

   @Test
   public void playsAWholeGameAgainstItself() throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream oldOut = System.out;
      System.setOut(new PrintStream(out, true));
      try {
         Arena.main(new String[] { "holy.Gamma", "holy.Gamma", "100" });
      } finally {
         System.setOut(oldOut);
      }
      String printed = out.toString();
      assertFalse(printed, printed.contains("fault"));
      int moves = 0;
      String last = "", beforeLast = "";
      for (Matcher turn = Pattern.compile("(?m)^(RED|GREEN) ([A-H][1-8]|pass) \\d+ ms$").matcher(printed); turn.find();) {
         if (!turn.group(2).equals("pass")) moves++;
         beforeLast = last;
         last = turn.group(2);
      }
      assertEquals("pass pass", beforeLast + " " + last);
      Matcher count = Pattern.compile("(?m)^RED (\\d+) GREEN (\\d+): ").matcher(printed);
      assertTrue(printed, count.find());
      // Each move adds one stone and flips keep the total, so the final counts must sum to the
      // four start stones plus the moves.
      assertEquals(4 + moves, Integer.parseInt(count.group(1)) + Integer.parseInt(count.group(2)));
      assertTrue(printed.contains("<opening book>"));
      assertTrue(printed.contains("<calculated>"));
      assertTrue(printed.contains("<MTDf>"));
   }
}
