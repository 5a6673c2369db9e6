/*
 * A node of a move tree built by BoardData, linked up to its parent and down to its children; the
 * root holds the piece's start square.
 */
package fenlaro.dames.board;

import java.util.ArrayList;
import java.util.List;

import fenlaro.dames.BoardView;
import fenlaro.dames.CaseView;

/**
 * One square passed over by a move. The root is the square of the moving piece; depth counts the
 * pieces captured from the root to this node.
 */
public class MoveNode {

    public MoveNode parent;

    public List<MoveNode> children = new ArrayList<MoveNode>();

    /**
     * The captured square and the landing squares after it all carry the new count.
     */
    public int depth;

    public CaseData square;

    public MoveNode(MoveNode parent, CaseData square, int depth) {
        this.parent = parent;
        this.square = square;
        this.depth = depth;
        // Registering with the parent here makes creation order the order of the children, which
        // collectLeafs and the search follow.
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public CaseView toCaseView(BoardView boardView) {
        return boardView.getCaseView(square);
    }
}
