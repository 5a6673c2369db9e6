/*
 * Paints one square in layers: a base colour chosen by column + row parity, then a lasting mark,
 * then a temporary flash, then the piece read from its CaseData at draw time. Marks and flashes
 * only set a colour field and invalidate. Timing comes from Runnables posted on the view: endFlash
 * ends a flash, and blink toggles one until stopBlink removes it.
 */
package fenlaro.dames;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import fenlaro.dames.board.CaseData;
import fenlaro.dames.board.Piece;

/**
 * One square of the board view. It draws its colour, its mark, a brief flash over the mark, then
 * the piece its CaseData holds at draw time: red for the user, black for the opponent, a dame
 * with a gold ring.
 */
public class CaseView extends View {

    /**
     * Shared by every square, so onDraw sets style and colour before each use; the previous draw
     * may have left STROKE or the ring colour.
     */
    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Bound by BoardView.
     */
    CaseData caseData;

    /**
     * Lasting mark colour, 0 for none.
     */
    private int mark;

    /**
     * Colour drawn over the mark for a while (flashes, blinking), 0 for none.
     */
    private int flash;

    /**
     * Posted by flash to clear the flash layer once its duration has passed.
     */
    private final Runnable endFlash = new Runnable() {

        @Override
        public void run() {
            setFlash(0);
        }
    };

    private final Runnable blink = new Runnable() {

        @Override
        public void run() {
            // Toggles between yellow and nothing every 300 ms and reposts itself, so it runs until
            // stopBlink removes it.
            setFlash(flash == 0 ? 0xFFFFEB3B : 0);
            postDelayed(this, 300);
        }
    };

    public CaseView(Context context) {
        super(context);
    }

    public CaseData getCaseData() {
        return caseData;
    }

    public CaseData getCoordinates() {
        return caseData;
    }

    public void select() {
        setMark(0xFF1E88E5);
    }

    public void clearMark() {
        setMark(0);
    }

    public void markLastMove() {
        setMark(0xFF8E24AA);
    }

    public void highlight() {
        setMark(0xFF43A047);
    }

    /**
     * Flashes a square of the move just played, so the robot's move can be followed.
     */
    public void highlightMove() {
        flash(0xFF00ACC1, 600);
    }

    public void showCannotMove() {
        flash(0xFFFB8C00, 300);
    }

    public void showWrongTarget() {
        flash(0xFFE53935, 300);
    }

    public void startBlink() {
        // Removing any pending run first keeps a second call from starting a second toggle loop.
        removeCallbacks(blink);
        blink.run();
    }

    public void stopBlink() {
        removeCallbacks(blink);
        // Also clears the flash, so a square stopped mid-blink does not stay yellow.
        setFlash(0);
    }

    /**
     * Redraws, showing the piece the square holds now.
     */
    public void showPiece() {
        invalidate();
    }

    public void clearPiece() {
        // Same as showPiece: the square must already hold no piece in the data for it to be drawn
        // empty.
        showPiece();
    }

    private void flash(int colour, int duration) {
        // A new flash cancels the pending end of the previous one, so the newest duration counts;
        // it also replaces a blink colour until the blink's next toggle.
        removeCallbacks(endFlash);
        setFlash(colour);
        postDelayed(endFlash, duration);
    }

    private void setFlash(int colour) {
        flash = colour;
        invalidate();
    }

    private void setMark(int colour) {
        mark = colour;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dark when column + row is odd, the squares where init places the men.
        canvas.drawColor((caseData.column + caseData.row) % 2 == 1 ? 0xFFB58863 : 0xFFF0D9B5);
        // A colour of 0 is fully transparent, so with no mark or flash the layer below stays
        // unchanged.
        canvas.drawColor(mark);
        canvas.drawColor(flash);
        Piece piece = caseData.getPiece();
        if (piece != null) {
            // Example: a 90 px square gives c = 45, a disc of radius 36 and, for a dame, a ring of
            // radius 20.25 drawn with a 7.5 px stroke.
            float c = getWidth() / 2f;
            PAINT.setStyle(Paint.Style.FILL);
            PAINT.setColor(piece.isSelected() ? 0xFFD32F2F : 0xFF212121);
            canvas.drawCircle(c, c, c * 0.8f, PAINT);
            if (piece.isDame()) {
                PAINT.setStyle(Paint.Style.STROKE);
                PAINT.setStrokeWidth(c / 6);
                PAINT.setColor(0xFFFFC107);
                canvas.drawCircle(c, c, c * 0.45f, PAINT);
            }
        }
    }
}
