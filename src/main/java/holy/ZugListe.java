package holy;

/**
 * this class is a liste of legal turns.
 */
final class ZugListe implements Constants {
   /**
    * turnedStones[0] is the move itself.
    */
   byte [] turnedStones = new byte[19];  //stones turned with this turn, first entry identifies the move
   int anzTurnedStones; //number of stones turned with this turn	
   int value;
   int key, lock;
   int [] pattern = new int [46];
   int [] lastPattern;
   ZugListe
      next = null;  //next move in list
   
   /* pool of preallocated list nodes,
    * handed out by pop() and returned by push()
    */
   private static ZugListe
      zugListeStackStart = new ZugListe();
   /**
    * The pool is a singly linked chain from start to end; pop takes from the start and push
    * appends at the end.
    */
   private static ZugListe
      zugListeStackEnd = zugListeStackStart;
   private static final int //number of preallocated nodes
      poolSize = 5000;
   
   static {
      // The pool holds 5000 nodes plus the start node.
      for (int i = 0; i < poolSize; i++) {
         zugListeStackEnd = new ZugListe(zugListeStackEnd);
      }
   }
   
   //only the former constructor is public, this one is used for initializing the stack
   public ZugListe() {}
   
   /**
    * Links the new node after zlstart; only used to build the pool.
    */
   private ZugListe(ZugListe zlstart) {
      zlstart.next = this;
   }
   
   /**
    *  moves the element with the given move to the front of the list.
    */
   protected final void sort_bestmove(byte bestZug) {
      ZugListe nextPointer, lastPointer;
      
      // This node is a head; only the nodes after it form the list.
      nextPointer = this.next;
      lastPointer = this;
      while (nextPointer != null) {
         if (nextPointer.turnedStones[0] == bestZug) {
            lastPointer.next = nextPointer.next;
            // Only the first match moves, to directly after the head; with no match the order
            // stays as it was.
            nextPointer.next = this.next;
            this.next = nextPointer;
            break;
         }
         lastPointer = nextPointer;
         nextPointer = nextPointer.next;
      }
      
   }
   
   /**
    *  sorts the list by its attached scores
    */
   protected final void sort_byScore() {
      // Selection sort, ascending by value: each pass finds the minimum of the rest and moves it
      // after lastNode. Takes O(n²) time.
      ZugListe node, lastNode, pointer;
      
      node = this;
      while (node.next != null) {
         lastNode = node;
         pointer = node.next;
         while (pointer.next != null) {
            if (node.next.value > pointer.next.value)
               node = pointer;
            pointer = pointer.next;
         }
         
         if (node != lastNode) {
            pointer = node.next;
            node.next = pointer.next;
            pointer.next = lastNode.next;
            lastNode.next = pointer;
         }
         node = lastNode.next;
      }
   }
   
   //takes a node from the pool
   static final ZugListe pop() {
      ZugListe pointer;
      
      // There is no empty check: once the pool is used up, zugListeStackStart becomes null and the
      // next pop throws NullPointerException.
      pointer = zugListeStackStart;
      
      zugListeStackStart = zugListeStackStart.next;
      
      pointer.next = null;

      return pointer;
   }
   
   //returns a chain of nodes to the pool
   static final void push(ZugListe liste) {
      // Walks the chain to its end to find the new pool end, so liste must not be null and must
      // end in null.
      zugListeStackEnd.next = liste;
      
      do
        zugListeStackEnd = zugListeStackEnd.next;
      while (zugListeStackEnd.next != null);
   }
   
}
