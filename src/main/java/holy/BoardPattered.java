/*
 * Keeps a Board and an array of 46 base-3 pattern indexes in step with each other. Each of the 64
 * playable squares is one digit in several of these indexes: 0 for empty, 1 for a stone of colour
 * 0, 2 for a stone of colour 1. generatePattern builds the indexes a move would produce in the
 * move's own array and keeps a reference to the current array, so doMove and undoMove only swap
 * references; generatePattern must therefore run on a ZugListe before doMove. irreversibleMove
 * instead patches the current array in place. finalScore maps the board's end result to a large
 * signed score.
 */
package holy;

/**
 * Maintains a Board together with its pattern indexes.
 */
final class BoardPattered implements Constants
{
    protected Board board;
    /**
     * Replaced by reference in doMove and undoMove, so this can be the very array a ZugListe holds
     * as pattern or lastPattern.
     */
    protected int[] pattern;

    BoardPattered()
    {
	board = new Board();
	// All 46 indexes start at zero, the value for a line of empty squares, so only the four
	// starting stones need adding.
	pattern = new int[46];

	// Registers the four starting stones in the pattern indexes.
	writePatternIndexes((byte)40,pattern,newStoneUni[1]);
	writePatternIndexes((byte)41,pattern,newStoneUni[1]);
	writePatternIndexes((byte)49,pattern,newStoneUni[0]);
	writePatternIndexes((byte)50,pattern,newStoneUni[0]);
    }

    /**
     * Copies the current indexes into z.pattern and applies the move's stones to that copy,
     * leaving the current array untouched; z.lastPattern keeps the untouched array for undoMove.
     */
    protected final void generatePattern(ZugListe z)
    {
	int[] pat = z.pattern;
	z.lastPattern = pattern;
	System.arraycopy(pattern,0,pat,0,46);
	// turnedStones[0] is the newly placed square and positions 1 through anzTurnedStones inclusive
	// are the flipped ones, hence the <= bound; both tables are chosen by board.player.
	writePatternIndexes(z.turnedStones[0],pat,newStoneUni[board.player]);
	for(int i=1;i<=z.anzTurnedStones;i++)
	    writePatternIndexes(z.turnedStones[i],pat,turnedStoneUni[board.player]);
    }

    protected final void irreversibleMove(byte pos) // Moves for which no list can be generated are ignored
    {
	// A null list leaves both board and pattern unchanged.
	ZugListe list = board.generateZugListe(pos);
	if (list != null)
	{
	    board.doMove(list);
	    // Patches this.pattern itself rather than a copy, so any earlier ZugListe whose
	    // lastPattern refers to this array would no longer restore the old values; the colour
	    // table is picked by board.opponent as read after board.doMove.
	    writePatternIndexes(list.turnedStones[0],pattern,newStoneUni[board.opponent]);
	    for(int i=1;i<=list.anzTurnedStones;i++)
		writePatternIndexes(list.turnedStones[i],pattern,turnedStoneUni[board.opponent]);
	    // The list goes to ZugListe.push only after its stones have been read.
	    ZugListe.push(list);
	}
    }

