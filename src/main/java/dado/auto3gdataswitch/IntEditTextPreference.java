/*
 * Lets an EditTextPreference edit an int setting: reads go through getPersistedInt and writes
 * through persistInt, so other code reads the value with getInt.
 */
package dado.auto3gdataswitch;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A text preference stored as an int, for the values read with getInt ("Frequency", "wait").
 */
public class IntEditTextPreference extends EditTextPreference {

	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// The string default is not used; with nothing stored, the field shows 0.
		return Integer.toString(getPersistedInt(0));
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}
}
