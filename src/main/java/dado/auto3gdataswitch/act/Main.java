/*
 * Sets up a two-page ViewPager, with Info at page 0 and WifiList at page 1, and routes the options
 * menu's alerts and timers items to PreferencesActivity and Timers.
 */
package dado.auto3gdataswitch.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import dado.auto3gdataswitch.R;

/**
 * Launcher activity: pages through Info and WifiList, and opens the alert and timer settings from
 * its menu.
 */
public class Main extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Every position other than 0 yields WifiList; getCount keeps positions to 0 and
				// 1.
				if (position == 0)
					return new Info();
				return new WifiList();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true to consume the event; any other item falls through so the
		// superclass's result is returned.
		if (item.getItemId() == R.id.alerts)
			startActivity(new Intent(this, PreferencesActivity.class));
		else if (item.getItemId() == R.id.timers)
			startActivity(new Intent(this, Timers.class));
		else
			return super.onOptionsItemSelected(item);
		return true;
	}
}
