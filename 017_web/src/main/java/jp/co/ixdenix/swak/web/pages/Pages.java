/*
 * Loads page and exception rules from XML files into one shared instance and answers lookups
 * against them. initialize must run before any lookup. It first reads one common pages.xml from
 * the first of three locations that yields a stream, taking its base path, its pages and its
 * exception rules. It then walks the directory tree under the application root, or under base when
 * set, and loads further pages.xml files, which may add literal pages only. Parsed pages are split
 * into a map of literal view ids and a list of wildcard configs: role and action lookups merge
 * both, while exception lookups scan rules in file order.
 */
package jp.co.ixdenix.swak.web.pages;

import ch.qos.logback.classic.Level;

import com.google.common.base.Strings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.ixdenix.swak.SWAK;
import jp.co.ixdenix.swak.core.util.ExceptionUtil;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Pages {
  /**
   * The one instance that every static entry point delegates to.
   */
  private static final Pages INSTANCE = new Pages();
  protected String base = null;
  
  /**
   * Insertion order is the order in which findSuitableExceptionConfig tries the rules, so the
   * first matching rule wins; a repeated class replaces the value but keeps its first position.
   */
  private Map<Class<? extends Throwable>, ExceptionConfig> exceptionConfigs;
  /**
   * Keyed by the full view id, with a sub file's base already prefixed; a second page with the
   * same key makes loading fail.
   */
  private Map<String, PageConfig> literalPageConfigs;
  /**
   * Wildcard pages, which only the common file may declare, kept in document order.
   */
  private List<PageConfig> wildcardPageConfigs;
  
  protected Pages() {
    exceptionConfigs = new LinkedHashMap<>();
    literalPageConfigs = new HashMap<>();
    wildcardPageConfigs = new ArrayList<>();
  }
  
  /**
   * Stops at the first location that yields a stream, because load returns false only for a null
   * stream; a file that exists but fails to parse throws instead of falling back to the next
   * location.
   */
  private void loadCommonPages() {
    try (InputStream in = SWAK.getResourceAsStream("WEB-INF/pages.xml")) {
      if (load(in)) {
        return;
      }
    } catch (IOException e) {
      throw new ConfigurationException(e);
    }
    
    // Next tried through the class loader lookup in ClassUtils.
    try (InputStream in = ClassUtils.getResourceAsStream("WEB-INF/pages.xml")) {
      if (load(in)) {
        return;
      }
    } catch (IOException e) {
      throw new ConfigurationException(e);
    }
    
    try (InputStream in = ClassUtils.getResourceAsStream("META-INF/pages.xml")) {
      if (load(in)) {
        return;
      }
    } catch (IOException e) {
      throw new ConfigurationException(e);
    }
    
    // Reached only when all three locations return no stream.
    throw new ConfigurationException("'pages.xml' not found.");
  }
  
  /**
   * Returns false only when in is null and true after a full parse; every parser, I/O and XPath
   * failure is rethrown as ConfigurationException.
   */
  private boolean load(InputStream in) {
    if (in == null) {
      return false;
    }
    
    DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    XPathFactory xpfactory = XPathFactory.newInstance();
    XPath xpath = xpfactory.newXPath();
    
    try {
      // Both external entity features are turned off before the builder is created, so they apply
      // to this parse.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(in);
      
      Node rootNode = (Node) xpath.evaluate("/pages", doc, XPathConstants.NODE);
      // A STRING evaluation yields an empty string when the attribute is missing, which is why the
      // emptiness check below is used.
      String base = (String) xpath.evaluate("@base", rootNode, XPathConstants.STRING);
      if (!Strings.isNullOrEmpty(base)) {
        this.base = base;
      }
      
      // Pages are scanned only after this.base has been set, because parsePageConfig copies base
      // into each PageConfig.
      scanPageConfig(xpath, doc);
      scanExceptionConfig(xpath, doc);
      
      return true;
    } catch (ParserConfigurationException e) {
      throw new ConfigurationException(e);
    } catch (SAXException e) {
      throw new ConfigurationException(e);
    } catch (IOException e) {
      throw new ConfigurationException(e);
    } catch (XPathExpressionException e) {
      throw new ConfigurationException(e);
    }
  }
  
  /**
   * The search root is base resolved against the application root, so this must run after
   * loadCommonPages has set base.
   */
  private void searchPages() {
    File pagesBase = base == null ? SWAK.getApplicationRootFile() : new File(SWAK.getApplicationRootFile(), base);
    search(pagesBase);
  }
  
  /**
   * Depth-first recursive walk; the filter keeps every directory and only files named exactly
   * pages.xml.
   */
  private void search(File dir) {
    File[] files = dir.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        return pathname.isDirectory() ? true : "pages.xml".equals(pathname.getName());
      }
    });
    
    // listFiles returns null when dir is not a directory or cannot be read, so such a path is
    // skipped silently.
    if (files != null && files.length > 0) {
      for (File file : files) {
        if (file.isDirectory()) {
          search(file);
        } else if (!file.getAbsoluteFile().equals(new File(SWAK.getApplicationRootFile(), "WEB-INF/pages.xml").getAbsoluteFile())) {
          loadPages(file);
        }
      }
    }
  }
  
  private void loadPages(File pagesFile) {
    try (InputStream in = new BufferedInputStream(new FileInputStream(pagesFile))) {
      DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      XPathFactory xpfactory = XPathFactory.newInstance();
      XPath xpath = xpfactory.newXPath();
      
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(in);
      
      Node rootNode = (Node) xpath.evaluate("/pages", doc, XPathConstants.NODE);
      String subBase = (String) xpath.evaluate("@base", rootNode, XPathConstants.STRING);
      // An empty attribute becomes null, so parsePageConfig keeps the view id unchanged.
      subBase = Strings.isNullOrEmpty(subBase) ? null : subBase;
      scanPageConfig(xpath, doc, subBase);
      
    } catch (ParserConfigurationException e) {
      throw new ConfigurationException(e);
    } catch (SAXException e) {
      throw new ConfigurationException(e);
    } catch (IOException e) {
      throw new ConfigurationException(e);
    } catch (XPathExpressionException e) {
      throw new ConfigurationException(e);
    }
  }
  
  /**
   * Variant for the common file: wildcard pages go to the list, and literal pages go to the map,
   * where a repeated id throws.
   */
  private void scanPageConfig(XPath xpath, Document doc) throws XPathExpressionException {
    NodeList pageNodeList = (NodeList) xpath.evaluate("/pages/page", doc, XPathConstants.NODESET);
    if (pageNodeList != null && pageNodeList.getLength() > 0) {
      PageConfig pageConfig = null;
      for (int i = 0; i < pageNodeList.getLength(); i++) {
        pageConfig = parsePageConfig(xpath, pageNodeList.item(i), null);
        if (pageConfig.getType() == PageConfig.Type.WILDCARD) {
          wildcardPageConfigs.add(pageConfig);
        } else {
          if (literalPageConfigs.containsKey(pageConfig.getViewId())) {
            throw new ConfigurationException("duplicate view id. " + pageConfig.getViewId());
          }
          literalPageConfigs.put(pageConfig.getViewId(), pageConfig);
        }
      }
    }
  }
  
  /**
   * Variant for sub files: a wildcard page throws, and a literal id that collides with an id from
   * the common file or another sub file also throws.
   */
  private void scanPageConfig(XPath xpath, Document doc, String subBase) throws XPathExpressionException {
    NodeList pageNodeList = (NodeList) xpath.evaluate("/pages/page", doc, XPathConstants.NODESET);
    if (pageNodeList != null && pageNodeList.getLength() > 0) {
      PageConfig pageConfig = null;
      for (int i = 0; i < pageNodeList.getLength(); i++) {
        pageConfig = parsePageConfig(xpath, pageNodeList.item(i), subBase);
        if (pageConfig.getType() == PageConfig.Type.WILDCARD) {
          throw new ConfigurationException("wildcard view-id is not supported in sub page.xml");
        } else {
          if (literalPageConfigs.containsKey(pageConfig.getViewId())) {
            throw new ConfigurationException("duplicate view id. " + pageConfig.getViewId());
          }
          literalPageConfigs.put(pageConfig.getViewId(), pageConfig);
        }
      }
    }
  }
  
  /**
   * Builds one page: the view id is prefixed with subBase, for example subBase "/admin" and
   * view-id "/list.xhtml" give "/admin/list.xhtml". Explicit action children come first, then an
   * END or BEGIN conversation marker is appended; having both throws. Action configs are set only
   * when at least one exists.
   */
  protected PageConfig parsePageConfig(XPath xpath, Node pageNode, String subBase) throws XPathExpressionException {
    String viewId = (String) xpath.evaluate("@view-id", pageNode, XPathConstants.STRING);
    
    if (Strings.isNullOrEmpty(viewId)) {
      throw new ConfigurationException("attribute 'view-id' is required.");
    }
    PageConfig pageConfig = PageConfig.createPageConfig(subBase == null ? viewId : subBase + viewId);
    
    if (base != null) {
      pageConfig.setBase(base);
    }
    
    String role = (String) xpath.evaluate("@role", pageNode, XPathConstants.STRING);
    if (!Strings.isNullOrEmpty(role)) {
      pageConfig.setRole(role);
    }
    
    // A null exception class makes each action a plain ActionConfig that honours its id and
    // timing.
    List<ActionConfig> acs = parseActionConfigs(xpath, pageNode, null);
    
    Node endConversationNode = (Node) xpath.evaluate("end-conversation", pageNode, XPathConstants.NODE);
    if (endConversationNode != null) {
      // parseActionConfigs returns null rather than an empty list when there are no action
      // children.
      if (acs == null) {
        acs = new ArrayList<>();
      }
      acs.add(ConversationActionConfig.END);
    }
    
    Node beginConversationNode = (Node) xpath.evaluate("begin-conversation", pageNode, XPathConstants.NODE);
    if (beginConversationNode != null) {
      // Checked here rather than earlier because the begin marker is handled after the end marker.
      if (endConversationNode != null) {
        throw new ConfigurationException("begin-conversation and end-conversationat exist at the same time");
      }
      if (acs == null) {
        acs = new ArrayList<>();
      }
      acs.add(ConversationActionConfig.BEGIN);
    }
    
    if (acs != null && !acs.isEmpty()) {
      pageConfig.setActionConfigs(acs);
    }
    return pageConfig;
  }
  
  /**
   * A later rule for the same class overwrites the earlier rule's settings in the map.
   */
  private void scanExceptionConfig(XPath xpath, Document doc) throws XPathExpressionException {
    NodeList exceptionNodeList = (NodeList) xpath.evaluate("/pages/exception", doc, XPathConstants.NODESET);
    if (exceptionNodeList != null && exceptionNodeList.getLength() > 0) {
      ExceptionConfig exceptionConfig = null;
      for (int i = 0; i < exceptionNodeList.getLength(); i++) {
        exceptionConfig = parseExceptionConfig(xpath, exceptionNodeList.item(i));
        exceptionConfigs.put(exceptionConfig.getType(), exceptionConfig);
      }
    }
  }
  
  private static ExceptionConfig parseExceptionConfig(XPath xpath, Node exceptionNode) throws XPathExpressionException {
    ExceptionConfig exceptionConfig = new ExceptionConfig();
    String type = (String) xpath.evaluate("@class", exceptionNode, XPathConstants.STRING);
    if (Strings.isNullOrEmpty(type)) {
      exceptionConfig.setType(Exception.class);
    } else {
      try {
        Class<? extends Throwable> clazz = ClassUtils.loadClass(type);
        exceptionConfig.setType(clazz);
      } catch (Exception e) {
        throw new ConfigurationException("error while loading class[" + type + "]", e);
      }
    }
    
    String log = (String) xpath.evaluate("@log", exceptionNode, XPathConstants.STRING);
    if (!Strings.isNullOrEmpty(log)) {
      // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false.
      exceptionConfig.setLog(Boolean.parseBoolean(log));
    }
    
    String logLevel = (String) xpath.evaluate("@log-level", exceptionNode, XPathConstants.STRING);
    if (!Strings.isNullOrEmpty(logLevel)) {
      // Upper-cased so that a lower-case level name such as "warn" is accepted by Level.valueOf.
      logLevel = logLevel.toUpperCase();
      exceptionConfig.setLogLevel(Level.valueOf(logLevel));
    }
    
    Node endConversationNode = (Node) xpath.evaluate("end-conversation", exceptionNode, XPathConstants.NODE);
    if (endConversationNode != null) {
      exceptionConfig.setEndConversation(true);
    }
    
    // Passing the rule's class makes every action an ExceptionActionConfig, which drops the id and
    // timing attributes.
    List<ActionConfig> acs = parseActionConfigs(xpath, exceptionNode, exceptionConfig.getType());
    if (acs != null && !acs.isEmpty()) {
      exceptionConfig.setActionConfigs(acs);
    }
    
    Node redirectNode = (Node) xpath.evaluate("redirect", exceptionNode, XPathConstants.NODE);
    if (redirectNode != null) {
      String viewId = (String) xpath.evaluate("@view-id", redirectNode, XPathConstants.STRING);
      String path = (String) xpath.evaluate("@path", redirectNode, XPathConstants.STRING);
      
      exceptionConfig.setRedirect(true);
      if (!Strings.isNullOrEmpty(viewId)) {
        if (!Strings.isNullOrEmpty(path)) {
          throw new ConfigurationException("duplicate specified [view-id and path]");
        }
        exceptionConfig.setViewId(viewId);
      } else if (!Strings.isNullOrEmpty(path)) {
        exceptionConfig.setPath(path);
      } else {
        throw new ConfigurationException("no specified [view-id or path]");
      }
    }
    
    // Checked after redirect so that declaring both redirect and forward on one rule is rejected.
    Node forwardNode = (Node) xpath.evaluate("forward", exceptionNode, XPathConstants.NODE);
    if (forwardNode != null) {
      if (redirectNode != null) {
        throw new ConfigurationException("duplicate specified [redirect and forward]");
      }
      String viewId = (String) xpath.evaluate("@view-id", forwardNode, XPathConstants.STRING);
      String path = (String) xpath.evaluate("@path", forwardNode, XPathConstants.STRING);
      
      exceptionConfig.setRedirect(false);
      if (!Strings.isNullOrEmpty(viewId)) {
        if (!Strings.isNullOrEmpty(path)) {
          throw new ConfigurationException("duplicate specifier [view-id and path]");
        }
        exceptionConfig.setViewId(viewId);
      } else if (!Strings.isNullOrEmpty(path)) {
        exceptionConfig.setPath(path);
      } else {
        throw new ConfigurationException("no specified [view-id or path]");
      }
    }
    
    return exceptionConfig;
  }
  
  /**
   * Returns the action children parsed in document order, or null when there are none.
   */
  private static List<ActionConfig> parseActionConfigs(XPath xpath, Node node, Class<? extends Throwable> exceptionClass) throws XPathExpressionException {
    NodeList actionNodeList = (NodeList) xpath.evaluate("action", node, XPathConstants.NODESET);
    if (actionNodeList != null && actionNodeList.getLength() > 0) {
      List<ActionConfig> actionConfigs = new ArrayList<>();
      ActionConfig actionConfig = null;
      for (int i = 0; i < actionNodeList.getLength(); i++) {
        actionConfig = parseActionConfig(xpath, actionNodeList.item(i), exceptionClass);
        actionConfigs.add(actionConfig);
      }
      return actionConfigs;
    }
    return null;
  }
  
  /**
   * execute is required in both branches. For page actions the id is optional, and timing is
   * upper-cased and must name a Timing constant, otherwise valueOf throws
   * IllegalArgumentException.
   */
  private static ActionConfig parseActionConfig(XPath xpath, Node actionNode, Class<? extends Throwable> exceptionClass) throws XPathExpressionException {
    String id = (String) xpath.evaluate("@id", actionNode, XPathConstants.STRING);
    String executeExpresion = (String) xpath.evaluate("@execute", actionNode, XPathConstants.STRING);
    
    if (Strings.isNullOrEmpty(executeExpresion)) {
      throw new ConfigurationException("attribute 'execute' is required.");
    }
    
    if (exceptionClass == null) {
      ActionConfig ac = null;
      if (Strings.isNullOrEmpty(id)) {
        ac = new ActionConfig(executeExpresion);
      } else {
        ac = new ActionConfig(id, executeExpresion);
      }
      
      String timing = (String) xpath.evaluate("@timing", actionNode, XPathConstants.STRING);
      if (!Strings.isNullOrEmpty(timing)) {
        ac.setTiming(ActionConfig.Timing.valueOf(timing.toUpperCase()));
      }
      return ac;
    }
    
    // The id and timing attributes are not read for exception actions.
    return new ExceptionActionConfig(executeExpresion, exceptionClass);
  }
  
  protected PageConfig findLiteralPageConfig(String viewId) {
    return literalPageConfigs.get(viewId);
  }
  
  /**
   * Collects the literal page's role first, then the role of each matching wildcard in document
   * order. Returns null rather than an empty array when no role applies.
   */
  protected String[] findRoles0(String viewId) {
    List<String> roles = null;
    
    PageConfig literalPageConfig = findLiteralPageConfig(viewId);
    String role = literalPageConfig == null ? null : literalPageConfig.getRole();
    if (role != null) {
      roles = new ArrayList<String>();
      roles.add(role);
    }
    
    for (PageConfig pc : wildcardPageConfigs) {
      if (pc.matches(viewId) && pc.getRole() != null) {
        if (roles == null) {
          roles = new ArrayList<String>();
        }
        roles.add(pc.getRole());
      }
    }
    
    return roles == null ? null : roles.toArray(new String[roles.size()]);
  }
  
  protected ActionConfig[] findActionConfigs0(String viewId) {
    Map<String, ActionConfig> actionConfigs = new LinkedHashMap<>();
    
    PageConfig literalPageConfig = findLiteralPageConfig(viewId);
    List<ActionConfig> acs = literalPageConfig == null ? null : literalPageConfig.getActionConfigs();
    if (acs != null && !acs.isEmpty()) {
      for (ActionConfig ac : acs) {
        actionConfigs.put(ac.getId(), ac);
      }
    }
    
    List<PageConfig> wacs = null;
    for (PageConfig pc : wildcardPageConfigs) {
      if (pc.matches(viewId)) {
        if (wacs == null) {
          wacs = new ArrayList<PageConfig>();
        }
        wacs.add(pc);
      }
    }
    
    PageConfig[] pcs = null;
    if (wacs != null) {
      pcs = wacs.toArray(new PageConfig[wacs.size()]);
      Arrays.sort(pcs, new Comparator<PageConfig>() {
        @Override
        public int compare(PageConfig pc1, PageConfig pc2) {
          // Negating the length difference sorts longest first; Arrays.sort on objects is stable,
          // so patterns of equal length keep their document order.
          return (pc1.getViewId().length() - pc2.getViewId().length()) * -1;
        }
      });
    }
    if (pcs != null) {
      for (PageConfig pc : pcs) {
        List<ActionConfig> actions = pc.getActionConfigs();
        if (actions != null && !actions.isEmpty()) {
          for (ActionConfig ac : actions) {
            if (!actionConfigs.containsKey(ac.getId())) {
              actionConfigs.put(ac.getId(), ac);
            }
          }
        }
      }
    }
    
    return actionConfigs.values().toArray(new ActionConfig[actionConfigs.size()]);
  }
  
  protected ExceptionConfig findSuitableExceptionConfig(Throwable t) {
    for (Class<? extends Throwable> cls : exceptionConfigs.keySet()) {
      if (ExceptionUtil.contains(t, cls)) {
        return exceptionConfigs.get(cls);
      }
    }
    return null;
  }
  
  /**
   * Strips the base prefix when present, for example base "/pages" and path "/pages/top.xhtml"
   * give "/top.xhtml"; with no base, or no prefix match, the path is returned unchanged.
   */
  protected String extractViewId0(String path) {
    if (base != null && path.startsWith(base)) {
      return path.substring(base.length());
    }
    return path;
  }
  
  /**
   * The common file must load first because searchPages depends on the base it sets. A second call
   * re-adds the same pages and throws a duplicate view id error if any literal page exists.
   */
  public static void initialize() {
    INSTANCE.loadCommonPages();
    INSTANCE.searchPages();
  }
  
  public static ExceptionConfig findExceptionConfig(Throwable t) {
    return INSTANCE.findSuitableExceptionConfig(t);
  }
  
  public static String[] findRoles(String viewId) {
    return INSTANCE.findRoles0(viewId);
  }

  /**
   * Looks only at literal pages; wildcard configs are never returned here.
   */
  public static PageConfig findPageConfig(String viewId) {
    return INSTANCE.findLiteralPageConfig(viewId);
  }
  
  public static ActionConfig[] findActionConfigs(String viewId) {
    return INSTANCE.findActionConfigs0(viewId);
  }
  
  public static String extractViewId(String path) {
    return INSTANCE.extractViewId0(path);
  }
  
  /**
   * Null when the common file declared no base.
   */
  public static String getBasePath() {
      return INSTANCE.base;
  }
  
}
