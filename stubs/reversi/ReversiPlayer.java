// Stand-in for the Reversi game framework (package reversi, served by no registry):
// the interface through which the framework loads and drives a player.
package reversi;

public interface ReversiPlayer {

	/** called once before the game; color is GameBoard.RED or GameBoard.GREEN */
	void initialize(int color, long timeLimit);

	/** the player's move on this board, or null to pass */
	Coordinates nextMove(GameBoard gb);
}
