/*
 * Holds the 10 x 10 squares and each side's piece list, and turns them into move trees that
 * MoveSearch and the board view read. computeMoves builds one tree per movable piece: men step
 * forward or jump in any direction through jumps, and dames slide and capture through ray. Pieces
 * are never moved while a tree is built, so the mover stays on its root square and captured pieces
 * stay where they are; free and takes allow for both. play then applies a chosen node, and copy
 * rebuilds an independent board from the piece lists, so a search can play moves without touching
 * this one.
 */
package fenlaro.dames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fenlaro.dames.board.CaseData;
import fenlaro.dames.board.MoveNode;
import fenlaro.dames.board.Piece;

/**
 * The squares, the pieces of each side and the side to move. Builds the move trees of a side, one
 * node per square passed over (see MoveNode). Directions d = 0..3 step (d & 1) * 2 - 1 columns and
 * (d & 2) - 1 rows: 0 and 1 go up, the way the user's men move.
 */
public class BoardData {

    /**
     * Indexed [row][column]; getCase takes the column first and turns off-board coordinates into
     * null.
     */
    private final CaseData[][] cases = new CaseData[10][10];

    /**
     * Pieces whose selected flag is true; place and play keep this list in step with the squares.
     */
    private final List<Piece> userPieces = new ArrayList<Piece>();

    private final List<Piece> oppPieces = new ArrayList<Piece>();

    /**
     * isOwnPiece compares against it; play leaves it unchanged, so callers set it.
     */
    private boolean userTurn = true;

    public BoardData() {
        for (int i = 0; i < 100; i++) {
            // Each square keeps its own coordinates, which the views and play use to find the
            // matching square on another board.
            cases[i / 10][i % 10] = new CaseData(i % 10, i / 10);
        }
    }

    /**
     * Lays out 20 men a side on the dark squares: the opponent's on rows 0 to 3, the user's on 6 to 9.
     */
    public void init() {
        for (int i = 0; i < 100; i++) {
            int row = i / 10;
            // (i + row) has the parity of column + row, since i is row * 10 + column; odd sums are
            // the dark squares CaseView paints. Example: i = 1 gives row 0, column 1, sum 1, so an
            // opponent man goes there; rows 4 and 5 stay empty, leaving 5 squares in each of 4
            // rows, 20 per side.
            if ((i + row) % 2 == 1 && (row < 4 || row > 5)) {
                place(i % 10, row, row > 5, false);
            }
        }
    }

    /**
     * Creates a piece, stores its side in the selected flag and files it in that side's list; copy
     * passes dame to rebuild a crowned piece.
     */
    private void place(int column, int row, boolean user, boolean dame) {
        Piece piece = new Piece(column, row);
        piece.setSelected(user);
        if (dame) {
            // crowned on a square of its far row
            new CaseData(0, user ? 0 : 9).setPiece(piece);
        }
        // Must come after the crowning: setPiece points piece.square at the square it is given, so
        // this call moves it from the detached far-row square to the real one.
        getCase(column, row).setPiece(piece);
        (user ? userPieces : oppPieces).add(piece);
    }

    /**
     * The square, or null off the board.
     */
    public CaseData getCase(int column, int row) {
        return column < 0 || column > 9 || row < 0 || row > 9 ? null : cases[row][column];
    }

    public List<Piece> getUserPieces() {
        return userPieces;
    }

    public List<Piece> getOppPieces() {
        return oppPieces;
    }

    public boolean isUserTurn() {
        return userTurn;
    }

    public void setUserTurn(boolean userTurn) {
        this.userTurn = userTurn;
    }

    /**
     * Whether the piece belongs to the side to move.
     */
    public boolean isOwnPiece(Piece piece) {
        return piece.isSelected() == userTurn;
    }

