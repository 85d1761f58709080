package app.logging;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AsyncLogger extends Thread {

	public final Queue<LogEvent> queue = new ConcurrentLinkedQueue<>();
	public static LogLevel globalLevel = LogLevel.ALL;
	public static boolean useTag = false;
	public static AsyncLogger instance;
	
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
		LogEvent event = null;
		// waits for queued events and hands each one to its level's handler
		while(true) {
			try {
				event = queue.poll();
				if(event == null) {
					// checked under the lock that producers notify with, so no wake-up is lost
					synchronized(this) {
						if(queue.isEmpty()) wait();
					}
					continue;
				}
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
				e.printStackTrace();
			} finally {
				if(event != null) {
					event.recycle();
				}
			}
		}		
	}
	
	public abstract void logFatal(LogEvent log);

	public abstract void logError(LogEvent log);

	public abstract void logWarn(LogEvent log);

	public abstract void logInfo(LogEvent log);

	public abstract void logDebug(LogEvent log);

	public abstract void logTrace(LogEvent log);

	

	public void error(Object object) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, "", object + "", null);
			} else {
				event = LogEvent.obtain(LogLevel.ERROR, object + "", null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void error(Object object, Object object_1, Object object_2) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, object, object_1 + "" + object_2, null);
			} else {
				event = LogEvent.obtain(LogLevel.ERROR, object + "" + object_1 + object_2, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void error(Object object, Object object_1, Object object_2, Object object_3, Object object_4) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, object, object_1 + "" + object_2 + object_3 + object_4, null);
			} else {
				event = LogEvent.obtain(LogLevel.ERROR, object + "" + object_1 + object_2 + object_3 + object_4, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void error(Object object, Object object_1, Object object_2, Object object_3, Object object_4, Object object_5, Object object_6) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, object, object_1 + "" + object_2 + object_3 + object_4 + object_5 + object_6, null);
			} else {
				event = LogEvent.obtain(LogLevel.ERROR, object + "" + object_1 + object_2 + object_3 + object_4 + object_5 + object_6, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void error(Object object, Throwable tr) {
		if(globalLevel.priority >= LogLevel.ERROR.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.ERROR, "", object + "", tr);
			} else {
				event = LogEvent.obtain(LogLevel.ERROR, object + "", tr);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object object, Object object_1) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, object, object_1 + "", null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, object + "" + object_1, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object object, Object object_1, Object object_2) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, object, object_1 + "" + object_2, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, object + "" + object_1 + object_2, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object object, Object object_1, Object object_2, Object object_3, Object object_4) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, object, object_1 + "" + object_2 + object_3 + object_4, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, object + "" + object_1 + object_2 + object_3 + object_4, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object object, Object object_1, Object object_2, Object object_3, Object object_4, Object object_5, Object object_6) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, object, object_1 + "" + object_2 + object_3 + object_4 + object_5 + object_6, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, object + "" + object_1 + object_2 + object_3 + object_4 + object_5 + object_6, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object object, Object object_1, Object object_2, Object object_3, Object object_4, Object object_5, Object object_6, Object object_7, Object object_8) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, object, object_1 + "" + object_2 + object_3 + object_4 + object_5 + object_6 + object_7 + object_8, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, object+ "" + object_1 + object_2 + object_3 + object_4 + object_5 + object_6 + object_7 + object_8, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(String object) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, "", object, null);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, object, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void debug(Object object, Throwable tr) {
		if(globalLevel.priority >= LogLevel.DEBUG.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.DEBUG, "", object + "", tr);
			} else {
				event = LogEvent.obtain(LogLevel.DEBUG, object + "", tr);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}

	public void info(String object) {
		if(globalLevel.priority >= LogLevel.INFO.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.INFO, "", object, null);
			} else {
				event = LogEvent.obtain(LogLevel.INFO, "", object, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void info(Object object, Object object_1) {
		if(globalLevel.priority >= LogLevel.INFO.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.INFO, object, object_1 + "", null);
			} else {
				event = LogEvent.obtain(LogLevel.INFO, "", object + "" + object_1, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void info(Object object, Object object_1, Object object_2) {
		if(globalLevel.priority >= LogLevel.INFO.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.INFO, object, object_1 + "" + object_2, null);
			} else {
				event = LogEvent.obtain(LogLevel.INFO, object + "" + object_1 + object_2, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void info(Object object, Object object_1, Object object_2, Object object_3, Object object_4, Object object_5, Object object_6) {
		if(globalLevel.priority >= LogLevel.INFO.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.INFO, object, object_1 + "" + object_2 + object_3 + object_4 + object_5 + object_6, null);
			} else {
				event = LogEvent.obtain(LogLevel.INFO, object + "" + object_1 + object_2 + object_3 + object_4 + object_5 + object_6, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}

	public void warn(Object object) {
		if(globalLevel.priority >= LogLevel.WARN.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.WARN, "", object + "", null);
			} else {
				event = LogEvent.obtain(LogLevel.WARN, "", object + "", null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void warn(Object object, Object object_1, Object object_2, Object object_3) {
		if(globalLevel.priority >= LogLevel.WARN.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.WARN, object, object_1 + "" + object_2 + object_3, null);
			} else {
				event = LogEvent.obtain(LogLevel.WARN, object + "" + object_1 + object_2 + object_3, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
	public void warn(Object object, Object object_1, Object object_2, Object object_3, Object object_4) {
		if(globalLevel.priority >= LogLevel.WARN.priority) {
			LogEvent event = null;
			if(useTag) {
				event = LogEvent.obtain(LogLevel.WARN, object, object_1 + "" + object_2 + object_3 + object_4, null);
			} else {
				event = LogEvent.obtain(LogLevel.WARN, object + "" + object_1 + object_2 + object_3 + object_4, null);
			}
			queue.add(event);
			synchronized(this) {
				notify();
			}
		}
	}
	
}
