package example;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.rules.ExternalResource;

/**
 * Test support: the example web app ({@code example/webapp}, config {@code example/conf}) on embedded Jetty,
 * on a free port of 127.0.0.1, with the test class path as its classes and JSP support.
 * Use it as a static {@code @ClassRule} field, so that it is created before any swak class is used (it sets
 * {@code swak.confdir}); it starts before the class's tests and stops after them.
 */
public final class ExampleWebServer extends ExternalResource {

    static {
        System.setProperty("swak.confdir", "example/conf");
    }

    private final int port;
    private final Server server;

    public ExampleWebServer() {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        WebAppContext webapp = new WebAppContext("example/webapp", "/");
        webapp.setParentLoaderPriority(true);
        webapp.setThrowUnavailableOnStartupException(true);
        // the swak tag library (META-INF/swak.tld) comes from the class path's classes folder
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/classes/.*");
        webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
        server.setHandler(webapp);
    }

    /** @return the URI of a path of the web app, e.g. {@code uri("/ws")} */
    public String uri(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    @Override
    protected void before() throws Exception {
        server.start();
    }

    @Override
    protected void after() {
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
