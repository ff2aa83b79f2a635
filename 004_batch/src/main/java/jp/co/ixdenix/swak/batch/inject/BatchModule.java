/*
 * Configures the Guice injector for the batch server: it binds the system config, the definition
 * loader and the scope annotations, and provides per-job values. Inside a job's scope the provider
 * methods form a chain. The command line stored by BatchScope.begin yields the BatchDef, and the
 * BatchDef with the command line yields the target class and its method; the batch id comes from
 * the same BatchDef, and a fresh job id is drawn for each scope. A command line of "junit" makes
 * BatchDef resolution use the injected test class and its @BatchTester id instead of the Parser.
 */
package jp.co.ixdenix.swak.batch.inject;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.inject.Provides;
import com.google.inject.servlet.SessionScoped;

import java.lang.reflect.Method;

import javax.inject.Named;

import jp.co.ixdenix.swak.batch.annotation.BatchScoped;
import jp.co.ixdenix.swak.batch.annotation.Execute;
import jp.co.ixdenix.swak.batch.config.BatchDefLoader;
import jp.co.ixdenix.swak.batch.config.DefaultBatchConfigLoader;
import jp.co.ixdenix.swak.batch.config.SystemConfig;
import jp.co.ixdenix.swak.batch.engine.BatchDef;
import jp.co.ixdenix.swak.batch.engine.Parser;
import jp.co.ixdenix.swak.batch.exception.BatchException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchIdException;
import jp.co.ixdenix.swak.batch.inject.scope.BatchScope;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.test.BatchTester;
import jp.co.ixdenix.swak.uniquekey.TimeBaseUniqueKeyGenerator;
import jp.co.ixdenix.swak.uniquekey.UniqueKeyGenerator;
import jp.co.ixdenix.swak.uniquekey.inject.UniqueKeyGeneratorModule;
import jp.co.ixdenix.swak.util.string.StringUtil;

import org.slf4j.Logger;

/**
 * Guiceインジェクタの基本設定を提供する。
 *
 */
public class BatchModule extends UniqueKeyGeneratorModule {

    /** ログ出力クラス。 */
    private static final Logger log = LoggerFactory.getLogger(BatchModule.class);

    /** デフォルトのメソッド名。 */
    private static final String DEFAULT_METHODE = "execute";

    /**
     * Guiceモジュールバインド。
     *
     * @see com.google.inject.AbstractModule#configure()
     */
    @Override
    protected void configure() {
        // Runs the parent module's bindings first. Below, BatchScoped and SessionScoped both map
        // to the single BatchScope.INSTANCE, so objects under either annotation share one
        // per-thread map and are dropped together by BatchScope.end.
        super.configure();
        bindInstance(SystemConfig.instance);

        // バインドスコープ登録
        bindScope(BatchScoped.class, BatchScope.INSTANCE);
        // セッションスコープ（Credentials 等）はバッチではジョブ単位
        bindScope(SessionScoped.class, BatchScope.INSTANCE);

        // バッチ機能定義ロード用クラス指定。
        bind(BatchDefLoader.class).to(getBatchConfigLoaderClass());
    }

    /**
     * バッチ機能定義ロード用クラスを返す。
     *
     * @return バッチ機能定義ロード用クラス
     */
    protected Class<? extends BatchDefLoader> getBatchConfigLoaderClass() {
        // Subclasses can return another loader class; configure binds BatchDefLoader to whatever
        // this returns, and the junit path in provideBatchDef loads definitions through that
        // binding.
        return DefaultBatchConfigLoader.class;
    }

    /** @return ユニークキージェネレータ。 */
    protected UniqueKeyGenerator getUniqueKeyGenerator() {
        return new TimeBaseUniqueKeyGenerator();
    }

    /** {@literal @Named("batchServerPort")} アノテーションが付与されたインスタンス変数にバインドする。 */
    @Provides
    @Named("batchServerPort")
    protected int provideBatchServerPort(final SystemConfig sysConf) {
        // Unscoped, so the port is read from SystemConfig on every injection; Listener takes it to
        // open its server socket.
        return sysConf.getPort();
    }

