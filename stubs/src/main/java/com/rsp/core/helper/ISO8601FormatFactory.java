// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.helper;

import java.time.Duration;
import java.util.Locale;

/**
 * Formats durations (milliseconds) as ISO 8601 text and floats with a fixed number of decimals.
 */
public class ISO8601FormatFactory {

	private static final ISO8601FormatFactory INSTANCE = new ISO8601FormatFactory();

	public static ISO8601FormatFactory getInstance() {
		return INSTANCE;
	}

	public DurationFormat getDurationFormat() {
		return duration -> Duration.ofMillis(duration).toString();
	}

	public String formatFloat(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}
}
