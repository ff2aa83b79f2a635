package jp.co.ixdenix.swak.validation.inject;

import com.google.inject.Provides;

import javax.inject.Singleton;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.ServiceInitializer;
import jp.co.ixdenix.swak.validation.Groups;
import jp.co.ixdenix.swak.validation.SwakValidator;

/**
 * Validation ConfigModule
 */
public class ValidationModule extends AbstractSWAKModule implements ServiceInitializer {

    @Override
    protected void configure() {
        // Every injected Validator is a SwakValidator rather than the provider's default.
        this.bind(Validator.class).to(SwakValidator.class);
    }

    /**
     * get a ValidatorFactory.
     * @return ValidatorFactory
     */
    @Provides
    @Singleton
    protected ValidatorFactory provideValidatorFactory() {
        // Built once per injector because of the singleton scope; throws ValidationException when
        // no Bean Validation provider is on the classpath.
        return Validation.buildDefaultValidatorFactory();
    }

    /**
     * Freezes the validation groups. Groups are added with Groups.add / addFromPackage before this,
     * e.g. from the configure() or initialize() of an application module listed earlier.
     */
    @Override
    public void initialize() {
        Groups.freeze();
    }
}
