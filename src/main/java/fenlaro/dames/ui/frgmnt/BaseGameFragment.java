/*
 * Abstract Android fragment that runs one match of a draughts-like game on a BoardView. Each turn
 * it builds move trees, which it keeps as root MoveNodes, one per movable piece. The user picks a
 * piece and then a target square by tapping. The fragment applies the move, removes captured
 * pieces, then checks for a win, loss or draw countdown before handing control back to
 * GameManager. Per-turn state (currentPaths, movableCases, selectedCase, turn, previousTurn) is
 * rebuilt by startTurn and cleared by checkGameEnd, and scores carry across games until the match
 * limit is reached. trackScreen must run before any game starts, because it binds gameManager,
 * settings and boardView.
 */
package fenlaro.dames.ui.frgmnt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import fenlaro.dames.BoardData;
import fenlaro.dames.BoardView;
import fenlaro.dames.CaseView;
import fenlaro.dames.R;
import fenlaro.dames.board.MoveNode;
import fenlaro.dames.board.Piece;
import fenlaro.dames.board.TurnState;
import fenlaro.dames.game.GameManager;
import fenlaro.dames.game.GameSettings;
import fenlaro.dames.game.GameType;
import fenlaro.dames.listener.OnBoardListener;
import fenlaro.dames.util.Log;

/**
 * Acts as the click listener for its own buttons and as the board listener for the BoardView bound
 * in trackScreen, so taps and board animation callbacks both arrive here.
 */
