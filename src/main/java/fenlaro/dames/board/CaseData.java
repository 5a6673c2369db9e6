/*
 * A board square with fixed coordinates and the piece on it; setPiece also keeps the piece's
 * square and crown up to date.
 */
package fenlaro.dames.board;

/**
 * One square of the board and the piece on it.
 */
public class CaseData {

    public final int column;

    public final int row;

    private Piece piece;

    public CaseData(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public Piece getPiece() {
        return piece;
    }

    /**
     * Puts a piece here. A man reaching the far row of its side becomes a dame.
     */
    public void setPiece(Piece piece) {
        this.piece = piece;
        if (piece != null) {
            piece.square = this;
            // The old square is not emptied here, so callers must clear it. The |= keeps a dame a
            // dame; row 0 crowns the user's men and row 9 the opponent's.
            piece.dame |= row == (piece.isSelected() ? 0 : 9);
        }
    }
}
