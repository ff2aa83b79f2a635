package jp.co.ixdenix.swak.core;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.ArrayList;
import java.util.List;

/** Test helper: collects the events of one logback logger, set to the given level. */
public final class LogCapture extends ListAppender<ILoggingEvent> {

	public static LogCapture capture(String loggerName, Level level) {
		Logger logger = (Logger) org.slf4j.LoggerFactory.getLogger(loggerName);
		logger.setLevel(level);
		logger.setAdditive(false);
		LogCapture capture = new LogCapture();
		capture.setContext(logger.getLoggerContext());
		capture.start();
		logger.addAppender(capture);
		return capture;
	}

	@Override
	protected void append(ILoggingEvent e) {
		// keeps the MDC and message of the moment of logging
		e.prepareForDeferredProcessing();
		super.append(e);
	}

	public List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (ILoggingEvent e : list) {
			messages.add(e.getFormattedMessage());
		}
		return messages;
	}
}