public abstract class BaseGameFragment extends BaseFragment implements View.OnClickListener,
		OnBoardListener, GameEvents {

	protected BoardView boardView;

	protected BoardData boardData;

	/**
	 * The own piece currently picked, or null when none is; currentPath() resolves its move tree
	 * from currentPaths.
	 */
	private CaseView selectedCase;

	/**
	 * Case views of the pieces that may move this turn, derived from currentPaths; empty means the
	 * side to move is stuck.
	 */
	private List<CaseView> movableCases;

	/**
	 * One root MoveNode per movable piece; each child is a further step, and a leaf is a square
	 * where a move can end.
	 */
	private List<MoveNode> currentPaths;

	protected TurnState turn;

	/**
	 * Holds 0 or 1: set to 0 after a win and 1 after a loss, flipped after a draw, and first
	 * seeded 0 when the user plays first. It is passed to startMatch and breaks ties when the draw
	 * countdown is assigned.
	 */
	private int lastResult;

	public enum GameResult {
		Win, Lose, Draw
	}

	protected GameSettings settings;

	/**
	 * Kept as a float because a draw adds 0.5 to each side.
	 */
	protected float userScore;

	protected float oppScore;

	private TextView userScoreView;

	private TextView oppScoreView;

	private TextView matchesView;

	private ImageView userIcon;

	private ImageView oppIcon;

	/**
	 * Moves in the draw countdown.
	 */
	public final int drawLimit = 20;

	/**
	 * Most pieces left on the board for the draw countdown to start.
	 */
	public final int drawCountdownStart = 5;

	/**
	 * Counts down from drawLimit on stalled turns of the side holding the countdown, and goes back
	 * to drawLimit whenever the piece total changes.
	 */
	private int drawCountdown = drawLimit;

	public final int minPieces = 2;

	/**
	 * True while two paths end on the tapped square and the user must tap one of the two blinking
	 * branch squares; confusionCaseA matches confusionPaths index 0 and confusionCaseB matches
	 * index 1.
	 */
	private boolean pathConfusion;

	private CaseView confusionCaseA;

	private CaseView confusionCaseB;

	/**
	 * Leaves of the selected tree that end on the last tapped empty square; the list is cleared
	 * and refilled on each such tap.
	 */
	private List<MoveNode> confusionPaths = new ArrayList<MoveNode>();

	protected GameManager gameManager;

	/**
	 * The turn just before the current one: startTurn marks its target as the last move, and
	 * performNfokh reads its missedCapture flag.
	 */
	protected TurnState previousTurn;

	/**
	 * Shown before the result dialog when it is loaded; timerAd is the one shown by timerRunnable
	 * on a fixed interval.
	 */
	private InterstitialAd interstitialAd;

	private InterstitialAd timerAd;

	private AlertDialog resultDialog;

	private int adCounter;

	int timerInterval = 60000; // 1 minute

	Handler timerHandler = new Handler();

	/**
	 * Reposts itself every timerInterval until onClosed removes it. When the ad is neither loaded
	 * nor loading, it starts a load so the ad can show on a later tick.
	 */
	Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			if (timerAd.isLoaded()) {
				timerAd.show();
			} else if (!timerAd.isLoading()) {
				loadAd(timerAd);
			}
			timerHandler.postDelayed(this, timerInterval);
		}
	};

	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.debug("+++ ON CREATE VIEW +++");
		// The views below are looked up only after the base class has built the layout.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		userDrawCountdownView = (TextView) findView(R.id.txt_user_draw_countdown);
		oppDrawCountdownView = (TextView) findView(R.id.txt_opp_draw_countdown);

		userScoreView = (TextView) findView(R.id.user_score);
		oppScoreView = (TextView) findView(R.id.opp_score);
		matchesView = (TextView) findView(R.id.nb_of_matches);

		userIcon = (ImageView) findView(R.id.user_icon);
		oppIcon = (ImageView) findView(R.id.opp_icon);

		interstitialAd = new InterstitialAd(getContext());
		interstitialAd.setAdUnitId(getString(R.string.interstitial));
		// After the ad closes, a new ad is loaded for the next result, and the pending result
		// dialog is shown, since showResult skips showing it while the ad is up.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadAd(interstitialAd);
				if (resultDialog != null && !resultDialog.isShowing()) {
					resultDialog.show();
				}
			}
		});

		timerAd = new InterstitialAd(getContext());
		timerAd.setAdUnitId(getString(R.string.interstitial_timer));
		// The setup-mode buttons and the game-state button all route to onClick.
		setClickListeners(findView(R.id.black), findView(R.id.red), findView(R.id.clear), findView(R.id.ok),
						  findView(R.id.btn_gameState));

		return v;
	}

	@Override
	public void startTurn() {
		Log.debug("+++ START TURN +++");
		Log.debug(gameManager.isUserTurn() ? "+++ USER TURN +++" : "+++ OPPO TURN +++");
		boardData.setUserTurn(gameManager.isUserTurn());

		currentPaths = boardView.computeMoves();
		movableCases = boardView.getMovableCases(currentPaths);

		if (movableCases.size() == 0) {
			checkGameEnd();

		} else {
			// With forced maximum capture, currentPaths is narrowed to the roots of the leaves
			// getMaxLeafs returns. For example, if pieces P and Q own those leaves and piece R
			// does not, only P and Q stay selectable.
			if (settings.isMaxCaptureForced()) {
				List<MoveNode> targets = boardData.getMaxLeafs(currentPaths);
				if (targets.size() > 0) {
					currentPaths.clear();
					for (int i = 0; i < targets.size(); i++) {
						MoveNode target = targets.get(i);
						currentPaths.add(boardData.getRoot(target));
					}

					movableCases = boardView.getMovableCases(currentPaths);

					// With exactly one such leaf, its piece is selected automatically after 300 ms
					// by replaying a tap on its root square.
					if (targets.size() == 1) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								onCaseClick(currentPaths.get(0).toCaseView(boardView));
							}
						}, 300);

					}
				}
			}

			// turn is null only on the first turn after onClosed. The old last-move mark is
			// cleared and the finished turn's target is marked; any exception while marking, for
			// instance when no target was set, is ignored.
			if (turn != null) {
				try {
					previousTurn.getTarget().toCaseView(boardView).clearMark();
				} catch (Exception e) {
				}
				previousTurn = turn;
				try {
					previousTurn.getTarget().toCaseView(boardView).markLastMove();
				} catch (Exception e) {
				}
			}

			// A fresh TurnState is registered with GameManager; its move list is the same
			// currentPaths object that later code narrows or clears.
			turn = new TurnState();

			turn.setMustCapture(gameManager.isUserTurn());
			// The turn number is one more than the manager's current count.
			turn.setTurnNumber(gameManager.getTurnNumber() + 1);
			turn.setMoves(currentPaths);
			gameManager.addTurn(turn);
		}
	}

	@Override
	public void onBoardInitAnimationEnd() {
		Log.debug("+++ onBoardInitAnimationEnd +++");
		Log.debug("+++ START GAME +++");
		updateTurnViews();
		gameManager.getTurnHandler().start();
	}

	@Override
	public void onCaseClick(CaseView caseView) {
		// The setup-mode check must come first, because in setup mode every tap places a piece
		// instead of playing.
		Piece piece = caseView.getCaseData().getPiece();
		if (placeSetupPiece(caseView)) {
			return;
		}
		if (piece != null && boardData.isOwnPiece(piece)) {
			clearConfusion();
			// && binds tighter than ||, so a new piece is selected when none is selected, or when
			// a different own piece is tapped while selection is not locked.
			if (selectedCase == null || selectedCase != caseView && !settings.isSelectionLocked()) {
				if (movableCases.contains(caseView)) {
					Log.info("Piece Selected");
					boardView.hidePath(currentPath());
					if (selectedCase != null) {
						selectedCase.clearMark();
					}
					selectedCase = caseView;
					MoveNode path = currentPath();
					selectedCase.select();
					boardView.showPath(path);
				} else {
					Log.info("can not move.");
					caseView.showCannotMove();
				}
			} else if (selectedCase != caseView && settings.isSelectionLocked()) {
				Log.info("can not move.");
				caseView.showCannotMove();
			} else if (selectedCase == caseView) {
				MoveNode path = currentPath();
				List<MoveNode> leafs = new ArrayList<MoveNode>();
				BoardData.collectLeafs(path, leafs);
				MoveNode matchingLeaf = null;
				for (MoveNode leaf : leafs) {
					if (leaf.square == selectedCase.getCaseData()) {
						matchingLeaf = leaf;
						break;
					}
				}
				if (matchingLeaf != null)
					movePiece(matchingLeaf);
				else {
					if (!settings.isSelectionLocked()) {
						Log.info("Piece Unselected");
						boardView.hidePath(currentPath());
						selectedCase.clearMark();
						selectedCase = null;
					}
				}

			}
		} else {
			// In this branch isOwnPiece is already false, so only empty squares pass; taps on
			// opponent pieces do nothing.
			if (piece == null || boardData.isOwnPiece(piece)) {
				Log.info("Case Selected");
				if (pathConfusion) {
					handleConfusionClick(caseView);
				} else {
					if (selectedCase != null) {
						MoveNode path = currentPath();
						List<MoveNode> leafs = new ArrayList<MoveNode>();
						if (turn.paused || settings.isMaxCaptureForced()) {
							leafs = boardView.getBoardData().getLeafs(path); // ALL leafs
						} else {
							BoardData.collectLeafs(path, leafs); // ALL leafs
						}
						confusionPaths.clear();
						// Every leaf that ends on the tapped square is kept, and how many there
						// are decides the outcome below.
						for (MoveNode leaf : leafs) {
							if (leaf.toCaseView(boardView) == caseView) {
								confusionPaths.add(leaf);
							}
						}

						if (confusionPaths.size() == 1) { // Path Unicity - 1 Leaf
							Log.info("A Leaf");
							movePiece(confusionPaths.get(0));
							lastPath = confusionPaths.get(0);

						} else if (confusionPaths.size() == 2) { // Path Confusion
							// show both paths and blink the cases where they split
							Log.info("Path Confusion");
							boardView.hidePath(path);
							pathConfusion = true;
							MoveNode leafNode1 = confusionPaths.get(0);
							MoveNode leafNode2 = confusionPaths.get(1);
							boardView.showFullPath(confusionPaths.get(0));
							boardView.showFullPath(confusionPaths.get(1));
							// Both leaves' ancestors are walked upward in step, and the pair one
							// level above the first differing pair becomes the blinking squares.
							// For root R with paths R-A-X-T and R-B-Y-T, X and Y differ first, so
							// A and B blink.
							MoveNode branchPoint1 = leafNode1.parent;
							MoveNode branchPoint2 = leafNode2.parent;
							boolean isBranched = false;
							while (branchPoint1 != null) {
								if (isBranched) {
									confusionCaseA = branchPoint1.toCaseView(boardView);
									confusionCaseB = branchPoint2.toCaseView(boardView);
									break;
								}
								if (branchPoint1.toCaseView(boardView) != branchPoint2.toCaseView(boardView)) {
									isBranched = true;
								}
								branchPoint1 = branchPoint1.parent;
								branchPoint2 = branchPoint2.parent;
							}
							confusionCaseA.startBlink();
							confusionCaseB.startBlink();

						} else if (confusionPaths.size() == 0) {
							// should check if we can move directly
							MoveNode canMove = findPathTo(caseView, currentPath());

							if (canMove != null) {
								// A dame may stop partway along its path. A plain piece may do so
								// only when nfokh is enabled; otherwise the tap is ignored.
								if (selectedCase.getCaseData().getPiece().isDame()) { // Dame
									// should move it directly
									movePiece(canMove);
								} else {
									if (settings.isNfokhEnabled()) {

										// After Koul, each leaf is walked back over empty squares
										// only, stopping at the first occupied one, to find a node
										// on the tapped square; a match from a later leaf
										// overwrites an earlier one.
										if (turn.paused) {
											MoveNode move = null;
											List<MoveNode> paths = boardView.getBoardData().getLeafs(currentPath());
											for (MoveNode n : paths) {
												MoveNode node = n;
												// walk back over empty cases only
												while (node.toCaseView(boardView).getCaseData().getPiece() == null) {
													if (node.toCaseView(boardView) == caseView) {
														move = node;
														break;
													}
													node = node.parent;
												}
											}
											if (move != null) {
												movePiece(move);
											} else {
												caseView.showWrongTarget();
											}

										} else {
											// Stopping partway ends the turn early; movePiece then
											// records through setupNfokhFlag whether a longer
											// capture was skipped.
											movePiece(canMove);
										}

									}
								}

							} else {
								caseView.showWrongTarget();
							}

						} else {

							// Three or more leaves end on the tapped square, which this code does
							// not resolve.
							caseView.showWrongTarget();
						}

					} else {
						Log.info("No Selected Piece");
					}
				}

			}
		}
	}

	/**
	 * Highlights the first step, the final square and every ancestor up to the root, then records
	 * the target. lastNode must have a parent, since the loop reads it before testing for null.
	 */
	protected void showMove(MoveNode firstStep, MoveNode lastNode) {
		firstStep.toCaseView(boardView).highlightMove();
		lastNode.toCaseView(boardView).highlightMove();
		MoveNode parent = lastNode.parent;
		do {
			parent.toCaseView(boardView).highlightMove();
			parent = parent.parent;
		} while (parent != null);
		turn.setTarget(lastNode);
		lastNode.toCaseView(boardView).markLastMove();
	}

	protected void showResult(GameResult result) {
		Log.info(result.toString());

		String resultMessage = "";
		// Updates the scores and lastResult for the next game, then builds the dialog.
		switch (result) {
		case Draw:
			userScore += 0.5f;
			oppScore += 0.5f;
			// 0 becomes 1 and any other value becomes 0, so the next match gets the opposite
			// starting value.
			lastResult = (lastResult == 0) ? 1 : 0;
			resultMessage = getContext().getString(R.string.draw);
			break;

		case Win:
			userScore += 1;
			lastResult = 0;
			resultMessage = getContext().getString(R.string.you_win);
			break;

		case Lose:
			oppScore += 1;
			lastResult = 1;
			resultMessage = getContext().getString(R.string.you_lose);
			break;
		}

		tracker.send(new HitBuilders.EventBuilder().setCategory("InGame").setAction("MatchResult").setLabel(result.toString()).build());

		refreshScores();

		// A match count of 0 means no limit, so gameOver can never be reached by score. With a
		// limit of 3 and scores of 2.5 to 2, a user win makes 3.5, which is at least 3, so the
		// match is over.
		int limit = settings.getMatchCount();
		if (limit == 0) {
			limit = Integer.MAX_VALUE;
		}
		boolean gameOver = limit <= userScore || limit <= oppScore;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String message = getUserScoreText() + " : " + getOppScoreText() + getContext().getString(R.string.continuer);
		if (gameOver) {
			// When the deciding game was a draw, the title shows the overall match winner from the
			// scores; equal scores keep the draw message.
			if (result == GameResult.Draw) {
				if (userScore > oppScore) {
					resultMessage = getContext().getString(R.string.you_win);
				} else if (userScore < oppScore) {
					resultMessage = getContext().getString(R.string.you_lose);
				}
			}
			builder.setTitle(resultMessage);
			message = getContext().getString(R.string.rejouer);
		}
		builder.setMessage(message);
		builder.setCancelable(false);
		// Yes tears down the board with onClosed, then starts the next game; after a finished
		// match the scores are also reset.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onClosed();
				startGame();
				if (gameOver) {
					tracker.send(new HitBuilders.EventBuilder().setCategory("InGame").setAction("Rejouer").setLabel("Rejouer").build());
					userScore = 0;
					oppScore = 0;
					refreshScores();
				} else {
					tracker.send(new HitBuilders.EventBuilder().setCategory("InGame").setAction("Continue").setLabel("Continue").build());
				}
			}
		});
		// No quits to the home page through quitGame.
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("InGame").setAction("QuitGame").setLabel("QuitGame").build());
				dialog.dismiss();
				quitGame();
			}
		});

		adCounter += 1;
		// the dialog is shown after the ad is closed
		resultDialog = builder.create();
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			resultDialog.show();
		}
	}

	/**
	 * Requires at least one path in currentPaths, since get(0) is read unchecked. The flag is set
	 * when the longest available path is deeper than the captures actually made. For example,
	 * depth 3 against 1 capture sets missedCapture, and turn.piece becomes the root piece of that
	 * longest path, which performNfokh can later remove.
	 */
	protected void setupNfokhFlag(int maxCaptures) {
		// check Nfakh
		List<MoveNode> paths = boardView.getBoardData().getMaxLeafs(currentPaths);
		// Requires currentPaths to still hold this turn's trees, so it must run before
		// checkGameEnd clears them.
		boolean nfokhFlag = (paths.get(0).depth > maxCaptures);

		Log.info("Nfakh : " + nfokhFlag);
		turn.missedCapture = nfokhFlag;
		if (nfokhFlag) {
			// set target piece position
			MoveNode leaf = paths.get(0);
			while (leaf.parent != null) {
				leaf = leaf.parent;
			}

			turn.piece = leaf.toCaseView(boardView).getCaseData().getPiece();
		}
	}

	@Override
	public void close() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setMessage(R.string.quit);

		alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				quitGame();
			}
		});

		alertDialogBuilder.setNegativeButton(R.string.no, null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onClosed() {
		timerHandler.removeCallbacks(timerRunnable);
		turn = null;
		previousTurn = null;
		boardView.clear();
		gameManager.setState(GameManager.State.NONE);
	}

	/*
	 * Private Methods
	 */

	private void movePiece(MoveNode leaf) {

		// Must run before the source square is emptied, because setupNfokhFlag reads the piece
		// still standing on the longest path's root square.
		if (settings.isNfokhEnabled()) {
			setupNfokhFlag(boardData.getCaptureCount(leaf));
		}
		// The source is emptied before the piece is set on the destination, which may be the same
		// square when a capture round ends where it began.
		Piece piece = selectedCase.getCaseData().getPiece();
		selectedCase.getCaseData().setPiece(null);
		selectedCase.clearPiece();
		leaf.toCaseView(boardView).getCaseData().setPiece(piece);
		leaf.toCaseView(boardView).showPiece();

		// remove the captured pieces along the path
		MoveNode parent = leaf.parent;
		// Walks from the leaf's parent up to the root and removes each opponent piece found there,
		// both from the view and from boardData; own pieces stay, including the moving piece's old
		// square. leaf must have a parent.
		do {
			Piece p = parent.toCaseView(boardView).getCaseData().getPiece();
			if (parent != null && p != null && !boardData.isOwnPiece(p)) {
				parent.toCaseView(boardView).clearPiece();
				BoardData.removePiece(boardData, p);
				parent.toCaseView(boardView).getCaseData().setPiece(null);
			}
			parent = parent.parent;
		} while (parent != null);

		// The target recorded here is what startTurn marks as the last move once the next turn
		// begins.
		turn.setTarget(leaf);
		leaf.toCaseView(boardView).markLastMove();

		// Ends the turn: this checks for the game's end and passes play to the other side.
		checkGameEnd();
	}

	/**
	 * Depth-first search of path's descendants that returns the first node on the target square,
	 * or null. The starting node itself is never tested.
	 */
	private MoveNode findPathTo(CaseView target, MoveNode path) {
		MoveNode found = null;
		for (MoveNode node : path.children) {
			found = node;
			if (found.toCaseView(boardView) != target) {
				found = findPathTo(target, found);
			}
			if (found != null) {
				break;
			}
		}
		return found;
	}

	private void handleConfusionClick(CaseView caseView) {
		Log.info("Path Confusion");
		// A tap on a blinking square plays the path it marks and ends the confusion. Any other tap
		// keeps the confusion active; an empty square outside the selected tree only flashes a
		// wrong target.
		if (caseView == confusionCaseA) {
			movePiece(confusionPaths.get(0));
		} else if (caseView == confusionCaseB) {
			movePiece(confusionPaths.get(1));
		} else {

			if (caseView.getCaseData().getPiece() == null) {
				MoveNode found = findPathTo(caseView, currentPath());
				if (found == null) {
					caseView.showWrongTarget();
				}
			}

			return;
		}
		clearConfusion();
	}

	private boolean placeSetupPiece(CaseView caseView) {
		// In setup mode each tap adds a new piece: a red piece goes into the user list and any
		// other piece into the opponent list. Returning setupMode tells onCaseClick to stop.
		if (setupMode) {
			if (placeRed) {
				Piece piece = new Piece(caseView.getCoordinates().column, caseView.getCoordinates().row);
				piece.setSelected(true);
				caseView.getCaseData().setPiece(piece);
				caseView.showPiece();
				boardView.getBoardData().getUserPieces().add(piece);
			} else {
				Piece piece = new Piece(caseView.getCoordinates().column, caseView.getCoordinates().row);
				piece.setSelected(false);
				caseView.getCaseData().setPiece(piece);
				caseView.showPiece();
				boardView.getBoardData().getOppPieces().add(piece);
			}
		}
		return setupMode;
	}

	/**
	 * Toggled by the ok button; while true, taps build a position instead of playing.
	 */
	private boolean setupMode;

	private boolean placeRed;

	private void setClickListeners(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	private TextView activeCountdownView;

	private TextView userDrawCountdownView;

	private TextView oppDrawCountdownView;

	/**
	 * Total pieces at the last change; stalledTurns counts checkGameEnd calls since that total
	 * last changed.
	 */
	private int lastPieceCount;

	private int stalledTurns;

	private boolean countdownStarted;

	private boolean countdownForUser;

	private MoveNode lastPath;

	private void resetDrawCountdown() {
		drawCountdown = drawLimit;
		countdownStarted = false;
		countdownForUser = false;
		stalledTurns = 0;
	}

	private String getMatchesLabel() {
		// Finds the index of the match count in matches_values and returns the label at the same
		// index in matches_labels, falling back to the raw number. Both arrays must stay aligned.
		String[] labels = getResources().getStringArray(R.array.matches_values);
		String text = "" + settings.getMatchCount();
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals("" + settings.getMatchCount())) {
				text = getResources().getStringArray(R.array.matches_labels)[i];
				break;
			}
		}
		return text;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_draw:
			declareDraw();
			break;

		case R.id.btn_koul:
			tryKoulOppo();
			break;

		case R.id.btn_koul_oppo:
			tryKoulOwn();
			break;

		case R.id.btn_gameState:
			findView(R.id.tools).setVisibility(View.GONE);
			break;

		case R.id.black:
			placeRed = false;
			break;
		case R.id.clear:
			// With no break, clearing continues into the red case, so placement after a clear uses
			// red.
			boardView.clear();
			boardData = boardView.createEmptyBoard();
		case R.id.red:
			placeRed = true;
			break;
		case R.id.ok:
			// Leaving setup mode starts a turn on the placed position; the button then reads SET.
			setupMode = !setupMode;
			Button btn = (Button) findView(R.id.ok);
			btn.setText(setupMode ? "OK" : "SET");
			if (!setupMode) {
				startTurn();
			}
			break;

		case R.id.btn_nfokh:
			tryNfokh();
			break;

		case R.id.btn_nfokh_oppo:
			tryNfokhOppo();
			break;

		}
	}

	private void declareDraw() {
		// Resetting first keeps the countdown from carrying into the next game.
		resetDrawCountdown();
		showResult(GameResult.Draw);
	}

	/**
	 * True only when each side has at least one dame; it is one of the conditions for starting the
	 * draw countdown.
	 */
	private boolean bothSidesHaveDames() {
		int myDames = 0;
		for (int i = 0; i < boardData.getUserPieces().size(); i++) {
			if (boardData.getUserPieces().get(i).isDame()) {
				myDames++;
			}
		}

		int oppoDames = 0;
		for (int i = 0; i < boardData.getOppPieces().size(); i++) {
			if (boardData.getOppPieces().get(i).isDame()) {
				oppoDames++;
			}
		}
		return oppoDames > 0 && myDames > 0;
	}

	/**
	 * The leading score turns goldenrod; on a tie both scores stay white.
	 */
	private void refreshScores() {
		userScoreView.setText(getUserScoreText());
		oppScoreView.setText(getOppScoreText());
		userScoreView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		oppScoreView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		if (userScore > oppScore) {
			userScoreView.setTextColor(ContextCompat.getColor(getContext(), R.color.goldenrodColor));
		} else if (userScore < oppScore) {
			oppScoreView.setTextColor(ContextCompat.getColor(getContext(), R.color.goldenrodColor));
		}
	}

	/**
	 * Runs performKoul only when it is the user's turn.
	 */
	private void tryKoulOwn() {
		if (!gameManager.isUserTurn()) {
			Log.info("Can't execute Koul action at your turn !");
			return;
		} else {
			performKoul();
		}

	}

	/**
	 * Runs performKoul only when it is the opponent's turn.
	 */
	private void tryKoulOppo() {
		if (gameManager.isUserTurn()) {
			Log.info("Can't execute Koul action at your turn !");
			return;
		} else {
			performKoul();
		}

	}

	/**
	 * Pauses the turn, which changes how onCaseClick gathers leaves, and limits movable pieces to
	 * the distinct roots of the leaves getMaxLeafs returns. When only one piece remains, it is
	 * selected automatically.
	 */
	protected void performKoul() {
		Log.info("+++ Action Koul +++");
		turn.paused = true;
		currentPaths = boardView.computeMoves();
		List<MoveNode> leafs = boardView.getBoardData().getMaxLeafs(currentPaths);
		movableCases.clear();
		for (MoveNode leaf : leafs) {
			MoveNode n = leaf;
			while (n.parent != null) {
				n = n.parent;
			}
			if (!movableCases.contains(n.toCaseView(boardView))) {
				movableCases.add(n.toCaseView(boardView));
			}
		}
		if (movableCases.size() == 1) { // we have only one possible piece to select
			onCaseClick(movableCases.get(0));
		}
		turn.setMoves(currentPaths);
	}

	protected void performNfokh() {
		// If the previous turn skipped a capture, the piece stored in that turn is taken off the
		// board, and moves for the side now on turn are computed again.
		if (previousTurn != null && settings.isNfokhEnabled() && previousTurn.missedCapture) {
			boardView.getCaseView(previousTurn.piece.getSquare()).clearPiece();
			Piece piece = previousTurn.piece.getSquare().getPiece();
			BoardData.removePiece(boardData, piece);
			previousTurn.piece.getSquare().setPiece(null);
			boardView.getCaseView(previousTurn.piece.getSquare()).clearPiece();
			currentPaths = boardView.computeMoves();
			movableCases = boardView.getMovableCases(currentPaths);
			turn.setMoves(currentPaths);
		}
	}

	/**
	 * Runs performNfokh only when it is the opponent's turn.
	 */
	private void tryNfokhOppo() {
		if (gameManager.isUserTurn()) {
			Log.info("Not your turn !");
			return;
		} else {
			performNfokh();
		}
	}

	/**
	 * Runs performNfokh only when it is the user's turn.
	 */
	private void tryNfokh() {
		if (!gameManager.isUserTurn()) {
			Log.info("Not your turn !");
			return;
		} else {
			performNfokh();
		}
	}

	protected void quitGame() {
		getMainActivity().showHomePage();

		// Teardown waits 300 ms, until after the home page is requested.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				onClosed();
			}

		}, 300);
	}

	protected void startGame() {
		// Order matters here: the board must be initialised before startMatch gets its data. The
		// init animation's end then calls onBoardInitAnimationEnd, which starts the turn handler.
		loadAd(interstitialAd);
		timerHandler.postDelayed(timerRunnable, timerInterval);

		resetDrawCountdown();
		gameManager.setState(GameManager.State.INIT);
		boardView.initBoard();
		boardData = boardView.getBoardData();

		gameManager.startMatch(this, boardData, lastResult);

		boardView.startInitAnimation();
		// Sets the baseline piece count against which checkGameEnd detects captures.
		lastPieceCount = boardData.getUserPieces().size() + boardData.getOppPieces().size();

		hide(userDrawCountdownView, oppDrawCountdownView, findView(R.id.btn_draw));
		show(userIcon, oppIcon);
		updateOpponentIcon();
	}

	@Override
	public void trackScreen() {
		// Runs once per screen: it resets the scores and binds the manager, settings and board
		// before the first game starts.
		userScore = 0;
		oppScore = 0;
		refreshScores();

		gameManager = GameManager.getInstance();
		settings = gameManager.getSettings();

		matchesView.setText(getMatchesLabel());

		boardView = (BoardView) findView(R.id.board_view);
		boardView.setOnBoardListener(this);

		findView(R.id.btn_draw).setOnClickListener(this);
		hide(findView(R.id.btn_draw));

		// The nfokh and koul buttons appear and get listeners only when nfokh is enabled.
		if (settings.isNfokhEnabled()) {
			show(findView(R.id.btn_nfokh), findView(R.id.btn_nfokh_oppo), findView(R.id.btn_koul),
				  findView(R.id.btn_koul_oppo));
			setClickListeners(findView(R.id.btn_nfokh), findView(R.id.btn_nfokh_oppo), findView(R.id.btn_koul),
							  findView(R.id.btn_koul_oppo));

		} else {
			hide(findView(R.id.btn_nfokh), findView(R.id.btn_nfokh_oppo), findView(R.id.btn_koul),
				 findView(R.id.btn_koul_oppo));
		}

		lastResult = settings.isUserFirst() ? 0 : 1;

		startGame();
	}

	protected void updateOpponentIcon() {
		// Picks the opponent icon from the difficulty level; the Kabour game type overrides that
		// choice.
		hide(findView(R.id.opp_icon_rounded));

		switch (settings.getLevel()) {
			case Easy:
				oppIcon.setImageResource(R.drawable.ic_level_sharingan_easy);
				break;
			case Medium:
				oppIcon.setImageResource(R.drawable.ic_level_sharingan);
				break;
			case Difficult:
				oppIcon.setImageResource(R.drawable.ic_level_mangekyu);
				break;
			case Dragon:
				oppIcon.setImageResource(R.drawable.ic_level_rinnegan);
				break;
		}
		if (GameManager.getInstance().getGameType() == GameType.Kabour) {
			oppIcon.setImageResource(R.drawable.ic_kabour);
		}
	}

	/**
	 * Runs after every move, and from startTurn when the side to move has no moves. Before the
	 * countdown starts it counts consecutive turns with no capture. With at least 2 such turns, at
	 * most drawCountdownStart (5) pieces left and a dame on each side, the countdown starts
	 * for the side with more pieces. On equal counts lastResult decides: 0 gives it to the user, 1
	 * to the opponent.
	 */
	protected void checkGameEnd() {
		boolean isMine = gameManager.isUserTurn();
		int oppoPieces = boardData.getOppPieces().size();
		int myPieces = boardData.getUserPieces().size();

		if (!countdownStarted) {
			int piecesCount = oppoPieces + myPieces;
			if (piecesCount != lastPieceCount) {
				lastPieceCount = piecesCount;
				stalledTurns = 0;
			} else {
				stalledTurns++;
			}

			if (stalledTurns >= 2 && piecesCount <= drawCountdownStart && bothSidesHaveDames()) {

				countdownStarted = true;
				show(findView(R.id.btn_draw));
				if (myPieces > oppoPieces || (myPieces == oppoPieces && lastResult == 0)) {
					userDrawCountdownView.setText("" + drawCountdown);
					show(userDrawCountdownView);
					hide(userIcon);
					activeCountdownView = userDrawCountdownView;
					countdownForUser = true;

				} else if (myPieces < oppoPieces || (myPieces == oppoPieces && lastResult == 1)) {
					oppDrawCountdownView.setText("" + drawCountdown);
					show(oppDrawCountdownView);
					hide(oppIcon);
					activeCountdownView = oppDrawCountdownView;
					countdownForUser = false;
				}
			}
		} else {
			// After a change in the piece count, the countdown goes back to drawLimit. Otherwise
			// it drops only when the side to move holds the countdown, because the XNOR is true
			// when countdownForUser equals isMine: user countdown, user move, 20 becomes 19. At 0
			// the game ends as a draw.
			int piecesCount = oppoPieces + myPieces;
			if (piecesCount != lastPieceCount) {
				lastPieceCount = piecesCount;
				drawCountdown = drawLimit;
				activeCountdownView.setText("" + drawCountdown);
			} else {
				if (!(countdownForUser ^ isMine)) {
					drawCountdown--;
					activeCountdownView.setText("" + drawCountdown);
				}
				if (drawCountdown == 0) {
					resetDrawCountdown();
					gameManager.setState(GameManager.State.END);
				}
			}
		}

		// The result stays Draw unless one side has no pieces or is stuck. When called from
		// movePiece, movableCases still holds this turn's non-empty list, so only the piece counts
		// decide; when called from startTurn with no moves, it is empty.
		GameResult result = GameResult.Draw;
		if(myPieces==0 || (movableCases.size() ==0 && isMine) ){
			result = GameResult.Lose;
			gameManager.setState(GameManager.State.END);
		}else if (oppoPieces == 0 || (movableCases.size() ==0 && !isMine)) {
			result = GameResult.Win;
			gameManager.setState(GameManager.State.END);
		}

		// Clears the selection and the turn data and flips the turn flag, then either shows the
		// result or asks the manager for the next turn.
		boardView.hidePath(currentPath());

		boardView.hidePaths(currentPaths);
		selectedCase = null;
		currentPaths.clear();
		movableCases.clear();
		boardData.setUserTurn(!boardData.isUserTurn());

		if (gameManager.getState() == GameManager.State.END) {
			showResult(result);
		} else {
			gameManager.nextTurn();
		}

	}

	@Override
	public void updateTurnViews() {
		hide(findView(R.id.oppo_turn_view));
		if (gameManager.isUserTurn()) {
			show(findView(R.id.user_turn_view));
			setInvisible(findView(R.id.thinking_view));
		} else {
			show(findView(R.id.thinking_view));
			setInvisible(findView(R.id.user_turn_view));
		}
	}

	public String getUserScoreText() {
		// Drops the decimal for whole scores: 2.0 shows as "2" and 2.5 as "2.5".
		return ((userScore - (int) userScore) > 0) ? "" + userScore : "" + (int) userScore;
	}

	public String getOppScoreText() {
		return ((oppScore - (int) oppScore) > 0) ? "" + oppScore : "" + (int) oppScore;
	}

	private void clearConfusion() {
		// Stops both blinking squares and leaves confusion mode; this does nothing when no
		// confusion is active.
		if (pathConfusion) {
			confusionCaseA.stopBlink();
			confusionCaseB.stopBlink();
			confusionCaseA = null;
			confusionCaseB = null;
			pathConfusion = false;
		}
	}

	private MoveNode currentPath() {
		// Returns null when nothing is selected; otherwise it returns the tree in currentPaths for
		// the selected square.
		if (selectedCase == null) {
			return null;
		} else {
			return boardView.getBoardData().findPath(currentPaths, selectedCase.getCaseData());
		}
	}

	private void loadAd(InterstitialAd ad) {
		// Builds a new request that registers two test devices each time an ad is loaded.
		ad.loadAd(new AdRequest.Builder()
				.addTestDevice("8B3306580169EF579047C90772E98561")
				.addTestDevice("165D0F7F38D177C2847D19032B0C2AD2")
				.build());
	}

}
