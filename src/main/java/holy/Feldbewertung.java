/*
 * Builds per-stage float tables once, at class load, and indexes them by base-3 patterns of
 * squares to score a position. Run counts s1 and s2, found for every pattern of 4 to 8 squares,
 * are weighted with stage coefficients from coeff.bin. Four byte resources add edge, corner and
 * ten-square edge scores. Each symmetry class is filled once and copied to its reversed, mirrored
 * and colour-swapped indices. patternBewertung only reads the finished tables.
 */
package holy;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

class Feldbewertung implements Constants{

	/**
	 * Reads 46 entries of variante: table 0 for the first and last, and tables 1 to 11 four times
	 * each in order. The stage is 60 minus empties, so empties must be 0 to 60. The sum is cut to
	 * int and negated when isBlack is non-zero.
	 */
	static final int patternBewertung( int[] variante, int empties, byte isBlack){
	
		final float[][] a = valueData[60-empties];
		
	
		int z=0;
		float value= a[0][variante[z++]];
	
		for ( int p=1; p<12; p++){

			value += a[p][variante[z++]];
			value += a[p][variante[z++]];
			value += a[p][variante[z++]];
			value += a[p][variante[z++]];
		}
		value += a[0][variante[z]];
		
		if ( isBlack == 0)
			return (int) value;
		else
			return -(int) value;
	
	}



