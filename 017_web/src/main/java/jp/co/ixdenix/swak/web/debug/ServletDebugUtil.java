/*
 * Writes a structured dump of a servlet request or response to child loggers named after the
 * caller's logger plus .servletRequest, .httpServletRequest or .response. A dump is skipped
 * entirely unless its gating logger has DEBUG enabled. Key facts go out at DEBUG, and detail such
 * as parameters, attributes, cookies and headers goes out at TRACE. Lines start with " |", nested
 * lists with " | |", and " -" closes each block so it reads as a tree. Parameter and header names
 * are padded to the longest name, with a minimum of 17 characters, so their '=' lines up with the
 * fixed labels.
 */
package jp.co.ixdenix.swak.web.debug;

import com.google.common.base.Strings;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Singleton;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.comparator.IgnoreCaseStringComparator;
import jp.co.ixdenix.swak.util.string.StringUtil;
import jp.co.ixdenix.swak.web.AttributeMap;

import org.slf4j.Logger;

/**
 * サーブレット関連のデバッグに使用するユーティリティクラス.
 */
@Singleton
public class ServletDebugUtil {

	/** コンストラクタ. */
	private ServletDebugUtil() {
		// 何もしない
	}

	/**
	 * {@link ServletRequest#getParameterMap()}を元に、パラメータのログ出力を行う.
	 * @param pLogger パラメータの出力に使用するLogger
	 * @param pRequest {@link ServletRequest}
	 */
	@SuppressWarnings("unchecked")
	public static void logRequest(final Logger pLogger, final ServletRequest pRequest) {

		// Only the .servletRequest logger is checked here; the HTTP lines further down follow
		// whatever levels the separate .httpServletRequest logger has.
		Logger logServReq = LoggerFactory.getLogger(pLogger.getName() + ".servletRequest");
		if (!logServReq.isDebugEnabled()) {
			return;
		}
		logServReq.debug("request = {}", pRequest);

		// attributes
		logAttributes(logServReq, new AttributeMap(pRequest));

		// Each parameter is printed through getParameter, which gives only its first value, so
		// a=1&a=2 shows just '1'.
		Map<String, String[]> paramMap = pRequest.getParameterMap();
		if (paramMap.isEmpty()) {
			logServReq.trace(" |parameters          = (empty)");
		} else {
			logServReq.trace(" |parameters");
			// "characterEncoding" is 17 characters long; with the extra " |" indent, a 17-wide
			// name puts '=' in the same column as the top-level labels, and longer names widen the
			// column.
			int length = Math.max(StringUtil.maxLength(paramMap.keySet()), 17);
			for (final String key : paramMap.keySet()) {
				logServReq.trace(" | |{} = '{}'", Strings.padEnd(key, length, ' '), pRequest.getParameter(key));
			}
			logServReq.trace(" | -");
		}

		// ctype
		logServReq.debug(" |characterEncoding   = {}", pRequest.getCharacterEncoding());
		logServReq.debug(" |contentType         = {}", pRequest.getContentType());

		// locale
		logServReq.debug(" |locale              = {}", pRequest.getLocale());
		// getLocales returns an Enumeration; wrapping it as an Iterable lets Lists.newLinkedList
		// copy it into a list whose toString shows every locale, and this list is built before
		// trace checks its level.
		logServReq.trace(" |locales             = {}", Lists.newLinkedList(new Iterable<Locale>() {
			@Override
			public Iterator<Locale> iterator() {
				return Iterators.forEnumeration(pRequest.getLocales());
			}
		}));

		// local
		logServReq.trace(" |localAddr           = {}", pRequest.getLocalAddr());
		logServReq.trace(" |localName           = {}", pRequest.getLocalName());
		logServReq.trace(" |localPort           = {}", pRequest.getLocalPort());

		// remote
		logServReq.debug(" |remoteAddr          = {}", pRequest.getRemoteAddr());
		logServReq.trace(" |remoteHost          = {}", pRequest.getRemoteHost());
		logServReq.trace(" |remotePort          = {}", pRequest.getRemotePort());

		// other
		logServReq.trace(" |protocol            = {}", pRequest.getProtocol());
		logServReq.trace(" |scheme              = {}", pRequest.getScheme());
		// Server name and port are printed as one value, for example localhost:8080.
		logServReq.debug(" |server              = {}", pRequest.getServerName() + ":" + pRequest.getServerPort());
		logServReq.trace(" |secure              = {}", pRequest.isSecure());

		// HttpServletRequest
		if (pRequest instanceof HttpServletRequest) {
			// A separate logger lets HTTP-specific detail be switched on or off independently of
			// the generic request lines.
			Logger logHttpReq = LoggerFactory.getLogger(pLogger.getName() + ".httpServletRequest");

			HttpServletRequest request = (HttpServletRequest) pRequest;
			logHttpReq.trace(" =(HttpServletRequest)");

			logHttpReq.trace(" |authType            = {}", request.getAuthType());
			logHttpReq.trace(" |contextPath         = {}", request.getContextPath());

			// getCookies returns null rather than an empty array when the request carries no
			// cookies, so null is the empty case here.
			if (request.getCookies() == null) {
				logHttpReq.trace(" |cookies             = (empty)");
			} else {
				logHttpReq.trace(" |cookies");
				for (final Cookie cookie : request.getCookies()) {
					logHttpReq.trace(" | |{}", toString(cookie));
				}
				logHttpReq.trace(" | -");
			}

			// Collections.list copies the header-name Enumeration so that it can be measured for
			// column width and then iterated.
			List<String> headerNames = Collections.list(request.getHeaderNames());
			if (headerNames.isEmpty()) {
				logHttpReq.trace(" |headers             = (empty)");
			} else {
				logHttpReq.trace(" |headers");
				int length = Math.max(StringUtil.maxLength(headerNames), 17);
				for (final String name : headerNames) {
					// getHeader returns only the first value of a repeated header.
					logHttpReq.trace(" | |{} = {}", Strings.padEnd(name, length, ' '), request.getHeader(name));
				}
				logHttpReq.trace(" | -");
			}

			logHttpReq.debug(" |method              = {}", request.getMethod());

			logHttpReq.debug(" |pathInfo            = {}", request.getPathInfo());
			logHttpReq.trace(" |pathTranslated      = {}", request.getPathTranslated());

			logHttpReq.debug(" |queryString         = {}", request.getQueryString());

			logHttpReq.trace(" |remoteUser          = {}", request.getRemoteUser());

			logHttpReq.debug(" |requestedSessionId  = {}", request.getRequestedSessionId());

			logHttpReq.debug(" |requestURI          = {}", request.getRequestURI());
			logHttpReq.debug(" |requestURL          = {}", request.getRequestURL());

			logHttpReq.debug(" |servletPath         = {}", request.getServletPath());

			logHttpReq.trace(" |userPrincipal       = {}", request.getUserPrincipal());
		}

		// This closing line goes to .servletRequest, after any HTTP lines written to the other
		// logger.
		logServReq.debug(" -");
	}

