/*
 * Supplies an access log message and optional detail lines used at trace level.
 */
package jp.co.ixdenix.swak.core.accesslog;

import java.util.List;

public interface LogContents {
	String toLog();
	List<String> toDetails();
}
