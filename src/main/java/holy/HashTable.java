/*
 * Caches search results per position in a fixed table of 131072 buckets, each holding two
 * preallocated HashNode slots. Callers address an entry by key (the bucket index) and lock (a
 * check value); getInfo returns the slot whose lock matches, or null. updateValue and updateBounds
 * turn a search result and its alpha/beta window into lower and upper bounds. They merge these
 * into a matching slot, or overwrite slot 1 when neither slot matches, and may then swap the two
 * slots so that slot 0 holds the preferred entry. A shared date counter, advanced by zugPP, stamps
 * every stored entry and ranks freshness first in that choice.
 */
package holy;

final class HashTable implements Constants {
   /**
    * Indexed [key][slot]; the constructor fills both slots of every bucket, so lookups read
    * ptr[0].lock and ptr[1].lock without null checks.
    */
   private HashNode[][] hash = null;
   /**
    * Age stamp copied into each entry on update; it starts at -128, so the byte range gives 256
    * distinct stamps before the increment wraps.
    */
   private byte date = Byte.MIN_VALUE;

   HashTable() {
      // Allocates 262144 nodes up front; key values must stay in 0..131071, or the array access
      // throws.
      hash = new HashNode[131072][2];

      for (int i = 0; i < hash.length; i++) {
         hash[i][0] = new HashNode();
         hash[i][1] = new HashNode();
      }
   }

   /**
    * increments the table's date counter.
    * this is used to keep track of the age of entries
    */
   protected final void zugPP() {
      // Entries stamped after this call compare as newer than those stamped before, so they win
      // slot 0 in the promotion step of the update methods; the byte increment goes from 127 back
      // to -128.
      date++;
   }

   protected final HashNode getInfo(Board board) {
      HashNode[] ptr;

      // Same lookup as getInfo(int, int), using the board's own key and lock.
      ptr = hash[board.key];
      if (board.lock == ptr[0].lock) {
         return ptr[0];
      } else if (board.lock == ptr[1].lock) {
         return ptr[1];
      } else {
         return null;
      }
   }

   /**
    * returns the data from hashnode
    */
   protected final HashNode getInfo(int key, int lock) {
      HashNode[] ptr;

      // Slot 0 is checked first, so if both slots carry the same lock, slot 0's entry is returned.
      ptr = hash[key];
      if (lock == ptr[0].lock) {
         return ptr[0];
      } else if (lock == ptr[1].lock) {
         return ptr[1];
      } else {
         return null;
      }
   }