	/**
	 * Indexed as [stage][table][pattern], with 3^4=81 up to 3^10=59049 patterns. Stages 0 to 9
	 * share the arrays of stage 10, and 55 to 60 those of stage 54, so a write through one alias
	 * shows in the others.
	 */
	private final static float[][][] valueData= new float[61][12][];
	static{
		
		// Scratch scores for eight-digit patterns. They come from the runs and edgeColor and are
		// read only when building table 1.
		final float[][] valueDataAO  = new float[61][];
		for ( int w=10; w<55; w++){ 

			valueDataAO [w]= new float[6561];

			valueData[w][0] = new float[6561];
			valueData[w][1] = new float[59049];
			valueData[w][2] = new float[6561];
			valueData[w][3] = new float[6561];
			valueData[w][4] = new float[6561];
			valueData[w][5] = new float[2187];
			valueData[w][6] = new float[729];
			valueData[w][7] = new float[243];
			valueData[w][8] = new float[81];
			valueData[w][9] = new float[6561];
			valueData[w][10]= new float[59049];
			// Tables 10 and 11 are one array, so both share the corner24 scores.
			valueData[w][11]= valueData[w][10];
		}
		for ( int w = 0; w<10; w++){ 
			
			 valueData[w]= valueData[10];
		}
	
		for ( int w=55; w<61; w++){ 
			valueData[w]= valueData[54];
		}
	


		// 21 weights per stage: 0 to 16 weight s1 and s2, and 17 to 20 scale the four byte tables.
		// An early end of the file is ignored and leaves the rest at 0.
		final float[][] coeff = new float[61][21];
		DataInputStream s=null;
		try{
			s = new DataInputStream(new BufferedInputStream(Gamma.class.getResourceAsStream("coeff.bin"),4096)	);


			for ( int w=10; w<55; w++){
				for ( int c=0; c<21; c++){

					coeff[w][c]=s.readFloat();
				}
			}
			s.close();

		}catch ( EOFException eof){
		}catch ( IOException ioe){System.err.println(ioe.getMessage());}
		finally { if ( s != null){ try { s.close();} catch (IOException ioe){}}}



        // Digits go in slots 1 to u. Slot 0 and slot u+1 stay -1, which stops the run scans at
        // both ends of the pattern.
        int[] var = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        int a=0;
        
        int v=0, s1=0, s2=0;
        // Every pattern of u squares except the all-empty index 0, lowest digit first. For
        // example, u=4 and l=5 give the digits 2,1,0,0.
        for ( int u =4; u<9; u++){
            for ( int l=(int)Math.pow(3, u)-1; l>0; l--){
            	v = l;
                for ( int i=1; i<u+1; i++){
                    var[i] = v%3;
                    v = (v-var[i])/3;
                }
                
                s1=0;
                s2=0;

                // runs next to an empty square: closed by the other colour (s1) or longer than one stone (s2)
                for ( int zahl=1; zahl<=u; zahl++){
                	if ( var[zahl]==0){
                    	if ( var[zahl+1] == 2){
                    		a = 1;

                    		//XXXXO....
                    		while ( var[zahl+(a++)] == 2);
                    		// Here a-1 is the offset of the first square past the run of 2s. A 1
                    		// there counts in s1; otherwise the run counts in s2 only when it is
                    		// longer than one stone.
                    		if ( var[zahl+(a-1)]==1) s1++;
                    		else if ( zahl+(a-3)!=zahl) s2++;
                    		
                    	}
                    	else if ( var[zahl+1]==1){
                    		// The same scan for a run of 1s counts downward, so the two colours
                    		// cancel.
                    		a=1;
                    		while ( var[zahl+(a++)] == 1);
                    		//.OOOXXXXXX
                    		if ( var[zahl+(a-1)]==2){
                    			s1--;
                    		}
                    		else if ( zahl+(a-3)!=zahl) s2--;
                    	
                    	}
                    	// The same two scans toward lower digits.
                    	if ( var[zahl-1] == 2){
                    		a = 1;

                    		//XXXXO....
                    		while ( var[zahl-(a++)] == 2);
                    		if ( var[zahl-(a-1)]==1) s1++;
                    		else if ( zahl-(a-3)!=zahl) s2++;
                    		
                    	}
                    	else if ( var[zahl-1]==1){
                    		a=1;
                    		while ( var[zahl-(a++)] == 1);
                    		//.OOOXXXXXX
                    		if ( var[zahl-(a-1)]==2){
                    			s1--;
                    		}
                    		else if ( zahl-(a-3)!=zahl) s2--;
                    	
                    	}
                    
                	}
                }


                // set the value of this pattern for every game stage
                for ( int i=10; i<55; i++){
                    // Pattern length picks the tables: 8 squares fill the scratch table and tables
                    // 0, 2, 3 and 4, while 7 down to 4 squares fill tables 5 to 8.
                    switch ( u){
                        case 8:
                            valueDataAO[i][l] = coeff[i][0]*s1;
                            valueData[i][2][l] = coeff[i][1]*s1 + coeff[i][2]*s2;
                            valueData[i][3][l] = coeff[i][3]*s1 + coeff[i][4]*s2;
                            valueData[i][4][l] = coeff[i][5]*s1 + coeff[i][6]*s2;
                            valueData[i][0][l] = coeff[i][7]*s1 + coeff[i][8]*s2;
                            break;
                        case 7:
                            valueData[i][5][l] = coeff[i][9]*s1 + coeff[i][10]*s2; break;
                        case 6: 
                            valueData[i][6][l] = coeff[i][11]*s1 + coeff[i][12]*s2; break;
                        case 5: 
                            valueData[i][7][l] = coeff[i][13]*s1 + coeff[i][14]*s2; break;
                        case 4: 
                            valueData[i][8][l] = coeff[i][15]*s1 + coeff[i][16]*s2; break;
                    }                              
                }
            }
        }
        
        
        // AO,Col, edge, C33,C24 einlesen
        final byte[][] edgeColor = new byte[1681][12];
        // Each row holds values for stages 10, 14, ..., 54. The stages between are blended
        // linearly below.
        final byte[][] corner33Col = new byte[1708][12];
		final byte[][] corner24Col = new byte[3281][12];
		final byte[] AOCol = new byte[14884];
        
        // Rows are used in the order the loops below first meet each class, so row order in the
        // files must follow that enumeration.
        s = null;
		try{
			s = new DataInputStream(new BufferedInputStream(Gamma.class.getResourceAsStream("edge.bin"),4096)	);

			for ( int x=0; x<1681; x++){
				for ( int y=0; y<12; y++){

					edgeColor[x][y] = s.readByte();
				}
			}
			s.close();



			s = new DataInputStream(new BufferedInputStream(Gamma.class.getResourceAsStream("corner33.bin"),4096)	);
			for ( int x=0; x<1708; x++){
				for ( int y=0; y<12; y++){

					corner33Col[x][y] = s.readByte();
				}
			}
			s.close();
			s = new DataInputStream(new BufferedInputStream(Gamma.class.getResourceAsStream("corner24.bin"),4096)	);
			for ( int x=0; x<3281; x++){
				for ( int y=0; y<12; y++){

					corner24Col[x][y] = s.readByte();
				}
			}
			s.close();


			s = new DataInputStream(new BufferedInputStream(Gamma.class.getResourceAsStream("edge2x.bin"),4096)	);
			for ( int x=0; x<14884; x++){

				AOCol[x] = s.readByte();

			}
			s.close();




		}catch ( EOFException eof){
		}catch ( IOException ioe){System.err.println(ioe.getMessage());}
		finally { if ( s != null){ try { s.close();} catch (IOException ioe){}}}
        
   
    final boolean[] AOB = new boolean[6561];
    final boolean[] C33B = new boolean[6561];
    final boolean[] C24B = new boolean[6561];

    for ( int n=0; n<6561; n++){
    	AOB[n]=true;
    	C33B[n]=true;
    	C24B[n]=true;
    }
    
    int caEdge = 0, ca33 = 0, ca24 = 0;
    // d: digit of the pattern, c: the same digit with the colours swapped
	for ( int d0=0, c0=0; d0<3; d0++, c0=3-d0){
	for ( int d1=0, c1=0; d1<3; d1++, c1=3-d1){
	for ( int d2=0, c2=0; d2<3; d2++, c2=3-d2){
	for ( int d3=0, c3=0; d3<3; d3++, c3=3-d3){
	for ( int d4=0, c4=0; d4<3; d4++, c4=3-d4){
	for ( int d5=0, c5=0; d5<3; d5++, c5=3-d5){
	for ( int d6=0, c6=0; d6<3; d6++, c6=3-d6){
	for ( int d7=0, c7=0; d7<3; d7++, c7=3-d7){

		final int index      = ((((((d0*3+d1)*3+d2)*3+d3)*3+d4)*3+d5)*3+d6)*3+d7;
		final int indexRev   = ((((((d7*3+d6)*3+d5)*3+d4)*3+d3)*3+d2)*3+d1)*3+d0;
		final int indexSw    = ((((((c0*3+c1)*3+c2)*3+c3)*3+c4)*3+c5)*3+c6)*3+c7;
		final int indexSwRev = ((((((c7*3+c6)*3+c5)*3+c4)*3+c3)*3+c2)*3+c1)*3+c0;

		// The first visit of an edge class marks the other three forms, so 1681 = (6561+81+1+81)/4
		// rows are used. The score is added to the run value already stored, and subtracted for
		// the colour-swapped forms.
		if ( AOB[index])	{
			int h=0, e=0;
			AOB[indexRev]=false;
			AOB[indexSw]=false;
			AOB[indexSwRev]=false;
			for ( int w=10; w<55; w++){
				// interpolate between the stored stage values
				int col = (4-h)*edgeColor[caEdge][e];
				if ( h!=0) col += h*edgeColor[caEdge][e+1];
				// At h=1, col is 3*row[e]+row[e+1]. col/4 is integer division, so the blend is
				// truncated before scaling.
				int score = (int)(col/4*coeff[w][17]);
				valueDataAO[w][index] += score;
				valueDataAO[w][indexSw] -= score;
				// A palindrome has indexRev equal to index, and adding again would count it twice.
				if ( indexRev != index){
					valueDataAO[w][indexRev] += score;
					valueDataAO[w][indexSwRev] -= score;
				}
				if ( ++h==4){ h=0; e++; }
			}
			caEdge++;
		}

		if ( C33B[index])	{
			int h=0, e=0;
			// This symmetry keeps digits 0 and 7 and reverses digits 1 to 6, which gives 1708 =
			// (6561+243+1+27)/4 classes. These values overwrite instead of adding.
			final int indexMir   = ((((((d0*3+d6)*3+d5)*3+d4)*3+d3)*3+d2)*3+d1)*3+d7;
			final int indexSwMir = ((((((c0*3+c6)*3+c5)*3+c4)*3+c3)*3+c2)*3+c1)*3+c7;
			C33B[indexSw]=false;
			C33B[indexMir]=false;
			C33B[indexSwMir]=false;
			for ( int w=10; w<55; w++){
				int col = (4-h)*corner33Col[ca33][e];
				if ( h!=0) col += h*corner33Col[ca33][e+1];
				int score = (int)(col/4*coeff[w][18]);
				valueData[w][9][index] = score;
				valueData[w][9][indexSw] = -score;
				valueData[w][9][indexMir] = score;
				valueData[w][9][indexSwMir] = -score;
				if ( ++h==4){ h=0; e++; }
			}
			ca33++;
		}

		// Only the colour swap is a symmetry here, and it fixes only the all-empty pattern, so
		// there are (6561-1)/2+1 = 3281 rows.
		if ( C24B[index])	{
			int h=0, e=0;
			C24B[indexSw]=false;
			for ( int w=10; w<55; w++){
				int col = (4-h)*corner24Col[ca24][e];
				if ( h!=0) col += h*corner24Col[ca24][e+1];
				int score = (int)(col/4*coeff[w][19]);
				valueData[w][10][index] = score;
				valueData[w][10][indexSw] = -score;
				if ( ++h==4){ h=0; e++; }
			}
			ca24++;
		}
	}}}}}}}}

    
    // Ten-digit patterns with the same four symmetries give 14884 = (59049+243+1+243)/4 classes,
    // one AOCol byte each.
    final boolean[] edge2xB = new boolean[59049];
    for ( int n=0; n<59049; n++) edge2xB[n]=true;

    int ca2x = 0;
	for ( int d0=0, c0=0; d0<3; d0++, c0=3-d0){
	for ( int d1=0, c1=0; d1<3; d1++, c1=3-d1){
	for ( int d2=0, c2=0; d2<3; d2++, c2=3-d2){
	for ( int d3=0, c3=0; d3<3; d3++, c3=3-d3){
	for ( int d4=0, c4=0; d4<3; d4++, c4=3-d4){
	for ( int d5=0, c5=0; d5<3; d5++, c5=3-d5){
	for ( int d6=0, c6=0; d6<3; d6++, c6=3-d6){
	for ( int d7=0, c7=0; d7<3; d7++, c7=3-d7){
	for ( int d8=0, c8=0; d8<3; d8++, c8=3-d8){
	for ( int d9=0, c9=0; d9<3; d9++, c9=3-d9){

		// inner eight squares of the edge
		final int inner = ((((((d1*3+d2)*3+d3)*3+d4)*3+d5)*3+d6)*3+d7)*3+d8;
		final int index = ((((((((d0*3+d1)*3+d2)*3+d3)*3+d4)*3+d5)*3+d6)*3+d7)*3+d8)*3+d9;

		if ( edge2xB[index]){
			final int indexSw    = ((((((((c0*3+c1)*3+c2)*3+c3)*3+c4)*3+c5)*3+c6)*3+c7)*3+c8)*3+c9;
			final int indexRev   = ((((((((d9*3+d8)*3+d7)*3+d6)*3+d5)*3+d4)*3+d3)*3+d2)*3+d1)*3+d0;
			final int indexSwRev = ((((((((c9*3+c8)*3+c7)*3+c6)*3+c5)*3+c4)*3+c3)*3+c2)*3+c1)*3+c0;
			edge2xB[indexSw]=false;
			edge2xB[indexRev]=false;
			edge2xB[indexSwRev]=false;
			for ( int w=10; w<55; w++){
				// Table 1 is set only here: the class byte times weight 20, plus the scratch score
				// of the inner eight digits. All four forms are written.
				float score = AOCol[ca2x]*coeff[w][20] + valueDataAO[w][inner];
				valueData[w][1][index] = score;
				valueData[w][1][indexSw] = -score;
				valueData[w][1][indexRev] = score;
				valueData[w][1][indexSwRev] = -score;
			}
			ca2x++;
		}
	}}}}}}}}}}
		
	}

}
