/*
 * Checks MinMax against BruteForce. In small endgames its chosen move must reach the exact negamax
 * score, and its printed StoneDiff must match that score. Searches cut short by the clock must not
 * exhaust ZugListe's pool. It must return the pass id 1 when the side to move has no move, and a
 * real move once the other side can move again.
 */
package holy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class MinMaxTest {

   // after these moves GREEN has no move, RED has F5 (51) and E7 (67)
   private static final byte[] GREEN_MUST_PASS = { 57, 48, 58, 32, 47, 46, 37, 66, 55 };
   // after these moves GREEN has no stone left: neither side can move
   private static final byte[] GAME_OVER = { 58, 48, 38, 31, 22, 32, 42 };

   private static MinMax play(byte[] moves) {
      MinMax minMax = new MinMax();
      for (byte id : moves) minMax.doThisMoveReally(id);
      return minMax;
   }

   @Test
   public void endgameSolverPlaysAnExactBestMoveAndPrintsItsStoneDiff() {
      long[][] seedAndEmpties = { { 3, 8 }, { 5, 10 }, { 7, 12 } };
      PrintStream out = System.out;
      for (long[] game : seedAndEmpties) {
         List<Byte> moves = BruteForce.randomGame(game[0], (int) game[1]);
         MinMax minMax = new MinMax();
         for (byte id : moves) minMax.doThisMoveReally(id);
         Board board = BruteForce.replay(moves);
         int best = BruteForce.negamax(board, false);

         ByteArrayOutputStream printed = new ByteArrayOutputStream();
         System.setOut(new PrintStream(printed, true));
         byte id;
         try {
            id = minMax.getBestmove(60000);
         } finally {
            System.setOut(out);
         }
         // The move need not be BruteForce's, only as good: after it, the negated score from the
         // opponent's side must equal best.
         ZugListe move = board.generateZugListe(id);
         assertNotNull("illegal move " + id, move);
         board.doMove(move);
         assertEquals("seed " + game[0], best, -BruteForce.negamax(board, false));

         Matcher stoneDiff = Pattern.compile("=END\\] \\[[^\\]]+\\] StoneDiff: (-?\\d+)").matcher(printed.toString());
         assertTrue(printed.toString(), stoneDiff.find());
         // Scores are 100 a disc, so e.g. a best of 600 must print StoneDiff: 6.
         assertEquals(best / 100, Integer.parseInt(stoneDiff.group(1)));
      }
   }

   @Test
   public void searchesCutByTheClockGiveBackTheirMoveLists() {
      MinMax minMax = new MinMax();
      for (byte id : BruteForce.randomGame(1, 30)) minMax.doThisMoveReally(id);
      PrintStream out = System.out;
      // All output is dropped; with no asserts, the test fails only if benchmarkNodes throws.
      System.setOut(new PrintStream(new ByteArrayOutputStream()));
      try {
         // each search runs into its time limit; ZugListe's pool of 5000 nodes must last
         for (int i = 0; i < 200; i++) minMax.benchmarkNodes(10);
      } finally {
         System.setOut(out);
      }
   }

   @Test
   public void passesOnlyWhenItMustAndSeesTheEnd() {
      MinMax minMax = play(GREEN_MUST_PASS);
      assertEquals(1, minMax.getBestmove(1000));
      // false means the game goes on after GREEN's pass, and RED then has to choose one of its two
      // moves.
      assertFalse(minMax.doThisMoveReally((byte) 1));
      byte id = minMax.getBestmove(1000);
      assertTrue("RED's move after the pass: " + id, id == 51 || id == 67);

      MinMax over = play(GAME_OVER);
      assertEquals(1, over.getBestmove(1000));
      // With neither side able to move, making the pass returns true.
      assertTrue(over.doThisMoveReally((byte) 1));
   }
}
