/*
 * Negamax search with alpha-beta pruning: each candidate move is played on a fresh copy of the
 * board, the opponent's best reply is scored the same way, and that score is negated back. search
 * keeps the move with the highest score, records its outcome and plays it on the real board. moves
 * turns each move tree into the nodes that count as separate moves and reads the forced-capture
 * setting through GameManager.
 */
package fenlaro.dames.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fenlaro.dames.BoardData;
import fenlaro.dames.board.MoveNode;
import fenlaro.dames.board.Piece;
import fenlaro.dames.game.GameManager;

/**
 * Searches the best move of a side, looking depth plies ahead on copies of the board and scoring
 * the material left (a man 1, a dame 3). The move found is played on the board data.
 */
public class MoveSearch {

    /**
     * 0 no move, 1 a move, 2 one capture, 3 several captures.
     */
    public int outcome;

    private final BoardData boardData;

    private final boolean user;

    private final int depth;

    private MoveNode to;

    public MoveSearch(BoardData boardData, boolean user, int depth) {
        this.boardData = boardData;
        this.user = user;
        this.depth = depth;
    }

    public void search() {
        int best = Integer.MIN_VALUE;
        for (MoveNode move : moves(boardData, user)) {
            // alpha -1001 is below any score, and beta = -max(best, -1001) lets the reply search
            // stop once the opponent reaches -best, because this move can then no longer beat the
            // best so far. Scores lie between -1000 and 1000, so the first move always beats
            // Integer.MIN_VALUE and sets to.
            int score = -score(play(boardData, move), !user, depth - 1, -1001, -Math.max(best, -1001));
            // Strictly greater keeps the first of equal moves, which after the sort is one of the
            // longest captures.
            if (score > best) {
                best = score;
                to = move;
            }
        }
        // With no move the board stays unchanged and outcome is 0.
        if (to == null) {
            outcome = 0;
        } else {
            // Example: depth 0 gives 1, depth 1 gives 2, and depth 3 gives 3.
            outcome = Math.min(to.depth, 2) + 1;
            boardData.play(to);
        }
    }

    /**
     * The root of the move found: the square the piece left.
     */
    public MoveNode getFrom() {
        return to == null ? null : boardData.getRoot(to);
    }

    public MoveNode getTo() {
        return to;
    }

    /**
     * The value of the board for side, plies moves ahead; a side with no move has lost. Values
     * outside alpha..beta only bound the true value (alpha-beta pruning).
     */
    private int score(BoardData data, boolean side, int plies, int alpha, int beta) {
        if (plies <= 0) {
            // Example: the user with 12 men and a dame has 15, the opponent with 10 men has 10;
            // that is 5 for the user's side and -5 for the opponent's.
            return (side ? 1 : -1) * (material(data.getUserPieces()) - material(data.getOppPieces()));
        }
        // -1000 is kept when the side has no move: a loss, worse than any material difference.
        int best = -1000;
        for (MoveNode move : moves(data, side)) {
            // The child's window is this window negated and swapped, with its lower bound raised
            // by the best found so far.
            best = Math.max(best, -score(play(data, move), !side, plies - 1, -beta, -Math.max(alpha, best)));
            if (best >= beta) {
                break; // the other side will not let this line happen
            }
        }
        return best;
    }

    private static int material(List<Piece> pieces) {
        int sum = 0;
        for (Piece piece : pieces) {
            sum += piece.isDame() ? 3 : 1;
        }
        return sum;
    }

    private static BoardData play(BoardData data, MoveNode move) {
        // The argument stays as it was, so each sibling move starts from the same position.
        BoardData copy = data.copy();
        copy.play(move);
        return copy;
    }

    /**
     * The stops a side may move to under the game's rules: every leaf and every empty square a
     * dame reaches going straight on (not the squares where it turned to capture again); only the
     * longest captures when they are forced.
     */
    private static List<MoveNode> moves(BoardData data, boolean side) {
        List<MoveNode> moves = new ArrayList<MoveNode>();
        for (MoveNode root : data.computeMoves(side)) {
            // Whether the piece is a dame is read once from the root square and passed down,
            // because collect needs it at every node.
            collect(root, root.square.getPiece().isDame(), moves);
        }
        // the longer captures first: the pruning cuts more
        Collections.sort(moves, (a, b) -> b.depth - a.depth);
        if (GameManager.getInstance().getSettings().isMaxCaptureForced()) {
            int n = 0;
            // Counts the leading moves that share the top depth; the n < size test also guards
            // get(0) when the side has no move. The result is a view of the sorted list.
            while (n < moves.size() && moves.get(n).depth == moves.get(0).depth) {
                n++;
            }
            return moves.subList(0, n);
        }
        return moves;
    }

    /**
     * Whether the dame came on one diagonal from the last piece it passed (its own square or the
     * last one captured).
     */
    private static boolean straight(MoveNode node) {
        // dc and dr are the last step. The loop walks back over empty squares to the first one
        // holding a piece, the root or a captured piece, since nothing is removed while trees are
        // built. Example: a dame on (5, 5) sliding to (4, 4) and then (3, 3) steps -1, -1 both
        // times, so (3, 3) counts; a square reached after turning onto a crossing diagonal does
        // not.
        int dc = node.square.column - node.parent.square.column;
        int dr = node.square.row - node.parent.square.row;
        for (MoveNode n = node.parent; n.square.getPiece() == null; n = n.parent) {
            if (n.square.column - n.parent.square.column != dc || n.square.row - n.parent.square.row != dr) {
                return false;
            }
        }
        return true;
    }

    private static void collect(MoveNode node, boolean dame, List<MoveNode> moves) {
        // Roots are never moves. Leaves always count; for a dame, every empty square reached
        // straight counts too. Captured squares hold a piece and always have a landing child, so
        // they are never added.
        if (node.parent != null && (node.children.isEmpty() || dame && node.square.getPiece() == null && straight(node))) {
            moves.add(node);
        }
        for (MoveNode child : node.children) {
            collect(child, dame, moves);
        }
    }
}
