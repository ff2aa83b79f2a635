/*
 * A Guice method interceptor that, with DEBUG on, logs the UI bean named by the declaring action's
 * @UIBean before and after each intercepted method. All logUiBean overloads funnel into the
 * four-argument form. At DEBUG it writes one BeanUtil.toString line. At TRACE it passes a handler
 * to the two-argument form, which walks the readable properties with pageNo first, pads names to
 * the longest, and lists DataSource rows up to 20. The nesting level of TraceInterceptor is raised
 * around the dump and restored in finally.
 */
package jp.co.ixdenix.swak.web.aop;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.google.inject.matcher.AbstractMatcher;
import com.google.inject.matcher.Matcher;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.inject.Singleton;
import javax.persistence.Transient;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.bean.BeanUtil;
import jp.co.ixdenix.swak.util.comparator.PropertyNameComparator;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;
import jp.co.ixdenix.swak.util.string.DebugUtil;
import jp.co.ixdenix.swak.util.string.StringUtil;
import jp.co.ixdenix.swak.web.config.annotations.UIBean;
import jp.co.ixdenix.swak.web.ui.DataSource;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;

/**
 * UiBean アノテーションが付与された Action に DEBUG ログ出力をインターセプトする。<br>
 * UI Bean とはアクションが保持する画面項目バインド用のプロパティを持つ JavaBean を指す。<br>
 * <ul>
 * <li>ログ出力時点で「UiBean の中身全プロパティ値」と「DataSource<Bean> のサイズとそのリスト内容」
 * を（最大20件分）をロギングする。
 * <li>出力はインターセプトしたメソッドの実行前後に行う。
 * <li>出力対象項目の順序は pageNo を先頭とし、他はプロパティ名の順序に従う。
 * <li>{@link javax.persistence.Transient} が付与されている項目は出力しない。
 * </ul>
 */
@Singleton
public class UiBeanLogger implements MethodInterceptor {

	/**
	 * ログ出力のデータソースリストの最大出力件数
	 */
	private static final int DATA_SOURCE_LOG_MAX_COUNT = 20;

	/**
	 * ロガーインスタンス
	 */
	static final Logger logger = LoggerFactory.getLogger(UiBeanLogger.class);

	/**
	 * 単一のインスタンス
	 */
	public static final UiBeanLogger instance = new UiBeanLogger();

	/**
	 * インターセプション対象を @UIBean アノテーションが付与されたアクションとして判定するマッチャー<br>
	 */
	public static final Matcher<Class<?>> actionClassMatcher =
			new AbstractMatcher<Class<?>>() {
				public boolean matches(Class<?> pClass) {
					return pClass.isAnnotationPresent(UIBean.class);
				}
			};

	/**
	 * インターセプション対象を @UIBean アノテーションが付与されたアクションのイベントハンドラとして判定するマッチャー<br>
	 */
	public static final Matcher<Method> eventHandlerMethodMatcher =
			new AbstractMatcher<Method>() {
				public boolean matches(Method pMethod) {
					// Only the declaring class is checked, so a method inherited from an
					// unannotated superclass is not matched even when the subclass has @UIBean.
					return pMethod.getDeclaringClass().isAnnotationPresent(UIBean.class);
				}
			};

	/**
	 * 外部からのインスタンス化を禁止する
	 */
	private UiBeanLogger() {
	}

	/**
	 * Action インスタンスの UIBean アノテーションから UI Bean Class を取得して、UI Bean インスタンスに
	 * ログ出力を適用する。<br>
	 */
	public Object invoke(MethodInvocation pInvocation) throws Throwable {
		Object returnObject = null;
		// With DEBUG off the call proceeds without resolving the bean. The same bean instance is
		// logged before and after, so the second log shows changes the handler made. If proceed
		// throws, the after log is skipped.
		if (logger.isDebugEnabled()) {
			String methodName
					= pInvocation.getMethod().getDeclaringClass().getSimpleName()
					+ '#'
					+ pInvocation.getMethod().getName() + "()";
			// UIBean アノテーションに登録された UI Bean Class を取得する
			Class<?> uiBeanClass = pInvocation.getMethod()
					.getDeclaringClass().getAnnotation(UIBean.class).beanClass();
			Object uiBean = SWAKInjector.getInstance(uiBeanClass);
			logUiBean(uiBeanClass, uiBean, methodName + " 実行前");
			returnObject = pInvocation.proceed();
			logUiBean(uiBeanClass, uiBean, methodName + " 実行後");
		} else {
			returnObject = pInvocation.proceed();
		}
		return returnObject;
	}

