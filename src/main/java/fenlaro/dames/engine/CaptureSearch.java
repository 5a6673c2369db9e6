/*
 * A MoveSearch with the same board, side and depth, the type MoveExecutor accepts.
 */
package fenlaro.dames.engine;

import fenlaro.dames.BoardData;

/**
 * The move search of a side, run by a MoveExecutor.
 */
public class CaptureSearch extends MoveSearch {

    public CaptureSearch(BoardData boardData, boolean user, int depth) {
        super(boardData, user, depth);
    }
}