    /** {@literal @Named("batchJobId")} アノテーションが付与されたインスタンス変数にバインドする。 */
    @Provides
    @Named("batchJobId")
    @BatchScoped
    protected String provideBatchJobId(final UniqueKeyGenerator keyGenerator) {
        // Because the provider is @BatchScoped, the key is generated once per job scope and every
        // injection in that job sees the same id; a new scope on the thread gets a new one.
        return keyGenerator.generateUniqueKey();
    }

    /**
     * {@code @Named("batchId")} アノテーションが付与されたインスタンス変数にバインドする。
     */
    @Provides
    @Named("batchId")
    @BatchScoped
    protected String provideBatchId(final BatchDef batchConfig) {
        // Follows whatever provideBatchDef resolved for this scope, including the junit stub whose
        // id is the test class's simple name.
        return batchConfig.getBatchId();
    }

    /** {@literal @Named("commandLine")} アノテーションが付与されたインスタンス変数にバインドする。 */
    @Provides
    @Named("commandLine")
    @BatchScoped
    protected String provideCommandLine(final BatchScope batchScope) {
        // Reads the entry stored under "commandLine" by BatchScope.begin, which
        // BatchJobInfo.toCommandLine built, e.g. "B001 a=1,c=x".
        return batchScope.getCommandLine();
    }

    /** {@literal @BatchScoped} アノテーションが付与されたインスタンス変数（{@link BatchDef}）にバインドする。 */
    @Provides
    @BatchScoped
    protected BatchDef provideBatchDef(final Parser parser, @Named("commandLine") final String commandLine) {
        try {
            // The literal "junit" marks a test run: the definition is found from the @BatchTester
            // id on the class bound as the String named "TestClass" rather than by parsing.
            if (commandLine != null && commandLine.equals("junit")) {
                // Loads the test class by name, wrapping ClassNotFoundException in
                // RuntimeException, then maps it to its @BatchTester value, or to absent when the
                // annotation is missing; orNull turns absent into null for the check below.
                final String targetBatchId = Optional
                        .fromNullable(SWAKInjector.getInstance(String.class, "TestClass"))
                        .transform(new Function<String, Class<?>>() {
                            /** JUnitTest クラス */
                            public Class<?> apply(final String testClassName) {
                                Class<?> testClass;
                                try {
                                    testClass = Class.forName(testClassName);
                                } catch (final ClassNotFoundException e) {
                                    throw new RuntimeException(e);
                                }
                                return testClass;
                            }
                        }).transform(new Function<Class<?>, Optional<String>>() {
                            /** バッチ機能ID */
                            public Optional<String> apply(final Class<?> testClass) {
                                return Optional.fromNullable(testClass.getAnnotation(BatchTester.class))
                                        .transform(new Function<BatchTester, Optional<String>>() {
                                            public Optional<String> apply(final BatchTester batchTester) {
                                                return Optional.of(batchTester.value());
                                            }
                                        }).or(Optional.<String> absent());
                            }
                        }).get().orNull();

                if (targetBatchId == null) {
                    log.warn("バッチ用 JUnitTest クラスに @BatchTester(\"バッチ機能ID\") アノテーションが指定されていません。"
                            + "バッチ機能定義が特定できないので BatchParam （バッチパラメータBean）の実装クラスが解決できません（BatchParam にインジェクトできません）。");
                    // Without an id a stub definition is returned: no parameter bean, no method
                    // name, not multiplex, the test class as its class name, so provideBatchMethod
                    // falls back to @Execute or execute.
                    return new BatchDef() {
                        private static final long serialVersionUID = -7595261581685583005L;

                        private String testClassName = SWAKInjector.getInstance(String.class, "TestClass");

                        @Override
                        public boolean isMultiplex() {
                            return false;
                        }

                        /** Return null. */
                        @Override
                        public String getParamBeanClass() {
                            return null;
                        }

                        /** Return null. */
                        @Override
                        public String getMethodName() {
                            return null;
                        }

                        /** Return null. */
                        @Override
                        public String getDefaultParamBeanClass() {
                            return null;
                        }

                        @Override
                        public String getClassName() {
                            return testClassName;
                        }

                        @Override
                        public String getBatchId() {
                            // Keeps the text after the last dot, e.g. "a.b.FooTest" gives
                            // "FooTest"; with no dot lastIndexOf returns -1, so the whole name is
                            // kept.
                            return testClassName.substring(testClassName.lastIndexOf('.') + 1);
                        }
                    };
                }

                // 指定されたバッチ機能IDのバッチ機能定義を検索する
                for (final BatchDef batchDef : SWAKInjector.getInstance(BatchDefLoader.class).load()) {
                    // The first loaded definition whose batch id equals the annotation value
                    // exactly is used; if none matches, the RuntimeException below is thrown.
                    if (batchDef.getBatchId().equals(targetBatchId)) {
                        return batchDef;
                    }
                }
                throw new RuntimeException("機能ID=" + StringUtil.quote(targetBatchId) + " のバッチ機能定義が見つかりません。" + "@BatchTester(\"バッチ機能ID\") アノテーションに指定した「バッチ機能ID」を確認してください。"
                        + "また、AM_Batch 等の機能定義テーブルに必要なレコードが存在するか確認してください。");
            }
            // Outside test runs the Parser turns the command line into the definition; an
            // IllegalBatchIdException from it is rethrown unchecked, as a provider method cannot
            // declare it.
            return parser.parseConfig(commandLine);
        } catch (IllegalBatchIdException e) {
            throw new RuntimeException(e);
        }
    }

