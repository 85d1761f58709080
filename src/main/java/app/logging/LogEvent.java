/*
 * Holds one log record and a static pool of records for reuse. obtain takes an event from the
 * pool, or constructs one when it is empty, and prefixes the calling thread's name to the message;
 * recycle clears the fields and puts the event back. eventCount grows only in the constructors, so
 * it counts allocations, not logged events. Example: message "ready" on thread "main" becomes
 * "[main] - ready".
 */
package app.logging;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

import app.logging.AsyncLogger.LogLevel;

public class LogEvent {
	
	/**
	 * LinkedList is not thread-safe, so every access here locks POOL itself; any new access must
	 * do the same.
	 */
	public static LinkedList<LogEvent> POOL = new LinkedList<>();
	public static AtomicLong eventCount = new AtomicLong(0);
	
	public LogLevel level;
	public String message;
	public Throwable throwable;
	public String threadName;
	public Object tag;
	
	public void reset() {
		
	}
	
	// clears the event and returns it to the pool
	public void recycle() {
		this.level = LogLevel.NONE;
		this.message = null;
		this.throwable = null;
		this.threadName = null;
		this.tag = null;
		
		synchronized(POOL) {
			POOL.add(this);
		}
	}

	public LogEvent(LogLevel level, Object tag, String message, Throwable throwable) {
		this.level = level;
		eventCount.incrementAndGet();
		this.threadName = Thread.currentThread().getName();
		this.message = "[" + this.threadName + "] - " + message;
		this.tag = tag;
		this.throwable = throwable;
	}

	public LogEvent(LogLevel level, String message, Throwable throwable) {
		this.level = level;
		eventCount.incrementAndGet();
		this.threadName = Thread.currentThread().getName();
		this.message = "[" + this.threadName + "] - " + message;
		this.throwable = throwable;
	}
	
	/**
	 * Runs on the producer's thread, so threadName records the caller rather than the logger
	 * thread.
	 */
	public static LogEvent obtain(LogLevel level, Object tag, String message, Throwable throwable) {
		synchronized(POOL) {
			if(POOL.isEmpty()) {
				return new LogEvent(level, tag, message, throwable);
			}
			LogEvent event = POOL.remove();
			event.reset();
			event.level = level;
			event.threadName = Thread.currentThread().getName();
			event.message = "[" + event.threadName + "] - " + message;
			event.tag = tag;
			event.throwable = throwable;
			return event;
		}
	}

	public static LogEvent obtain(LogLevel level, String message, Throwable throwable) {
		synchronized(POOL) {
			if(POOL.isEmpty()) {
				return new LogEvent(level, message, throwable);
			}
			LogEvent event = POOL.remove();
			event.reset();
			event.level = level;
			event.threadName = Thread.currentThread().getName();
			event.message = "[" + event.threadName + "] - " + message;
			event.throwable = throwable;
			return event;
		}
	}

}