   /**
    *  stores the node in the hashtable
    */
   protected final void updateValue(int key, int lock, int depth,
         int selectivity, int alpha, int beta, int value, byte bestId) {
      HashNode[] ptr;
      HashNode newNode;

      // Bounds rule used throughout: value < beta makes value an upper bound and value > alpha
      // makes it a lower bound, and the missing side opens to +-32767. Example with alpha=10,
      // beta=20: value 15 gives lower=upper=15, value 5 gives upper 5 and lower -32767, and value
      // 25 gives lower 25 and upper 32767. The (short) and (byte) casts narrow values outside
      // those ranges.
      ptr = hash[key];
      if (lock == ptr[0].lock) {
         newNode = ptr[0];
         // A result of lower selectivity than the stored one leaves the stored bounds untouched;
         // higher selectivity replaces them regardless of depth.
         if (selectivity == newNode.selectivity) {
            if (depth == newNode.depth) {
               // With equal depth and selectivity, the stored interval is tightened by the new
               // result instead of being replaced.
               if ((value < beta) && (value < newNode.upper)) {
                  newNode.upper = (short) value;
               }
               if ((value > alpha) && (value > newNode.lower)) {
                  newNode.lower = (short) value;
               }

               // The bounds crossed, so the old and new results disagree and only the new one is
               // kept. Example: stored [30,40] and a new exact 20 in window (10,25); upper becomes
               // 20, lower stays 30, then both reset to 20.
               if (newNode.lower > newNode.upper) {
                  if (value < beta) {
                     newNode.upper = (short) value;
                  } else {
                     newNode.upper = Short.MAX_VALUE;
                  }

                  if (value > alpha) {
                     newNode.lower = (short) value;
                  } else {
                     newNode.lower = -Short.MAX_VALUE;
                  }
               }
               newNode.bestId = bestId;
            } else if (depth > newNode.depth) {
               // A deeper search at the same selectivity overwrites the bounds; a shallower one
               // keeps them.
               newNode.depth = (byte) depth;

               if (value < beta) {
                  newNode.upper = (short) value;
               } else {
                  newNode.upper = Short.MAX_VALUE;
               }

               if (value > alpha) {
                  newNode.lower = (short) value;
               } else {
                  newNode.lower = -Short.MAX_VALUE;
               }
               newNode.bestId = bestId;
            }
         } else if (selectivity > newNode.selectivity) {
            newNode.depth = (byte) depth;
            newNode.selectivity = (byte) selectivity;

            if (value < beta) {
               newNode.upper = (short) value;
            } else {
               newNode.upper = Short.MAX_VALUE;
            }

            if (value > alpha) {
               newNode.lower = (short) value;
            } else {
               newNode.lower = -Short.MAX_VALUE;
            }
            newNode.bestId = bestId;
         }
         // Stamped even when the bounds were kept, so a matched entry counts as current.
         newNode.date = date;
      } else if (lock == ptr[1].lock) {
         // Same merge rules as for slot 0, followed by the promotion check below.
         newNode = ptr[1];
         if (selectivity == newNode.selectivity) {
            if (depth == newNode.depth) {
               if ((value < beta) && (value < newNode.upper)) {
                  newNode.upper = (short) value;
               }
               if ((value > alpha) && (value > newNode.lower)) {
                  newNode.lower = (short) value;
               }

               if (newNode.lower > newNode.upper) {
                  if (value < beta) {
                     newNode.upper = (short) value;
                  } else {
                     newNode.upper = Short.MAX_VALUE;
                  }

                  if (value > alpha) {
                     newNode.lower = (short) value;
                  } else {
                     newNode.lower = -Short.MAX_VALUE;
                  }
               }
               newNode.bestId = bestId;
            } else if (depth > newNode.depth) {
               newNode.depth = (byte) depth;

               if (value < beta) {
                  newNode.upper = (short) value;
               } else {
                  newNode.upper = Short.MAX_VALUE;
               }

               if (value > alpha) {
                  newNode.lower = (short) value;
               } else {
                  newNode.lower = -Short.MAX_VALUE;
               }
               newNode.bestId = bestId;
            }
         } else if (selectivity > newNode.selectivity) {
            newNode.depth = (byte) depth;
            newNode.selectivity = (byte) selectivity;

            if (value < beta) {
               newNode.upper = (short) value;
            } else {
               newNode.upper = Short.MAX_VALUE;
            }

            if (value > alpha) {
               newNode.lower = (short) value;
            } else {
               newNode.lower = -Short.MAX_VALUE;
            }
            newNode.bestId = bestId;
         }
         newNode.date = date;

         // The entry moves to slot 0 by swapping the two references if it is newer, or equally new
         // with higher selectivity, or equal in both with greater depth; otherwise the slot-0
         // entry stays put.
         if (newNode.date > ptr[0].date) {
            ptr[1] = ptr[0];
            ptr[0] = newNode;
         } else if (newNode.date == ptr[0].date) {
            if (newNode.selectivity > ptr[0].selectivity) {
               ptr[1] = ptr[0];
               ptr[0] = newNode;
            } else if (newNode.selectivity == ptr[0].selectivity) {
               if (newNode.depth > ptr[0].depth) {
                  ptr[1] = ptr[0];
                  ptr[0] = newNode;
               }
            }
         }
      } else {
         // Neither slot matches, so slot 1 is overwritten; the slot-0 entry survives until a
         // promotion demotes it.
         newNode = ptr[1];
         newNode.lock = lock;
         newNode.depth = (byte) depth;
         newNode.selectivity = (byte) selectivity;

         if (value < beta) {
            newNode.upper = (short) value;
         } else {
            newNode.upper = Short.MAX_VALUE;
         }

         if (value > alpha) {
            newNode.lower = (short) value;
         } else {
            newNode.lower = -Short.MAX_VALUE;
         }
         newNode.bestId = bestId;
         newNode.date = date;

         // The fresh entry competes for slot 0 with the same ordering as above.
         if (newNode.date > ptr[0].date) {
            ptr[1] = ptr[0];
            ptr[0] = newNode;
         } else if (newNode.date == ptr[0].date) {
            if (newNode.selectivity > ptr[0].selectivity) {
               ptr[1] = ptr[0];
               ptr[0] = newNode;
            } else if (newNode.selectivity == ptr[0].selectivity) {
               if (newNode.depth > ptr[0].depth) {
                  ptr[1] = ptr[0];
                  ptr[0] = newNode;
               }
            }
         }
      }
   }

