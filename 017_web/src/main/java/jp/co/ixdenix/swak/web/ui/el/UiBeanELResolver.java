/*
 * Resolves the top-level EL name "uiBean" to an instance obtained from SWAKInjector, whose class
 * is the beanClass of the UIBean annotation on the current action class. getValue asks getType for
 * that class, and getType delegates to getCommonPropertyType with a null base, which looks up the
 * ActionProvider to find the action class. Other names, or any non-null base, return null without
 * marking the property resolved, so later resolvers in the EL chain handle them. Writes to uiBean
 * are rejected.
 */
package jp.co.ixdenix.swak.web.ui.el;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;
import javax.inject.Singleton;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.config.annotations.UIBean;

import org.apache.commons.beanutils.PropertyUtils;

@Singleton
public class UiBeanELResolver extends ELResolver {
	@Override
	public Object getValue(final ELContext context, final Object base, final Object property) {
		if ((base == null) && (property != null) && property.equals("uiBean")) {
			try {
				// The class passed to the injector is the action's UIBean beanClass, as worked out
				// by getType.
				return SWAKInjector.getInstance(getType(context, base, property));
			} finally {
				// Done in finally so uiBean is marked resolved even when the lookup throws, and no
				// later resolver tries the name.
				context.setPropertyResolved(true);
			}
		}
		return null;
	}

	@Override
	public Class<?> getType(final ELContext context, final Object base, final Object property) {
		if ((base == null) && (property != null) && property.equals("uiBean")) {
			return getCommonPropertyType(context, base);
		}
		return null;
	}

	@Override
	public void setValue(final ELContext context, final Object base, final Object property,
			final Object value) {
		if ((base == null) && (property != null) && property.equals("uiBean")) {
			// Only uiBean at the top level is rejected; any other write passes through silently
			// for other resolvers.
			throw new PropertyNotWritableException("UiBeanELResolver is not supported writable property.");
		}
	}

	@Override
	public boolean isReadOnly(final ELContext context, final Object base, final Object property) {
		// Reported as read-only for every base and property, including those this resolver does
		// not handle.
		return true;
	}

	@Override
	public Iterator<FeatureDescriptor> getFeatureDescriptors(final ELContext context, final Object base) {
		if (base == null) {
			return null;
		}
		// For a non-null base, lists its bean properties via commons-beanutils; a
		// PropertyDescriptor already is a FeatureDescriptor, so the function only widens the
		// element type.
		return Iterables
				.transform(
						Arrays.asList(PropertyUtils
										.getPropertyDescriptors(base)),
						new Function<PropertyDescriptor, FeatureDescriptor>() {
							@Override
							public FeatureDescriptor apply(final PropertyDescriptor prop) {
								return prop;
							}
						}).iterator();
	}

	@Override
	public Class<?> getCommonPropertyType(final ELContext context, final Object base) {
		if (base == null) {
			return SWAKInjector.getInstance(ActionProvider.class).getActionClass().getAnnotation(UIBean.class)
					.beanClass();
		}
		return null;
	}
}
