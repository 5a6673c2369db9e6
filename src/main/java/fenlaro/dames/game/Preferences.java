/*
 * Loads the capture and nfokh sounds into a SoundPool once, behind a shared instance created on
 * first use, and plays them by raw resource id. play checks the "sound" preference, on by default,
 * at every call, so a change in the settings takes effect at once.
 */
package fenlaro.dames.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v7.preference.PreferenceManager;
import android.util.SparseIntArray;

import fenlaro.dames.R;

/**
 * The game's sounds, loaded once and played while the settings page's "sound" switch is on.
 */
public class Preferences {

    public static final int CAPTURE_A = R.raw.capture_a;

    public static final int CAPTURE_B = R.raw.capture_b;

    public static final int NFOKH = R.raw.nfokh;

    private static Preferences instance;

    /**
     * At most 2 sounds play at the same time, on the music stream.
     */
    private final SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);

    /**
     * Loaded sound id by raw resource.
     */
    private final SparseIntArray sounds = new SparseIntArray();

    private Preferences(Context context) {
        for (int sound : new int[] {CAPTURE_A, CAPTURE_B, NFOKH}) {
            // Maps each raw id to the sound id the SoundPool returns, which play needs.
            sounds.put(sound, soundPool.load(context, sound, 1));
        }
    }

    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public void play(Context context, int sound) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sound", true)) {
            // Full volume on both channels, priority 1, no loop and normal rate.
            soundPool.play(sounds.get(sound), 1, 1, 1, 0, 1);
        }
    }
}
