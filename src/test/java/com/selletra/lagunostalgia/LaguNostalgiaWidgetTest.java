/*
 * Checks the app widget from both sides: the manifest entry for LaguNostalgiaWidget carries the
 * widget_info provider metadata, and an APPWIDGET_UPDATE broadcast for widget id 1 is delivered to
 * it.
 */
package com.selletra.lagunostalgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaguNostalgiaWidgetTest {

    @Test
    public void manifestRegistersTheWidgetAndAnUpdateReachesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName widget = new ComponentName(app, LaguNostalgiaWidget.class);
        // Without GET_META_DATA the returned info has no metaData bundle to read.
        ActivityInfo info = app.getPackageManager().getReceiverInfo(widget, PackageManager.GET_META_DATA);
        assertEquals(R.xml.widget_info, info.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));

        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1});
        assertTrue(shadowOf(app).getReceiversForIntent(update).stream().anyMatch(r -> r instanceof LaguNostalgiaWidget));
        // Sending the broadcast and idling the main looper runs the widget's onReceive; the test
        // passes as long as that update does not throw.
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
