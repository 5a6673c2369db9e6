/*
 * Preference page built from R.xml.settings in onCreate, with empty tracking and tracker
 * injection. close repeats the BaseFragment sequence, returning home and then calling onClosed 300
 * ms later, because this class extends PreferenceFragmentCompat instead.
 */
package fenlaro.dames.ui.frgmnt;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.google.android.gms.analytics.Tracker;

import fenlaro.dames.R;
import fenlaro.dames.ui.MainControler;

public class SettingsFragment extends PreferenceFragmentCompat implements TrackedScreen {

    public MainControler getMainActivity() {
        return (MainControler) getActivity();
    }



    @Override
    public void setTracker(Tracker tracker) {
    }

    @Override
    public void close() {
        getMainActivity().showHomePage();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                onClosed();
            }
        }, 300);
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void trackScreen() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are added here, which leaves onCreatePreferences nothing to do.
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
