/*
 * Robolectric tests of the main activity's navigation: home, the setup page for each opponent,
 * settings, how-to, Back handling and the rating prompt. Each step clicks a view, idles the looper
 * past the page delay, and checks which fragment fills the container. Analytics are checked
 * through the activity's tracker, by its "&cd" screen field and by the text of the hits it
 * collected.
 */
package fenlaro.dames.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import fenlaro.dames.R;
import fenlaro.dames.game.GameManager;
import fenlaro.dames.game.Level;
import fenlaro.dames.ui.frgmnt.*;
import fenlaro.dames.ui.view.SwitcherView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainControlerTest {

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The start command: opens the app and writes target/home.png of its first screen.
     */
    @Test
    public void opensOnHomePage() throws Exception {
        // setup drives the activity through create, start and resume, so its first page is already
        // attached.
        ActivityController<MainControler> controller = Robolectric.buildActivity(MainControler.class).setup();
        MainControler activity = controller.get();
        idle(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertNotNull(activity.findViewById(R.id.play_vs_robot));
        assertEquals("Home", activity.tracker.get("&cd"));
        View root = activity.getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its own size and written as target/home.png.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static MainControler launch() {
        MainControler a = Robolectric.buildActivity(MainControler.class).setup().get();
        idle(100);
        return a;
    }

    /** Taps that view (or Back for 0), idles past the pages' 300 ms, returns the page shown. */
    static Fragment tap(MainControler a, int id) {
        if (id == 0) a.onBackPressed(); else a.findViewById(id).performClick();
        // 400 ms passes the pages' 300 ms delay.
        idle(400);
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String text(MainControler a, int... ids) {
        String t = "";
        // Joins the label each switcher shows, so several choices compare as one string.
        for (int id : ids) t += " " + ((SwitcherView) a.findViewById(id)).getText();
        return t.trim();
    }

    @Test
    public void playButtonsOpenTheirSetupAndPlaySavesChoices() {
        var s = GameManager.getInstance().getSettings(); // defaults
        // Fixes the defaults in the shared singleton, because earlier tests may have left other
        // values.
        s.setUserBegin(true); s.setLevel(Level.Easy); s.setMatches(3); s.setNeffakh(false); s.setMustCapture(false); s.setRedHanded(false);
        int[] buttons = {R.id.play_vs_robot, R.id.play_vs_kabour, R.id.play_vs_player};
        // For each opponent: the two who-starts labels, the screen name suffix and the event label
        // sent on Play.
        String[][] k = {{"You", "Robot", "VsRobot", "Medium_3_Neffakh"}, {"You", "Kabour", "VsKabour", "Difficult_3_Neffakh_Ydak"},
                {"Player 1", "Player 2", "VsFriendSamePhone", "Difficult_3_MustCapture_Ydak"}};
        int lv = R.id.switcher_level, nf = R.id.switcher_neffakh, kl = R.id.switcher_koul, yd = R.id.switcher_ydak_3la_lbida9, who = R.id.switcher_who_starts;
        for (int t = 0; t < 3; t++) {
            var a = launch();
            assertTrue(tap(a, buttons[t]) instanceof SetupGameFragment);
            // The tap runs after each check, so both labels are read, and the second tap brings
            // the two-value switcher back to its first value.
            for (int i = 0; i < 2; tap(a, who)) assertEquals(k[t][i++], text(a, who)); // back on the user first
            // The level row is hidden only for the friend game.
            assertEquals(t == 2 ? View.GONE : View.VISIBLE, a.findViewById(R.id.layout_level).getVisibility());
            if (t == 0) { // steps; neffakh and koul exclude each other
                tap(a, lv); tap(a, nf); tap(a, kl);
                // Turning koul on switched neffakh off; the next tap turns neffakh on again, which
                // the robot's event label then records.
                assertEquals("Medium Off On", text(a, lv, nf, kl));
                tap(a, nf);
            }
            if (t == 1) { // Kabour's rules, locked
                // Kabour's switchers are locked, so these taps change nothing.
                for (int id : new int[] {lv, nf, kl, yd}) tap(a, id);
                assertEquals("Difficult On Off On", text(a, lv, nf, kl, yd));
            }
            if (t == 2) { tap(a, who); tap(a, kl); }
            var game = tap(a, R.id.play);
            assertTrue(t == 2 ? game instanceof GameVsOppPlayerFragment : game instanceof GameVsRobotFragment);
            assertEquals("Screen" + k[t][2], a.tracker.get("&cd"));
            String hits = a.tracker.hits.toString();
            // Passing the hits as the failure message shows them when the check fails.
            assertTrue(hits, hits.contains("&el=" + k[t][3]) && hits.contains("&ec=" + k[t][2]));
        }
        MainControler a = launch(); // the friend's choices come back, unlocked
        tap(a, R.id.play_vs_player);
        // A new activity reads back the friend's last choices, and the level switcher is enabled
        // again after Kabour locked it.
        assertEquals("Player 2 Off On On", text(a, who, nf, kl, yd));
        assertTrue(a.findViewById(lv).isEnabled());
    }

    @Test
    public void settingsAndHowToPagesLeadBackHome() {
        MainControler a = launch();
        for (boolean sound : new boolean[] {false, true}) { // the switch starts from the kept value
            ((SettingsFragment) tap(a, R.id.settings)).getListView().getChildAt(0).performClick();
            // The default is the opposite of the expected value, so a missing key fails the check.
            assertEquals(sound, PreferenceManager.getDefaultSharedPreferences(a).getBoolean("sound", !sound));
            assertTrue(tap(a, 0) instanceof HomeFragment);
        }
        assertTrue(tap(a, R.id.info) instanceof HowToFragment);
        assertEquals(View.GONE, a.findViewById(R.id.top_banner).getVisibility());
        assertTrue(tap(a, 0) instanceof HomeFragment);
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_banner).getVisibility());
        assertFalse(a.isFinishing());
        // Back on the home page finishes the activity.
        tap(a, 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratePromptShowsOnTenthHomeVisitThenEveryThird() {
        // Launching counts as the first home visit, and each return from the how-to page adds one.
        MainControler a = launch(); // visit 1
        for (int visit = 2; visit <= 13; visit++) {
            tap(a, R.id.info);
            tap(a, 0);
            var d = ShadowDialog.getLatestDialog();
            // The visit number is the failure message; the prompt must show on visits 10 and 13
            // only.
            assertEquals("" + visit, visit == 10 || visit == 13, d != null && d.isShowing());
            if (visit >= 10 && d.isShowing()) { // No, then Yes, closes it
                // No closes it on visit 10, and the OK view closes it on visit 13.
                d.findViewById(visit == 10 ? R.id.no : R.id.ok).performClick();
                assertFalse(d.isShowing());
            }
        }
        // Only the OK view starts an activity, a view intent to the store page; after it nothing
        // else was started.
        var store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=fenlaro.dames", store.getAction() + " " + store.getDataString());
        assertNull(shadowOf(a).getNextStartedActivity()); // No opened nothing
        String hits = a.tracker.hits.toString();
        // Both answers are sent as events, beside the Home screen hits.
        assertTrue(hits, hits.contains("&ea=No") && hits.contains("&ea=Yes") && hits.contains("&cd=Home"));
    }
}
