/*
 * Gives the current action class, event name and event handler method.
 */
package jp.co.ixdenix.swak.web.action;

import java.lang.reflect.Method;

public interface ActionProvider {

	public Class<?> getActionClass();

	public String getEventName();

	public Method getEventHandlerMethod();

}
