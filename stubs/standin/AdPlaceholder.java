package standin;

import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shared by the ad-network stand-ins in stubs/ (no ad network is reached here): a loaded banner
 * is a small solid box with the word "Ad", and every load and show is written to the log under
 * the tag "AdPlaceholder" as "network what unit".
 */
public class AdPlaceholder {

    public static final String TAG = "AdPlaceholder";

    /** Fills a banner view with the placeholder box, widthDp by heightDp, and logs the load. */
    public static void fillBanner(FrameLayout banner, String network, String unitId, int widthDp, int heightDp) {
        banner.removeAllViews();
        TextView box = new TextView(banner.getContext());
        box.setText("Ad");
        box.setGravity(Gravity.CENTER);
        box.setTextColor(Color.BLACK);
        box.setBackgroundColor(0xFFFFD54F);
        float density = banner.getResources().getDisplayMetrics().density;
        banner.addView(box, new FrameLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
        log(network, "banner loaded", unitId);
    }

    public static void log(String network, String what, String unitId) {
        Log.i(TAG, network + " " + what + " " + unitId);
    }
}
