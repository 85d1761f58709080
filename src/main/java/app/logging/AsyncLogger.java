/*
 * Buffers log calls from producer threads and writes them on one background thread. Each level
 * method drops calls ranked above globalLevel, joins its parts into one string, takes a pooled
 * LogEvent, adds it to queue and notifies this object's monitor. run polls the queue, hands each
 * event to the handler a subclass supplies for its level, then recycles it. globalLevel and useTag
 * are static, so they apply to every logger at once, and events accumulate in the queue until the
 * thread is started.
 */
package app.logging;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AsyncLogger extends Thread {

	/**
	 * Filled by the level methods on caller threads and drained by run; the concurrent queue lets
	 * producers add without holding the monitor.
	 */
	public final Queue<LogEvent> queue = new ConcurrentLinkedQueue<>();
	/**
	 * A call passes when its level's priority is at most this one's: WARN (3) lets ERROR (2) and
	 * WARN (3) through but drops INFO (4) and DEBUG (5), and NONE (0) drops everything.
	 */
	public static LogLevel globalLevel = LogLevel.ALL;
	/**
	 * When true the tag is kept in the event's tag field; when false, each method that takes a tag
	 * prepends it to the message text instead.
	 */
	public static boolean useTag = false;
	public static AsyncLogger instance;
	
	/**
	 * Ranks from NONE (0) to ALL (7); only FATAL through TRACE have handlers in run, and NONE is
	 * also what a recycled event's level is cleared to.
	 */
	public static enum LogLevel {
		NONE(0),
		FATAL(1),
		ERROR(2),
		WARN(3),
		INFO(4),
		DEBUG(5),
		TRACE(6),
		ALL(7);
		
		public final int priority;
		
		private LogLevel(int priority) {
			this.priority = priority;
		}
		
	}
	
	@Override
	public void run() {
		// Declared outside the try so finally can recycle whatever this iteration polled, whether
		// or not its handler threw.
		LogEvent event = null;
		// waits for queued events and hands each one to its level's handler
		while(true) {
			try {
				// poll never blocks; on an empty queue it returns null, which sends the loop to
				// wait instead of spinning.
				event = queue.poll();
				if(event == null) {
					// checked under the lock that producers notify with, so no wake-up is lost
					synchronized(this) {
						if(queue.isEmpty()) wait();
					}
					// After waking the loop polls again, so a spurious wake-up or a notify for an
					// event already taken just finds nothing and waits again.
					continue;
				}
				// NONE and ALL reach default and are dropped, but finally still recycles them.
				switch(event.level) {
				case FATAL:
					logFatal(event);
					break;
				case ERROR:
					logError(event);
					break;
				case WARN:
					logWarn(event);
					break;
				case INFO:
					logInfo(event);
					break;
				case DEBUG:
					logDebug(event);
					break;

				case TRACE:
					logTrace(event);
					break;
				default:
					break;
				}
			} catch(InterruptedException e) {
				// an interrupt stops the logger
				return;
			} catch(Exception e) {
				// A failing handler loses only its own event; the loop carries on with the next
				// one.
				e.printStackTrace();
			} finally {
				if(event != null) {
					// The event is cleared and pooled as soon as the handler returns, so handlers
					// must copy anything they need to keep.
					event.recycle();
				}
			}
		}		
	}
	
	/**
	 * Called by run on the logger thread one event at a time, so these handlers do not overlap
	 * with each other while draining the queue.
	 */
	public abstract void logFatal(LogEvent log);

	public abstract void logError(LogEvent log);

	public abstract void logWarn(LogEvent log);

	public abstract void logInfo(LogEvent log);

	public abstract void logDebug(LogEvent log);

	public abstract void logTrace(LogEvent log);

	

	/**
	 * message + "" turns any object, including null, into text; with useTag the tag is an empty
	 * string rather than left out.
	 */
	public void error(Object message) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, "", message + "", null);
			} else {
				event = LogEvent.obtain(LogLevel.ERROR, message + "", null);
			}
			queue.add(event);
			// Notifying under the monitor run waits on, after the add, means a sleeping logger
			// wakes to find the event already queued.
			synchronized(this) {
				notify();
			}
		}
	}
	
	/**
	 * Example with useTag false: error("Net", ": ", 42) logs "Net: 42"; with useTag true the tag
	 * is "Net" and the message ": 42". LogEvent then prefixes the thread name.
	 */
	public void error(Object tag, Object part1, Object part2) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, tag, part1 + "" + part2, null);
			} else {
				// The "" makes the expression a string concatenation, which Object operands need;
				// each part contributes its toString, or "null" for a null part, with no
				// separators added.
				event = LogEvent.obtain(LogLevel.ERROR, tag + "" + part1 + part2, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void error(Object tag, Object part1, Object part2, Object part3, Object part4) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, tag, part1 + "" + part2 + part3 + part4, null);
			} else {
				event = LogEvent.obtain(LogLevel.ERROR, tag + "" + part1 + part2 + part3 + part4, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void error(Object tag, Object part1, Object part2, Object part3, Object part4, Object part5, Object part6) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, tag, part1 + "" + part2 + part3 + part4 + part5 + part6, null);
			} else {
				event = LogEvent.obtain(LogLevel.ERROR, tag + "" + part1 + part2 + part3 + part4 + part5 + part6, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	/**
	 * The throwable travels with the event so the handler can log its stack trace alongside the
	 * message.
	 */
	public void error(Object message, Throwable tr) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, "", message + "", tr);
			} else {
				event = LogEvent.obtain(LogLevel.ERROR, message + "", tr);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	/**
	 * DEBUG (5) passes only when globalLevel is DEBUG, TRACE or ALL.
	 */
	public void debug(Object tag, Object message) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, tag, message + "", null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, tag + "" + message, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object tag, Object part1, Object part2) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, tag, part1 + "" + part2, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, tag + "" + part1 + part2, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object tag, Object part1, Object part2, Object part3, Object part4) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, tag, part1 + "" + part2 + part3 + part4, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, tag + "" + part1 + part2 + part3 + part4, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object tag, Object part1, Object part2, Object part3, Object part4, Object part5, Object part6) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, tag, part1 + "" + part2 + part3 + part4 + part5 + part6, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, tag + "" + part1 + part2 + part3 + part4 + part5 + part6, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	/**
	 * Widest form: eight parts joined in order after the tag with no separators, so callers supply
	 * their own spacing.
	 */
	public void debug(Object tag, Object part1, Object part2, Object part3, Object part4, Object part5, Object part6, Object part7, Object part8) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, tag, part1 + "" + part2 + part3 + part4 + part5 + part6 + part7 + part8, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, tag+ "" + part1 + part2 + part3 + part4 + part5 + part6 + part7 + part8, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	/**
	 * Takes a String, so the message reaches LogEvent unconverted; a null still reads as "null"
	 * once LogEvent prefixes the thread name.
	 */
	public void debug(String message) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, "", message, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, message, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object message, Throwable tr) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, "", message + "", tr);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, message + "", tr);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}

	public void info(String message) {
		// INFO (4) passes when globalLevel is INFO, DEBUG, TRACE or ALL.
		if(globalLevel.priority >= LogLevel.INFO.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.INFO, "", message, null);
			} else {
				event = LogEvent.obtain(LogLevel.INFO, "", message, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	/**
	 * Without useTag the tag is folded into the message and the event carries an empty tag rather
	 * than null.
	 */
	public void info(Object tag, Object message) {
		if(globalLevel.priority >= LogLevel.INFO.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.INFO, tag, message + "", null);
			} else {
				event = LogEvent.obtain(LogLevel.INFO, "", tag + "" + message, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void info(Object tag, Object part1, Object part2) {
		if(globalLevel.priority >= LogLevel.INFO.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.INFO, tag, part1 + "" + part2, null);
			} else {
				event = LogEvent.obtain(LogLevel.INFO, tag + "" + part1 + part2, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void info(Object tag, Object part1, Object part2, Object part3, Object part4, Object part5, Object part6) {
		if(globalLevel.priority >= LogLevel.INFO.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.INFO, tag, part1 + "" + part2 + part3 + part4 + part5 + part6, null);
			} else {
				event = LogEvent.obtain(LogLevel.INFO, tag + "" + part1 + part2 + part3 + part4 + part5 + part6, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}

	public void warn(Object message) {
		// WARN (3) is dropped only when globalLevel is NONE, FATAL or ERROR.
		if(globalLevel.priority >= LogLevel.WARN.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.WARN, "", message + "", null);
			} else {
				event = LogEvent.obtain(LogLevel.WARN, "", message + "", null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void warn(Object tag, Object part1, Object part2, Object part3) {
		if(globalLevel.priority >= LogLevel.WARN.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.WARN, tag, part1 + "" + part2 + part3, null);
			} else {
				event = LogEvent.obtain(LogLevel.WARN, tag + "" + part1 + part2 + part3, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void warn(Object tag, Object part1, Object part2, Object part3, Object part4) {
		if(globalLevel.priority >= LogLevel.WARN.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.WARN, tag, part1 + "" + part2 + part3 + part4, null);
			} else {
				event = LogEvent.obtain(LogLevel.WARN, tag + "" + part1 + part2 + part3 + part4, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
}
