package holy;

final class ZugNode implements Constants {
   /*used to store our moves*/
   byte
      id = 0;
   ZugNode	
      last = null, //last and next in chain
      next = null;
   
   ZugNode() {}
   
   ZugNode(byte idetifier, ZugNode lst) {
   	  id = idetifier;
   	  last = lst;
   	  last.next = this;
   }

}
