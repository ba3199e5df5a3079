package holy;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Test helper: a plain negamax over Board's own moves, and seeded random legal games.
 */
final class BruteForce {

   /**
    * the exact final score for the side to move, scored as Board.finalScoreEnd:
    * empties go to the winner, 100 a disc
    */
   static int negamax(Board board, boolean passed) {
      int best = Integer.MIN_VALUE;
      // Every empty square is tried, and an illegal one gives a null move.
      for (ZugNode n = board.rootZugNode.next; n.id != 0; n = n.next) {
         ZugListe move = board.generateZugListe(n.id);
         if (move != null) {
            board.doMove(move);
            best = Math.max(best, -negamax(board, false));
            board.undoMove(move);
            // The move goes back to ZugListe's pool only after undoMove has used it.
            ZugListe.push(move);
         }
      }
      // MIN_VALUE here still means that no legal move was found.
      if (best != Integer.MIN_VALUE)
         return best;
      // A second pass in a row ends the game. The two doPass calls leave the side to move as it
      // was.
      if (!passed) {
         board.doPass();
         best = -negamax(board, true);
         board.doPass();
         return best;
      }
      int empties = 0, diff = 0;
      for (int p = 10; p <= 80; p++) {
         if (board.square[p] == 2) empties++;
         else if (board.square[p] == board.player) diff++;
         else if (board.square[p] == board.opponent) diff--;
      }
      // For example, 30 own stones, 20 opposing stones and 14 empty squares give 100 * (10 + 14) =
      // 2400. A draw gives 0.
      return 100 * (diff > 0 ? diff + empties : diff < 0 ? diff - empties : 0);
   }

   /**
    * the moves (1 for a pass) of a seeded random legal game, stopped at the given number of
    * empties with the side to move able to move; null if the game ended before
    */
   static List<Byte> randomGame(long seed, int empties) {
      Board board = new Board();
      Random random = new Random(seed);
      List<Byte> moves = new ArrayList<Byte>();
      while (true) {
         List<Byte> legal = new ArrayList<Byte>();
         for (ZugNode n = board.rootZugNode.next; n.id != 0; n = n.next)
            if (board.checkMove(n.id)) legal.add(n.id);
         if (legal.isEmpty()) {
            // A pass right after a pass means neither side can move.
            if (!moves.isEmpty() && moves.get(moves.size() - 1) == 1) return null;
            board.doPass();
            moves.add((byte) 1);
         } else if (board.n_Empties == empties) {
            return moves;
         } else {
            byte id = legal.get(random.nextInt(legal.size()));
            play(board, id);
            moves.add(id);
         }
      }
   }

   static Board replay(List<Byte> moves) {
      Board board = new Board();
      for (byte id : moves) {
         if (id == 1) {
            board.doPass();
         } else {
            play(board, id);
         }
      }
      return board;
   }

   /** makes the legal move id on board */
   static void play(Board board, int id) {
      ZugListe move = board.generateZugListe(id);
      board.doMove(move);
      ZugListe.push(move);
   }
}
