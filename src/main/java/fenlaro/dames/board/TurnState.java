/*
 * Holds what is known about one turn: whether it is paused or a capture was missed, and which
 * piece could have captured the most. Its setters also store the turn's moves, target, number and
 * capture duty; GameManager keeps the turns in order in its list.
 */
package fenlaro.dames.board;

import java.util.List;

/**
 * One turn of a match. missedCapture is set when the mover captured less than it could, piece
 * being the piece that could have captured the most.
 */
public class TurnState {

    public boolean paused;

    public boolean missedCapture;

    public Piece piece;

    private boolean mustCapture;

    private int turnNumber;

    private List<MoveNode> moves;

    private MoveNode target;

    public void setMustCapture(boolean mustCapture) {
        this.mustCapture = mustCapture;
    }

    public void setTurnNumber(int turnNumber) {
        this.turnNumber = turnNumber;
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
