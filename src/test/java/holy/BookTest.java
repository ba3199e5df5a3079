package holy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BookTest {

   @Test
   public void givesTheNextMoveOfTheMirrorLineAndZeroOffTheBook() {
      // Each getBookId must name the next move of this line.
      byte[] mirrorLine = { 58, 32, 33, 48, 59, 42, 51, 34 };
      Board board = new Board();
      assertEquals(59, Book.getBookId(board)); // where the lines meet, the first one's move stays
      // 58 is played instead of the book's 59, so the book must follow this line from here on.
      BruteForce.play(board, 58);
      for (int i = 1; i < mirrorLine.length; i++) {
         assertEquals("move " + (i + 1), mirrorLine[i], Book.getBookId(board));
         BruteForce.play(board, mirrorLine[i]);
      }

      Board offBook = new Board();
      BruteForce.play(offBook, 57); // C6: no book line starts with it
      assertEquals(0, Book.getBookId(offBook));
   }
}