	/**
	 * @param uiBean UI Bean
	 * @param pTitle title to be displayed
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void logUiBean(Object uiBean, String pTitle)
			throws IllegalAccessException, InvocationTargetException {
		logUiBean(logger, null, uiBean, pTitle);
	}

	/**
	 * @param uiBeanClass UI Bean Class
	 * @param uiBean UI Bean
	 * @param pTitle title to be displayed
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void logUiBean(Class<?> uiBeanClass, Object uiBean, String pTitle)
			throws IllegalAccessException, InvocationTargetException {
		logUiBean(logger, uiBeanClass, uiBean, pTitle);
	}

	/**
	 * @param log logger instance
	 * @param uiBean UI Bean
	 * @param pTitle title to be displayed
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void logUiBean(Logger log, Object uiBean, String pTitle)
			throws IllegalAccessException, InvocationTargetException {
		logUiBean(log, null, uiBean, pTitle);
	}

	/**
	 * UI Bean 全プロパティを項目名をキーに「項目名＝項目値」の形式でログ出力する。<br>
	 *
	 * @param log
	 *            logger instance
	 * @param uiBeanClass
	 *            UI Bean Class
	 * @param uiBean
	 *            UI Bean
	 * @param pTitle
	 *            title to be displayed
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static void logUiBean(Logger log, Class<?> uiBeanClass, Object uiBean, String pTitle)
			throws IllegalAccessException, InvocationTargetException {
		// The checks run in order. DEBUG off logs nothing. A null bean logs one line naming its
		// class when known. DEBUG without TRACE logs a single summary line. Only TRACE produces
		// the per-property dump.
		if (!log.isDebugEnabled()) {
			return;
		}
		if (uiBean == null) {
			if(uiBeanClass == null){
				log.debug("◇ uiBean is null");
			}else{
				log.debug("◇ uiBean : {} is null", uiBeanClass.getSimpleName());
			}
			return;
		}
		if (!log.isTraceEnabled()) {
			log.debug("◇ {} UiBean : {}", pTitle, BeanUtil.toString(uiBean));
			return;
		}

		log.trace("▽ {} UiBean : {}", pTitle, uiBean);
		// log message indentation process
		TraceInterceptor.incrementNestingLevel();
		// The increment comes before try and the decrement sits in finally, so the indentation
		// level is restored even when a getter throws.
		try {
			logUiBean(uiBean, new UiBeanLoggingHandler() {
				private int maxLength;

				@Override
				public void preprocess(Iterable<PropertyDescriptor> props) {
					// The width covers every filtered property, including ones later skipped. With
					// names pageNo and customerName the width is 12, so pageNo prints padded with
					// six spaces.
					maxLength = StringUtil.maxLength(Iterables.transform(props, property2NameTransformer));
				}

				@Override
				public void log(String format, Object... values) {
					log.trace(format, values);
				}

				@Override
				public int getLimitOfDataSourceList() {
					return DATA_SOURCE_LOG_MAX_COUNT;
				}

				@Override
				public String getPropName(PropertyDescriptor prop) {
					return Strings.padEnd(prop.getName(), maxLength, ' ');
				}
			});
		}finally{
			// log message indentation process
			TraceInterceptor.decrementNestingLevel();
			log.trace("△");
		}
	}

	public static void logUiBean(Object uiBean, UiBeanLoggingHandler handler) throws IllegalAccessException,
			InvocationTargetException {
		final Iterable<PropertyDescriptor> uiBeanPropDescs
				= ImmutableList.copyOf(PropertyUtils.getPropertyDescriptors(uiBean));
		// Properties named class, those without a getter and those whose getter has @Transient are
		// dropped. The rest are sorted with pageNo first.
		final Iterable<PropertyDescriptor> props
				= uiBeanPropertyOrdering.sortedCopy(Iterables.filter(uiBeanPropDescs,
						uiBeanReadablePropertiesFilter));

		// 事前処理
		handler.preprocess(props);
		for (PropertyDescriptor prop : props) {
			String dataSourcePropName = prop.getName() + "DataSource";
			// A property is skipped when a sibling named name + "DataSource" exists. For example,
			// items is skipped if itemsDataSource exists, while itemsDataSource itself is printed.
			boolean isDataSourcePropExists = Iterables.any(props, new Predicate<PropertyDescriptor>() {
				public boolean apply(PropertyDescriptor pProp) {
					return pProp.getName().equals(dataSourcePropName);
				}
			});
			if (isDataSourcePropExists) {
				// 対応する xxxDataSource プロパティがある項目は出力しない
				continue;
			}
			// The value is read before the empty-name check, so the getter runs even for
			// properties whose name the handler blanks out.
			Object value = getValue(prop, uiBean);
			String propName = handler.getPropName(prop);
			if (Strings.isNullOrEmpty(propName)) {
				// 項目名が空の場合は出力しない
				continue;
			}
			if (value instanceof DataSource) {
				@SuppressWarnings("unchecked")
				DataSource<?> dataSource = (DataSource<?>) value;
				int dsPageNo = dataSource.getPageNo();
				List<?> allData = dataSource.getAllData();
				if (allData.size() == 0) {
					handler.log("{} = [ ] (size=0, pageNo={})",
							propName, dsPageNo);

				} else {
					handler.log("{} = {} [", propName,
							allData.get(0).getClass().getSimpleName());
					int count = 0;
					int size = allData.size();
					for (Object dsBean : allData) {
						// A negative limit means unlimited. With a limit of 20 and 25 rows, 20
						// rows print and then a "   :" line. Because the comma test compares the
						// pre-incremented count with the full size, row 20 still ends with a
						// comma.
						if ((handler.getLimitOfDataSourceList() >= 0)
								&& (count >= handler.getLimitOfDataSourceList())) {
							handler.log("   :");
							break;
						}
						handler.log(++count < size ? "  {}," : "  {}", BeanUtil.toString(dsBean));
					}
					// The footer reports the full row count, not the number of rows printed.
					handler.log("] (size={}, pageNo={})", size, dsPageNo);
				}
			} else {
				handler.log("{} = {}",
						propName,
						DebugUtil.toString(value));
			}
		}
	}

	/**
	 * getter method 呼び出し、または名前が "OptionBeanList" で終わるプロパティのフィールド値の取得
	 * を行う。<br>
	 */
	public static Object getValue(PropertyDescriptor pd, Object bean)
			throws IllegalAccessException, InvocationTargetException {
		// Properties ending in OptionBeanList are read straight from the field found by
		// ClassUtils.findField, bypassing the getter. A missing field or a SecurityException gives
		// null.
		if (pd.getName().endsWith("OptionBeanList")) {
			try {
				Field f = ClassUtils.findField(bean.getClass(), pd.getName());
				if (f == null) {
					return null;
				}
				f.setAccessible(true);
				return f.get(bean);
			} catch (SecurityException e) {
				return null;
			}
		}
		// Any other property calls its getter, and an exception thrown inside the getter arrives
		// wrapped in InvocationTargetException. When called from logUiBean, the filter has already
		// ensured the read method is non-null.
		return pd.getReadMethod().invoke(
				bean);
	}

