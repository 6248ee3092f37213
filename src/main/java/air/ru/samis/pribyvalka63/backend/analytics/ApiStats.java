/*
 * Accumulates per-method API statistics in SparseArrays keyed by METHOD ordinal. increment records
 * one call's timestamp, count, received bytes and execution time. toString reports calls and mean
 * time per method, the overall call rate from getCallsPerMinute, and the time elapsed since the
 * single instance was created.
 */
package air.ru.samis.pribyvalka63.backend.analytics;

import android.util.SparseArray;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ApiStats {

	private static ApiStats instance;
	private SparseArray counts = new SparseArray<Integer>();
	private SparseArray traffic = new SparseArray<Double>();
	private SparseArray times = new SparseArray<Long>();
	private SparseArray moments = new SparseArray<List<Long>>();
	private long startTime = System.currentTimeMillis();

	/**
	 * Only moments is pre-filled, because increment appends to its list directly; the other arrays
	 * are filled on first use.
	 */
	private ApiStats() {
		for (int i = 0; i < METHOD.values().length; i++) {
			moments.put(i, new ArrayList<Long>());
		}
	}

	public static ApiStats getInstance() {
		if (instance == null) {
			instance = new ApiStats();
		}
		return instance;
	}

	public double getCallsPerMinute() {
		int size = 0;
		for (int i = 0; i < counts.size(); i++) {
			size += (Integer) counts.valueAt(i);
		}
		// Right after creation this is near zero, which gives a huge rate, Infinity, or NaN when
		// no calls were made.
		double mins = (System.currentTimeMillis() - startTime) / 1000.0 / 60.0;
		return size / mins;
	}

	public void increment(METHOD method, double bytesRx, long executionTime) {
		((List) moments.get(method.ordinal()))
				.add(System.currentTimeMillis());
		counts.put(method.ordinal(), (Integer) counts.get(method.ordinal(), 0) + 1);
		traffic.put(method.ordinal(),
				(Double) traffic.get(method.ordinal(), 0.0) + bytesRx);
		times.put(method.ordinal(),
				(Long) times.get(method.ordinal(), 0L) + executionTime);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Method: calls / avg time, ms\n");
		METHOD[] values = METHOD.values();
		for (int i = 0; i < values.length; i++) {
			String name = values[i].name();
			int ordinal = values[i].ordinal();
			int calls = (int) counts.get(ordinal, -1);
			if (calls > -1) {
				sb
						.append(name)
						.append(": ")
						.append(calls)
						.append(" / ")
						.append(Math.round((long) times.get(ordinal) / 1000000.0 / calls))
						.append("\n");

			}
		}
		double cpm = getCallsPerMinute();
		long totalTime = System.currentTimeMillis() - startTime;
		DateFormat format = DateFormat.getTimeInstance();
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The interval is 60,000 ms divided by the rate and truncated by long division: 4 calls a
		// minute gives 1,500,000 / 100 = 15000. The GMT time zone makes the elapsed millis format
		// as a duration.
		sb
				.append("\n")
				.append("Calls per minute: ").append(Math.round(cpm * 100.0) / 100.0).append("\n")
				.append("Avg interval: ").append(Math.round(6E06 / cpm) / 100).append("\n")
				.append("Total time: ").append(format.format(new Date(totalTime)));
		return sb.toString();
	}

	public enum METHOD {
		WFS_NEAREST_BUILDINGS, FIND_SHORTEST_PATH, WFS_SURROUNDING_TRANSPORTS,
		BUILDINGS_BY_ADDRESS, TRANSPORTS_ON_ROUTE, SURROUNDING_TRANSPORTS, TRANSPORT_POSITION,
		FIRST_ARRIVAL_SINGLE, FIRST_ARRIVAL_MANY
	}

}