	/**
	 * attributesをログに出力する.
	 * @param pLogger
	 *        Logger
	 * @param pAttributeMap
	 *        属性Map
	 */
	private static void logAttributes(final Logger pLogger, final AttributeMap pAttributeMap) {
		if (pAttributeMap.isEmpty()) {
			pLogger.trace(" |attributes          = (empty)");
			return;
		}

		pLogger.trace(" |attributes");
		// Unlike parameters and headers, attribute names get no 17-character minimum; they are
		// padded only to the longest attribute name.
		int keyLength = StringUtil.maxLength(pAttributeMap.keySet());
		for (String key : pAttributeMap.keySet()) {
			pLogger.trace(" | |{} = {}", Strings.padEnd(key, keyLength, ' '), pAttributeMap.get(key));
		}
		pLogger.trace(" | -");
	}

	/**
	 * {@link Cookie}オブジェクトを文字列化する.
	 * @param cookie
	 *        {@link Cookie}
	 * @return 文字列化したCookie
	 */
	@SuppressWarnings("all")
	public static String toString(final Cookie cookie) {
		// The case-insensitive TreeMap sorts the fields alphabetically, so the output reads like
		// Cookie{comment=..., domain=..., maxAge=-1, name=..., path=..., value=...}.
		Map<String, String> cookieMap = new TreeMap<String, String>(IgnoreCaseStringComparator.instance);
		cookieMap.put("comment", StringUtil.quote(cookie.getComment()));
		cookieMap.put("domain", cookie.getDomain());
		cookieMap.put("maxAge", String.valueOf(cookie.getMaxAge()));
		cookieMap.put("name", cookie.getName());
		cookieMap.put("path", cookie.getPath());
		cookieMap.put("value", cookie.getValue());

		StringBuilder sb = new StringBuilder("Cookie");
		sb.append(cookieMap);
		return sb.toString();
	}

	/**
	 * レスポンスを出力する.
	 * @param pLogger
	 *        Logger
	 * @param pResponse
	 *        {@link ServletResponse}
	 */
	public static void logResponse(final Logger pLogger, final ServletResponse pResponse) {

		// The same gating as for requests applies: nothing is written unless the .response logger
		// has DEBUG enabled, and only the buffer size is logged at TRACE.
		Logger log = LoggerFactory.getLogger(pLogger.getName() + ".response");
		if (!log.isDebugEnabled()) {
			return;
		}
		log.debug("response = {}", pResponse);

		log.trace(" |bufferSize          = {}", pResponse.getBufferSize());
		log.debug(" |characterEncoding   = {}", pResponse.getCharacterEncoding());
		log.debug(" |contentType         = {}", pResponse.getContentType());
		log.debug(" |locale              = {}", pResponse.getLocale());

		log.debug(" -");
	}
}