   /**
    *  stores the node in the hashtable
    */
   protected final void updateBounds(int key, int lock, int depth,
         int selectivity, int alpha, int value, byte bestId) {
      HashNode[] ptr;
      HashNode newNode;

      // Variant with one window edge: value > alpha stores a lower bound with upper 32767,
      // otherwise an upper bound with lower -32767. Example with alpha=10: value 12 gives [12,
      // 32767], and value 10 gives [-32767, 10]. Slot matching, replacement and promotion follow
      // updateValue.
      ptr = hash[key];
      if (lock == ptr[0].lock) {
         newNode = ptr[0];
         if (selectivity == newNode.selectivity) {
            if (depth == newNode.depth) {
               // At equal depth and selectivity, only the side the result speaks to is tightened.
               if (value > alpha) {
                  if (value > newNode.lower) {
                     newNode.lower = (short) value;
                  }
               } else {
                  if (value < newNode.upper) {
                     newNode.upper = (short) value;
                  }
               }

               // Crossed interval, e.g. stored upper 5 and new lower 12, is reset to the new
               // one-sided bound.
               if (newNode.lower > newNode.upper) {
                  if (value > alpha) {
                     newNode.upper = Short.MAX_VALUE;
                     newNode.lower = (short) value;
                  } else {
                     newNode.upper = (short) value;
                     newNode.lower = -Short.MAX_VALUE;
                  }
               }
               newNode.bestId = bestId;
            } else if (depth > newNode.depth) {
               newNode.depth = (byte) depth;
               if (value > alpha) {
                  newNode.upper = Short.MAX_VALUE;
                  newNode.lower = (short) value;
               } else {
                  newNode.upper = (short) value;
                  newNode.lower = -Short.MAX_VALUE;
               }
               newNode.bestId = bestId;
            }
         } else if (selectivity > newNode.selectivity) {
            newNode.depth = (byte) depth;
            newNode.selectivity = (byte) selectivity;
            if (value > alpha) {
               newNode.upper = Short.MAX_VALUE;
               newNode.lower = (short) value;
            } else {
               newNode.upper = (short) value;
               newNode.lower = -Short.MAX_VALUE;
            }
            newNode.bestId = bestId;
         }
         newNode.date = date;
      } else if (lock == ptr[1].lock) {
         newNode = ptr[1];
         if (selectivity == newNode.selectivity) {
            if (depth == newNode.depth) {
               if (value > alpha) {
                  if (value > newNode.lower) {
                     newNode.lower = (short) value;
                  }
               } else {
                  if (value < newNode.upper) {
                     newNode.upper = (short) value;
                  }
               }

               if (newNode.lower > newNode.upper) {
                  if (value > alpha) {
                     newNode.upper = Short.MAX_VALUE;
                     newNode.lower = (short) value;
                  } else {
                     newNode.upper = (short) value;
                     newNode.lower = -Short.MAX_VALUE;
                  }
               }
               newNode.bestId = bestId;
            } else if (depth > newNode.depth) {
               newNode.depth = (byte) depth;
               if (value > alpha) {
                  newNode.upper = Short.MAX_VALUE;
                  newNode.lower = (short) value;
               } else {
                  newNode.upper = (short) value;
                  newNode.lower = -Short.MAX_VALUE;
               }
               newNode.bestId = bestId;
            }
         } else if (selectivity > newNode.selectivity) {
            newNode.depth = (byte) depth;
            newNode.selectivity = (byte) selectivity;
            if (value > alpha) {
               newNode.upper = Short.MAX_VALUE;
               newNode.lower = (short) value;
            } else {
               newNode.upper = (short) value;
               newNode.lower = -Short.MAX_VALUE;
            }
            newNode.bestId = bestId;
         }
         newNode.date = date;

         // Promotion ordering as in updateValue.
         if (newNode.date > ptr[0].date) {
            ptr[1] = ptr[0];
            ptr[0] = newNode;
         } else if (newNode.date == ptr[0].date) {
            if (newNode.selectivity > ptr[0].selectivity) {
               ptr[1] = ptr[0];
               ptr[0] = newNode;
            } else if (newNode.selectivity == ptr[0].selectivity) {
               if (newNode.depth > ptr[0].depth) {
                  ptr[1] = ptr[0];
                  ptr[0] = newNode;
               }
            }
         }
      } else {
         // Neither slot matches, so slot 1 is overwritten and then tries for promotion.
         newNode = ptr[1];
         newNode.lock = lock;
         newNode.depth = (byte) depth;
         newNode.selectivity = (byte) selectivity;
         if (value > alpha) {
            newNode.upper = Short.MAX_VALUE;
            newNode.lower = (short) value;
         } else {
            newNode.upper = (short) value;
            newNode.lower = -Short.MAX_VALUE;
         }
         newNode.bestId = bestId;
         newNode.date = date;

         if (newNode.date > ptr[0].date) {
            ptr[1] = ptr[0];
            ptr[0] = newNode;
         } else if (newNode.date == ptr[0].date) {
            if (newNode.selectivity > ptr[0].selectivity) {
               ptr[1] = ptr[0];
               ptr[0] = newNode;
            } else if (newNode.selectivity == ptr[0].selectivity) {
               if (newNode.depth > ptr[0].depth) {
                  ptr[1] = ptr[0];
                  ptr[0] = newNode;
               }
            }
         }
      }
   }
}
