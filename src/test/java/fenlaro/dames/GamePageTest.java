/*
 * Robolectric tests of the same-phone friend game, played by tapping real views. Settings go on
 * the GameManager singleton before the activity is built, because the page reads them when it
 * starts. The main looper is paused, so every click is followed by an idle to run its posted work.
 * setup lays custom positions with the page's editing tools, and png renders the board to a file
 * whose corner pixels show each square's highlight.
 */
package fenlaro.dames;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import fenlaro.dames.board.Piece;
import fenlaro.dames.game.*;
import fenlaro.dames.ui.MainControler;

/** The game page against a friend on the same phone, played by taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePageTest {

    MainControler act;
    BoardView board;

    static void idle(long ms) {
        // Advances the looper's clock and runs the tasks due in that time; without it, posted turn
        // changes and page transitions never run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void open(boolean nfokh, int matches) {
        // The singleton outlives each test in the same process, so every test sets all of these
        // values itself.
        GameManager.getInstance().setGameType(GameType.OppPlayer);
        GameSettings s = GameManager.getInstance().getSettings();
        s.setUserBegin(true);
        s.setMatches(matches);
        s.setNeffakh(nfokh);
        s.setMustCapture(false);
        s.setRedHanded(false);
        act = Robolectric.buildActivity(MainControler.class).setup().get();
        act.showGamePage();
        // Lets the delayed work posted by showGamePage finish before the board view is looked up.
        idle(600);
        board = act.findViewById(R.id.board_view);
    }

    int vis(int id) {
        return act.findViewById(id).getVisibility();
    }

    String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    void click(int id) {
        act.findViewById(id).performClick();
        // Ten milliseconds is enough for the click's immediate posted work to run before the next
        // tap.
        idle(10);
    }

    void tap(int... cr) {
        for (int i = 0; i < cr.length; i += 2) {
            // Each column, row pair becomes a click on the view of that square.
            board.getCaseView(board.getBoardData().getCase(cr[i], cr[i + 1])).performClick();
            idle(10);
        }
    }

    Piece at(int c, int r) {
        return board.getBoardData().getCase(c, r).getPiece();
    }

    int pieces() {
        return board.getBoardData().getUserPieces().size() + board.getBoardData().getOppPieces().size();
    }

    /** Lays red then black pieces with the setup tools; OK then starts a turn. */
    void setup(int[] red, int... black) {
        // The first OK enters editing mode, with the button reading "OK"; the second leaves it,
        // reading "SET". Red pieces come first, and the black button switches the side placed by
        // the next taps.
        click(R.id.ok);
        assertEquals("OK", text(R.id.ok));
        click(R.id.clear);
        assertEquals(0, pieces());
        tap(red);
        click(R.id.black);
        tap(black);
        click(R.id.ok);
        assertEquals("SET", text(R.id.ok));
    }

    Bitmap png(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return b;
    }

    /** The colour at a square's top-left corner: its mark, beside the piece. */
    int mark(Bitmap b, int c, int r) {
        // The board is a 10 by 10 grid: at a width of 1000, square (1,6) is read at pixel (102,
        // 602), just inside its top-left corner.
        int cell = b.getWidth() / 10;
        return b.getPixel(c * cell + 2, r * cell + 2);
    }

    @Test
    public void selectShowsPathsThenMoveSwitchesTurn() throws Exception {
        open(false, 3);
        assertEquals(40, pieces());
        // View.VISIBLE is 0, INVISIBLE 4 and GONE 8, so a sum of 4 means one turn view is visible
        // and the other invisible.
        assertEquals(View.INVISIBLE, vis(R.id.user_turn_view) + vis(R.id.oppo_turn_view));
        assertEquals(2 * View.GONE, vis(R.id.btn_koul) + vis(R.id.btn_nfokh_oppo)); // neffakh off
        tap(1, 6);
        Bitmap b = png("friend_selected");
        // The selected man and its two reachable squares get two different marks, and a square out
        // of reach, such as (4,5), keeps the plain board colour.
        assertEquals(0xFF1E88E5, mark(b, 1, 6));
        assertEquals(0xFF43A047, mark(b, 0, 5));
        assertEquals(0xFF43A047, mark(b, 2, 5));
        assertEquals(0xFFB58863, mark(b, 4, 5));
        tap(2, 3, 2, 5); // a black man does nothing; then the target
        assertNull(at(1, 6));
        assertTrue(at(2, 5).isSelected());
        assertEquals(View.VISIBLE, vis(R.id.oppo_turn_view));
        // 4 = 4 + 8 - 8 holds only if the user view is invisible and the thinking view is gone.
        assertEquals(View.INVISIBLE, vis(R.id.user_turn_view) + vis(R.id.thinking_view) - View.GONE);
        b = png("friend_moved");
        // After the move, the landing square carries its own mark and the earlier targets go back
        // to the board colour.
        assertEquals(0xFF8E24AA, mark(b, 2, 5));
        assertEquals(0xFFB58863, mark(b, 0, 5));
        // Black's turn now: the red man at (2,5) is ignored, then black steps from (2,3) to (3,4),
        // and its man stays unselected.
        tap(2, 5, 2, 3, 3, 4); // nor a red man on black's turn
        assertFalse(at(3, 4).isSelected());
        assertEquals(View.VISIBLE, vis(R.id.user_turn_view));
    }

    AlertDialog result(String message) {
        // The result dialog is the most recent one shown; its message carries the running score.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(message, shadowOf(d).getMessage().toString());
        return d;
    }

    @Test
    public void friendMatchCountsScoresUpToTheLimit() throws Exception {
        open(false, 2);
        assertEquals("2", text(R.id.nb_of_matches));
        setup(new int[] {4, 5}, 5, 4);
        // The jump from (4,5) over (5,4) lands on (6,3), leaving black with no men, which ends the
        // match.
        tap(4, 5, 6, 3); // the user takes the last black man
        AlertDialog d = result("1 : 0\nContinue?");
        assertEquals("1:0", text(R.id.user_score) + ":" + text(R.id.opp_score));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(600);
        assertEquals(40, pieces());
        assertEquals(View.VISIBLE, vis(R.id.user_turn_view));
        setup(new int[] {4, 5}, 6, 3);
        // Red steps to (5,4), then black jumps it from (6,3) to (4,5).
        tap(4, 5, 5, 4, 6, 3, 4, 5); // red steps in, black takes it
        d = result("1 : 1\nContinue?");
        assertEquals("1", text(R.id.opp_score));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(600);
        assertEquals(View.VISIBLE, vis(R.id.oppo_turn_view)); // the loser starts
        // Black at (0,1) can neither step to (1,2) nor jump it, because (2,3) is taken, so black
        // has no move and loses.
        setup(new int[] {1, 2, 2, 3}, 0, 1); // black is blocked: no move loses
        d = result("Play again?");
        assertEquals("You win!", shadowOf(d).getTitle().toString());
        assertEquals("2", text(R.id.user_score));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(600);
        // Playing again after the limit resets both scores and lays the full board.
        assertEquals("0:0", text(R.id.user_score) + ":" + text(R.id.opp_score));
        assertEquals(40, pieces());
    }

    @Test
    public void captureRoundEndingOnItsStartSquareKeepsThePiece() throws Exception {
        open(false, 3);
        setup(new int[] {4, 5}, 5, 4, 5, 2, 3, 2, 3, 4);
        // The four black men sit around (4,5), so the round of captures ends on its start square
        // and the man stays there.
        tap(4, 5, 4, 5); // tapping the selected man again takes the four men around it
        assertTrue(at(4, 5).isSelected());
        result("1 : 0\nContinue?");
    }

    @Test
    public void koulForcesTheLongestCaptureAndNfokhTakesTheMissedPiece() throws Exception {
        open(true, 3);
        // Both views are visible only if the sum is 0.
        assertEquals(View.VISIBLE, vis(R.id.btn_koul_oppo) + vis(R.id.btn_nfokh));
        // A (2,7) can take one man, B (8,7) two
        setup(new int[] {2, 7, 8, 7}, 3, 6, 7, 6, 7, 4);
        click(R.id.btn_koul); // the user's own button does nothing on the user's turn
        tap(2, 7);
        // Koul replaces the user's choice of A with B, the piece that has the longer capture, so
        // the next tap on A's landing does nothing.
        click(R.id.btn_koul_oppo); // the opponent calls Koul: B is picked
        tap(2, 7, 4, 5);
        assertNotNull(at(2, 7));
        png("friend_koul");
        // B jumps (7,6) to (6,5), then (7,4) to (8,3): five pieces minus two.
        tap(8, 3);
        assertEquals(3, pieces());
        // black steps away instead of taking A
        tap(3, 6, 4, 7);
        click(R.id.btn_nfokh_oppo); // not on the user's turn
        assertNotNull(at(4, 7));
        click(R.id.btn_nfokh);
        // The user's nfokh removes the black man that skipped its capture, now on (4,7).
        assertNull(at(4, 7));
        // With black's last man gone, the user's next step ends the match.
        tap(2, 7, 1, 6);
        result("1 : 0\nContinue?");
    }

    @Test
    public void stalledDamesStartTheDrawCountdownAndDrawEndsTheGame() throws Exception {
        open(false, 3);
        assertEquals(View.GONE, vis(R.id.btn_draw));
        setup(new int[] {1, 0}, 0, 9);
        assertTrue(at(1, 0).isDame() && at(0, 9).isDame());
        tap(1, 0, 0, 1, 0, 9, 1, 8); // two moves with no capture
        assertEquals(View.GONE, vis(R.id.txt_user_draw_countdown));
        tap(0, 1, 1, 0);
        assertEquals(View.VISIBLE, vis(R.id.btn_draw));
        assertEquals(View.GONE, vis(R.id.user_icon));
        assertEquals("20", text(R.id.txt_user_draw_countdown));
        tap(1, 8, 0, 9); // the opponent's turn does not count
        assertEquals("20", text(R.id.txt_user_draw_countdown));
        tap(1, 0, 0, 1);
        assertEquals("19", text(R.id.txt_user_draw_countdown));
        click(R.id.btn_gameState);
        // The game-state button hides the editing tools.
        assertEquals(View.GONE, vis(R.id.tools));
        click(R.id.btn_draw);
        AlertDialog d = result("0.5 : 0.5\nContinue?");
        assertEquals("0.5", text(R.id.opp_score));
        // The negative button leaves the series and returns to the home page.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(400);
        assertNotNull(act.findViewById(R.id.play_vs_player));
    }

    @Test
    public void drawCountdownReachingZeroEndsTheGame() throws Exception {
        open(false, 3);
        setup(new int[] {1, 0}, 0, 9);
        // Each round holds two red and two black moves, so after 11 rounds red has made 22 moves;
        // the countdown shows 20 at red's second move and reaches 22 - 22 = 0 on the last.
        for (int i = 0; i < 11; i++) { // the user's 22nd step brings the countdown to 0
            tap(1, 0, 0, 1, 0, 9, 1, 8, 0, 1, 1, 0, 1, 8, 0, 9);
        }
        result("0.5 : 0.5\nContinue?");
        // The round's final black step, from (1,8) back to (0,9), comes after the draw and is
        // refused.
        assertNotNull(at(1, 8)); // black's step after the draw is refused
    }
}
