/*
 * Copies request parameters whose names start with "ui:" into a bean. populate (for ordinary
 * requests) and populateMultipart (for multipart POSTs) collect name/value pairs in sorted name
 * order into a FilterHashMap. Its UiItemFilter strips the prefix and flag, converts values and
 * uploaded files, and the map merges ":date" and ":gengou" pairs into WarekiDatePair values. The
 * private populate then joins each "name$" companion to its base value, writes accepted entries
 * into the injected PopulatedValueMap, dumps them at trace level and passes that map to
 * BeanAccessor.setProperties. processMultipart wraps the request and has the handler parse it, and
 * populateMultipart then reads that data.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Ordering;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import jp.co.ixdenix.swak.bean.WarekiDatePair;
import jp.co.ixdenix.swak.conversion.accessor.BeanAccessor;
import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.core.util.Tuple;
import jp.co.ixdenix.swak.core.util.function.FunctionUtil;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;
import jp.co.ixdenix.swak.util.string.StringUtil;
import jp.co.ixdenix.swak.web.struts.inject.SwakGuiceFilter;
import jp.co.ixdenix.swak.web.ui.PopulatedValueMap;
import jp.co.ixdenix.swak.web.upload.FormFile;
import jp.co.ixdenix.swak.web.upload.MultipartRequestHandler;
import jp.co.ixdenix.swak.web.upload.MultipartRequestWrapper;
import jp.co.ixdenix.swak.web.upload.UploadFileImpl;

import org.slf4j.Logger;

/**
 * リクエストパラメータをBeanに設定するUtilityクラス。
 * <li>ui:から始まる名前の項目のみを対象とし、結果のmapのキーはui:以降を加工したものとなる。
 * <li>{項目}$という値は、{項目}の値と;で結合される。
 */
public class PopulateUtils {
	private static Logger log = LoggerFactory.getLogger(PopulateUtils.class);

	/**
	 * multipart/form-dataのリクエストをMultipartRequestWrapperで包み、マルチパート処理を行う。
	 * @throws ServletException
	 */
	public static void processMultipart() throws ServletException {
		HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
		String contentType = request.getContentType();
		String method = request.getMethod();
		// Only POST with a multipart/form-data content type is handled, and startsWith also lets a
		// type carrying a boundary parameter match; other requests pass through untouched.
		if (contentType != null && contentType.startsWith("multipart/form-data") && method.equalsIgnoreCase("POST")) {
			SwakGuiceFilter.Request swakRequest = lookupRequest(request);
			// The wrapper is built around the request currently held inside the
			// SwakGuiceFilter.Request and installed back into it, so code reaching the request
			// through that holder sees the multipart wrapper.
			HttpServletRequest multipartRequest = new MultipartRequestWrapper((HttpServletRequest) swakRequest.getRequest());
			swakRequest.setRequest(multipartRequest);
			MultipartRequestHandler multipartHandler = SWAKInjector.getInstance(MultipartRequestHandler.class);
			// With no handler bound, the wrapper is still installed but the body is not parsed.
			if (multipartHandler != null) {
				multipartHandler.handleRequest(multipartRequest);
			}
		}
	}

	/**
	 * Parameter names are sorted ascending before insertion because FilterHashMap keeps the first
	 * value per processed key and merges a ":gengou" value into a ":date" value already stored.
	 * With the same prefix, "...x:date" sorts before "...x:gengou" since 'd' < 'g'.
	 */
	public static void populate(Object bean, PopulateJudge judge) throws Exception {
		HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
		FilterHashMap properties = new FilterHashMap(new UiItemFilter());
		List<String> keys = new Ordering<String>() {
			@Override
			public int compare(String arg0, String arg1) {
				return arg0.compareTo(arg1);
			}
		}.sortedCopy(new Iterable<String>() {
			@Override
			public Iterator<String> iterator() {
				return Iterators.forEnumeration(request.getParameterNames());
			}
		});
		for (String key : keys) {
			// Each name is stored with its full String[]; names without the "ui:" prefix are
			// dropped by the map's filter.
			properties.put(key, request.getParameterValues(key));
		}
		populate(bean, properties, judge);
	}

