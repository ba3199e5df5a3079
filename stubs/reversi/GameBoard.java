// Stand-in for the Reversi game framework (package reversi, served by no registry):
// the board a player is shown; the Arena sets its squares.
package reversi;

public class GameBoard {
	public static final int EMPTY = 0;
	public static final int RED = 1;
	public static final int GREEN = 2;

	// [row][col], 1..8
	final int[][] occupation = new int[9][9];

	public int getOccupation(Coordinates c) throws OutOfBoundsException {
		if (c.getRow() < 1 || c.getRow() > 8 || c.getCol() < 1 || c.getCol() > 8)
			throw new OutOfBoundsException("(" + c.getRow() + "," + c.getCol() + ") is off the board");
		return occupation[c.getRow()][c.getCol()];
	}
}
