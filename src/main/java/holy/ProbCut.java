package holy;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * this class provides cut bounds based on linear regression data.
 */
final class ProbCut implements Constants {
   /* layout:
   1st index: number of empties
   2nd index: search depth - 3
   
   3rd index:
   1st element = factor
   2nd element = lower offset
   3rd element = upper offset
   */
   private static float [][][] cutData = new float [61][7][3];

   static {
      //init with default values
      for (int i = 0; i < 61; i++)
         for (int j = 0; j <= 6; j++) {
            cutData[i][j][0] = 0f;
            // Factor 0 with offsets of ±32767 gives bounds that never cut, for entries the file
            // does not fill.
            cutData[i][j][1] = -32767f;
            cutData[i][j][2] = 32767f;
         }

      {
         DataInputStream dis = null;
         float factor;

         try {
            dis = new DataInputStream(new BufferedInputStream(Gamma.class
                  .getResourceAsStream("probcut.bin"), 4096));

            // The file holds big-endian float triples for depths 3..9, with j running 12..53-i at
            // each depth; for example, depth 3 holds j = 12..50, which is 39 triples. Index 60 - j
            // turns j into the empties count.
            for (int i = 3; i <= 9; i++) {
               // The factor starts at 1.4 for depth 3, adds 0.07 per depth, then grows 0.005 per
               // table row.
               factor = 1.4f + 0.07f * (i - 3);

               for (int j = 12; j < 54 - i; j++) {
                  float slope = dis.readFloat();
                  float lower = dis.readFloat();
                  float upper = dis.readFloat();

                  cutData[60 - j][i - 3][0] = 1 / slope;
                  cutData[60 - j][i - 3][1] = (-factor * upper - lower) / slope;
                  cutData[60 - j][i - 3][2] = (factor * upper - lower) / slope;
                  
                  factor += 0.005f;
               }
            }
            dis.close();
            
         } catch (EOFException eof) {
            
         } catch (IOException eek) {
            System.err.println(eek.getMessage());
            
         } finally {
            if (dis != null) try {
               dis.close();
            } catch (IOException e) {}
         }
      }

   }

   /**
    * gets the cut bounds for a given configuration.
    * 
    * @param emptyCount
    *           current number of empties
    * @param depth
    *           current search depth
    * @param estim
    *           beta bound
    * @return float array containing lower and upper bound; the same array
    *         is reused for every call
    */
   protected final static float[] getBounds(int emptyCount, int depth,
         int estim) {
      // emptyCount must be 0..60 and depth 3..9, or the lookup throws.
      float[] retVal = cutData[emptyCount][depth - 3];

      // For example, with row {0.5, -3, 4} and estim 10: lower = 5 - 3 = 2, upper = 5 + 0.5 + 4 =
      // 9.5.
      rep[0] = rep[1] = retVal[0] * estim;
      rep[0] += retVal[1];
      rep[1] += retVal[0] + retVal[2];
      return rep;
   }
   
   /**
    * Every call overwrites this array, so callers must read or copy it before the next call.
    */
   private static float[] rep = new float[2]; //shared result buffer

}
