package holy;

final class ZugNode implements Constants {
   /*used to store our moves*/
   byte
      id = 0;
   ZugNode	
      last = null, //last and next in chain
      next = null;
   
   ZugNode() {}
   
   /**
    * Links this node after lst; lst must not be null, and its old next is overwritten.
    */
   ZugNode(byte identifier, ZugNode lst) {
   	  id = identifier;
   	  last = lst;
   	  last.next = this;
   }

}
