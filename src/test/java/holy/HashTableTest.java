/*
 * Checks HashTable's bounds: how updateValue turns a value, set against its alpha-beta window,
 * into a lower, upper or exact bound, and how updateBounds combines two null-window results at one
 * depth. It also checks that a shallower result never overwrites a deeper one and that locks
 * separate positions sharing a key.
 */
package holy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HashTableTest {

   private static void assertBounds(HashNode node, int lower, int upper, int depth) {
      assertEquals("lower", lower, node.lower);
      assertEquals("upper", upper, node.upper);
      assertEquals("depth", depth, node.depth);
   }

   @Test
   public void keepsTheBoundsOfFailLowFailHighAndExactValues() {
      HashTable table = new HashTable();
      // -300 is at or below alpha -100, so only an upper bound is known and the lower bound stays
      // at -Short.MAX_VALUE.
      table.updateValue(1, 11, 4, 0, -100, 100, -300, (byte) 20); // fail low: an upper bound
      assertBounds(table.getInfo(1, 11), -Short.MAX_VALUE, -300, 4);
      table.updateValue(2, 22, 4, 0, -100, 100, 300, (byte) 20); // fail high: a lower bound
      assertBounds(table.getInfo(2, 22), 300, Short.MAX_VALUE, 4);
      table.updateValue(3, 33, 4, 0, -100, 100, 50, (byte) 20); // exact
      assertBounds(table.getInfo(3, 33), 50, 50, 4);

      table.updateBounds(4, 44, 70, 5, 200, 100, (byte) 20); // null window at 200, fails low
      assertBounds(table.getInfo(4, 44), -Short.MAX_VALUE, 100, 70);
      // The earlier call gave upper 100 and this one gives lower 100, so the entry becomes exact
      // at 100 and keeps depth 70 and move 20.
      table.updateBounds(4, 44, 70, 5, 0, 100, (byte) 20); // same depth, fails high: both bounds now
      assertBounds(table.getInfo(4, 44), 100, 100, 70);
      assertEquals(20, table.getInfo(4, 44).bestId);
   }

   @Test
   public void aDeeperResultReplacesAShallowerOneAndNotTheOtherWayRound() {
      HashTable table = new HashTable();
      table.updateValue(5, 55, 4, 0, -32767, 32767, 100, (byte) 20);
      table.updateValue(5, 55, 6, 0, -32767, 32767, -200, (byte) 21);
      assertBounds(table.getInfo(5, 55), -200, -200, 6);
      // Depth 2 is below the stored 6, so value 700 and move 22 are dropped.
      table.updateValue(5, 55, 2, 0, -32767, 32767, 700, (byte) 22);
      assertBounds(table.getInfo(5, 55), -200, -200, 6);
      assertEquals(21, table.getInfo(5, 55).bestId);
   }

   @Test
   public void findsTwoPositionsWithTheSameKeyByTheirLocks() {
      HashTable table = new HashTable();
      table.updateValue(7, 1001, 3, 0, -32767, 32767, 100, (byte) 20);
      table.updateValue(7, 2002, 5, 0, -32767, 32767, 200, (byte) 21);
      assertBounds(table.getInfo(7, 1001), 100, 100, 3);
      assertBounds(table.getInfo(7, 2002), 200, 200, 5);
      // A third lock under key 7 finds nothing, so a lookup must match the lock as well as the
      // key.
      assertNull(table.getInfo(7, 3003));
   }
}
