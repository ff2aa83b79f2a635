/*
 * Looks up page configurations in debug mode. When the normal literal lookup finds nothing, it
 * scans the file system on every call for pages.xml files and parses them again. The scan starts
 * under the application root, or under its base subdirectory when the inherited base field is set.
 * It goes depth-first and stops at the first page element whose view-id matches, which
 * parsePageConfig then turns into a PageConfig.
 */
package jp.co.ixdenix.swak.web.pages;

import com.google.common.base.Strings;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import jp.co.ixdenix.swak.SWAK;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * DEBUG時用の挙動を行うPagesです。<br>
 *
 */
class DebugModePages extends Pages {

	protected DebugModePages() {
	}

	@Override
	protected PageConfig findLiteralPageConfig(String viewId) {
		PageConfig pc = super.findLiteralPageConfig(viewId);
		if (pc != null) {
			return pc;
		}

		// A base value is resolved relative to the application root directory.
		File pagesBase = base != null ? new File(SWAK.getApplicationRootFile(), base) : SWAK.getApplicationRootFile();
		return search(pagesBase, viewId);
	}

	private PageConfig search(File dir, String viewId) {
		PageConfig pc = null;
		// The filter keeps only subdirectories and files named exactly pages.xml.
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory() ? true : "pages.xml".equals(pathname.getName());
			}
		});

		// listFiles returns null when dir is not a readable directory, and that case ends this
		// branch with null. Order is not defined, so if several files match, the one found first
		// wins.
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.isDirectory()) {
					pc = search(file, viewId);
				} else {
					pc = loadPages(file, viewId);
				}
				if (pc != null) {
					return pc;
				}
			}
		}

		return null;
	}

	private PageConfig loadPages(File pagesFile, String pViewId) {
		try (InputStream in = new FileInputStream(pagesFile)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// 外部エンティティを読み込まない
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			XPathFactory xpfactory = XPathFactory.newInstance();
			XPath xpath = xpfactory.newXPath();

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(in);

			// The attribute is read as a string, and an absent /pages/@base gives an empty string.
			// If subBase is "/admin" and the requested id is "/list.xhtml", the page searched for
			// is "/admin/list.xhtml".
			String subBase = (String)xpath.evaluate("/pages/@base", doc, XPathConstants.STRING);
			final String viewId = Strings.isNullOrEmpty(subBase) ? pViewId : subBase + pViewId;

			// viewIdは式に埋め込まず変数として渡す
			xpath.setXPathVariableResolver(new XPathVariableResolver() {
				@Override
				public Object resolveVariable(QName variableName) {
					return viewId;
				}
			});
			// Returns the first matching page in document order. When nothing matches, the search
			// moves on to the next file.
			Node pageNode = (Node)xpath.evaluate("/pages/page[@view-id=$viewId]", doc, XPathConstants.NODE);
			if (pageNode != null) {
				return parsePageConfig(xpath, pageNode, subBase);
			}
		} catch (ParserConfigurationException e) {
			throw new ConfigurationException(e);
		} catch (SAXException e) {
			throw new ConfigurationException(e);
		} catch (IOException e) {
			throw new ConfigurationException(e);
		} catch (XPathExpressionException e) {
			throw new ConfigurationException(e);
		}

		return null;
	}

}
