/*
 * Binds the trace configuration and, when tracing is enabled, attaches TraceInterceptor to the
 * methods chosen by two matchers. The method matcher first asks the class matcher about the
 * declaring class, then applies method-level exclusions. Both matchers build a TraceTargetResult
 * whose reason text appears in the trace log. The public isTraceTarget* methods return the same
 * decisions, and superClasses supplies the class-hierarchy walk that the class matcher uses.
 */
package jp.co.ixdenix.swak.core.inject;

import com.google.common.base.Strings;
import com.google.inject.matcher.AbstractMatcher;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Iterator;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.configuration.TraceConfig;
import jp.co.ixdenix.swak.core.exception.ExNullArgumentException;
import jp.co.ixdenix.swak.core.inject.annotation.ExcludeTraceLog;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;

/**
 * トレースモジュール.
 */
public class TraceModule extends AbstractSWAKModule {

	/**
	 * Shared static instances let the method matcher reuse the class matcher, and make the public
	 * helpers give the same answers Guice gets.
	 */
	static final TraceTargetClassMatcher classMatcher = new TraceTargetClassMatcher();
	static final TraceTargetMethodMatcher methodMatcher = new TraceTargetMethodMatcher();

	/** ログ出力時に右パディングするマッチャ文字列サイズ. */
	static final int matcherLength = 80;

	@Override
	protected void configure() {

		// Bound before the enabled check, so TraceConfig stays injectable even with tracing off.
		bindInstance(TraceConfig.instance);

		/** トレース無効化の場合は何もしない.  */
		if (!TraceConfig.instance.isTraceEnabled()) {
			return;
		}

		// methodMatcher re-checks the declaring class, which for an inherited method can be a
		// superclass rather than the bound class.
		bindInterceptor(classMatcher, methodMatcher
				, TraceInterceptor.instance
		);
	}

	static final Logger log = LoggerFactory.getLogger(TraceModule.class);

	/**
	 * マッチ判定結果.
	 */
	@Data
	@AllArgsConstructor
	public static class TraceTargetResult {

		/** マッチするか. */
		private boolean matches;

		/** マッチ理由. */
		private String reason;
	}

	/**
	 * マッチャの基底.
	 * @param <T> マッチ判定対象の型
	 */
	abstract static class AbstractTraceTargetMatcher<T> extends AbstractMatcher<T>  {

		/**
		 * マッチ判定.
		 * @param pTarget 対象
		 * @return 判定結果
		 */
		abstract TraceTargetResult isMatch(final T pTarget);

		protected String getReason(final TraceTargetResult result) {
			// Wraps a reason in parentheses for the log line, for example "(implements
			// Serializable)"; a null or empty reason adds nothing.
			return Strings.isNullOrEmpty(result.getReason()) ? "" : "(" + result.getReason() + ")";
		}
	}

	/**
	 * クラスに対するマッチャ.
	 */
	static class TraceTargetClassMatcher extends AbstractTraceTargetMatcher<Class<?>> {
		@Override
		public boolean matches(final Class<?> t) {
			final TraceTargetResult result = isMatch(t);

			if (TraceModule.log.isTraceEnabled()) {
				// The label is padded to matcherLength (80) characters so the results align in one
				// column.
				log.trace(Strings.padEnd(" ClassMatcher#matches(" + t.getSimpleName() + ")", matcherLength, ' ') + " : {}{}", result.isMatches(), getReason(result));
			}

			return result.isMatches();
		}

		/**
		 * マッチするかのdetails情報.
		 * @param t 対象クラス
		 * @return <code>TraceTargetResult</code>
		 */
		TraceTargetResult isMatch(final Class<?> t) {

			/** 明示的に含むクラスの場合は true . */
			for (final String includeClass : TraceConfig.instance.getIncludeClasses()) {
				// Matching is by exact fully qualified name, and it overrides every later rule,
				// including the Serializable and package exclusions.
				if (t.getName().equals(includeClass)) {
					return new TraceTargetResult(true, "includeClasses : " + t.getSimpleName());
				}
			}

			/** Serializable実装クラスは除外. */
			if (Serializable.class.isAssignableFrom(t)) {
				return new TraceTargetResult(false, "implements Serializable");
			}

			/** 除外パッケージは除外. */
			for (final String excludePackage : TraceConfig.instance.getExcludePackages()) {
				// The appended dot makes this a package-prefix test: "a.b" excludes "a.b.C" and
				// "a.b.d.E" but not "a.bc.D".
				if (t.getName().startsWith(excludePackage + ".")) {
					return new TraceTargetResult(false, "excludePackages : " + excludePackage);
				}
			}


			/** @ExcludeTraceLog が付加されているクラス/インタフェースは除外. */
			for (final Class<?> cls : superClasses(t, true)) {

				/** @ExcludeTraceLog が付加されているクラスは除外. */
				if (cls.isAnnotationPresent(ExcludeTraceLog.class)) {
					// Runs for t and then each superclass up to Object; within each class the
					// checks below run in order, and the first hit decides.
					return new TraceTargetResult(false, "@ExcludeTraceLog on " + cls.getSimpleName());
				}

				/** インターフェースも対象 @ExcludeTraceLog が付加されているクラスは除外. */
				for (final Class<?> i : cls.getInterfaces()) {
					// Only the interfaces each class declares directly are checked, not the
					// interfaces those interfaces extend.
					if (i.isAnnotationPresent(ExcludeTraceLog.class)) {
						return new TraceTargetResult(false, "@ExcludeTraceLog on " + i.getSimpleName());
					}

					/** 除外対象クラスは除外  */
					if (isExcludeClass(i.getName())) {
						return new TraceTargetResult(false, "excludeClasses : " + i.getSimpleName());
					}
				}

				/** 除外対象クラスは除外  */
				if (isExcludeClass(cls.getName())) {
					return new TraceTargetResult(false, "excludeClasses : " + cls.getSimpleName());
				}

				for (final Annotation a : cls.getAnnotations()) {

					/** 除外対象クラスは除外  */
					if (isExcludeClass(a.annotationType().getName())) {
						// An excludeClasses entry that names an annotation type excludes any class
						// in the chain whose runtime annotations include it.
						return new TraceTargetResult(false, "excludeClasses : " + a.annotationType().getSimpleName());
					}
				}
			}

			// No rule fired, so the class is traced; the null reason adds nothing to the log.
			return new TraceTargetResult(true, null);
		}

