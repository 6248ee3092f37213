/*
 * Base activity that sends onStart and onStop analytics events under the subclass's screen tag
 * and, on stop, a timing event for the time since the most recent start.
 */
package air.ru.samis.pribyvalka63.backend.analytics;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AnalyticActivity extends AppCompatActivity {

	private long mOpenTiming;

	@Override
	protected void onStart() {
		// An exception thrown by super.onStart is printed and swallowed, so the start timestamp
		// and event below are still recorded.
		try {
			super.onStart();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		// set opening timestamp
		mOpenTiming = System.currentTimeMillis();

		Analytics.INSTANCE.sendEvent(getScreenName(), Analytics.Categories.ACTIVITY, "onStart");
	}

	protected abstract Analytics.ActivityTags getScreenName();

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.INSTANCE.sendEvent(getScreenName(), Analytics.Categories.ACTIVITY, "onStop");
		long timing = System.currentTimeMillis() - mOpenTiming;
		Analytics.INSTANCE.sendTimingEvent(getScreenName(), timing);
	}
}
