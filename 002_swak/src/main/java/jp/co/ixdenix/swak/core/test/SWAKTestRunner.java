/*
 * JUnit 4 runner that builds test instances from Guice child injectors and installs them as the
 * current SWAK injector while tests run. `run` installs a cached class-level child of the root
 * injector. `runChild` and the `@BeforeClass`/`@AfterClass` statements each create a fresh
 * method-level child, store it in the thread-local `testMethodInjector`, make it current, open the
 * unit of work and thread scope around the call, then restore the previous injector. Static
 * lifecycle methods go through `invokeStaticMethod`, which reads that thread-local and can wrap
 * the call in a JPA transaction when it is marked `@Transactional`. Test methods run in name
 * order.
 */
package jp.co.ixdenix.swak.core.test;

import com.google.common.base.Supplier;
import com.google.common.collect.Ordering;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.google.inject.persist.UnitOfWork;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.transaction.Transactional;

import jp.co.ixdenix.swak.SWAK;
import jp.co.ixdenix.swak.core.accesslog.AccessLogPropCollectorManager;
import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.configuration.CoreConfig;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.scope.ThreadScope;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.util.Lazy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.MultipleFailureException;
import org.junit.runners.model.Statement;
import org.slf4j.Logger;

/**
 * JUnit runner that creates tests through Guice injectors.
 *
 *
 */
public class SWAKTestRunner extends BlockJUnit4ClassRunner {

	/**
	 * Guice injector to create test objects from
	 */
	protected Lazy<Injector> rootInjector = new Lazy<>(new Supplier<Injector>() {
		// Resolved on first use, so it holds whatever `SWAKInjector` returns at that moment; `run`
		// reads it before swapping in the class injector, so it keeps the original root.
		@Override
		public Injector get() {
			return SWAKInjector.getInjector();
		}
	});

	private Lazy<Boolean> threadScopeExists = new Lazy<>(new Supplier<Boolean>() {
		@Override
		public Boolean get() {
			// True when the root injector has at least one binding of type `ThreadScope`;
			// `beginScopes` and `endScopes` use this to decide whether to touch the scope.
			return !(rootInjector.get().findBindingsByType(TypeLiteral.get(ThreadScope.class)).isEmpty());
		}
	});

	private Lazy<Boolean> persistServiceExists = new Lazy<>(new Supplier<Boolean>() {
		@Override
		public Boolean get() {
			boolean exists = false;
			// Matches the binding type by its printed name and stops at the first match; false
			// leaves `UnitOfWork` untouched in `beginScopes` and `endScopes`.
			for (Key<?> key : rootInjector.get().getAllBindings().keySet()) {
				if (key.getTypeLiteral().toString().equals("com.google.inject.persist.PersistService")) {
					exists = true;
					break;
				}
			}
			return exists;
		}
	});

	private static final boolean transactionalExists;
	static {
		boolean exists;
		try {
			Class.forName("javax.transaction.Transactional");
			exists = true;
		} catch (ClassNotFoundException e) {
			exists = false;
		} catch (UnsupportedClassVersionError e) {
			exists = false;
		}
		transactionalExists = exists;
	}

	static {
		setApplicationRootPath();
	}

	/**
	 * テストクラスごとに生成した子Injectorのキャッシュ
	 */
	private static Map<Class<?>, Injector> testInjectors = new HashMap<>();

	/**
	 * Method-level injector for the code now running on this thread; it is set before each call
	 * and read by `invokeStaticMethod`.
	 */
	static final ThreadLocal<Injector> testMethodInjector = new ThreadLocal<>();

	final static Logger log = LoggerFactory.getLogger(SWAKTestRunner.class);

