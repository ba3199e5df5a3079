// Stand-in for the Reversi game framework (package reversi, served by no registry):
// the host's part, which loads two players and lets them play one game.
// java reversi.Arena <red player class> <green player class> <time limit in ms>
package reversi;

public class Arena {

	public static void main(String[] args) throws Exception {
		ReversiPlayer red = (ReversiPlayer) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		ReversiPlayer green = (ReversiPlayer) Class.forName(args[1]).getDeclaredConstructor().newInstance();
		long limit = Long.parseLong(args[2]);
		System.out.println("red=" + args[0] + " green=" + args[1]);
		red.initialize(GameBoard.RED, limit);
		green.initialize(GameBoard.GREEN, limit);

		GameBoard board = new GameBoard();
		board.occupation[4][4] = board.occupation[4][5] = GameBoard.RED;
		board.occupation[5][4] = board.occupation[5][5] = GameBoard.GREEN;

		int color = GameBoard.RED;
		for (int passes = 0; passes < 2; color = 3 - color) {
			String name = color == GameBoard.RED ? "RED" : "GREEN";
			long start = System.currentTimeMillis();
			Coordinates move = (color == GameBoard.RED ? red : green).nextMove(board);
			long ms = System.currentTimeMillis() - start;
			if (move == null) {
				if (hasMove(board, color)) {
					System.out.println(name + " fault: passes although it has a legal move");
					return;
				}
				passes++;
				System.out.println(name + " pass " + ms + " ms");
				continue;
			}
			String square = (char) ('A' + move.getCol() - 1) + "" + move.getRow();
			if (flip(board, move.getRow(), move.getCol(), color, true) == 0) {
				System.out.println(name + " fault: illegal move " + square + " flips nothing");
				return;
			}
			passes = 0;
			System.out.println(name + " " + square + " " + ms + " ms");
		}

		int[] count = new int[3];
		for (int row = 1; row <= 8; row++)
			for (int col = 1; col <= 8; col++)
				count[board.occupation[row][col]]++;
		String winner = count[GameBoard.RED] > count[GameBoard.GREEN] ? "RED wins"
				: count[GameBoard.RED] < count[GameBoard.GREEN] ? "GREEN wins" : "draw";
		System.out.println("RED " + count[GameBoard.RED] + " GREEN " + count[GameBoard.GREEN] + ": " + winner);
	}

	private static boolean hasMove(GameBoard board, int color) {
		for (int row = 1; row <= 8; row++)
			for (int col = 1; col <= 8; col++)
				if (flip(board, row, col, color, false) > 0)
					return true;
		return false;
	}

	/**
	 * the number of stones a stone of color on (row, col) encloses in all eight directions;
	 * with doIt the stone is set and they are flipped
	 */
	private static int flip(GameBoard board, int row, int col, int color, boolean doIt) {
		if (row < 1 || row > 8 || col < 1 || col > 8 || board.occupation[row][col] != GameBoard.EMPTY)
			return 0;
		int flipped = 0;
		for (int dr = -1; dr <= 1; dr++)
			for (int dc = -1; dc <= 1; dc++) {
				int r = row + dr, c = col + dc, n = 0;
				while (r >= 1 && r <= 8 && c >= 1 && c <= 8 && board.occupation[r][c] == 3 - color) {
					r += dr;
					c += dc;
					n++;
				}
				if (n == 0 || r < 1 || r > 8 || c < 1 || c > 8 || board.occupation[r][c] != color)
					continue;
				flipped += n;
				for (; doIt && n > 0; n--)
					board.occupation[r -= dr][c -= dc] = color;
			}
		if (doIt && flipped > 0)
			board.occupation[row][col] = color;
		return flipped;
	}
}
