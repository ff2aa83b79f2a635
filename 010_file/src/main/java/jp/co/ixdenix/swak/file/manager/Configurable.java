/*
 * Lets a manager be given one Configuration and hand it back.
 */
package jp.co.ixdenix.swak.file.manager;

/**
 * Configurable
 */
public interface Configurable {

	void setConfiguration(Configuration configuration);

	Configuration getConfiguration();

}
