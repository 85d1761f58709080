/*
 * Sends each event to android.util.Log with the event's tag and thread-prefixed message: trace
 * maps to verbose, and debug, info, warn and error to their namesakes, with the throwable passed
 * only for debug and error.
 */
package app.logging.android;

import app.logging.AsyncLogger;
import app.logging.LogEvent;

public class AndroidLogger extends AsyncLogger {

	@Override
	public void logDebug(LogEvent log) {
		// A throwable selects the overload that also logs its stack trace.
		if(log.throwable != null) {
			android.util.Log.d((String) log.tag, log.message, log.throwable);
		} else {
			android.util.Log.d((String) log.tag, log.message);
		}
	}

	@Override
	public void logError(LogEvent log) {
		if(log.throwable != null) {
			android.util.Log.e((String) log.tag, log.message, log.throwable);
		} else {
			android.util.Log.e((String) log.tag, log.message);
		}
	}

	@Override
	public void logFatal(LogEvent log) {
		// Android has no level above error, so a fatal event is logged as one.
		logError(log);
	}

	@Override
	public void logInfo(LogEvent log) {
		android.util.Log.i((String) log.tag, log.message);
	}

	@Override
	public void logTrace(LogEvent log) {
		android.util.Log.v((String) log.tag, log.message);
	}

	@Override
	public void logWarn(LogEvent log) {
		android.util.Log.w((String) log.tag, log.message);
	}

}