    /**
     * Adds uni[k] to every index in which square i is digit k, so the same switch serves placing
     * and turning a stone, depending on which table row is passed. Indexes 1 to 4 reach uni[9] and
     * so hold ten digits; the others use at most uni[0] to uni[7].
     */
    private final void writePatternIndexes(byte i,int[] lp,int[] uni)
    {
	switch(i) // Baut mir die Zahlensysteme zusammen, die jedes Spielfeldfeld darstellen
	    {
	    // Example for square 40 with newStoneUni[1]: lp[13] and lp[0] and lp[20] each gain 54
	    // (digit 3), lp[15] gains 162 (digit 4).
	    case 10:	lp[0]+=uni[0];
		lp[33]+=uni[0]; lp[37]+=uni[0]; lp[41]+=uni[0];
		lp[1]+=uni[1]; lp[4]+=uni[8]; break;

	    case 11:	lp[5]+=uni[0]; lp[17]+=uni[0];
		lp[33]+=uni[1]; lp[37]+=uni[1]; lp[41]+=uni[7];
		lp[1]+=uni[2]; break;

	    case 12:	lp[9]+=uni[0]; lp[21]+=uni[0];
		lp[33]+=uni[2]; lp[37]+=uni[2];
		lp[1]+=uni[3]; break;

	    case 13:	lp[13]+=uni[0]; lp[25]+=uni[0];
		lp[32]+=uni[3]; lp[37]+=uni[3];
		lp[1]+=uni[4]; break;

	    case 14:	lp[14]+=uni[7]; lp[28]+=uni[4]; lp[29]+=uni[0]; lp[42]+=uni[3];
		lp[1]+=uni[5]; break;

	    case 15:	lp[10]+=uni[7]; lp[24]+=uni[5]; lp[34]+=uni[5]; lp[42]+=uni[2];
		lp[1]+=uni[6]; break;

	    case 16:	lp[6]+=uni[7]; lp[20]+=uni[6]; lp[34]+=uni[6]; lp[38]+=uni[7]; lp[42]+=uni[1];
		lp[1]+=uni[7]; break;

	    case 17:	lp[45]+=uni[7]; lp[34]+=uni[0]; lp[38]+=uni[0]; lp[42]+=uni[0];
		lp[1]+=uni[8]; lp[2]+=uni[1]; break;

	    case 19:	lp[7]+=uni[7]; lp[19]+=uni[6]; lp[33]+=uni[6]; lp[37]+=uni[7]; lp[41]+=uni[1];
		lp[4]+=uni[7]; break;

	    case 20:	lp[5]+=uni[1]; lp[7]+=uni[6];  lp[0]+=uni[1];
		lp[33]+=uni[7]; lp[37]+=uni[6]; lp[41]+=uni[6];
		lp[1]+=uni[0]; lp[4]+=uni[9]; break;

	    case 21:	lp[9]+=uni[1]; lp[7]+=uni[5]; lp[17]+=uni[1]; lp[32]+=uni[2]; lp[33]+=uni[3]; lp[37]+=uni[5];
		break;

	    case 22:	lp[13]+=uni[1]; lp[7]+=uni[4]; lp[21]+=uni[1]; lp[28]+=uni[3]; lp[37]+=uni[4];
		break;

	    case 23:	lp[14]+=uni[6]; lp[7]+=uni[3]; lp[24]+=uni[4]; lp[25]+=uni[1]; lp[42]+=uni[4];
		break;

	    case 24:	lp[10]+=uni[6]; lp[7]+=uni[2]; lp[20]+=uni[5]; lp[29]+=uni[1]; lp[34]+=uni[4]; lp[42]+=uni[5];
		break;

	    case 25:	lp[6]+=uni[6]; lp[7]+=uni[1]; lp[45]+=uni[6]; lp[34]+=uni[7]; lp[38]+=uni[6]; lp[42]+=uni[6];
		lp[1]+=uni[9]; lp[2]+=uni[0]; break;

	    case 26:	lp[7]+=uni[0]; lp[18]+=uni[0]; lp[34]+=uni[1]; lp[38]+=uni[1]; lp[42]+=uni[7]; lp[2]+=uni[2];
		break;

	    case 28:	lp[11]+=uni[7]; lp[23]+=uni[5]; lp[33]+=uni[5]; lp[41]+=uni[2]; lp[4]+=uni[6];
		break;

	    case 29:	lp[5]+=uni[2]; lp[11]+=uni[6]; lp[19]+=uni[5]; lp[32]+=uni[1]; lp[33]+=uni[4]; lp[41]+=uni[5];
		break;

	    case 30:	lp[9]+=uni[2]; lp[11]+=uni[5]; lp[0]+=uni[2]; lp[28]+=uni[2];
		break;

	    case 31:	lp[13]+=uni[2]; lp[11]+=uni[4]; lp[17]+=uni[2]; lp[24]+=uni[3];
		break;

	    case 32:	lp[14]+=uni[5]; lp[11]+=uni[3]; lp[20]+=uni[4]; lp[21]+=uni[2];
		break;

	    case 33:	lp[10]+=uni[5]; lp[11]+=uni[2]; lp[45]+=uni[5]; lp[25]+=uni[2];
		break;

	    case 34:	lp[6]+=uni[5]; lp[11]+=uni[1]; lp[18]+=uni[1]; lp[29]+=uni[2]; lp[34]+=uni[3]; lp[38]+=uni[5];
		break;

	    case 35:	lp[11]+=uni[0]; lp[22]+=uni[0]; lp[34]+=uni[2]; lp[38]+=uni[2]; lp[2]+=uni[3];
		break;

	    case 37:	lp[15]+=uni[7]; lp[27]+=uni[4]; lp[32]+=uni[0]; lp[41]+=uni[3]; lp[4]+=uni[5];
		break;

	    case 38:	lp[5]+=uni[3]; lp[15]+=uni[6]; lp[23]+=uni[4]; lp[28]+=uni[1]; lp[41]+=uni[4];
		break;

	    case 39:	lp[9]+=uni[3]; lp[15]+=uni[5]; lp[19]+=uni[4]; lp[24]+=uni[2];
		break;

	    case 40:	lp[13]+=uni[3]; lp[15]+=uni[4]; lp[0]+=uni[3]; lp[20]+=uni[3];
		break;

	    case 41:	lp[14]+=uni[4]; lp[15]+=uni[3]; lp[45]+=uni[4]; lp[17]+=uni[3];
		break;

	    case 42:	lp[10]+=uni[4]; lp[15]+=uni[2]; lp[18]+=uni[2]; lp[21]+=uni[3];
		break;

	    case 43:	lp[6]+=uni[4]; lp[15]+=uni[1]; lp[22]+=uni[1]; lp[25]+=uni[3]; lp[38]+=uni[4];
		break;

	    case 44:	lp[15]+=uni[0]; lp[26]+=uni[0]; lp[29]+=uni[3]; lp[38]+=uni[3]; lp[2]+=uni[4];
		break;

	    case 46:	lp[16]+=uni[0]; lp[28]+=uni[0]; lp[31]+=uni[3]; lp[40]+=uni[3]; lp[4]+=uni[4];
		break;

	    case 47:	lp[5]+=uni[4]; lp[16]+=uni[1]; lp[24]+=uni[1]; lp[27]+=uni[3]; lp[40]+=uni[4];
		break;

	    case 48:	lp[9]+=uni[4]; lp[16]+=uni[2]; lp[20]+=uni[2]; lp[23]+=uni[3];
		break;

	    case 49:	lp[13]+=uni[4]; lp[16]+=uni[3]; lp[45]+=uni[3]; lp[19]+=uni[3];
		break;

	    case 50:	lp[14]+=uni[3]; lp[16]+=uni[4]; lp[0]+=uni[4]; lp[18]+=uni[3];
		break;

	    case 51:	lp[10]+=uni[3]; lp[16]+=uni[5]; lp[17]+=uni[4]; lp[22]+=uni[2];
		break;

	    case 52:	lp[6]+=uni[3]; lp[16]+=uni[6]; lp[21]+=uni[4]; lp[26]+=uni[1]; lp[43]+=uni[4];
		break;

	    case 53:	lp[16]+=uni[7]; lp[25]+=uni[4]; lp[30]+=uni[0]; lp[43]+=uni[3]; lp[2]+=uni[5];
		break;

	    case 55:	lp[12]+=uni[0]; lp[24]+=uni[0]; lp[36]+=uni[2]; lp[40]+=uni[2]; lp[4]+=uni[3];
		break;

	    case 56:	lp[5]+=uni[5]; lp[12]+=uni[1]; lp[20]+=uni[1]; lp[31]+=uni[2]; lp[36]+=uni[3]; lp[40]+=uni[5];
		break;

	    case 57:	lp[9]+=uni[5]; lp[12]+=uni[2]; lp[45]+=uni[2]; lp[27]+=uni[2];
		break;

	    case 58:	lp[13]+=uni[5]; lp[12]+=uni[3]; lp[18]+=uni[4]; lp[23]+=uni[2];
		break;

	    case 59:	lp[14]+=uni[2]; lp[12]+=uni[4]; lp[19]+=uni[2]; lp[22]+=uni[3];
		break;

	    case 60:	lp[10]+=uni[2]; lp[12]+=uni[5]; lp[0]+=uni[5]; lp[26]+=uni[2];
		break;

	    case 61:	lp[6]+=uni[2]; lp[12]+=uni[6]; lp[17]+=uni[5]; lp[30]+=uni[1]; lp[35]+=uni[4]; lp[43]+=uni[5];
		break;

	    case 62:	lp[12]+=uni[7]; lp[21]+=uni[5]; lp[35]+=uni[5]; lp[43]+=uni[2]; lp[2]+=uni[6];
		break;

	    case 64:	lp[8]+=uni[0]; lp[20]+=uni[0]; lp[36]+=uni[1]; lp[40]+=uni[1]; lp[44]+=uni[7]; lp[4]+=uni[2];
		break;

	    case 65:	lp[5]+=uni[6]; lp[8]+=uni[1]; lp[45]+=uni[1]; lp[36]+=uni[7]; lp[40]+=uni[6]; lp[44]+=uni[6];
		lp[3]+=uni[9]; lp[4]+=uni[0]; break;

	    case 66:	lp[9]+=uni[6]; lp[8]+=uni[2]; lp[18]+=uni[5]; lp[31]+=uni[1]; lp[36]+=uni[4]; lp[44]+=uni[5];
		break;

	    case 67:	lp[13]+=uni[6]; lp[8]+=uni[3]; lp[22]+=uni[4]; lp[27]+=uni[1]; lp[44]+=uni[4];
		break;

	    case 68:	lp[14]+=uni[1]; lp[8]+=uni[4]; lp[23]+=uni[1]; lp[26]+=uni[3]; lp[39]+=uni[4];
		break;

	    case 69:	lp[10]+=uni[1]; lp[8]+=uni[5]; lp[19]+=uni[1]; lp[30]+=uni[2]; lp[35]+=uni[3]; lp[39]+=uni[5];
		break;

	    case 70:	lp[6]+=uni[1]; lp[8]+=uni[6]; lp[0]+=uni[6]; lp[35]+=uni[7]; lp[39]+=uni[6]; lp[43]+=uni[6];
		lp[2]+=uni[9]; lp[3]+=uni[0]; break;

	    case 71:	lp[8]+=uni[7]; lp[17]+=uni[6]; lp[35]+=uni[6]; lp[39]+=uni[7]; lp[43]+=uni[1];
		lp[2]+=uni[7]; break;

	    case 73:	lp[45]+=uni[0]; lp[36]+=uni[0]; lp[40]+=uni[0]; lp[44]+=uni[0];
		lp[3]+=uni[8]; lp[4]+=uni[1]; break;

	    case 74:	lp[5]+=uni[7]; lp[18]+=uni[6]; lp[36]+=uni[6]; lp[40]+=uni[7]; lp[44]+=uni[1];
		lp[3]+=uni[7]; break;

	    case 75:	lp[9]+=uni[7]; lp[22]+=uni[5]; lp[36]+=uni[5]; lp[44]+=uni[2]; lp[3]+=uni[6];
		break;

	    case 76:	lp[13]+=uni[7]; lp[26]+=uni[4]; lp[31]+=uni[0]; lp[44]+=uni[3]; lp[3]+=uni[5];
		break;

	    case 77:	lp[14]+=uni[0]; lp[27]+=uni[0]; lp[30]+=uni[3]; lp[39]+=uni[3]; lp[3]+=uni[4];
		break;

	    case 78:	lp[10]+=uni[0]; lp[23]+=uni[0]; lp[35]+=uni[2]; lp[39]+=uni[2]; lp[3]+=uni[3];
		break;

	    case 79:	lp[6]+=uni[0]; lp[19]+=uni[0]; lp[35]+=uni[1]; lp[39]+=uni[1]; lp[43]+=uni[7]; lp[3]+=uni[2];
		break;

	    // Square values 18, 27, 36, 45, 54, 63 and 72, and anything outside 10 to 80, match no
	    // case and change nothing.
	    case 80:	lp[0]+=uni[7]; lp[35]+=uni[0]; lp[39]+=uni[0]; lp[43]+=uni[0];
		lp[2]+=uni[8]; lp[3]+=uni[1]; break;
	    }
    }

