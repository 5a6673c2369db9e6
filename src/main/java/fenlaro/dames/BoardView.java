/*
 * Shows a BoardData as 100 child CaseViews and turns move trees into square marks. Child i is the
 * square at column i % 10, row i / 10, both when squares are bound and in getCaseView and
 * onLayout, so a square from any board maps to its view by coordinates. Clicks and the end of the
 * fade-in go to the OnBoardListener, which must be set before either happens.
 */
package fenlaro.dames;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import fenlaro.dames.board.CaseData;
import fenlaro.dames.board.MoveNode;
import fenlaro.dames.listener.OnBoardListener;

/**
 * The board on screen: a square of 10 x 10 CaseViews, row 0 at the top, bound to the squares of
 * the current BoardData. A click on a square goes to the listener.
 */
public class BoardView extends ViewGroup {

    private OnBoardListener listener;

    private BoardData boardData;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One listener serves all squares; the clicked view carries its square, so no index lookup
        // is needed.
        OnClickListener click = new OnClickListener() {

            @Override
            public void onClick(View view) {
                listener.onCaseClick((CaseView) view);
            }
        };
        for (int i = 0; i < 100; i++) {
            CaseView caseView = new CaseView(context);
            caseView.setOnClickListener(click);
            addView(caseView);
        }
        // Binds a first empty board at once, so every CaseView has a square before it is drawn.
        createEmptyBoard();
    }

    public void setOnBoardListener(OnBoardListener listener) {
        this.listener = listener;
    }

    public BoardData getBoardData() {
        return boardData;
    }

    /**
     * Binds the squares to a new empty BoardData and returns it.
     */
    public BoardData createEmptyBoard() {
        // Replaces the board; earlier BoardData objects and their move trees are no longer bound
        // to the views.
        boardData = new BoardData();
        for (int i = 0; i < 100; i++) {
            CaseView caseView = (CaseView) getChildAt(i);
            caseView.caseData = boardData.getCase(i % 10, i / 10);
            // Redraws so the square shows what the new board holds.
            caseView.invalidate();
        }
        return boardData;
    }

    /**
     * A new board in the start position.
     */
    public void initBoard() {
        createEmptyBoard().init();
    }

    /**
     * Fades the board in (once attached), then tells the listener.
     */
    public void startInitAnimation() {
        setAlpha(0);
        // Fades from alpha 0 to 1 over 500 ms before the listener hears of it.
        animate().alpha(1).setDuration(500).withEndAction(new Runnable() {

            @Override
            public void run() {
                listener.onBoardInitAnimationEnd();
            }
        });
    }

    public List<MoveNode> computeMoves() {
        // The side comes from the board data, not from GameManager.
        return boardData.computeMoves(boardData.isUserTurn());
    }

    public List<CaseView> getMovableCases(List<MoveNode> roots) {
        List<CaseView> cases = new ArrayList<CaseView>();
        for (MoveNode root : roots) {
            cases.add(getCaseView(root.square));
        }
        return cases;
    }

    public CaseView getCaseView(CaseData square) {
        return (CaseView) getChildAt(square.row * 10 + square.column);
    }

    /**
     * Marks the squares below node.
     */
    public void showPath(MoveNode node) {
        markPath(node, true);
    }

    public void hidePath(MoveNode node) {
        markPath(node, false);
    }

    /**
     * Walks every descendant of node, depth first, but not node itself; a null node is ignored.
     */
    private void markPath(MoveNode node, boolean show) {
        if (node != null) {
            for (MoveNode child : node.children) {
                if (show) {
                    getCaseView(child.square).highlight();
                } else {
                    getCaseView(child.square).clearMark();
                }
                markPath(child, show);
            }
        }
    }

    /**
     * Marks the leaf and its ancestors.
     */
    public void showFullPath(MoveNode leaf) {
        // Includes the root, so the starting square is marked as well.
        for (MoveNode node = leaf; node != null; node = node.parent) {
            getCaseView(node.square).highlight();
        }
    }

    /**
     * The robot's move is already on the board data: its whole path is marked.
     */
    public void showTarget(MoveNode node) {
        showFullPath(node);
    }

    /**
     * Clears the marks of the roots and of every square below them.
     */
    public void hidePaths(List<MoveNode> roots) {
        for (MoveNode root : roots) {
            // Cleared separately because hidePath skips the node it starts from.
            getCaseView(root.square).clearMark();
            hidePath(root);
        }
    }

    public void clear() {
        // Resets marks and blinking on all 100 views; pieces stay as the board data holds them.
        for (int i = 0; i < 100; i++) {
            CaseView caseView = (CaseView) getChildAt(i);
            caseView.clearMark();
            caseView.stopBlink();
        }
    }

    /**
     * A square as wide as allowed, capped by a bounded height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 1085 with an AT_MOST height of 900 gives 900 and cells of exactly 90
        // px; with an unspecified height it gives 1080 and cells of 108.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        // Rounding down to a multiple of 10 makes all cells the same size with no leftover pixels.
        size -= size % 10;
        int spec = MeasureSpec.makeMeasureSpec(size / 10, MeasureSpec.EXACTLY);
        measureChildren(spec, spec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out width, so the cells match the size given to the children in onMeasure.
        int cell = (r - l) / 10;
        for (int i = 0; i < 100; i++) {
            int x = i % 10 * cell;
            int y = i / 10 * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }
}