	/**
	 * Read from `CoreConfig` on first use only; together with debug level, it turns on the ▽/△
	 * trace lines and nesting.
	 */
	final static Lazy<Boolean> verboseLogging = new Lazy<>(new Supplier<Boolean>() {
		@Override
		public Boolean get() {
			return CoreConfig.instance.isEnableUnitTestVerboseLogging();
		}
	});

  
    /**
     * When the working directory contains `src/main/webapp` as a directory, its canonical path
     * becomes the application root. For example, `/work/app` gives `/work/app/src/main/webapp`.
     * Otherwise nothing is set.
     */
    private static void setApplicationRootPath() {
        File webAppRoot = new File(System.getProperty("user.dir"), "src/main/webapp");
        if (webAppRoot.isDirectory()) {
            try {
                SWAK.setApplicationRootPath(webAppRoot.getCanonicalPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Maven経由でのテスト実行?
     * 
     * @return Trueなら経由
     */
    public static boolean fromMaven() {
        // Any value of the `localRepository` system property counts, even an empty one.
        return System.getProperty("localRepository") != null;
    }

	/**
	 * Creates a SWAKTestRunner for a class to run
	 *
	 * @param classToRun
	 *            the test
	 * @throws InitializationError if the test class is malformed.
	 */
	public SWAKTestRunner(Class<?> classToRun) throws InitializationError {
		super(classToRun);
		// Sets a JVM-wide system property that this runner never clears, so it stays set for later
		// test classes in the same JVM.
		if (classToRun.isAnnotationPresent(BatchTester.class)) {
			System.setProperty("batch.mode", "true");
		}
	}

	class SwakRunBeforeClasses extends Statement {

		private final Statement fNext;

		private final List<FrameworkMethod> fBefores;

		SwakRunBeforeClasses(Statement next, List<FrameworkMethod> befores) {
			fNext = next;
			fBefores = befores;
		}

		@Override
		public void evaluate() throws Throwable {
			for (FrameworkMethod before : fBefores) {
				testMethodInjector.set(getTestInjector(before));
				Injector currentInjector = SWAKInjector.getInjector();
				try {
					SWAKTestInjector.setInjector(testMethodInjector.get());
					invokeStaticMethod(before);
				} finally {
					SWAKTestInjector.setInjector(currentInjector);
				}
			}
			fNext.evaluate();
		}

	}

	class SwakRunAfterClasses extends Statement {

		private final Statement fNext;

		private final List<FrameworkMethod> fAfters;

		SwakRunAfterClasses(Statement next, List<FrameworkMethod> afters) {
			fNext = next;
			fAfters = afters;
		}

		@Override
		public void evaluate() throws Throwable {
			// After-class methods run even when the tests failed, and every error is collected.
			// `assertEmpty` passes on none, rethrows a single error as is, and wraps two or more
			// in a `MultipleFailureException`.
			List<Throwable> errors = new ArrayList<>();

			try {
				fNext.evaluate();
			} catch (Throwable e) {
				errors.add(e);
			} finally {
				for (FrameworkMethod each : fAfters) {
					try {
						testMethodInjector.set(getTestInjector(each));
						Injector currentInjector = SWAKInjector.getInjector();
						try {
							SWAKTestInjector.setInjector(testMethodInjector.get());
							invokeStaticMethod(each);
						} finally {
							SWAKTestInjector.setInjector(currentInjector);
						}
					} catch (Throwable e) {
						errors.add(e);
					}
				}
			}
			// Drops this thread's method injector once class-level work is finished.
			testMethodInjector.remove();
			MultipleFailureException.assertEmpty(errors);
		}
	}

	@Override
	protected Statement withBeforeClasses(Statement statement) {
		List<FrameworkMethod> befores = getTestClass().getAnnotatedMethods(BeforeClass.class);
		// Without any `@BeforeClass` methods the statement is returned unwrapped.
		return befores.isEmpty() ? statement : new SwakRunBeforeClasses(statement, befores);
	}

	@Override
	protected Statement withAfterClasses(Statement statement) {
		List<FrameworkMethod> afters = getTestClass().getAnnotatedMethods(AfterClass.class);
		return afters.isEmpty() ? statement : new SwakRunAfterClasses(statement, afters);
	}

	@Override
	protected void validateZeroArgConstructor(List<Throwable> errors) {
		// Tests are created by the injector, so no zero-arg constructor is required.
	}

	@Override
	protected List<FrameworkMethod> computeTestMethods() {
		// Gives a fixed run order by plain string comparison, so `test10` runs before `test2`
		// because `'1'` sorts before `'2'`.
		Ordering<FrameworkMethod> byName = new Ordering<FrameworkMethod>() {
			@Override
			public int compare(FrameworkMethod o1, FrameworkMethod o2) {
				return o1.getName().compareTo(o2.getName());
			}
		};
		return byName.immutableSortedCopy(super.computeTestMethods());
	}

	@Override
	public void run(RunNotifier notifier) {
		// Captured before the swap so the root can be restored after the whole class, including
		// its rules and lifecycle methods, has run with the class injector.
		Injector currentInjector = rootInjector.get();
		try {
			SWAKTestInjector.setInjector(getTestInjector(getTestClass().getJavaClass()));
			super.run(notifier);
		} finally {
			SWAKTestInjector.setInjector(currentInjector);
		}
	}

	@Override
	protected void runChild(FrameworkMethod method, RunNotifier notifier) {
		Logger logger = LoggerFactory.getLogger(getTestClass().getJavaClass());
		Injector currentInjector = SWAKInjector.getInjector();
		try {
			// Create the test injector and make it the current one
			Injector testInjector = getTestInjector(method);
			testMethodInjector.set(testInjector);
			SWAKTestInjector.setInjector(testInjector);
			// Cleared before and after each test so collected access-log properties do not carry
			// over to the next test.
			AccessLogPropCollectorManager.clear();
			if (verboseLogging.get() && logger.isDebugEnabled()) {
				logger.debug("▽ {}", method.getName());
				TraceInterceptor.incrementNestingLevel();
			}
			try {
				Injector injector = testMethodInjector.get();
				// Scopes open on the method injector and close in reverse order (thread scope
				// first, then unit of work), even if the test throws.
				beginScopes(injector);
				try {
					super.runChild(method, notifier);
				} finally {
					endScopes(injector);
				}
			} finally {
				if (verboseLogging.get() && logger.isDebugEnabled()) {
					TraceInterceptor.decrementNestingLevel();
					logger.debug("△");
				}

				AccessLogPropCollectorManager.clear();
			}
		} finally {
			SWAKTestInjector.setInjector(currentInjector);
		}
	}

	@Override
	public Object createTest() {
		Class<?> testClass = getTestClass().getJavaClass();
		// Uses the class-level injector, so the `TestMethod` bindings of the method-level injector
		// are not part of it.
		Injector testInject = getTestInjector(testClass);
		return testInject.getInstance(testClass);
	}

	protected void beginScopes(Injector injector) {
		if (persistServiceExists.get()) {
			injector.getInstance(UnitOfWork.class).begin();
		}
		if (threadScopeExists.get()) {
			injector.getInstance(ThreadScope.class).begin();
		}
	}

	protected void endScopes(Injector injector) {
		if (threadScopeExists.get()) {
			injector.getInstance(ThreadScope.class).end();
		}
		if (persistServiceExists.get()) {
			injector.getInstance(UnitOfWork.class).end();
		}
	}

	protected Injector getTestInjector(Class<?> testClass) {
		// Cached in a static map for the life of the JVM, so each class gets one child injector
		// and its static injection is requested only once.
		if (!testInjectors.containsKey(testClass)) {
			testInjectors.put(testClass, rootInjector.get().createChildInjector(new Module[]{new JUnitModule(testClass)}));
		}
		return testInjectors.get(testClass);
	}

	/**
	 * Not cached, so every call builds a new child that binds the method's name and its `Method`
	 * under the name `TestMethod`.
	 */
	Injector getTestInjector(final FrameworkMethod testMethod) {
		return getTestInjector(testMethod.getMethod().getDeclaringClass())
				.createChildInjector(new Module[]{new AbstractModule() {
					@Override
					protected void configure() {
						bind(String.class).annotatedWith(Names.named("TestMethod")).toInstance(testMethod.getName());
						bind(Method.class).annotatedWith(Names.named("TestMethod")).toInstance(testMethod.getMethod());
					}
				}});
	}

	/**
	 * Guice Module containing test class to integrate with guice.
	 */
	private static class JUnitModule extends AbstractModule {
		private final Class<?> testClass;

		JUnitModule(Class<?> pTestClass) {
			testClass = pTestClass;
		}

		/**
		 * Binds the test class information and requests static injection
		 * for the test class.
		 */
		@Override
		protected void configure() {
			bind(String.class).annotatedWith(Names.named("TestClass")).toInstance(testClass.getName());
			bind(Class.class).annotatedWith(Names.named("TestClass")).toInstance(testClass);
			// `BatchId` is bound only for classes annotated with `BatchTester`, taking the
			// annotation's value.
			if (testClass.isAnnotationPresent(BatchTester.class)) {

				bind(String.class).annotatedWith(Names.named("BatchId")).toInstance(
						testClass.getAnnotation(BatchTester.class).value());
			}
			// Static fields of the test class are injected when this child injector is created.
			requestStaticInjection(testClass);
		}
	}

	/**
	 * Relies on `testMethodInjector` having been set by the caller. Scopes open before the
	 * optional transaction begins, and the commit happens only after the method returns normally.
	 */
	void invokeStaticMethod(FrameworkMethod method) throws Throwable {
		Logger logger = LoggerFactory.getLogger(method.getMethod().getDeclaringClass());
		if (verboseLogging.get() && logger.isDebugEnabled()) {
			logger.debug("▽ {}", method.getName());
			TraceInterceptor.incrementNestingLevel();
		}
		boolean transactional = false;
		if (transactionalExists) {
			transactional = method.getMethod().isAnnotationPresent(Transactional.class);
		}
		AccessLogPropCollectorManager.clear();
		try {
			Injector injector = testMethodInjector.get();
			beginScopes(injector);
			try {
				if (transactional) {
					injector.getInstance(EntityManager.class).getTransaction().begin();
				}
				try {
					// The receiver is `null` because lifecycle methods are static.
					method.invokeExplosively(null);
					if (transactional) {
						injector.getInstance(EntityManager.class).getTransaction().commit();
					}
				} catch (Throwable t) {
					log.warn("Exception was catched.", t);
					if (transactional) {
						EntityTransaction transaction = injector.getInstance(EntityManager.class).getTransaction();
						// Rolls back only a transaction that is still active, then the original
						// throwable is rethrown.
						if (transaction.isActive()) {
							transaction.rollback();
						}
					}
					throw t;
				}
			} finally {
				endScopes(injector);
			}
		} finally {
			AccessLogPropCollectorManager.clear();
			if (verboseLogging.get() && logger.isDebugEnabled()) {
				TraceInterceptor.decrementNestingLevel();
				logger.debug("△");
			}
		}
	}
}