    /**
     * The move trees of a side: one root per piece that can move.
     */
    public List<MoveNode> computeMoves(boolean user) {
        List<MoveNode> roots = new ArrayList<MoveNode>();
        for (Piece piece : user ? userPieces : oppPieces) {
            // The root stands on the piece's own square with depth 0, since nothing has been
            // captured yet.
            MoveNode root = new MoveNode(null, piece.getSquare(), 0);
            for (int d = 0; d < 4; d++) {
                CaseData next = next(root.square, d);
                // Dames build all their slides and captures through ray, and next is used only for
                // men. A man's plain step needs an empty neighbour in its forward directions: d <
                // 2 goes up (row - 1) and is allowed only for the user's men.
                if (piece.isDame()) {
                    ray(root, piece, d, true);
                } else if (next != null && next.getPiece() == null && d < 2 == piece.isSelected()) {
                    new MoveNode(root, next, 0);
                }
            }
            // Jumps are added after the steps, so a man's root can hold both step and capture
            // children; getMaxLeafs chooses among them.
            if (!piece.isDame()) {
                jumps(root, piece);
            }
            // A piece with no step and no capture gets no root, so an empty result means the side
            // cannot move.
            if (!root.children.isEmpty()) {
                roots.add(root);
            }
        }
        return roots;
    }

    private CaseData next(CaseData square, int d) {
        // Example: d = 2 gives (2 & 1) * 2 - 1 = -1 column and (2 & 2) - 1 = +1 row, down and to
        // the left; d ^ 1 flips the column step and d ^ 2 the row step.
        return getCase(square.column + (d & 1) * 2 - 1, square.row + (d & 2) - 1);
    }

    /**
     * Hangs below node every jump of the man: the captured square, the landing square, then its
     * own jumps.
     */
    private void jumps(MoveNode node, Piece man) {
        // All four directions are tried, so men capture backwards too. The captured node and the
        // landing node both get depth + 1. The recursion ends because takes refuses any square
        // already on the path, and each level needs a new opposing piece.
        for (int d = 0; d < 4; d++) {
            CaseData taken = next(node.square, d);
            CaseData landing = taken == null ? null : next(taken, d);
            // A landing square holding an already captured piece is not free, because captured
            // pieces stay on the board while trees are built.
            if (landing != null && free(landing, man) && takes(node, man, taken)) {
                jumps(new MoveNode(new MoveNode(node, taken, node.depth + 1), landing, node.depth + 1), man);
            }
        }
    }

    /**
     * Whether the square is empty or holds the mover, which has left it during its capture.
     */
    private static boolean free(CaseData square, Piece mover) {
        return square.getPiece() == null || square.getPiece() == mover;
    }

    /**
     * Whether the piece on the square is an opposing one not yet captured on the way to node.
     */
    private static boolean takes(MoveNode node, Piece mover, CaseData square) {
        Piece piece = square.getPiece();
        // Walks node and every ancestor up to the root; a square already on the path, whether
        // captured or landed on, cannot be taken again.
        for (; node != null; node = node.parent) {
            if (node.square == square) {
                return false;
            }
        }
        // Empty squares and pieces of the mover's own side, told apart by the selected flag, are
        // refused.
        return piece != null && piece.isSelected() != mover.isSelected();
    }

    /**
     * Follows direction d from node for the dame: a chain of the empty squares, then the capture of
     * the piece behind them when it can be taken, followed by the landing squares (a ray again). The
     * empty squares are kept without a capture only when they are stops; a stop after a capture also
     * branches into the captures along the two crossing diagonals.
     */
    private void ray(MoveNode node, Piece dame, int d, boolean stops) {
        List<CaseData> empty = new ArrayList<CaseData>();
        CaseData square = next(node.square, d);
        // Collects every square the dame can slide to along d, stopping at the edge or at the
        // first piece other than the dame itself.
        while (square != null && free(square, dame)) {
            empty.add(square);
            square = next(square, d);
        }
        // square is now that blocking piece, or null at the edge; a capture also needs a free
        // square just past it.
        CaseData landing = square == null ? null : next(square, d);
        boolean take = landing != null && free(landing, dame) && takes(node, dame, square);
        // With neither stops nor a capture the direction adds nothing, so side branches after a
        // capture never produce plain slides.
        if (stops || take) {
            for (CaseData e : empty) {
                // Each empty square hangs below the previous one, so a later square's path
                // includes those before it; depth stays the same because nothing is captured.
                node = new MoveNode(node, e, node.depth);
                // Only after a capture (depth > 0) does a stop try the two crossing diagonals,
                // with stops false so they survive only if they find a capture. Example: d = 0
                // branches into d = 1 and d = 2; d ^ 3, straight back, is never tried.
                if (stops && node.depth > 0) {
                    ray(node, dame, d ^ 1, false);
                    ray(node, dame, d ^ 2, false);
                }
            }
            if (take) {
                // The captured square gets depth + 1, and its ray continues with stops true, so
                // every free square behind the piece becomes a landing node.
                ray(new MoveNode(node, square, node.depth + 1), dame, d, true);
            }
        }
    }

