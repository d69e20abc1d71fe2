/*
 * Checks under Robolectric that the home-screen widget's button toggles the app. After each tap,
 * the started WidgetService is run, and the test then compares the button's drawable resource id,
 * the stored appStat value, the receiver state and the toast against the expected state.
 */
package dado.auto3gdataswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.ImageView;

import dado.auto3gdataswitch.serv.MainService;
import dado.auto3gdataswitch.serv.WidgetService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

public class WidgetTest extends Phone {

	/**
	 * Clicks the button and lets queued main-looper work run, then runs WidgetService and returns
	 * the resource id that the button's new drawable was created from.
	 */
	private int tap(ShadowAppWidgetManager widgets, int id) {
		widgets.getViewFor(id).findViewById(R.id.widgetBtn).performClick();
		ShadowLooper.idleMainLooper();
		runStartedService(WidgetService.class);
		return shadowOf(((ImageView) widgets.getViewFor(id).findViewById(R.id.widgetBtn)).getDrawable()).getCreatedFromResId();
	}

	/** Job 17: the widget shows the app's state, and a tap toggles the app and starts MainService when turned on. */
	@Test
	public void widgetTogglesApp() {
		toastOn("AppOn", "AppOff");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(WidgetProvider.class, R.layout.widgetlayout);
		assertEquals(R.drawable.appico, shadowOf(((ImageView) widgets.getViewFor(id).findViewById(R.id.widgetBtn)).getDrawable()).getCreatedFromResId());
		// A fresh widget shows the on icon, so the first tap turns the app off and the second tap
		// turns it back on.
		assertEquals(R.mipmap.widget_off, tap(widgets, id));
		assertEquals("OFF", loc().getString("appStat", ""));
		assertFalse(receiverOn());
		assertTrue(toasted("AppOff"));
		assertEquals(R.drawable.appico, tap(widgets, id));
		assertEquals("ON", loc().getString("appStat", ""));
		assertTrue(receiverOn());
		assertTrue(toasted("AppOn"));
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
