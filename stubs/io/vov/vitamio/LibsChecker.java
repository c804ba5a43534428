// Stand-in for io.vov.vitamio.LibsChecker of the Vitamio 4 media engine (not served by any registry).
// The engine behind this stand-in is the platform's own player, so it is always present.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	/**
	 * The real library starts its InitActivity and returns false while its native decoders are not
	 * unpacked yet. The platform player needs no such step, so the engine is ready.
	 */
	public static final boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
