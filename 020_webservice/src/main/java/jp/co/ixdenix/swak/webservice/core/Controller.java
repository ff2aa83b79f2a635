/*
 * Single JAX-RS resource that serves every /{class}/{method} GET or POST. While RESTEasy prepares
 * the arguments, the injectors from InjectorFactory store the target class and method names, the
 * class, the method and the argument in InvokerContext. dispatch then opens the lifecycle, creates
 * credentials from the servlet request, and invokes the method on an instance from ServerFactory,
 * returning the result as JSON. Any failure marks the thread's Transaction for rollback before the
 * lifecycle ends.
 */
package jp.co.ixdenix.swak.webservice.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.webservice.server.factory.ServerFactory;
import jp.co.ixdenix.swak.webservice.server.servlet.CreateWebserviceCredentials;

import org.jboss.resteasy.spi.NotFoundException;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.slf4j.Logger;

/**
 * コントローラークラスです.<br>
 * <p>
 * {@link ServerFactory}より、JavaBeansモデルのインスタンスを取得し、メソッドを実行します。<br>
 */
@Path("/")
@Singleton
public class Controller {

    /** ロガー */
    private static final Logger logger = LoggerFactory
            .getLogger(Controller.class);

    /** factory */
    @Inject
    private ServerFactory factory;

    /** lifecycle */
    @Inject
    private Lifecycle lifecycle;

    /**
     * コンストラクタ.<br>
     */
    public Controller() {
    }

    /**
     * 処理を行います。<br>
     * @param className クラス名
     * @param methodName メソッド名
     * @return 実行結果
     */
    @GET
    @POST
    @Path(Constants.PATH)
    @Produces(MediaType.APPLICATION_JSON)
    public Object dispatch(
            @PathParam(Constants.PATH_PARAM_CLASS) String className,
            @PathParam(Constants.PATH_PARAM_METHOD) String methodName) {
        try {
            lifecycle.begin();
            // Uses the servlet request that RESTEasy holds for the current call.
            SWAKInjector.getInstance(CreateWebserviceCredentials.class)
                    .create(ResteasyProviderFactory.getContextData(HttpServletRequest.class));
            return invoke();
        } catch (Throwable e) {
            // Set before the finally block calls lifecycle.end, so Transaction.end rolls back
            // instead of committing.
            SWAKInjector.getInstance(Transaction.class)
                    .setRollbackOnly(true);
            // Reflective calls wrap the target's exception; unwrapping rethrows the method's own
            // RuntimeException unchanged and wraps checked exceptions and errors.
            if (e instanceof InvocationTargetException) {
                e = e.getCause();
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        } finally {
            lifecycle.end();
            // Removes this request's values from the thread so a pooled thread does not carry them
            // into the next request.
            InvokerContext.clear();
        }
    }

    /**
     * 対象クラス・メソッドを実行します。
     * @return 実施結果
     * @throws Exception 例外
     */
    private Object invoke() throws Exception {
        Object instance = factory.create(
                InvokerContext.getClazz());
        if (instance == null) {
            logger.trace("impl-instance[{}] is not found.",
                    InvokerContext.getClassName());
            throw new NotFoundException("impl-instance is not found.");
        }
        Object param = InvokerContext.getValue();
        Method method = InvokerContext.getMethod();
        // Example: a zero-parameter method gets no argument when no body was read, while a
        // one-parameter method gets the body, or null if nothing was read.
        if (param == null && method.getParameterTypes().length == 0) {
            return method.invoke(instance);
        } else {
            return method.invoke(instance, param);
        }
    }
}
