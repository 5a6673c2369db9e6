/*
 * Tests of the robot's MoveSearch for the opponent side on hand-laid positions. search runs the
 * search to the given depth and plays the chosen move on the same board, so each test checks both
 * the reported outcome and the board afterwards. getFrom gives the chosen root and getTo the
 * chosen leaf.
 */
package fenlaro.dames.engine;

import static fenlaro.dames.BoardDataTest.put;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import fenlaro.dames.BoardData;
import fenlaro.dames.game.GameManager;

public class MoveSearchTest {
    /**
     * The forced-capture test turns this setting on in the shared singleton, so each test starts
     * from it off.
     */
    @Before
    public void captureNotForced() {
        GameManager.getInstance().getSettings().setMustCapture(false);
    }

    static MoveSearch search(BoardData b, int depth) {
        // false selects the opponent's pieces, the ones laid with put(b, false, ...).
        MoveSearch s = new MoveSearch(b, false, depth);
        s.search();
        return s;
    }

    @Test
    public void takesTheLongerFreeCaptureOnTheBoard() {
        BoardData b = new BoardData();
        put(b, false, false, 2, 3, 6, 1);
        put(b, true, false, 3, 4, 7, 2, 7, 4); // (2,3) takes one, (6,1) two
        MoveSearch s = search(b, 2);
        assertEquals(3, s.outcome);
        // The move starts on the root of the chosen leaf and ends on the second landing of the
        // two-piece capture.
        assertSame(b.getCase(6, 1), s.getFrom().square);
        assertSame(b.getCase(6, 5), s.getTo().square);
        assertSame(s.getFrom(), b.getRoot(s.getTo()));
        assertEquals(1, b.getUserPieces().size());
        assertNull(b.getCase(7, 2).getPiece());
        // The moving man keeps the opponent's flag after landing.
        assertFalse(b.getCase(6, 5).getPiece().isSelected());
    }

    @Test
    public void deeperSearchLeavesAPoisonedCapture() {
        BoardData b = new BoardData();
        put(b, false, false, 3, 2, 5, 2, 2, 1);
        // (3,2) may take (4,3), then (6,5) takes it and (5,2)
        put(b, true, false, 4, 3, 3, 4, 7, 6, 6, 5);
        // The shallow search runs on a copy, so b stays unchanged for the deeper search.
        assertEquals(2, search(b.copy(), 1).outcome); // grabs one, loses two
        MoveSearch s = search(b, 3);
        assertEquals(1, s.outcome);
        // All four user men remain, so the deeper search made no capture.
        assertEquals(4, b.getUserPieces().size());
    }

    @Test
    public void forcedRulesLetADameStopHalfway() {
        GameManager.getInstance().getSettings().setMustCapture(true);
        BoardData b = new BoardData();
        put(b, false, true, 1, 0);
        put(b, true, false, 0, 1, 6, 5, 7, 6); // (6,5) takes it on (5,4), where its slide ends
        // A landing row below 4 shows the dame stopped before (5,4), where (6,5) could take it.
        assertTrue(search(b, 2).getTo().square.row < 4);
    }

    @Test
    public void dameStopsOnlyStraightOnAfterACapture() {
        BoardData b = new BoardData();
        put(b, false, true, 3, 2);
        put(b, true, false, 2, 3, 0, 5, 4, 7, 6, 9);
        // every landing is taken back; (2,5), where it turns to take (4,7), is no stop
        assertEquals(1, search(b, 2).outcome);
    }

    @Test
    public void noMoveLeavesTheBoard() {
        BoardData b = new BoardData();
        put(b, false, false, 0, 5);
        put(b, true, false, 1, 6, 2, 7);
        MoveSearch s = search(b, 3);
        // With its only man blocked, the side reports 0, chooses no move and leaves the board
        // untouched.
        assertEquals(0, s.outcome);
        assertNull(s.getFrom());
        assertNotNull(b.getCase(0, 5).getPiece());
    }
}
