/*
 * Setup page for a new game, where six SwitcherViews edit the shared GameSettings held by
 * GameManager. onCreateView binds the switchers, links Neffakh and must-capture so that turning
 * one on turns the other off, and loads saved values through Prefs. trackScreen then adapts the
 * labels and locks to the chosen game type. Play copies the switcher values back into
 * GameSettings, saves them, opens the game page and sends a Play event.
 */
package fenlaro.dames.ui.frgmnt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;

import fenlaro.dames.R;
import fenlaro.dames.game.GameManager;
import fenlaro.dames.game.GameSettings;
import fenlaro.dames.game.GameType;
import fenlaro.dames.game.Level;
import fenlaro.dames.ui.view.SwitcherView;
import fenlaro.dames.util.Log;
import fenlaro.dames.util.Prefs;

/**
 * Settings page. Let user the ability to change game rules.
 */
public class SetupGameFragment extends BaseFragment implements View.OnClickListener {

    private SwitcherView whoStartsSwitcher;
    private SwitcherView levelSwitcher;
    private SwitcherView matchesSwitcher;
    private SwitcherView neffakhSwitcher;
    private SwitcherView koulSwitcher;
    private SwitcherView ydakSwitcher;

    /**
     * These keys must match the ones read in loadSettings, including the space in "USER BEGIN".
     * The level is stored as its enum name.
     */
    private void saveSettings(GameSettings gameSettings) {
        Prefs.put(getContext(), "NFAKH", gameSettings.isNeffakh());
        Prefs.put(getContext(), "MUST_CAPTURE", gameSettings.isMustCapture());
        Prefs.put(getContext(), "RED_HANDED", gameSettings.isRedHanded());
        Prefs.put(getContext(), "USER BEGIN", gameSettings.isUserBegin());
        Prefs.put(getContext(), "LEVEL", gameSettings.getLevel().toString());
        Prefs.put(getContext(), "MATCHES", gameSettings.getMatches());
    }

    private void loadSettings() {
        GameSettings gameSettings = GameManager.getInstance().getSettings();
        // Each read passes the current GameSettings value as its fallback. The saved level string
        // is turned back into a constant with Level.valueOf.
        gameSettings.setUserBegin(Prefs.get(getContext(), "USER BEGIN", gameSettings.isUserBegin()));
        gameSettings.setLevel(Level.valueOf(Prefs.get(getContext(), "LEVEL", gameSettings.getLevel().toString())));
        gameSettings.setNeffakh(Prefs.get(getContext(), "NFAKH", gameSettings.isNeffakh()));
        gameSettings.setMustCapture(Prefs.get(getContext(), "MUST_CAPTURE", gameSettings.isMustCapture()));
        gameSettings.setRedHanded(Prefs.get(getContext(), "RED_HANDED", gameSettings.isRedHanded()));
        gameSettings.setMatches(Prefs.get(getContext(), "MATCHES", gameSettings.getMatches()));
        // Refreshes the switchers from the values just loaded.
        updateSwitchers();
    }

    private void updateSwitchers() {
        GameSettings gameSettings = GameManager.getInstance().getSettings();
        whoStartsSwitcher.setValue(gameSettings.isUserBegin());
        levelSwitcher.setValue(gameSettings.getLevel().toString());
        matchesSwitcher.setValue(gameSettings.getMatches());
        neffakhSwitcher.setValue(gameSettings.isNeffakh());
        koulSwitcher.setValue(gameSettings.isMustCapture());
        ydakSwitcher.setValue(gameSettings.isRedHanded());
    }

    @Override
    public void onClosed() {
    }

