package fenlaro.dames.ui.frgmnt;

/**
 * Turn related events of a game page.
 */
public interface GameEvents {

    /**
     * Refreshes the views showing whose turn it is.
     */
    void updateTurnViews();

    /**
     * Sets up the moves of the turn that starts.
     */
    void startTurn();

    /**
     * Plays the current turn.
     */
    void playTurn();
}
