/*
 * Unit tests of BoardData move trees built on hand-placed positions. computeMoves returns one root
 * MoveNode per movable piece, getMaxLeafs keeps the deepest leaves, getRoot walks a leaf back to
 * its root, and play applies a leaf. put lays pieces and is also used by MoveSearchTest, while
 * path prints a chain of squares so a whole move can be checked as one string.
 */
package fenlaro.dames;

import static org.junit.Assert.*;

import java.util.List;
import org.junit.Test;
import fenlaro.dames.board.*;

public class BoardDataTest {
    /** Places pieces of a side at the column, row pairs; returns the last. */
    public static Piece put(BoardData b, boolean user, boolean dame, int... cr) {
        Piece p = null;
        for (int i = 0; i < cr.length; i += 2) {
            p = new Piece(cr[i], cr[i + 1]);
            // The piece's side lives in its selected flag (true for the user), which the UI tests
            // also check on moved pieces.
            p.setSelected(user);
            // For a dame, the piece is first set on a spare square on its side's far row (row 0
            // for the user, 9 for the opponent), which crowns it, as the crowning test shows for
            // real moves; it is then set on its real square.
            if (dame) new CaseData(0, user ? 0 : 9).setPiece(p);
            b.getCase(cr[i], cr[i + 1]).setPiece(p);
            (user ? b.getUserPieces() : b.getOppPieces()).add(p);
        }
        return p;
    }

    /** The squares from the leaf up to the root, as "column row". */
    static String path(MoveNode n) {
        String s = "";
        // Each square is written as its column digit then its row digit, so "34" is column 3, row
        // 4.
        for (; n != null; n = n.parent) s += " " + n.square.column + n.square.row;
        return s.trim();
    }

    static List<MoveNode> longest(BoardData b, boolean user) {
        return b.getMaxLeafs(b.computeMoves(user));
    }

    @Test
    public void manStepsForwardAndCapturesBothWays() {
        BoardData b = new BoardData();
        put(b, true, false, 4, 5);
        List<MoveNode> plain = longest(b, true);
        // A lone user man at (4,5) has two plain steps, to (3,4) and to (5,4), because the user's
        // men move toward row 0.
        assertEquals("34 45|54 45", path(plain.get(0)) + "|" + path(plain.get(1)));
        put(b, false, false, 5, 6, 7, 6); // the first behind it
        List<MoveNode> roots = b.computeMoves(true);
        List<MoveNode> leafs = b.getMaxLeafs(roots);
        assertEquals(1, leafs.size());
        // The chain lists the jumped squares between the landings: 45, over 56, to 67, over 76, to
        // 85. The depth of 2 counts these two captures, both made backwards.
        assertEquals("85 76 67 56 45", path(leafs.get(0)));
        assertEquals(2, leafs.get(0).depth);
        assertSame(roots.get(0), b.getRoot(leafs.get(0)));
        // The root holds every move of that piece, so plain steps stay in the tree even though
        // getMaxLeafs keeps only the capture.
        assertEquals(3, roots.get(0).children.size()); // two steps up, the capture; no step back
    }

    @Test
    public void dameSlidesAndCapturesAtDistanceOnce() {
        BoardData b = new BoardData();
        put(b, true, true, 0, 9);
        put(b, false, false, 4, 5);
        // The dame jumps (4,5) in the middle of its slide and may go on to the last square of the
        // diagonal.
        assertEquals("90 81 72 63 54 45 36 27 18 09", path(longest(b, true).get(0)));
        // a circuit around four pieces comes back beside the first one: it is not taken again
        b = new BoardData();
        Piece dame = put(b, true, true, 1, 6);
        put(b, false, false, 4, 3, 6, 3, 6, 5, 3, 6);
        List<MoveNode> leafs = longest(b, true);
        assertEquals(1, leafs.size());
        // 16, 25, 34, over 43, 52, over 63, 74, over 65, 56, 47, over 36, then 25 again and on to
        // 03: four captures, with (2,5) passed twice.
        assertEquals("03 14 25 36 47 56 65 74 63 52 43 34 25 16", path(leafs.get(0)));
        assertEquals(4, leafs.get(0).depth);
        b.play(leafs.get(0));
        assertTrue(b.getOppPieces().isEmpty());
        // The dame ends on the leaf's square, and every jumped piece is gone.
        assertSame(dame, b.getCase(0, 3).getPiece());
        assertNull(b.getCase(4, 3).getPiece());
    }

    @Test
    public void manEndingOnFarRowIsCrowned() {
        BoardData b = new BoardData();
        Piece red = put(b, true, false, 3, 8, 1, 1), black = put(b, false, false, 4, 7);
        // Black's only capture jumps (3,8) and lands on row 9.
        b.play(longest(b, false).get(0)); // captures into the far row
        b.play(longest(b, true).get(0));
        assertTrue(red.isDame() && black.isDame());
        assertEquals(9, black.getSquare().row);
        assertEquals(1, b.getUserPieces().size());
    }
}
