package fenlaro.dames.ui.frgmnt;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;

import fenlaro.dames.ui.MainControler;
import fenlaro.dames.util.TrackerAware;

/**
 * Base for pages built from a layout given in the arguments. It holds the root view and the
 * analytics tracker.
 */
public abstract class BaseFragment extends Fragment implements TrackedScreen, TrackerAware {

    /**
     * Root view of this page.
     */
    protected View rootView;

    /**
     * Tracker in charge of sending screens & actions related to this page.
     */
    protected Tracker tracker;

    /**
     * Find a view for the fragment view.
     */
    public View findView(int resourceId) {
        // rootView is set only in onCreateView, so this fails if called before the view exists.
        return rootView.findViewById(resourceId);
    }

    /**
     * Inject the tracker instance.
     */
    @Override
    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Hide these views.
     */
    protected void hide(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Return main activity.
     */
    public MainControler getMainActivity() {
        return (MainControler) getActivity();
    }

    /**
     * Show these views.
     */
    protected void show(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to the home page, then calls onClosed() after a short delay.
     */
    @Override
    public void close() {
        getMainActivity().showHomePage();
        // new Handler() binds to the calling thread's looper, so close() must run on a looper
        // thread. onClosed() runs 300 ms after the home page is requested.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                onClosed();
            }
        }, 300);
    }

    /**
     * THose views are invisible ...
     */
    protected void setInvisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Return context from activity.
     */
    @Override
    public Context getContext() {
        // Returns the activity's base context rather than the activity, and fails while the
        // fragment is detached.
        return getActivity().getBaseContext();
    }

    /**
     * Inflate fragment view from appropriate layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold the layout resource id under "layout".
        rootView = inflater.inflate(getArguments().getInt("layout"), container, false);
        return rootView;
    }
}