		private static boolean isExcludeClass(final String pClsName) {
			for (final String excludeClass : TraceConfig.instance.getExcludeClasses()) {
				// Exact name equality only; entries have no wildcard or prefix form.
				if (pClsName.equals(excludeClass)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * メソッドに対するマッチャ.
	 */
	static class TraceTargetMethodMatcher extends AbstractTraceTargetMatcher<Method> {
		@Override
		public boolean matches(final Method m) {
			final TraceTargetResult result = isMatch(m);

			if (TraceModule.log.isTraceEnabled()) {
				log.trace(
						Strings.padEnd("MethodMatcher#matches(" + getMethodName(m) + ")", matcherLength, ' ') + " : {}{}"
						, result.isMatches(), getReason(result));
			}

			return result.isMatches();
		}

		/**
		 * マッチするかのdetails情報.
		 * @param m 対象メソッド
		 * @return <code>TraceTargetResult</code>
		 */
		TraceTargetResult isMatch(final Method m) {
			/** クラスがトレース対象かを判定.  */
			final boolean matches = classMatcher.matches(m.getDeclaringClass());
			if (!matches) {
				// matches() is used rather than isMatch(), so each method check also writes the
				// class matcher's trace line.
				return new TraceTargetResult(matches, "ClassMatcher's result");
			}

			/** @ExcludeTraceLog が付加されているメソッドは除外.  */
			if (m.isAnnotationPresent(ExcludeTraceLog.class)) {
				/** includeClasses に明示されている場合はマッチ対象とする.  */
				for (final String includeClass : TraceConfig.instance.getIncludeClasses()) {
					// An includeClasses entry overrides a method-level @ExcludeTraceLog only when
					// it names the method's declaring class.
					if (m.getDeclaringClass().getName().equals(includeClass)) {
						return new TraceTargetResult(true, "includeClass : " + m.getDeclaringClass().getSimpleName());
					}
				}
				// The reason string is built only when trace logging is on; otherwise the result
				// carries a null reason.
				return new TraceTargetResult(false, TraceModule.log.isTraceEnabled() ? "@ExcludeTraceLog on " + getMethodName(m) : null);
			}

			/** 合成メソッドは除外.  */
			if (m.isSynthetic()) {
				// Compiler-generated methods, such as bridge methods, are not traced.
				return new TraceTargetResult(false, TraceModule.log.isTraceEnabled() ? getMethodName(m) + " is synthetic" : null);
			}

			return new TraceTargetResult(true, null);
		}

		private static String getMethodName(final Method m) {
			// Keeps the text after the last '.' in the method name. For a plain name like "run",
			// lastIndexOf gives -1, so the whole name is kept, giving "Foo#run".
			return m.getDeclaringClass().getSimpleName() + "#" + m.getName().substring(m.getName().lastIndexOf('.') + 1, m.getName().length());
		}
	}

	static <T> Iterable<Class<? super T>> superClasses(final Class<T> baseClass, final boolean withBaseClass) {
		if (baseClass == null) {
			// A null is rejected when the Iterable is created, not when it is iterated.
			throw new ExNullArgumentException("baseClass");
		}
		return new Iterable<Class<? super T>>() {
			@Override
			public Iterator<Class<? super T>> iterator() {
				return new Iterator<Class<? super T>>() {
					// Each iterator() call starts a fresh walk, at baseClass or at its superclass
					// depending on withBaseClass.
					private Class<? super T> cls = withBaseClass ? baseClass : baseClass.getSuperclass();

					@Override
					public boolean hasNext() {
						return cls != null;
					}

					@Override
					public Class<? super T> next() {
						try {
							return cls;
						} finally {
							// The finally advances the cursor after the return value has been
							// fixed, so next() yields the current class and moves one step up.
							cls = cls.getSuperclass();
						}
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	/**
	 * 対象クラスがトレース対象かのマッチ結果を返却.
	 * @param cls クラス
	 * @return マッチ結果
	 */
	public static TraceTargetResult isTraceTargetClass(final Class<?> cls) {
		// Returns the decision without the log line that matches() writes.
		return classMatcher.isMatch(cls);
	}

	/**
	 * 対象メソッドがトレース対象かのマッチ結果を返却.
	 * @param method メソッド
	 * @return マッチ結果
	 */
	public static TraceTargetResult isTraceTargetMethod(final Method method) {
		// The class part is still decided through classMatcher.matches, so that class trace line
		// is still logged.
		return methodMatcher.isMatch(method);
	}
}