	/**
	 * リクエストパラメータの値を保持するためのWrapperクラスです。
	 */
	public static class RequestParamValue {
		private final String value;
		private final String[] values;
		private final boolean array;
		/**
		 * A single-element array counts as a scalar: {"a"} gives isArray() false and getValue()
		 * "a", while {"a","b"} gives isArray() true. A null or empty array gives a null value.
		 */
		public RequestParamValue(String[] values) {
			this.array = values != null && values.length > 1;
			this.values = values;
			this.value = values == null || values.length == 0 ? null : values[0];
		}
		public RequestParamValue(String value) {
			this.array = false;
			this.values = null;
			this.value = value;
		}
		public boolean isArray() {
			return array;
		}
		/**
		 * getValues and getValue each throw IllegalAccessError for the other shape, so callers
		 * check isArray() first.
		 */
		public String[] getValues() {
			if (!isArray()) {
				throw new IllegalAccessError("This value is an instance of String. Please use RequestParamValue#getValue() method.");
			}
			return values;
		}
		public String getValue() {
			if (isArray()) {
				throw new IllegalAccessError("This value is an instance of Aray. Please use RequestParamValue#getValues() method.");
			}
			return value;
		}
	}

	/**
	 * マルチパートのリクエストパラメータから指定したBeanにプロパティをセットします。
	 *
	 * @param bean セット対象のインスタンス
	 * @param judge セット対象のキーを判定する
	 * @throws Exception リクエストパラメータの取得、プロパティへのセットに失敗した場合
	 */
	public static void populateMultipart(Object bean, PopulateJudge judge) throws Exception {
		HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
		String contentType = request.getContentType();
		String method = request.getMethod();
		FilterHashMap properties = new FilterHashMap(new UiItemFilter());
		// For any other request, or when no handler is bound, properties stays empty and populate
		// still runs with it.
		if (contentType != null && contentType.startsWith("multipart/form-data") && method.equalsIgnoreCase("POST")) {
			MultipartRequestHandler multipartHandler = SWAKInjector.getInstance(MultipartRequestHandler.class);
			if (multipartHandler != null) {
				// The returned TreeMap iterates in sorted key order, giving the same
				// date-before-gengou insertion as the non-multipart path.
				Map<String, Object> multipartParameters = getAllParametersForMultipartRequest();
				Iterator<Map.Entry<String, Object>> it = multipartParameters.entrySet().iterator();
				for (; it.hasNext();) {
					Map.Entry<String, Object> entry = it.next();
					String name = entry.getKey();
					properties.put(name, entry.getValue());
				}
			}
		}
		populate(bean, properties, judge);
	}

