/*
 * Guice module for the JPA layer. It reads the persistence unit name from
 * /META-INF/persistence.xml once, when the class is initialised, and installs a JpaPersistModule
 * for that unit during configure. It binds the shared SwakDbConfig and provides one
 * ExDBEntityManager per thread scope by wrapping the injected EntityManager with a
 * subclass-supplied ExDBFactory. As service initializer it starts the PersistService; as
 * terminator it closes the JDBC pool and then stops the PersistService.
 */
package jp.co.ixdenix.swak.db.inject;

import com.google.inject.Provides;
import com.google.inject.persist.PersistService;
import com.google.inject.persist.jpa.JpaPersistModule;

import java.io.IOException;
import java.io.InputStream;

import javax.persistence.EntityManager;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.ServiceInitializer;
import jp.co.ixdenix.swak.core.inject.ServiceTerminator;
import jp.co.ixdenix.swak.core.inject.annotation.ThreadScoped;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.db.ExDBEntityManager;
import jp.co.ixdenix.swak.db.ExDBFactory;
import jp.co.ixdenix.swak.db.configuration.SwakDbConfig;
import jp.co.ixdenix.swak.db.jdbc.datasource.JdbcConnectionPool;

import org.slf4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * JPAモジュール.
 */
public abstract class JpaModule extends AbstractSWAKModule implements ServiceInitializer, ServiceTerminator {

    /** LOGGER. */
    private static Logger logger = LoggerFactory.getLogger(JpaModule.class);

    /** persistence.xml ファイルパス. */
    private static final String persistenceXmlFilePath = "/META-INF/persistence.xml";

    /** persistence.xml persistence-unit/@name */
    private static final String persistenceUnitNamePath = "/persistence/persistence-unit/@name";

    /** persistence unit name */
    public static String persistenceUnitName;

    static {

        // Try-with-resources closes the stream whatever the outcome. A missing file is not an
        // error here; it only leaves the unit name null, so configure skips JPA setup.
        try (InputStream persistenceXml = JpaModule.class.getResourceAsStream(persistenceXmlFilePath)) {
            if (persistenceXml == null) {
                logger.warn("/META-INF/persistence.xml was not found.");
                persistenceUnitName = null;
            } else {
                XPath xpath = XPathFactory.newInstance().newXPath();
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                // 外部エンティティを読み込まない
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setExpandEntityReferences(false);
                Document doc = builderFactory.newDocumentBuilder().parse(persistenceXml);
                // The XPath string value of a node set is that of its first node, so with several
                // persistence units only the first one's name is used.
                persistenceUnitName = xpath.evaluate(persistenceUnitNamePath, doc);
                logger.debug("◇ persistenceUnitName = {}", persistenceUnitName);
            }
        } catch (IOException e) {
            // Wrapping in RuntimeException makes the static initialiser fail. The JVM then throws
            // ExceptionInInitializerError, and the class cannot be used afterwards.
            throw new RuntimeException(e);
        } catch (XPathExpressionException e) {
            throw new RuntimeException(e);
        } catch (SAXException e) {
            throw new RuntimeException(e);
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void configure() {
        // Without a unit name no JpaPersistModule is installed, so no PersistService or
        // EntityManager binding comes from this module.
        if (persistenceUnitName != null) {
            install(new JpaPersistModule(persistenceUnitName));
        }

        // Bound whether or not JPA is set up.
        bindInstance(SwakDbConfig.instance);
    }

    /**
     * ThreadScoped gives each thread scope its own wrapper around the EntityManager supplied by
     * the installed persist module.
     */
    @Provides
    @ThreadScoped
    protected ExDBEntityManager provideExDBEntityManager(final ExDBFactory pFactory,
            final EntityManager pInstance) {
        return pFactory.createExDBEntityManager(pInstance);
    }

    /**
     * {@link ExDBFactory}のプロバイダー.
     *
     * @return {@link ExDBFactory}
     */
    protected abstract ExDBFactory provideExDBFactory();

    @Override
    public void initialize() {
        SWAKInjector.getInstance(PersistService.class).start();
    }

    @Override
    public void terminate() {
        // The connection pool is closed before the PersistService is stopped, the reverse of the
        // start-up step.
        JdbcConnectionPool.close();
        SWAKInjector.getInstance(PersistService.class).stop();
    }
}