    /**
     * Every leaf of maximal depth below the roots; depth-0 leaves when nothing can be captured.
     */
    public List<MoveNode> getMaxLeafs(List<MoveNode> roots) {
        List<MoveNode> leafs = new ArrayList<MoveNode>();
        for (MoveNode root : roots) {
            collectLeafs(root, leafs);
        }
        // max starts at 0, so when only depth-0 leaves exist all of them are returned, and no
        // roots give an empty list. Example: leaves of depths 0, 2 and 2 give max 2 and the two
        // depth-2 leaves.
        int max = 0;
        for (MoveNode leaf : leafs) {
            max = Math.max(max, leaf.depth);
        }
        List<MoveNode> longest = new ArrayList<MoveNode>();
        for (MoveNode leaf : leafs) {
            if (leaf.depth == max) {
                longest.add(leaf);
            }
        }
        return longest;
    }

    public MoveNode getRoot(MoveNode node) {
        // Follows parent links to the node with no parent, the square the piece started on.
        while (node.parent != null) {
            node = node.parent;
        }
        return node;
    }

    /**
     * Adds every leaf below node to leafs.
     */
    public static void collectLeafs(MoveNode node, List<MoveNode> leafs) {
        // Pre-order: a node's leaves come before those of later siblings, in the order the
        // children were created.
        if (node.children.isEmpty()) {
            leafs.add(node);
        }
        for (MoveNode child : node.children) {
            collectLeafs(child, leafs);
        }
    }

    /**
     * The leaves of maximal depth below node.
     */
    public List<MoveNode> getLeafs(MoveNode node) {
        return getMaxLeafs(Collections.singletonList(node));
    }

    public int getCaptureCount(MoveNode leaf) {
        return leaf.depth;
    }

    public static void removePiece(BoardData data, Piece piece) {
        // Removes the piece from whichever list holds it; the square is left as it is, so callers
        // clear it, as play does.
        data.userPieces.remove(piece);
        data.oppPieces.remove(piece);
    }

    /**
     * The root standing on the square, or null.
     */
    public MoveNode findPath(List<MoveNode> roots, CaseData square) {
        for (MoveNode root : roots) {
            // Compares square objects, so the square must come from the same board that built the
            // roots.
            if (root.square == square) {
                return root;
            }
        }
        return null;
    }

    public BoardData copy() {
        BoardData copy = new BoardData();
        copy.userTurn = userTurn;
        List<Piece> pieces = new ArrayList<Piece>(userPieces);
        pieces.addAll(oppPieces);
        // The copies are new pieces at the same coordinates with the same side and crown; no
        // piece, square or tree is shared with this board.
        for (Piece p : pieces) {
            copy.place(p.getSquare().column, p.getSquare().row, p.isSelected(), p.isDame());
        }
        return copy;
    }

    /**
     * Plays the move ending at node, which may belong to another board's tree: squares are looked
     * up by coordinates. The opposing pieces on the path leave; a man ending on its far row is
     * crowned.
     */
    public void play(MoveNode node) {
        // from is this board's square at the root's coordinates, found through at.
        CaseData from = at(getRoot(node));
        Piece piece = from.getPiece();
        // Walks from node's parent up to the child of the root, so node must not be a root,
        // because its parent is dereferenced. Only squares holding an opposing piece, the captured
        // ones, are emptied, and those pieces leave the lists.
        for (MoveNode n = node.parent; n.parent != null; n = n.parent) {
            Piece p = at(n).getPiece();
            if (p != null && p.isSelected() != piece.isSelected()) {
                removePiece(this, p);
                at(n).setPiece(null);
            }
        }
        // Emptying the start first keeps the piece when a move ends on its own start square;
        // setPiece on the end square then updates piece.square and crowns a man on its far row.
        from.setPiece(null);
        at(node).setPiece(piece);
    }

    private CaseData at(MoveNode node) {
        return getCase(node.square.column, node.square.row);
    }
}
