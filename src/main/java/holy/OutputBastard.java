package holy;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies every byte into a buffer while passing it on to the wrapped stream.
 */
class OutputBastard extends OutputStream {
   private ByteArrayOutputStream bufferText = new ByteArrayOutputStream();
   PrintStream oldStdOut;
   private boolean buffering = true;
   private boolean devnull = false;
   
   /**
    * creates a new OutputBastard. Simple.
    */
   public OutputBastard(PrintStream out) {
      oldStdOut = out;
   }
   
   /**
    * Remove the evil bastard.
    * @return everything buffered so far
    */
   public String kill() {
      buffering = false;
      // After this, writes are still forwarded but no longer buffered.
      System.setOut(oldStdOut);
      return bufferText.toString();
   }
   
   /**
    * switch whether all output is discarded.
    */
   public void setDevNull(boolean value) {
	  devnull = value;
   }

   /**
    * buffers the byte and passes it on to the original stdout
    */
   @Override
   public void write(int b) {
	  // While devnull is set, bytes reach neither the buffer nor the wrapped stream.
	  if (devnull)
		  return;
      if (buffering)
         bufferText.write(b);
      oldStdOut.write(b);
   }

}
