/*
 * App widget provider that adds nothing to the platform's default behaviour.
 */
package com.selletra.lagunostalgia;

import android.appwidget.AppWidgetProvider;

public class LaguNostalgiaWidget extends AppWidgetProvider {
}
