/*
 * How-to page: closing does nothing, and tracking it hides the top banner.
 */
package fenlaro.dames.ui.frgmnt;

/**
 * How-to page.
 */
public class HowToFragment extends BaseFragment {

    @Override
    public void close() {
    }

    @Override
    public void onClosed() {}
    @Override
    public void trackScreen() {
        getMainActivity().hideTopBanner();
    }
}
