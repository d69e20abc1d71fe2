/*
 * Robolectric tests of the alert channels that CheckWifiConn raises when Wi-Fi is on while the
 * phone uses mobile data. The first test checks the channels through the settings screen itself,
 * so it also proves the wait field is stored as an int; the second keeps default preferences and
 * turns on only the toast channel. Both read the outcome from Robolectric shadows of the vibrator,
 * media player and notification manager.
 */
package dado.auto3gdataswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import dado.auto3gdataswitch.act.Main;
import dado.auto3gdataswitch.act.PreferencesActivity;
import dado.auto3gdataswitch.serv.CheckWifiConn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class AlertTest extends Phone {

	/** Job 15: each channel checked on the alert settings sounds, shows, vibrates and notifies; the notification opens Main. */
	@Test
	public void checkedChannelsRaiseTheAlert() {
		PreferenceActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// Each channel key is a one-letter prefix plus the event name, as Phone.toastOn builds the
		// toast key with "ton".
		for (String channel : new String[] { "s", "t", "v", "n" })
			((CheckBoxPreference) settings.findPreference(channel + "onWifiOff")).setChecked(true);
		((EditTextPreference) settings.findPreference("wait")).setText("45");
		assertEquals(45, prefs().getInt("wait", 0));
		// Registering the beep resource with a 100 ms duration and no preparation delay lets the
		// shadow player prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created during the run so the test can check that the first
		// one reached STARTED.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		wifi().setWifiEnabled(true);
		connect(ConnectivityManager.TYPE_MOBILE, "LTE");
		run(CheckWifiConn.class);
		assertTrue(toasted("WifiOff"));
		// getMilliseconds is the duration of the last vibrate call, so this checks a 1000 ms
		// vibration.
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertEquals(app.getString(R.string.onWifiOff), notification.extras.getString(Notification.EXTRA_TEXT));
		// The notification's PendingIntent must open Main.
		assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Job 15: only the checked channels fire; the unchecked ones stay quiet. */
	@Test
	public void uncheckedChannelsStayQuiet() {
		toastOn("WifiOff");
		// Creating any MediaPlayer fails the test, which proves the sound channel stayed off.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> { throw new AssertionError("sound"); });
		wifi().setWifiEnabled(true);
		connect(ConnectivityManager.TYPE_MOBILE, "LTE");
		run(CheckWifiConn.class);
		assertTrue(toasted("WifiOff"));
		// Zero means no vibrate call was made and no notification was posted.
		assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
