package fenlaro.dames.board;

import java.util.List;

/**
 * One turn of a match. finished is set when the mover captured less than it could, piece being
 * the piece that could have captured the most.
 */
public class TurnState {

    public boolean paused;

    public boolean finished;

    public Piece piece;

    private boolean mustCapture;

    private int jumpCount;

    private List<MoveNode> moves;

    private MoveNode target;

    public void setMustCapture(boolean mustCapture) {
        this.mustCapture = mustCapture;
    }

    public void setJumpCount(int jumpCount) {
        this.jumpCount = jumpCount;
    }

    public void setMoves(List<MoveNode> moves) {
        this.moves = moves;
    }

    public MoveNode getTarget() {
        return target;
    }

    public void setTarget(MoveNode target) {
        this.target = target;
    }
}
