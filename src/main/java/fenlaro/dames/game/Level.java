/*
 * Difficulty levels; GameSettings starts at Easy.
 */
package fenlaro.dames.game;

public enum Level {
    Easy, Medium, Difficult, Dragon
}