    /**
     * l.pattern is only valid after generatePattern(l); the board and the pattern reference change
     * together.
     */
    protected final void doMove(ZugListe l)
    {
	board.doMove(l);
	pattern = l.pattern;
    }

    protected final void undoMove(ZugListe l)
    {
	// Only restores the reference saved by generatePattern, so that array must not have been
	// changed in place since, as irreversibleMove would do.
	pattern = l.lastPattern;
	board.undoMove(l);
    }

    protected final int finalScore()
    {
	// A nonzero result keeps its sign but is shifted far from zero: diff -4 gives -32767 + 6396 =
	// -26371, diff +4 gives 32767 - 6396 = 26371; the magnitude is always 26367 plus the absolute
	// difference.
	int diff = board.finalScoreEnd();
	if (diff < 0)
	    {
		diff += 6400;
		return -32767+diff;
	    }
	else if (diff > 0)
	    {
		diff -= 6400;
		return 32767+diff;
	    }
	return 0;
    }

    // ------------------------------------------------------------------------------------------ Hilfsmethoden:

    // Diese Tabellen liegen 2 mal im Zugriff (index[], pattern[]):
    // die Spielfeldfelder werden entweder gerade Invertiert oder neu gesetzt;

    private final static int[][] newStoneUni =
	{{1, 3, 9, 27, 81, 243, 729, 2187, 6561, 19683},
	 {2, 6, 18, 54, 162, 486, 1458, 4374, 13122, 39366}};
    /**
     * The rows of newStoneUni add 1 or 2 times 3^k to turn an empty digit into colour 0 or 1. Row
     * 0 here subtracts 3^k, turning a digit from 2 to 1; row 1 adds 3^k, turning 1 into 2. A stone
     * placed with newStoneUni[1] and then turned with turnedStoneUni[0] therefore ends with the
     * same value as one placed with newStoneUni[0].
     */
    private final static int[][] turnedStoneUni =
	{{-1, -3, -9, -27, -81, -243, -729, -2187, -6561, -19683},
	 {1,3,9,27,81,243,729,2187,6561,19683}};
}
