/*
 * Checks ZugListe's two sorts on hand-built lists, where a head node leads and each following node
 * carries its move id in turnedStones[0] and a value.
 */
package holy;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ZugListeTest {

   private static ZugListe list(int[] ids, int[] values) {
      ZugListe head = new ZugListe(), last = head;
      for (int i = 0; i < ids.length; i++) {
         last = last.next = new ZugListe();
         last.turnedStones[0] = (byte) ids[i];
         last.value = values[i];
      }
      return head;
   }

   private static int[] ids(ZugListe head) {
      int n = 0;
      for (ZugListe p = head.next; p != null; p = p.next) n++;
      int[] ids = new int[n];
      n = 0;
      for (ZugListe p = head.next; p != null; p = p.next) ids[n++] = p.turnedStones[0];
      return ids;
   }

   @Test
   public void sortByScoreOrdersAscendingAndKeepsEveryMove() {
      ZugListe head = list(new int[] { 10, 11, 12, 13, 14, 15 }, new int[] { 5, -3, 9, 0, -7, 5 });
      head.sort_byScore();
      int[] ids = ids(head);
      // The order is ascending by value: -7 (14), -3 (11), 0 (13), then the tie at 5 (10 and 15)
      // in either order, then 9 (12); the next line checks the tie as a pair.
      assertArrayEquals(new int[] { 14, 11, 13, ids[3], ids[4], 12 }, ids);
      assertArrayEquals(new int[] { 10, 15 }, new int[] { Math.min(ids[3], ids[4]), Math.max(ids[3], ids[4]) });
   }

   @Test
   public void sortBestmoveBringsTheMoveToTheFrontAndKeepsTheOthersInOrder() {
      ZugListe head = list(new int[] { 10, 11, 12, 13 }, new int[4]);
      head.sort_bestmove((byte) 12);
      // Only 12 moves; 10, 11 and 13 keep their relative order.
      assertArrayEquals(new int[] { 12, 10, 11, 13 }, ids(head));
   }
}
