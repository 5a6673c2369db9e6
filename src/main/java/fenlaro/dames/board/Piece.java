/*
 * A piece with its side flag, its crown flag and its current square.
 */
package fenlaro.dames.board;

/**
 * A man or a dame. A selected piece is one of the user's.
 */
public class Piece {

    /**
     * Set only through CaseData.setPiece, from the same package.
     */
    CaseData square;

    /**
     * CaseData.setPiece sets it with |= on the far row, so it is never cleared there.
     */
    boolean dame;

    private boolean selected;

    public Piece(int column, int row) {
    }

    public boolean isDame() {
        return dame;
    }

    /**
     * The square holding this piece.
     */
    public CaseData getSquare() {
        return square;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