	/**
	 * UI Bean 対象項目のみをフィルタリングするフィルタ：
	 * <ul>
	 * <li>プロパティ名が class である項目は除く
	 * <li>getter を持たない項目は除く
	 * <li>getter に @Transient が付与されている項目は対象外項目とするので除く
	 * </ul>
	 */
	public static final Predicate<PropertyDescriptor> uiBeanReadablePropertiesFilter =
			new Predicate<PropertyDescriptor>() {
				public boolean apply(PropertyDescriptor pProp) {
					return !pProp.getName().equals("class")
							&& (pProp.getReadMethod() != null)
							&& !pProp.getReadMethod().isAnnotationPresent(Transient.class);
				}
			};

	/**
	 * {@link PropertyDescriptor} を プロパティー名（{@link String}）に変換するファンクション
	 */
	public static final Function<PropertyDescriptor, String> property2NameTransformer =
			new Function<PropertyDescriptor, String>() {
				public String apply(PropertyDescriptor pProp) {
					return pProp.getName();
				}
			};

	/**
	 * ロギング対象プロパティの順序付けファンクタ。<br>
	 * pageNo を先頭に移動し、それ以外はプロパティ名の比較で順序付ける。<br>
	 */
	public static final Ordering<PropertyDescriptor> uiBeanPropertyOrdering =
			new Ordering<PropertyDescriptor>() {

				public int compare(PropertyDescriptor pProp1, PropertyDescriptor pProp2) {
					// pageNo compared with itself gives 0. pageNo sorts before everything else,
					// and all other names fall back to PropertyNameComparator. For example, names
					// age, pageNo and name put pageNo first.
					if (pProp1.getName().equals("pageNo")) {
						// pageNo は無条件で先頭に移動
						return pProp2.getName().equals("pageNo") ? 0 : -1;
					} else if (pProp2.getName().equals("pageNo")) {
						return 1;
					}
					return PropertyNameComparator.instance.compare(pProp1, pProp2);
				}
			};

}