    /** {@literal @Named("batchMethod")} アノテーションが付与されたインスタンス変数にバインドする。 */
    @Provides
    @Named("batchMethod")
    @BatchScoped
    protected Method provideBatchMethod(final Parser parser, @Named("commandLine") final String commandLine,
            final BatchDef batchConfig) {
        // The Parser resolves the class to run from the same command line and definition that
        // provideBatchDef gave this scope.
        try {
            // バッチ対象クラスを取得する。
            final Class<?> batchClass = parser.parse(commandLine, batchConfig);

            Method method;

            // メソッド名設定あり
            final String methodName = batchConfig.getMethodName();
            // Resolution order is the configured method name, then a public method carrying
            // @Execute, then a public method named execute. A configured name must match an
            // existing public no-argument method, since getMethodByName turns a missing one into
            // IllegalBatchException, which the catch wraps.
            if (Strings.isNullOrEmpty(methodName)) {
                method = null;
            } else {
                method = getMethodByName(batchClass, methodName);
            }

            // @Execute 設定を持つメソッドの取得
            if (method == null) {
                method = getMethodByAnnotation(batchClass);
            }

            // デフォルトの execute メソッドの取得
            if (method == null) {
                method = getMethodByName(batchClass, DEFAULT_METHODE);
            }

            // メソッドが特定できない場合は例外
            if (method == null) {
                throw new IllegalBatchException("No executable method found.");
            }
            return method;

        } catch (BatchException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 指定されたクラスからメソッドを取得する。特定できない場合は例外をスローする。
     *
     * @param batchClass バッチ対象クラス
     * @param methodName メソッド名
     * @return メソッド
     * @throws IllegalBatchException メソッドが取得出来ない場合
     */
    private static Method getMethodByName(final Class<?> batchClass, final String methodName)
            throws IllegalBatchException {
        try {
            // getMethod with no parameter types only matches a public method, inherited ones
            // included, that takes no arguments, so execute(String) would not match.
            return batchClass.getMethod(methodName);
        } catch (final SecurityException e) {
            throw new IllegalBatchException(e);
        } catch (final NoSuchMethodException e) {
            throw new IllegalBatchException(e);
        }
    }

    /**
     * 指定されたクラスから @Execute アノテーションが付与されたメソッドを取得する。
     *
     * @param batchClass バッチ対象クラス
     * @return メソッド
     */
    private static Method getMethodByAnnotation(final Class<?> batchClass) {
        // getMethods returns public methods, inherited ones included, in no specified order, so
        // with several @Execute methods the one returned is whichever comes first in that order.
        for (final Method m : batchClass.getMethods()) {
            if (m.isAnnotationPresent(Execute.class)) {
                return m;
            }
        }
        return null;
    }
}
