/*
 * Reads batch definitions from the classpath resource META-INF/batch.xml. Each batch element
 * directly under the root batches element becomes a DefaultBatchDef, kept in document order.
 * Parsing is namespace aware, with entity-reference expansion, external entities and external DTD
 * loading turned off. The id and class attributes are required; method, param-bean-class and
 * multiplex are copied only when non-empty, so an absent one keeps the DefaultBatchDef default.
 * Each checked parser or XPath exception is rethrown as RuntimeException.
 */
package jp.co.ixdenix.swak.batch.config;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.ixdenix.swak.batch.engine.BatchDef;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Singleton scope means the injector hands out one shared loader instance.
 */
@Singleton
public class DefaultBatchConfigLoader implements BatchDefLoader {
	@Override
	public List<BatchDef> load() {

		List<BatchDef> list = new ArrayList<BatchDef>();

		// The stream is closed in the finally block below, whatever the outcome of parsing.
		InputStream in = ClassUtils.getResourceAsStream("META-INF/batch.xml");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);

		XPathFactory xpfactory = XPathFactory.newInstance();
		XPath xpath = xpfactory.newXPath();

		try {
			// 外部エンティティ・外部DTDを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(in);
			Node batches = (Node) xpath.evaluate("/batches", doc, XPathConstants.NODE);

			// The relative path selects only the direct batch children of the root element.
			NodeList nodeList = (NodeList) xpath.evaluate("batch", batches, XPathConstants.NODESET);
			// An empty batches element yields an empty list.
			if (nodeList != null && nodeList.getLength() > 0) {
				BatchDef config = null;
				for (int i = 0; i < nodeList.getLength(); i++) {
					config = parseBatchConfig(xpath, nodeList.item(i));
					list.add(config);
				}
			}
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// Close failures are ignored so they cannot replace the result or the parse
				// exception.
				in.close();
			} catch (IOException ex) {
			}
		}

		return list;
	}

	private static BatchDef parseBatchConfig(XPath xpath, Node batchNode) {
		try {
			DefaultBatchDef config = new DefaultBatchDef();

			// Under XPath a missing attribute evaluates to an empty string, so absent and blank
			// ids both fail this check.
			String id = (String) xpath.evaluate("@id", batchNode, XPathConstants.STRING);
			if (Strings.isNullOrEmpty(id)) {
				throw new RuntimeException("batch-id is required.");
			}
			config.setBatchId(id);

			String batchClass = (String) xpath.evaluate("@class", batchNode, XPathConstants.STRING);
			if (Strings.isNullOrEmpty(batchClass)) {
				throw new RuntimeException("batch-class is required.");
			}
			config.setClazz(batchClass);

			String method = (String) xpath.evaluate("@method", batchNode, XPathConstants.STRING);
			if (!Strings.isNullOrEmpty(method)) {
				config.setMethodName(method);
			}

			String paramBeanClass = (String) xpath.evaluate("@param-bean-class", batchNode, XPathConstants.STRING);
			if (!Strings.isNullOrEmpty(paramBeanClass)) {
				config.setParamBeanClass(paramBeanClass);
			}

			String multiplex = (String) xpath.evaluate("@multiplex", batchNode, XPathConstants.STRING);
			if (!Strings.isNullOrEmpty(multiplex)) {
				// Boolean.valueOf gives true only for "true" ignoring case, so any other text,
				// such as yes, sets false.
				config.setMultiplex(Boolean.valueOf(multiplex));
			}

			return config;
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}
	}
}