	///////////
	// internal methods
	private static Map<String, Object> getAllParametersForMultipartRequest() {
		HttpServletRequest request = SWAKInjector.getInstance(HttpServletRequest.class);
		MultipartRequestHandler multipartHandler = SWAKInjector.getInstance(MultipartRequestHandler.class);
		// Handler elements go in first and the wrapper's parameter arrays after, so a name present
		// in both ends up with the String[] from the request.
		Map<String, Object> parameters = new TreeMap<String, Object>();
		parameters.putAll(multipartHandler.getAllElements());
		if (request instanceof MultipartRequestWrapper) {
			final MultipartRequestWrapper mpReq = (MultipartRequestWrapper) request;
			parameters.putAll(ImmutableMap.copyOf(Iterables.transform(new Iterable<String>() {
				@Override
				public Iterator<String> iterator() {
					return Iterators.forEnumeration(mpReq.getParameterNames());
				}
			}, new Function<String, Map.Entry<String, Object>>() {

				@Override
				public Map.Entry<String, Object> apply(final String paramName) {
					return new Map.Entry<String, Object>() {
						@Override
						public String getKey() {
							return paramName;
						}
						@Override
						public Object getValue() {
							return mpReq.getParameterValues(paramName);
						}
						@Override
						public Object setValue(Object value) {
							throw new UnsupportedOperationException();
						}
					};
				}
			})));
		}
		return parameters;
	}
	/**
	 * populate対象のキーを判定する。
	 */
	interface PopulateJudge {
		/**
		 * Receives the processed key, after FilterHashMap has removed the "ui:" prefix and flag;
		 * returning false leaves that entry out of the bean.
		 */
		public boolean accept(String key);
	}
	/**
	 * SetProperty()を実行する。
	 * @param bean 格納先インスタンス
	 * @param properties プロパティの値を格納したMap
	 * @param judge 格納対象のキーを判定する
	 * @throws Exception
	 */
	private static void populate(Object bean, Map<String, Object> properties, PopulateJudge judge) throws Exception {
		// Entries are added to the injected PopulatedValueMap, and that whole map is what
		// setProperties receives.
		Map<String, Object> populateMap = SWAKInjector.getInstance(PopulatedValueMap.class);
		for (Map.Entry<String, Object> ent : properties.entrySet()) {
			if (judge.accept(ent.getKey())) {
				// A "name$" entry is skipped when "name" exists, because its values are merged
				// into the entry for "name" below; a "name$" without a base key is stored as is.
				if (ent.getKey().endsWith("$") && properties.containsKey(ent.getKey().substring(0, ent.getKey().length() - 1))) continue;
				if (properties.containsKey(ent.getKey() + "$")) {
					Object originalValues = ent.getValue();
					Object additionalValues = properties.get(ent.getKey() + "$");
					// Each pair from FunctionUtil.zip becomes "first;second", or just the first
					// when the second is null: ("01","A") gives "01;A".
					ImmutableList<Object> zippedValues = ImmutableList.copyOf(Iterables.transform(FunctionUtil.zip(originalValues, additionalValues), new Function<Tuple.Tuple2<Object, Object>, Object>() {
						@Override
						public Object apply(Tuple.Tuple2<Object, Object> tuple) {
							return tuple._1.toString() + (tuple._2 == null ? "" : ";" + tuple._2);
						}
					}));
					// A single joined value is stored as that String; two or more become an
					// Object[].
					populateMap.put(ent.getKey(), zippedValues.size() == 1 ? zippedValues.get(0) : zippedValues.toArray());
				} else {
					populateMap.put(ent.getKey(), ent.getValue());
				}
			}
		}
		//ダンプ
		log.trace("▽ {}@{}", populateMap.getClass().getSimpleName(), Integer.toHexString(System.identityHashCode(populateMap)));
		// The nesting level is raised only around the dump and lowered in finally, so trace
		// indentation stays balanced even if logging throws.
		TraceInterceptor.incrementNestingLevel();
		try {
			int maxLength = StringUtil.maxLength(populateMap.keySet());
			for (Map.Entry<String, Object> entry : populateMap.entrySet()) {
				log.trace("{} = {} ({})", new Object[]{Strings.padStart(entry.getKey(), maxLength, ' '), entry.getValue(), ClassUtils.getClassName(entry.getValue())});
			}
		} finally {
			TraceInterceptor.decrementNestingLevel();
			log.trace("△");
		}

		//setProperties実行
		try {
			// A failure is logged at debug with its cause and rethrown unchanged.
			SWAKInjector.getInstance(BeanAccessor.class).setProperties(bean, populateMap);
		} catch (Throwable t) {
			log.debug("BeanAccessor#setProperties() failed.", t);
			throw t;
		}
	}
	/**
	 * Walks down the wrapper chain and stops at the first SwakGuiceFilter.Request, even if that
	 * holder is itself a wrapper; reaching a non-wrapper without finding one throws
	 * IllegalStateException.
	 */
	private static SwakGuiceFilter.Request lookupRequest(HttpServletRequest pRequest) {
		HttpServletRequest request = pRequest;
		while (!(request instanceof SwakGuiceFilter.Request) && (request instanceof HttpServletRequestWrapper)) {
			request = (HttpServletRequest) ((HttpServletRequestWrapper) request).getRequest();
		}
		if (request instanceof SwakGuiceFilter.Request) {
			return (SwakGuiceFilter.Request) request;
		}
		throw new IllegalStateException();
	}

