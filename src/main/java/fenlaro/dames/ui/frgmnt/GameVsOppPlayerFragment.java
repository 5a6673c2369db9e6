/*
 * Game page for two people on the same phone. It shows the rounded opponent icon instead of the
 * plain one, switches the turn indicators by asking gameManager whose turn it is, and adds its own
 * screen name after the base tracking.
 */
package fenlaro.dames.ui.frgmnt;

import com.google.android.gms.analytics.HitBuilders;

import fenlaro.dames.R;

public class GameVsOppPlayerFragment extends BaseGameFragment {

    /**
     * Shows the rounded opponent icon instead of the plain one.
     */
    @Override
    protected void updateOpponentIcon() {
        show(findView(R.id.opp_icon_rounded));
        hide(findView(R.id.opp_icon));
    }

    @Override
    public void updateTurnViews() {
        // The thinking indicator is always hidden here. The waiting side's view is made invisible
        // rather than gone, so it keeps its place in the layout.
        hide(findView(R.id.thinking_view));
        if (gameManager.isUserTurn()) {
            show(findView(R.id.user_turn_view));
            setInvisible(findView(R.id.oppo_turn_view));
        } else {
            show(findView(R.id.oppo_turn_view));
            setInvisible(findView(R.id.user_turn_view));
        }
    }

    @Override
    public void playTurn() {
    }

    @Override
    public void trackScreen() {
        super.trackScreen();
        tracker.setScreenName("ScreenVsFriendSamePhone");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
