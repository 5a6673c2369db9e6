/*
 * Home page whose buttons lead to the other pages through MainControler after a 300 ms delay. The
 * three play buttons first store the chosen game type in the GameManager singleton. Closing
 * finishes the activity instead of returning home, and each tracking call also opens the info
 * dialog. onCreateView needs the base class to inflate the layout first, because findView reads
 * rootView.
 */
package fenlaro.dames.ui.frgmnt;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;

import fenlaro.dames.R;
import fenlaro.dames.game.GameManager;
import fenlaro.dames.game.GameType;

/**
 * All views & actions related to home page. Same screen used to play with the
 * robot or against a friend on the same Phone.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Close this page and exits the game.
     */
    @Override
    public void close() {
        // Replaces the base close, which would show the home page again; from home the activity
        // itself is finished.
        getMainActivity().finish();
    }

    /**
     * Do nothing.
     */
    @Override
    public void onClosed() {
    }

    /**
     * Indicate tracker instance screen & event to analytics platform.
     */
    @Override
    public void trackScreen() {
        tracker.setScreenName("Home");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The info dialog is requested on every call to trackScreen.
        getMainActivity().showInfoDialog();
    }

    /**
     * Manage images touchs behavior.
     */
    @Override
    public void onClick(View v) {
        // Each branch waits 300 ms on a new Handler before navigating. The game type is set inside
        // the delayed run, just before showSetupPage, so it is already in GameManager when the
        // setup page opens.
        switch (v.getId()) {
            case R.id.settings:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMainActivity().showSettingsPage();
                    }
                }, 300);
                break;
            case R.id.info:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMainActivity().showHowToPage();
                    }
                }, 300);
                break;
            case R.id.play_vs_robot:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameManager.getInstance().setGameType(GameType.AI);
                        getMainActivity().showSetupPage();
                    }
                }, 300);
                break;
            case R.id.play_vs_kabour:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameManager.getInstance().setGameType(GameType.Kabour);
                        getMainActivity().showSetupPage();
                    }
                }, 300);
                break;
            case R.id.play_vs_player:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameManager.getInstance().setGameType(GameType.OppPlayer);
                        getMainActivity().showSetupPage();
                    }
                }, 300);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates the layout id passed in the "layout" argument and stores it in rootView,
        // which every findView call below depends on.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        /**
         * Inject click listener are special button and logos.
         */
        findView(R.id.play_vs_robot).setOnClickListener(this);
        findView(R.id.play_vs_player).setOnClickListener(this);
        findView(R.id.play_vs_kabour).setOnClickListener(this);
        findView(R.id.play_vs_bt_player).setOnClickListener(this);
        findView(R.id.info).setOnClickListener(this);
        findView(R.id.settings).setOnClickListener(this);

        return view;
    }
}
