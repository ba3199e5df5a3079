/*
 * Checks Board against the plain rules and against exact scores. The first test plays five seeded
 * random games to their end. At every position it compares each empty square's flips with
 * referenceFlips, then makes and unmakes every legal move and requires the board, stone counts,
 * empty count, key, lock and empty list to come back unchanged. The second test compares
 * finalScore_1 and finalScore_2 with BruteForce's exact negamax on random positions that have one
 * or two empties left.
 */
package holy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Test;

public class BoardTest {

   /**
    * Neighbour steps on the 9-wide board (square = 9*row + col): ±1 along a row, ±9 along a
    * column, ±8 and ±10 along the diagonals; e.g. D3 = 31 plus 9 gives D4 = 40.
    */
   private static final int[] DIRECTIONS = { -10, -9, -8, -1, 1, 8, 9, 10 };

   /** the stones a stone of player on p encloses, by the plain rules */
   private static TreeSet<Integer> referenceFlips(byte[] square, int p, int player) {
      TreeSet<Integer> flips = new TreeSet<Integer>();
      for (int d : DIRECTIONS) {
         List<Integer> run = new ArrayList<Integer>();
         int q = p + d;
         // The walk stops at the first square that does not hold an opponent stone; the run counts
         // only if that square is the player's own, so a run that ends anywhere else flips
         // nothing.
         for (; square[q] == (player ^ 1); q += d) run.add(q);
         if (square[q] == player) flips.addAll(run);
      }
      return flips;
   }

   private static List<Integer> emptyList(Board board) {
      List<Integer> ids = new ArrayList<Integer>();
      for (ZugNode n = board.rootZugNode.next; n.id != 0; n = n.next) ids.add((int) n.id);
      return ids;
   }

   @Test
   public void movesFlipByTheRulesAndUndoRestoresEverything() {
      for (long seed = 1; seed <= 5; seed++) {
         Board board = new Board();
         Random random = new Random(seed);
         // passes counts passes in a row; a played move resets it to 0, and two passes in a row
         // end the game.
         for (int passes = 0; passes < 2;) {
            byte[] square = board.square.clone();
            int[] stones = board.n_Stones.clone();
            int empties = board.n_Empties, key = board.key, lock = board.lock;
            List<Integer> emptyList = emptyList(board);
            TreeSet<Integer> emptySquares = new TreeSet<Integer>();
            int[] count = new int[4];
            for (int p = 0; p < 91; p++) {
               count[square[p]]++;
               if (square[p] == 2) emptySquares.add(p);
            }
            assertEquals(emptySquares, new TreeSet<Integer>(emptyList));
            assertEquals(emptyList.size(), empties);
            assertArrayEquals(new int[] { count[0], count[1] }, stones);

            List<ZugListe> legal = new ArrayList<ZugListe>();
            for (int p : emptySquares) {
               TreeSet<Integer> expected = referenceFlips(square, p, board.player);
               ZugListe move = board.generateZugListe(p);
               TreeSet<Integer> flipped = new TreeSet<Integer>();
               // turnedStones[0] holds the move square, which is checked below, and
               // 1..anzTurnedStones hold the flipped stones; a null move leaves flipped empty, so
               // the comparison also requires null exactly where nothing would flip.
               for (int i = 1; move != null && i <= move.anzTurnedStones; i++) flipped.add((int) move.turnedStones[i]);
               assertEquals("seed " + seed + " square " + p, expected, flipped);
               if (move == null) continue;
               assertEquals(p, move.turnedStones[0]);

               byte[] after = square.clone();
               after[p] = board.player;
               for (int q : expected) after[q] = board.player;
               board.doMove(move);
               assertArrayEquals(after, board.square);
               board.undoMove(move);
               assertArrayEquals(square, board.square);
               assertArrayEquals(stones, board.n_Stones);
               assertEquals(empties, board.n_Empties);
               assertEquals(key, board.key);
               assertEquals(lock, board.lock);
               assertEquals(emptyList, emptyList(board));
               legal.add(move);
            }
            assertEquals(legal.isEmpty(), board.isPassed());
            if (legal.isEmpty()) {
               board.doPass();
               passes++;
            } else {
               board.doMove(legal.get(random.nextInt(legal.size())));
               passes = 0;
            }
            // Every list generated at this position, the played one included, goes back with
            // ZugListe.push, the same order that BruteForce.play uses.
            for (ZugListe move : legal) ZugListe.push(move);
         }
         assertTrue(board.n_Stones[0] + board.n_Stones[1] > 4);
      }
   }

   @Test
   public void finalScoresOfTheLastTwoEmptiesAreExact() {
      int checked = 0;
      for (long seed = 1; seed <= 40; seed++) {
         for (int empties = 1; empties <= 2; empties++) {
            List<Byte> moves = BruteForce.randomGame(seed, empties);
            if (moves == null) continue;
            Board board = BruteForce.replay(moves);
            int exact = BruteForce.negamax(board, false);
            // 6400 is the highest score: a window that cannot cut
            assertEquals("seed " + seed, exact, empties == 1 ? board.finalScore_1() : board.finalScore_2(6400, false));
            checked++;
         }
      }
      // More than 40 of the 80 seed-and-empties cases must yield a game that reached its target.
      assertTrue(checked > 40);
   }
}
