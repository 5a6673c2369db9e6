/*
 * Runs a search synchronously, so its result is ready when execute returns.
 */
package fenlaro.dames.engine;

/**
 * Runs a search on the calling thread.
 */
public class MoveExecutor {

    public void execute(CaptureSearch search) {
        search.search();
    }
}
