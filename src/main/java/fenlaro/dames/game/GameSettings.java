/*
 * Holds a game's options with their defaults: the user begins, level Easy, 3 matches, and the
 * three rule switches off. Several getters are second names for one field: isUserFirst,
 * getMatchCount, isNfokhEnabled, isMaxCaptureForced and isSelectionLocked return the same values
 * as isUserBegin, getMatches, isNeffakh, isMustCapture and isRedHanded.
 */
package fenlaro.dames.game;

/**
 * Rules and options of a game. A match count of 0 means no limit.
 */
public class GameSettings {

    private boolean userBegin = true;

    private Level level = Level.Easy;

    private int matches = 3;

    private boolean neffakh;

    /**
     * MoveSearch reads it through isMaxCaptureForced to keep only the longest captures.
     */
    private boolean mustCapture;

    private boolean redHanded;

    public boolean isUserBegin() {
        return userBegin;
    }

    public boolean isUserFirst() {
        return userBegin;
    }

    public void setUserBegin(boolean userBegin) {
        this.userBegin = userBegin;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getMatches() {
        return matches;
    }

    public int getMatchCount() {
        return matches;
    }

    public void setMatches(int matches) {
        this.matches = matches;
    }

    public boolean isNeffakh() {
        return neffakh;
    }

    public boolean isNfokhEnabled() {
        return neffakh;
    }

    public void setNeffakh(boolean neffakh) {
        this.neffakh = neffakh;
    }

    public boolean isMustCapture() {
        return mustCapture;
    }

    public boolean isMaxCaptureForced() {
        return mustCapture;
    }

    public void setMustCapture(boolean mustCapture) {
        this.mustCapture = mustCapture;
    }

    public boolean isRedHanded() {
        return redHanded;
    }

    public boolean isSelectionLocked() {
        return redHanded;
    }

    public void setRedHanded(boolean redHanded) {
        this.redHanded = redHanded;
    }
}