    /**
     * Adapts the switchers to the chosen game type.
     */
    @Override
    public void trackScreen() {
        GameType gameType = GameManager.getInstance().getGameType();
        // All four switchers are re-enabled first, so a Kabour setup does not leave them locked
        // when another game type is chosen later.
        levelSwitcher.setSwitcherEnabled(true);
        neffakhSwitcher.setSwitcherEnabled(true);
        koulSwitcher.setSwitcherEnabled(true);
        ydakSwitcher.setSwitcherEnabled(true);
        if (gameType == GameType.OppPlayer) {
            hide(findView(R.id.layout_level));
            whoStartsSwitcher.setLabels(getResources().getStringArray(R.array.starters_opp_labels));
        } else if (gameType == GameType.AI) {
            show(findView(R.id.layout_level));
            whoStartsSwitcher.setLabels(getResources().getStringArray(R.array.starters_labels));
        } else if (gameType == GameType.Kabour) {
            // Kabour fixes the rules: the switchers are locked to Difficult, Neffakh on,
            // must-capture off and red-handed on. These values reach GameSettings only when
            // startGame reads the switchers.
            show(findView(R.id.layout_level));
            whoStartsSwitcher.setLabels(getResources().getStringArray(R.array.starters_kabour_labels));
            levelSwitcher.setSwitcherEnabled(false);
            neffakhSwitcher.setSwitcherEnabled(false);
            koulSwitcher.setSwitcherEnabled(false);
            ydakSwitcher.setSwitcherEnabled(false);
            levelSwitcher.setValue(Level.Difficult.toString());
            neffakhSwitcher.setValue(true);
            koulSwitcher.setValue(false);
            ydakSwitcher.setValue(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only R.id.play starts a game.
            case R.id.play:
                startGame();
                break;
        }
    }

    public void startGame() {
        // Switcher values are written into the shared settings before they are saved and before
        // the game page opens, so that page sees this setup. The level string must name a Level
        // constant, or valueOf throws IllegalArgumentException.
        GameSettings gameSettings = GameManager.getInstance().getSettings();
        gameSettings.setUserBegin(whoStartsSwitcher.getBooleanValue());
        gameSettings.setLevel(Level.valueOf(levelSwitcher.getStringValue()));
        gameSettings.setMatches(matchesSwitcher.getIntValue());
        gameSettings.setNeffakh(neffakhSwitcher.getBooleanValue());
        gameSettings.setMustCapture(koulSwitcher.getBooleanValue());
        gameSettings.setRedHanded(ydakSwitcher.getBooleanValue());
        saveSettings(gameSettings);
        getMainActivity().showGamePage();
        // "Event" stays as the category when the game type is none of the three handled.
        String category = "Event";
        GameType gameType = GameManager.getInstance().getGameType();
        if (gameType == GameType.OppPlayer) {
            category = "VsFriendSamePhone";
        } else if (gameType == GameType.AI) {
            category = "VsRobot";
        } else if (gameType == GameType.Kabour) {
            category = "VsKabour";
        }
        // The label joins level and match count, then adds one suffix for each rule that is on.
        // For example, Medium with 3 matches and Neffakh and ydak on gives
        // "Medium_3_Neffakh_Ydak".
        StringBuilder label = new StringBuilder();
        label.append(gameSettings.getLevel().toString() + "_" + gameSettings.getMatches());
        if (gameSettings.isNeffakh()) {
            label.append("_Neffakh");
        }
        if (gameSettings.isMustCapture()) {
            label.append("_MustCapture");
        }
        if (gameSettings.isRedHanded()) {
            label.append("_Ydak");
        }
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction("Play").setLabel(label.toString()).build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.debug("+++ ON CREATE VIEW +++");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        whoStartsSwitcher = (SwitcherView) findView(R.id.switcher_who_starts);
        matchesSwitcher = (SwitcherView) findView(R.id.switcher_nb_of_matches);
        levelSwitcher = (SwitcherView) findView(R.id.switcher_level);
        neffakhSwitcher = (SwitcherView) findView(R.id.switcher_neffakh);
        koulSwitcher = (SwitcherView) findView(R.id.switcher_koul);
        ydakSwitcher = (SwitcherView) findView(R.id.switcher_ydak_3la_lbida9);

        // Neffakh and must-capture rules exclude each other.
        neffakhSwitcher.setOnValueChangeListener(new SwitcherView.OnValueChangeListener() {

            @Override
            public void onValueChanged(SwitcherView switcherView) {
                // Only switching on clears the other rule; switching off leaves it as it is.
                if (switcherView.getBooleanValue()) {
                    koulSwitcher.setValue(false);
                }
            }
        });

        koulSwitcher.setOnValueChangeListener(new SwitcherView.OnValueChangeListener() {

            @Override
            public void onValueChanged(SwitcherView switcherView) {
                if (switcherView.getBooleanValue()) {
                    neffakhSwitcher.setValue(false);
                }
            }
        });
        view.findViewById(R.id.play).setOnClickListener(this);
        view.findViewById(R.id.logo).setOnClickListener(this);
        view.findViewById(R.id.info_neffakh).setOnClickListener(this);
        view.findViewById(R.id.info_koul).setOnClickListener(this);
        view.findViewById(R.id.info_ydak_3la_lbidak).setOnClickListener(this);
        // Runs last, after every switcher is bound and both listeners are attached, because
        // updateSwitchers writes to each switcher.
        loadSettings();
        return view;
    }
}
