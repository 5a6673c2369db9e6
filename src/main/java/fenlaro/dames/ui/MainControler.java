/*
 * A single activity that swaps pages in R.id.container and shows the top banner again whenever a
 * new page view is created. Every page added there is treated as a TrackedScreen: it receives the
 * analytics tracker, reports itself and handles Back through close. Pages get their layout id in
 * the "layout" argument, and only the how-to page goes on the back stack.
 */
package fenlaro.dames.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import fenlaro.dames.R;
import fenlaro.dames.game.GameManager;
import fenlaro.dames.game.GameType;
import fenlaro.dames.ui.frgmnt.GameVsOppPlayerFragment;
import fenlaro.dames.ui.frgmnt.GameVsRobotFragment;
import fenlaro.dames.ui.frgmnt.HomeFragment;
import fenlaro.dames.ui.frgmnt.HowToFragment;
import fenlaro.dames.ui.frgmnt.SettingsFragment;
import fenlaro.dames.ui.frgmnt.SetupGameFragment;
import fenlaro.dames.ui.frgmnt.TrackedScreen;
import fenlaro.dames.ui.rate.RateDialog;

/**
 * The launcher activity. It shows one page at a time in its container, under a top banner.
 */
public class MainControler extends AppCompatActivity {

    public Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Created before the callbacks are registered, so every page receives a tracker.
        tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-1");
        // Once a page's view exists: show the banner, hand the page the tracker and track it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

            // With the false flag, child fragments of a page are not reported, so only the pages
            // placed in the container must implement TrackedScreen.
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                findViewById(R.id.top_banner).setVisibility(View.VISIBLE);
                ((TrackedScreen) f).setTracker(tracker);
                ((TrackedScreen) f).trackScreen();
            }
        }, false);
        // After a recreation the fragment manager restores the shown page itself, so the home page
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            showHomePage();
        }
    }

    /**
     * Puts that page, built from that layout, in the container.
     */
    private FragmentTransaction replace(Fragment page, int layout) {
        // Returns the transaction uncommitted, so a caller can add it to the back stack before
        // committing.
        Bundle arguments = new Bundle();
        arguments.putInt("layout", layout);
        page.setArguments(arguments);
        return getSupportFragmentManager().beginTransaction().replace(R.id.container, page);
    }

    public void showHomePage() {
        replace(new HomeFragment(), R.layout.home).commit();
    }

    public void showSetupPage() {
        replace(new SetupGameFragment(), R.layout.setup).commit();
    }

    public void showGamePage() {
        // Both AI and Kabour use the robot page.
        boolean friend = GameManager.getInstance().getGameType() == GameType.OppPlayer;
        replace(friend ? new GameVsOppPlayerFragment() : new GameVsRobotFragment(), R.layout.game).commit();
    }

    public void showSettingsPage() {
        // Layout 0: the settings page is given no layout id.
        replace(new SettingsFragment(), 0).commit();
    }

    /**
     * Shows the how-to page, which Back leaves.
     */
    public void showHowToPage() {
        replace(new HowToFragment(), R.layout.how_to).addToBackStack(null).commit();
    }

    public void showInfoDialog() {
        new RateDialog(this).show();
    }

    public void hideTopBanner() {
        findViewById(R.id.top_banner).setVisibility(View.GONE);
    }

    /**
     * Leaves the how-to page, else closes the shown page.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Only showHowToPage adds back-stack entries, so a non-empty stack means the how-to page
        // is shown. The activity's own Back handling is never called here, so leaving the app is
        // up to the page's close.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            ((TrackedScreen) fm.findFragmentById(R.id.container)).close();
        }
    }
}
