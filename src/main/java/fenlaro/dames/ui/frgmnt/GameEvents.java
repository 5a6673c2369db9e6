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
     * Called when the game is over.
     */
    void onGameEnded();

    /**
     * Plays the current turn.
     */
    void playTurn();
}