	/**
	 * 入力項目のkey-value-Mapに対しての加工を施す処理inf。
	 */
	public static interface Filter<K, V> {
		/**
		 * FilterHashMap calls accept, then processKey, then processValue for each entry;
		 * UiItemFilter depends on this order because processKey sets state that processValue
		 * reads.
		 */
		boolean accept(K key);
		K processKey(K key);
		V processValue(V value);
	}
	static class UiItemFilter implements Filter<String, Object> {
		/**
		 * Set by each processKey call and read by the following processValue, so one instance
		 * handles one entry at a time.
		 */
		private boolean sn = false;
		@Override
		public boolean accept(String key) {
			return key != null && key.startsWith("ui:");
		}
		@Override
		public String processKey(String key) {
			// Drops "ui:" and the next two characters, then reads one flag character and drops it:
			// "ui:ab1name" gives "name" with sn true, and "ui:ab0name" gives "name" with sn false.
			// Accepted keys shorter than six characters throw StringIndexOutOfBoundsException.
			String processed = key.substring(5);
			if (processed.startsWith("1")) {
				sn = true;
			} else {
				sn = false;
			}
			return processed.substring(1);
		}
		@Override
		public Object processValue(Object pValue) {
			if (pValue == null) return pValue;
			// With the flag set, only a non-empty scalar survives: "x" or {"x"} gives "x", while
			// "", {""} and {"x","y"} give null.
			if (sn) {
				if (pValue instanceof String && !Strings.isNullOrEmpty((String) pValue)) {
					return pValue;
				}
				if (pValue instanceof String[] && ((String[])pValue).length == 1 && !Strings.isNullOrEmpty(((String[]) pValue)[0])) {
					return ((String[]) pValue)[0];
				}
				return null;
			} else {
				if (pValue instanceof FormFile) {
					return new UploadFileImpl((FormFile) pValue);
				}
				// A List is turned into an array only to inspect its elements; when it holds no
				// FormFile, the original List is returned.
				Object value = pValue instanceof List<?> ? ((List<?>) pValue).toArray() : pValue;
				if (value.getClass().isArray()) { //配列だったら...
					// Only the first element is tested, and then every element is cast to
					// FormFile.
					if (Array.getLength(value) > 0 && Array.get(value, 0) != null && Array.get(value, 0) instanceof FormFile) { //FormFileを含むなら...
						UploadFileImpl[] uploadFileArray = new UploadFileImpl[Array.getLength(value)];
						for (int i = 0; i < uploadFileArray.length; i++) {
							uploadFileArray[i] = new UploadFileImpl((FormFile) Array.get(value, i));
						}
						return uploadFileArray;
					}
				}
			}
			return pValue;
		}
	}
	/**
	 * Insertion order is kept, so entries reach populate in the order they were put.
	 */
	private static class FilterHashMap extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;
		private Filter<String, Object> filter = null;
		public FilterHashMap(Filter<String, Object> filter) {this.filter = filter;}
		@Override
		public Object put(String key, Object value) {
			//キー条件チェック
			if (!filter.accept(key)) return null;
			String processedKey = filter.processKey(key);
			// Only the first value for a processed key is kept, and later puts return null. The
			// check uses the key before any ":date" or ":gengou" suffix is removed.
			if (!this.containsKey(processedKey)) { //初回のputのみ
				return put0(processedKey, filter.processValue(value));
			}
			return null;
		}
		private Object put0(String pKey, Object value) {
			// "x:date" is stored under "x" unchanged, so a later "x:gengou" can combine with it.
			if (pKey.endsWith(":date")) {
				String key = pKey.substring(0, pKey.length() - ":date".length());
				return super.put(key, value);
			} else if (pKey.endsWith(":gengou")) {
				String key = pKey.substring(0, pKey.length() - ":gengou".length());
				// The gengou value goes first and the value already stored under the base key
				// second; if no date value was stored, the second is null and mergeWarekiDate
				// throws.
				Object o = mergeWarekiDate(value, super.get(key));
				return super.put(key, o);
			} else {
				return super.put(pKey, value);
			}
		}
		/**
		 * Both values must be Strings or both String[]; arrays are paired by index over the first
		 * array's length, and any other mix throws IllegalStateException.
		 */
		private static Object mergeWarekiDate(Object first, Object second) {
			if (first instanceof String && second instanceof String) {
				return new WarekiDatePair((String) first, (String) second);
			} else if (first instanceof String[] && second instanceof String[]) {
				String[] fArr = (String[]) first;
				String[] sArr = (String[]) second;
				WarekiDatePair[] merge = new WarekiDatePair[fArr.length];
				for(int i = 0 ; i < fArr.length ; i++) {
					merge[i] = new WarekiDatePair(fArr[i], sArr[i]);
				}
				return merge;
			} else {
				throw new IllegalStateException("illegal date.");
			}
		}
	}
}
