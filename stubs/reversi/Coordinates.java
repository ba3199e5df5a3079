// Stand-in for the Reversi game framework (package reversi, served by no registry):
// a square of the board, row and column 1..8.
package reversi;

public class Coordinates {
	private final int row, col;

	public Coordinates(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}
}
