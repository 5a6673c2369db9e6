/*
 * Rate prompt with no title and a transparent background, closed only through its yes and no
 * buttons. Yes counts a rating in Prefs, sends an event through the MainControler tracker and
 * opens the app's store page. If no app handles the market scheme, it opens the store's web page
 * instead. show counts its calls and displays the dialog only on some of them.
 */
package fenlaro.dames.ui.rate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;

import fenlaro.dames.R;
import fenlaro.dames.ui.MainControler;
import fenlaro.dames.util.Prefs;

public class RateDialog extends Dialog {

    /**
     * The context has to be a MainControler, because both buttons cast it to reach its tracker.
     */
    public RateDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_playstore);
        // Not cancelable, so only the two buttons dismiss it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                ((MainControler) context).tracker.send(new HitBuilders.EventBuilder().setCategory("RATE").setAction("Yes").setLabel("Yes").build());
                // "rated" counts yes taps. Once it exceeds 3, show neither displays the dialog nor
                // counts further calls.
                Prefs.put(getContext(), "rated", Prefs.getInt(getContext(), "rated") + 1);
                final String packageName = getContext().getPackageName();
                try {
                    // ActivityNotFoundException is raised when no activity handles the market
                    // scheme, which leads to the web fallback.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                ((MainControler) context).tracker.send(new HitBuilders.EventBuilder().setCategory("RATE").setAction("No").setLabel("No").build());
            }
        });
    }

    @Override
    public void show() {
        boolean rated = Prefs.getInt(getContext(), "rated") > 3;
        int rate = Prefs.getInt(getContext(), "rate");
        if (!rated) {
            // The dialog appears when the count is 9, 12, 15 and so on, while 0 through 8 and the
            // values in between never show it. The count rises on every call while rated is false,
            // whether or not the dialog is shown.
            if (rate > 6 && rate % 3 == 0) {
                super.show();
            }
            Prefs.put(getContext(), "rate", rate + 1);
        }
    }
}
