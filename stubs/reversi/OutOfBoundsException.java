// Stand-in for the Reversi game framework (package reversi, served by no registry):
// thrown for a square outside rows and columns 1..8.
package reversi;

public class OutOfBoundsException extends Exception {
	static final long serialVersionUID = 0L;

	public OutOfBoundsException(String message) {
		super(message);
	}
}
