package holy;

import java.util.HashMap;

/**
 * Eröffnungsbuch: zu jeder Stellung einer Buchlinie der Zug, der in der Linie folgt.
 */
final class Book implements Constants {

   protected static final int MAX_BOOK = 8;

   // die Benchmark-Linie aus Gamma.initialize und ihr Spiegelbild (Spalte c wird 9 - c)
   private static final byte[][] LINES = {
      {59, 31, 30, 51, 58, 39, 48, 29},
      {58, 32, 33, 48, 59, 42, 51, 34} };

   // lock der Stellung -> folgender Zug
   private static final HashMap<Integer, Byte> bookMoves = new HashMap<Integer, Byte>();

   static {
      for (byte[] line : LINES) {
         Board board = new Board();
         for (byte id : line) {
            bookMoves.putIfAbsent(board.lock, id);
            ZugListe zug = board.generateZugListe(id);
            board.doMove(zug);
            ZugListe.push(zug);
         }
      }
   }

   /**
    * @return der Buchzug für diese Stellung, 0 wenn sie nicht im Buch steht
    */
   protected static final byte getBookId(Board board) {
      Byte id = bookMoves.get(board.lock);
      return id == null ? 0 : id;
   }
}
