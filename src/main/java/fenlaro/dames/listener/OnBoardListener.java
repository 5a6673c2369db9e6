/*
 * Callbacks from BoardView: a tapped square and the end of the fade-in.
 */
package fenlaro.dames.listener;

import fenlaro.dames.CaseView;

/**
 * Events of the board view.
 */
public interface OnBoardListener {

    void onCaseClick(CaseView caseView);

    void onBoardInitAnimationEnd();
}
