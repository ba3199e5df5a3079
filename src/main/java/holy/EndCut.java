/*
 * Turns a search depth into a rounded pair of bounds for a game stage and a selectivity level 0 to
 * 4, using three floats per stage read once from endcut.bin. getBounds fills and returns one
 * shared static array, so each call overwrites the previous result.
 */
package holy;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

class EndCut implements Constants{

	/**
	 * Example: with sig 2, mue 0 and alp 1 loaded, selectivity 0 and depth 4 return round(1.65)=2
	 * and round(2.85)=3.
	 */
	protected final static int[] getBounds( final int empty, final int selectivity, final int depth){
		final float[] a = endCutData[selectivity][60-empty];
		
		final float temp = a[0]*depth;
		
		rep[0] = Math.round(temp + a[1]);
		rep[1] = Math.round(temp + a[0] +a[2]);
		
		return rep;
	}

	private final static float[] coeff = {0.7f, 1f, 1.3f, 1.7f, 2.3f};
	private final static float[][][] endCutData = new float[5][61][3];
	static{
		for ( int e=0; e<61; e++){
			for ( int s=0; s<5; s++){
				
				endCutData[s][e][0] = 0;
				// Stages the file does not fill keep these defaults and give bounds near ±32767.
				endCutData[s][e][1] = -Short.MAX_VALUE;
				endCutData[s][e][2] =  Short.MAX_VALUE;
			}
		}

		DataInputStream s=null;
		try{
			s = new DataInputStream(new BufferedInputStream(Gamma.class.getResourceAsStream("endcut.bin"),4096)	);

			for ( int e=42; e<=54; e++){

				float sig, mue, alp;
				sig = s.readFloat();
				mue = s.readFloat();
				alp = s.readFloat();

				for ( int c=0; c<5; c++){

					endCutData[c][e][0] = 1f/(sig);
					endCutData[c][e][1] = (-coeff[c]*alp-mue)/sig;
					endCutData[c][e][2] = (coeff[c]*alp-mue)/sig;
				}
			}
			s.close();

		}catch ( EOFException eof){
		}catch ( IOException ioe){System.err.println(ioe.getMessage());}
		finally { if ( s != null){ try { s.close();} catch (IOException ioe){}}}
	
	
	}
	private static int[] rep = new int[2];

}
