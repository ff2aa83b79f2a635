/*
 * Decides whether the current process, or a named property, is left out of access logging.
 */
package jp.co.ixdenix.swak.core.accesslog;

public interface AccessLogExcluder {
	boolean isExclude();
	boolean isExclude(String pPropName);
}
