package example;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test support: the example web app ({@code example/webapp}, config {@code example/conf}) on embedded Jetty,
 * on a free port of 127.0.0.1, with the test class path as its classes and JSP support.
 * Create it before any swak class is used (it sets {@code swak.confdir}), then {@link #start()}.
 */
public final class ExampleWebServer {

    static {
        System.setProperty("swak.confdir", "example/conf");
    }

    private final int port;
    private final Server server;

    public ExampleWebServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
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

    public ExampleWebServer start() throws Exception {
        server.start();
        return this;
    }

    public void stop() throws Exception {
        server.stop();
    }
}
