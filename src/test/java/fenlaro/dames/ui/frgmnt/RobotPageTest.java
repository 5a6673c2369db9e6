/*
 * Robolectric tests of play against the robot and against Kabour, driven by taps. The robot
 * searches on a separate thread, so await alternates idling the paused main looper with real
 * sleeps until a condition holds. open goes through the setup page and its Play button, and
 * position lays custom men with the board's editing tools.
 */
package fenlaro.dames.ui.frgmnt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.*;
import android.os.Looper;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import fenlaro.dames.*;
import fenlaro.dames.game.*;
import fenlaro.dames.ui.MainControler;

/** The page against the robot, played by taps: a reply, a lost match, Kabour's nfokh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RobotPageTest {

    MainControler activity;
    BoardView board;

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The robot searches on its own thread: bounded poll. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 100 ms looper time plus 50 ms real sleep, so roughly 30 seconds of
        // real time before the final assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle(100);
            // Idling only moves the looper's clock; the real sleep gives the search thread time to
            // finish.
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    void open(GameType type, int matches) {
        GameManager.getInstance().setGameType(type);
        GameSettings s = GameManager.getInstance().getSettings();
        s.setUserBegin(true);
        // open fixes these values, but Kabour's page then replaces the level and rules.
        s.setLevel(Level.Easy);
        s.setMatches(matches);
        s.setNeffakh(false);
        s.setMustCapture(false);
        s.setRedHanded(false);
        activity = Robolectric.buildActivity(MainControler.class).setup().get();
        activity.showSetupPage();
        idle(100);
        click(R.id.play);
        idle(600);
        board = activity.findViewById(R.id.board_view);
    }

    BoardData data() { return board.getBoardData(); }

    /**
     * No idle follows the click, so a test checks what it does at once or waits itself.
     */
    void tap(int c, int r) { board.getCaseView(data().getCase(c, r)).performClick(); }

    void click(int id) { activity.findViewById(id).performClick(); }

    /**
     * isShown requires this view and all its ancestors to be visible.
     */
    boolean visible(int id) { return activity.findViewById(id).isShown(); }

    boolean userTurn() { return GameManager.getInstance().isUserTurn(); }

    /** Setup tools: red then black men at {column,row} pairs; OK starts the turn. */
    void position(int[] red, int[] black) {
        click(R.id.ok);
        click(R.id.clear);
        for (int i = 0; i < red.length; i += 2) tap(red[i], red[i + 1]);
        click(R.id.black);
        for (int i = 0; i < black.length; i += 2) tap(black[i], black[i + 1]);
        click(R.id.ok);
    }

    void png(String name) throws Exception {
        Bitmap bm = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void userMoveRobotReplyUserAgain() throws Exception {
        open(GameType.AI, 3);
        assertTrue(visible(R.id.user_turn_view));
        tap(1, 6);
        tap(0, 5);
        // The user's step is on the board at once, before the robot replies.
        assertNotNull(data().getCase(0, 5).getPiece());
        assertTrue(visible(R.id.thinking_view));
        await(this::userTurn);
        int advanced = 0;
        // Counts black men on row 4 across the 10 columns: the robot moved exactly one man
        // forward.
        for (int c = 0; c < 10; c++) if (data().getCase(c, 4).getPiece() != null) advanced++;
        assertEquals(1, advanced);
        // The robot's reply captured nothing, so all 20 black men remain.
        assertEquals(20, data().getOppPieces().size());
        assertFalse(visible(R.id.thinking_view));
        png("robot-reply");
    }

    @Test
    public void robotTakesLastManCrownsAndUserLoses() throws Exception {
        open(GameType.AI, 1);
        // Red (4,9) steps to (3,8), and black (2,7) jumps it to (4,9), taking the last red man and
        // landing on its far row.
        position(new int[] {4, 9}, new int[] {2, 7});
        tap(4, 9);
        tap(3, 8);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(data().getUserPieces().isEmpty());
        assertTrue(data().getCase(4, 9).getPiece().isDame());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // With one match, losing the only match shows the lose dialog.
        assertEquals(activity.getString(R.string.you_lose), shadowOf(d).getTitle().toString());
        png("robot-wins");
    }

    @Test
    public void kabourRemovesManThatMissedItsCapture() throws Exception {
        open(GameType.Kabour, 3);
        GameSettings s = GameManager.getInstance().getSettings();
        // Kabour fixes the level and rules, whatever open set.
        assertEquals(Level.Difficult, s.getLevel());
        assertTrue(s.isNeffakh() && !s.isMustCapture() && s.isRedHanded());
        // red (3,6) could take (4,5); the user moves (7,8) instead
        position(new int[] {3, 6, 7, 8}, new int[] {4, 5, 8, 1});
        tap(7, 8);
        tap(6, 7);
        idle(1900); // highlighted, still there
        // The penalty falls between 1900 and 2000 ms after the user's move.
        assertNotNull(data().getCase(3, 6).getPiece());
        assertTrue(visible(R.id.thinking_view));
        idle(100);
        assertNull(data().getCase(3, 6).getPiece());
        assertEquals(1, data().getUserPieces().size());
        await(this::userTurn);
        // The robot then moves one of its two men, so one of their squares is empty.
        assertTrue(data().getCase(4, 5).getPiece() == null || data().getCase(8, 1).getPiece() == null);
        png("kabour-nfokh");
    }
}
