/*
 * Request-scoped record of how populating a UI bean went, holding the conversion error and the
 * validation violations. Each check for an error only tests for null, so setting an empty
 * violation set still reports a validation error.
 */
package jp.co.ixdenix.swak.web.ui;

import com.google.inject.servlet.RequestScoped;

import java.util.Set;

import javax.validation.ConstraintViolation;

import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;

/**
 * UIBeanのpopulate状態を保持するクラスです。
 */
@RequestScoped
@ExcludeTraceLog
public class UiBeanPopuateState {
	
	private BeanAccessException		conversionError			= null;
	
	public boolean isConversionErrorOccurred() {
		return conversionError != null;
	}
	
	public BeanAccessException getConversionError() {
		return conversionError;
	}
	
	public void	setConversionError(final BeanAccessException e) {
		conversionError = e;
	}
	
	
	private	Set<ConstraintViolation<AbstractUiBean>>	constraintViolations	= null;

	public boolean isValidationErrorOccurred() {
		return constraintViolations != null;
	}
	
	public Set<ConstraintViolation<AbstractUiBean>> getConstraintViolations() {
		return constraintViolations;
	}
	
	public	void	setConstraintViolations(final Set<ConstraintViolation<AbstractUiBean>> vs) {
		constraintViolations = vs;
	}

}
