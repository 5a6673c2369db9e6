/*
 * Game page against the robot, in either AI or Kabour mode. On the user's turn, playTurn executes
 * and shows a depth-3 capture search and then switches the turn. On the robot's turn, a MoveSearch
 * runs on a worker thread and its result is posted back through handler. trackScreen sets the
 * search depth from the level, so it has to run before the robot's first turn; otherwise
 * difficultyDepth keeps Java's default of 0. In Kabour mode with Neffakh on, a capture missed on
 * the previous turn triggers the Nfokh step before the robot moves.
 */
package fenlaro.dames.ui.frgmnt;

import android.os.Handler;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;

import fenlaro.dames.CaseView;
import fenlaro.dames.R;
import fenlaro.dames.board.Piece;
import fenlaro.dames.engine.CaptureSearch;
import fenlaro.dames.engine.MoveExecutor;
import fenlaro.dames.engine.MoveSearch;
import fenlaro.dames.game.GameManager;
import fenlaro.dames.game.GameType;
import fenlaro.dames.game.Level;
import fenlaro.dames.game.Preferences;

public class GameVsRobotFragment extends BaseGameFragment {

    /**
     * Search depth of the robot, taken from the chosen level.
     */
    private int difficultyDepth;

    /**
     * Searches the robot's move on a background thread, then applies it.
     */
    private void playRobotMove() {
        Thread thread = new Thread() {

            @Override
            public void run() {
                int delay = 0;
                final MoveSearch moveSearch = new MoveSearch(boardData, false, difficultyDepth);
                moveSearch.search();
                // For outcomes 2 and 3, the target square is highlighted, a sound is played and
                // the move is pushed back by 2000 ms. Any other outcome applies the move with no
                // delay.
                if (moveSearch.outcome == 2 || moveSearch.outcome == 3) {
                    delay = 2000;
                    // Posted at the front of the queue, so the highlight runs before the delayed
                    // move.
                    handler.postAtFrontOfQueue(new Runnable() {

                        @Override
                        public void run() {
                            boardView.showTarget(moveSearch.getTo());
                        }
                    });
                    // Math.random() * 10 is truncated to 0–9, for example 0.73 becomes 7, which is
                    // odd and picks CAPTURE_B. Five even and five odd values make the two sounds
                    // equally likely.
                    int roll = (int) (Math.random() * 10);
                    if (roll % 2 == 0) {
                        Preferences.getInstance(getContext()).play(getContext(), Preferences.CAPTURE_A);
                    } else {
                        Preferences.getInstance(getContext()).play(getContext(), Preferences.CAPTURE_B);
                    }
                }
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // When the search yields no from or to square, checkGameEnd still runs, so
                        // the end of the game is checked either way.
                        if (moveSearch.getFrom() != null && moveSearch.getTo() != null) {
                            showMove(moveSearch.getFrom(), moveSearch.getTo());
                            checkGameEnd();
                        } else {
                            checkGameEnd();
                        }
                    }
                }, delay);
            }
        };
        thread.start();
    }

    /**
     * Only empty cases and selected pieces react to clicks.
     */
    @Override
    public void onCaseClick(CaseView caseView) {
        Piece piece = caseView.getCaseData().getPiece();
        // Tapping an occupied square whose piece is not selected does nothing here. Empty squares
        // and the selected piece go to the base handler.
        if (piece == null || piece.isSelected()) {
            super.onCaseClick(caseView);
        }
    }

    /**
     * Tracks the screen and sets the search depth from the level.
     */
    @Override
    public void trackScreen() {
        super.trackScreen();
        if (GameManager.getInstance().getGameType() == GameType.Kabour) {
            tracker.setScreenName("ScreenVsKabour");
        } else if (GameManager.getInstance().getGameType() == GameType.AI) {
            tracker.setScreenName("ScreenVsRobot");
        }
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The opponent button row is hidden against the robot.
        findView(R.id.layout_opp_btn).setVisibility(View.GONE);
        Level level = settings.getLevel();
        // Easy maps to depth 2 and Medium to 3, while Difficult and Dragon both map to 4. Any
        // other value leaves difficultyDepth unchanged.
        switch (level) {
            case Easy:
                difficultyDepth = 2;
                break;
            case Medium:
                difficultyDepth = 3;
                break;
            case Difficult:
                difficultyDepth = 4;
                break;
            case Dragon:
                difficultyDepth = 4;
                break;
        }
    }

    /**
     * Plays the current turn: on the user's turn a capture search runs for the
     * user, otherwise the robot searches its move.
     */
    @Override
    public void playTurn() {
        // Once the state is END, no turn is played.
        if (GameManager.getInstance().getState() != GameManager.State.END) {
            if (gameManager.isUserTurn()) {
                // With no user pieces left, nothing is searched and the turn does not switch.
                if (boardData.getUserPieces().size() != 0) {
                    CaptureSearch captureSearch = new CaptureSearch(boardData, true, 3);
                    MoveExecutor executor = new MoveExecutor();
                    executor.execute(captureSearch);
                    showMove(captureSearch.getFrom(), captureSearch.getTo());
                    gameManager.switchTurn();
                }
            } else if (boardData.getOppPieces().size() == 0) {
                checkGameEnd();
            } else if (settings.isNeffakh() && previousTurn != null && previousTurn.missedCapture && GameManager.getInstance().getGameType() == GameType.Kabour) {
                Preferences.getInstance(getContext()).play(getContext(), Preferences.NFOKH);
                boardView.getCaseView(previousTurn.piece.getSquare()).highlight();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        performNfokh();
                        playRobotMove();
                    }
                }, 2000);
            } else {
                playRobotMove();
            }
        }
    }
}
