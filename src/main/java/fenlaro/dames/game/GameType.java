/*
 * Kinds of opponent; only OppPlayer gets the two-player game page.
 */
package fenlaro.dames.game;

public enum GameType {
    AI, Kabour, OppPlayer
}
