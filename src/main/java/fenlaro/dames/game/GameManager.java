/*
 * Process-wide game state reached through getInstance: game type, settings, match state, whose
 * turn it is and the turns played. startMatch must run first, because it stores the GameEvents
 * that nextTurn and TurnHandler call. nextTurn flips the side, refreshes the turn views and then
 * starts the turn, so the events already see the new side.
 */
package fenlaro.dames.game;

import java.util.ArrayList;
import java.util.List;

import fenlaro.dames.BoardData;
import fenlaro.dames.board.TurnState;
import fenlaro.dames.ui.frgmnt.GameEvents;

/**
 * The game in progress: its type, settings and state, whose turn it is and the turns played.
 */
public class GameManager {

    public enum State {
        NONE, INIT, END
    }

    private static GameManager instance;

    private GameType gameType = GameType.AI;

    private final GameSettings settings = new GameSettings();

    private State state = State.NONE;

    private GameEvents events;

    /**
     * Kept apart from BoardData's side to move: startMatch sets both, while switchTurn changes
     * only this one.
     */
    private boolean userTurn;

    private final List<TurnState> turns = new ArrayList<TurnState>();

    private final TurnHandler turnHandler = new TurnHandler();

    public static GameManager getInstance() {
        // Created on first use and kept in a static field from then on.
        if (instance == null) {
            instance = new GameManager();
        }
        return instance;
    }

    public GameType getGameType() {
        return gameType;
    }

    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    public GameSettings getSettings() {
        return settings;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * Starts a match on that board: the user moves first when lastResult is 0.
     */
    public void startMatch(GameEvents events, BoardData boardData, int lastResult) {
        this.events = events;
        // Example: a lastResult of 0 starts with the user; any other value starts with the
        // opponent.
        userTurn = lastResult == 0;
        boardData.setUserTurn(userTurn);
        turns.clear();
    }

    public boolean isUserTurn() {
        return userTurn;
    }

    public void switchTurn() {
        userTurn = !userTurn;
    }

    public int getTurnNumber() {
        // Counts the turns added since startMatch cleared the list.
        return turns.size();
    }

    public void addTurn(TurnState turn) {
        turns.add(turn);
    }

    /**
     * Passes the turn to the other side and starts it.
     */
    public void nextTurn() {
        switchTurn();
        events.updateTurnViews();
        turnHandler.start();
    }

    public TurnHandler getTurnHandler() {
        return turnHandler;
    }

    /**
     * Starts the current turn.
     */
    public class TurnHandler {

        /**
         * Sets up the turn's moves, then lets the opponent play on its turn; the user plays by
         * tapping.
         */
        public void start() {
            // Turn setup runs for either side; only the opponent's turn also calls playTurn, while
            // the user's turn waits for taps.
            events.startTurn();
            if (!userTurn) {
                events.playTurn();
            }
        }
    }
}
