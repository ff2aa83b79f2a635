/*
 * Runs web service clients against the example web server over loopback. The server is a class
 * rule, a static block points WebServiceConfig's base URI at it, and ClientFactory is fetched once
 * from SWAKInjector in @BeforeClass. The tests call proxies made by create and createEx and check
 * that the swak types (BizDate, BizCurrency, ZipCode, OrderStatus) survive the round trip. They
 * also cover replacement by a local implementation, injection of @WebService fields and the
 * mapping of failures to ServiceNotFoundException, WebServiceException and ConnectFailedException.
 */
package jp.co.ixdenix.swak.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import example.ExampleWebServer;
import example.ws.Order;
import example.ws.OrderService;
import example.ws.OrderStatus;
import example.ws.TaxResource;
import example.ws.TaxService;
import example.ws.TaxServiceImpl;
import example.ws.ZipCode;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.date.BizDate;
import jp.co.ixdenix.swak.number.BizCurrency;
import jp.co.ixdenix.swak.webservice.client.annotations.BaseURI;
import jp.co.ixdenix.swak.webservice.client.annotations.WebService;
import jp.co.ixdenix.swak.webservice.client.exception.ConnectFailedException;
import jp.co.ixdenix.swak.webservice.client.exception.ServiceNotFoundException;
import jp.co.ixdenix.swak.webservice.client.exception.WebServiceException;
import jp.co.ixdenix.swak.webservice.client.factory.ClientFactory;
import jp.co.ixdenix.swak.webservice.config.WebServiceConfig;

import org.jboss.resteasy.client.ClientResponseFailure;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Clients of the example web app over loopback: ClientFactory proxies, @WebService fields, failures. */
@SuppressWarnings("deprecation") // WebServiceConfig.setBaseUri
public class WebServiceClientTest {

    /**
     * JUnit starts the server once for the class; the static block below can call server.uri
     * because static initialisers run in textual order, after this field is set.
     */
    @ClassRule
    public static final ExampleWebServer server = new ExampleWebServer();

    static {
        // the configured base URI names the start port; the test server runs on a free one
        WebServiceConfig.getInstance().setBaseUri(server.uri("/ws"));
    }

    /**
     * Shared by all tests and set once in start().
     */
    private static ClientFactory factory;

    @BeforeClass
    public static void start() {
        factory = SWAKInjector.getInstance(ClientFactory.class);
    }

    /**
     * The tests expect a tax of 150 on this price of 1500, and elsewhere 80 on 800.
     */
    static Order order() {
        Order order = new Order();
        order.setItem("tea");
        order.setOrderDate(BizDate.valueOf("20240102"));
        order.setPrice(BizCurrency.valueOf(1500));
        order.setZip(new ZipCode("123", "4567"));
        order.setStatus(OrderStatus.NEW);
        return order;
    }

    @Test
    public void typedProxyCallsServiceWithSwakTypes() {
        Order result = factory.create(OrderService.class).register(order());
        assertNotNull(result.getId());
        assertEquals(BizDate.valueOf("20240102"), result.getOrderDate());
        assertEquals(BizCurrency.valueOf(1500), result.getPrice());
        assertEquals(BizCurrency.valueOf(150), result.getTax());
        assertEquals(new ZipCode("123", "4567"), result.getZip());
        // assertSame works because the status is an enum constant; the service moves NEW to
        // ACCEPTED.
        assertSame(OrderStatus.ACCEPTED, result.getStatus());
    }

    @Test
    public void jaxrsInterfaceByCreateEx() {
        // TaxResource goes through createEx instead of create.
        assertEquals(BizCurrency.valueOf(80), factory.createEx(TaxResource.class).tax(BizCurrency.valueOf(800)));
    }

    @Test
    public void proxyClassProviderSwapsInLocalClass() {
        TaxService tax = factory.create(TaxService.class);
        // create hands back the local TaxServiceImpl, not a remote proxy, so this call stays in
        // the JVM.
        assertTrue(tax instanceof TaxServiceImpl);
        assertEquals(BizCurrency.valueOf(80), tax.tax(BizCurrency.valueOf(800)));
    }

    static class Shop {
        @WebService
        OrderService orders;
    }

    @Test
    public void webServiceFieldIsInjected() {
        // Building Shop through the injector is what fills its @WebService field; with new Shop()
        // the field would stay null.
        Shop shop = SWAKInjector.getInstance(Shop.class);
        long count = shop.orders.count();
        shop.orders.register(order());
        // The count rises by exactly one, so the registration is committed before the next call.
        assertEquals(count + 1, shop.orders.count());
    }

    /**
     * The server has no MissingImpl, so its 404 reaches the client as ServiceNotFoundException.
     */
    public interface Missing {
        void call();
    }

    @BaseURI("http://127.0.0.1:1/ws")
    public interface Offline {
        long count();
    }

    @Test
    public void failuresBecomeClientExceptions() {
        try {
            factory.create(Missing.class).call();
            fail();
        } catch (ServiceNotFoundException e) {
            // 404: no MissingImpl
        }
        try {
            factory.create(OrderService.class).registerAndFail(order());
            fail();
        } catch (WebServiceException e) {
            // The exact class is required, so a subclass such as ServiceNotFoundException would
            // fail the test.
            assertEquals(WebServiceException.class, e.getClass());
            // The cause is RESTEasy's ClientResponseFailure, which still carries the server's 500
            // response.
            assertEquals(500, ((ClientResponseFailure) e.getCause()).getResponse().getStatus());
        }
        try {
            factory.create(Offline.class).count();
            fail();
        } catch (ConnectFailedException e) {
            // nothing listens on port 1
        }
    }
}
