/*
 * Carries one batch request: the sync or async flag, the return flag, the batch definition and the
 * parameter bean. The package-private constructor reads these from a BatchConnection in a fixed
 * order, resolving a definition id through Configuration and building the parameter bean from a
 * "name=value,..." string when one is sent. toCommandLine turns the definition id and bean back
 * into a command line, which BatchScope.begin stores for the Parser to read inside the job's
 * scope.
 */
package jp.co.ixdenix.swak.batch.service;

import com.google.common.base.Strings;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import jp.co.ixdenix.swak.batch.config.Configuration;
import jp.co.ixdenix.swak.batch.engine.BatchConnection;
import jp.co.ixdenix.swak.batch.engine.BatchDef;
import jp.co.ixdenix.swak.batch.engine.BatchParam;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchException;
import jp.co.ixdenix.swak.batch.exception.IllegalBatchParameterException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessException;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.bean.BeanUtil;
import jp.co.ixdenix.swak.util.comparator.PropertyNameComparator;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;

/**
 * 機能要求時に渡されたバッチの実行パラメータ情報。
 *
 * <p>コマンドライン等の実行時条件。
 *
 */
public class BatchJobInfo {
    /** ログ出力クラス。 */
    private static final Logger log = LoggerFactory.getLogger(BatchJobInfo.class);

    /** 実行モード。非同期の場合は true、同期の場合は false。 */
    private final boolean asynchronous;
    /** 戻り値有無。 */
    private final boolean returnable;
    /** バッチ機能定義。 */
    private final BatchDef batchDef;
    /** バッチパラメータBean。 */
    private final BatchParam batchParam;

    /**
     * コンストラクタ。
     *
     * @param con コネクション
     * @throws IOException 入出力例外
     * @throws IllegalBatchException 不正な機能要求
     */
    BatchJobInfo(final BatchConnection con) throws IOException, IllegalBatchException {
        // 実行モード
        asynchronous = (Boolean) con.read();
        // The four reads must follow the order the client writes them: asynchronous flag,
        // returnable flag, definition, parameters.
        returnable = (Boolean) con.read();

        final Object batch = con.read();
        final Object params = con.read();

        // バッチ機能定義
        if (batch instanceof String) {
            // A String is a batch id looked up in Configuration; any other object is cast to a
            // ready BatchDef.
            batchDef = Configuration.getBatchDef((String) batch);
        } else {
            batchDef = (BatchDef) batch;
        }

        // バッチパラメータBean
        if (params instanceof String) {
            final String paramBeanClassName;
            // The definition's own bean class wins over the default, e.g. an empty paramBeanClass
            // with a default set uses the default; with neither, a parameter string is rejected.
            if (Strings.isNullOrEmpty(batchDef.getParamBeanClass())) {
                paramBeanClassName = batchDef.getDefaultParamBeanClass();
            } else {
                paramBeanClassName = batchDef.getParamBeanClass();
            }
            if (Strings.isNullOrEmpty(paramBeanClassName)) {
                throw new IllegalBatchException("パラメータの存在しないバッチ処理にパラメータを指定しています。");
            } else {
                // The bean is created through its no-argument constructor; load or instantiation
                // failures are rethrown unchecked.
                try {
                    // バッチパラメータBeanのクラス名が指定された場合
                    batchParam = (BatchParam) Class.forName(paramBeanClassName).newInstance();
                } catch (final ClassNotFoundException e) {
                    throw new RuntimeException(e);
                } catch (final InstantiationException e) {
                    throw new RuntimeException(e);
                } catch (final IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }

            // パラメータの解析
            final BeanAccessor beanAccessor = SWAKInjector.getInstance(BeanAccessor.class);
            // Each comma-separated item sets one property, so a value cannot contain a comma.
            // Splitting at the first '=' keeps later ones in the value: "a=1,b=x=y,c" sets a to
            // "1", b to "x=y" and c to null.
            for (final String param : ((String) params).split(",")) {
                final String[] pv = param.split("=", 2);
                try {
                    // An empty value ("k=" or "k") sets null, as Parser does.
                    beanAccessor.setProperty(batchParam, pv[0], pv.length > 1 && pv[1].length() > 0 ? pv[1] : null);
                } catch (final BeanAccessException e) {
                    throw new IllegalBatchParameterException(pv[0] + " : " + e.getMessage());
                }
            }
        } else {
            // Non-String parameters are used as the bean directly, including null when the request
            // carries none.
            batchParam = (BatchParam) params;
        }

        log.trace("{}", this);
    }

    /** コンストラクタ。 */
    @Deprecated
    public BatchJobInfo(final String batchId) {
        // Builds a request with only a batch id: no parameter bean, synchronous, no return value,
        // so toCommandLine yields just the id.
        this.batchDef = new BatchDef() {
            private static final long serialVersionUID = 8130179295622126398L;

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
                return null;
            }

            @Override
            public String getBatchId() {
                return batchId;
            }

        };
        batchParam = null;
        asynchronous = false;
        returnable = false;
    }

    /** @return この機能要求のコマンドラインを返す。 */
    public String toCommandLine() {
        final StringBuilder sb = new StringBuilder(batchDef.getBatchId());

        if (batchParam != null) {
            // Properties are sorted with PropertyNameComparator so one bean always gives the same
            // command line; the "class" property from getClass and null values are skipped.
            final PropertyDescriptor[] props = PropertyUtils.getPropertyDescriptors(batchParam);
            Arrays.sort(props, PropertyNameComparator.instance);

            // baseLength marks the end of the id, so the first parameter gets a space and later
            // ones a comma: id "B001" with a=1, b=null, c="x" in that order gives "B001 a=1,c=x".
            final int baseLength = sb.length();
            for (final PropertyDescriptor prop : props) {
                if (!prop.getName().equals("class")) {
                    final Object value;
                    try {
                        value = PropertyUtils.getProperty(batchParam, prop.getName());
                    } catch (final IllegalAccessException e) {
                        throw new RuntimeException(e);
                    } catch (final InvocationTargetException e) {
                        throw new RuntimeException(e);
                    } catch (final NoSuchMethodException e) {
                        throw new RuntimeException(e);
                    }
                    if (value != null) {
                        // A bean with no value set gives no parameters, not a trailing space.
                        sb.append(sb.length() > baseLength ? ',' : ' ');
                        sb.append(prop.getName());
                        sb.append('=');
                        sb.append(value.toString());
                    }
                }
            }
        }

        return sb.toString();
    }

    /** @return このインスタンスの文字列表現を返す。 */
    @Override
    public String toString() {
        return BeanUtil.toString(this, true);
    }

    /** @return バッチパラメータBeanのクラス。 */
    @SuppressWarnings("unchecked")
    public Class<BatchParam> getBatchParamClass() {
        // Null when no bean was given, as with the id-only constructor or a request sent without
        // parameters.
        return batchParam == null ? null : (Class<BatchParam>) batchParam.getClass();
    }

    /** @return バッチパラメータBean。 */
    public BatchParam getBatchParam() {
        return batchParam;
    }

    /**
     * 同期・非同期実行の種別を取得する。
     *
     * @return 同期・非同期実行の種別
     */
    public boolean isAsynchronous() {
        return asynchronous;
    }

    /**
     * 正常終了時の戻り値の有無を取得する。
     *
     * @return 正常終了時の戻り値の有無
     */
    public boolean isReturnable() {
        return returnable;
    }

    /**
     * 機能定義を取得する。
     *
     * @return 機能定義
     */
    public BatchDef getBatchDef() {
        return batchDef;
    }

}
