package example.web.action.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.common.collect.Iterables;
import com.google.inject.Provides;

import java.lang.reflect.Method;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import jp.co.ixdenix.swak.core.inject.AbstractSWAKModule;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.core.inject.scope.ThreadScope;
import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.message.CombinedMessages;
import jp.co.ixdenix.swak.web.struts.chain.commands.servlet.CreateUiBean;
import jp.co.ixdenix.swak.web.struts.chain.commands.servlet.ExecuteAction;
import jp.co.ixdenix.swak.web.struts.chain.commands.servlet.PopulateUiBean;
import jp.co.ixdenix.swak.web.struts.chain.commands.servlet.SelectInput;
import jp.co.ixdenix.swak.web.struts.chain.commands.servlet.ValidateUiBean;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfig;
import jp.co.ixdenix.swak.web.struts.config.SwakActionConfigFinder;
import jp.co.ixdenix.swak.web.struts.test.MockActionContext;
import jp.co.ixdenix.swak.web.test.MockHttpServletRequest;

import org.apache.commons.chain.Command;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The test-support mocks: SWAKStrutsMockServletModule binds mock request, session and response (held in the
 * thread scope), and the action runs on a MockActionContext through the chain's commands, without a servlet container.
 */
public class InputActionMockTest {

    static {
        System.setProperty("swak.confdir", "src/test/resources/web/mock");
    }

    /** the mock request of this thread */
    private MockHttpServletRequest request;

    @Before
    public void begin() {
        SWAKInjector.getInstance(ThreadScope.class).begin();
        request = SWAKInjector.getInstance(MockHttpServletRequest.class);
        request.setServletPath("/sample/input.do");
    }

    @After
    public void end() {
        SWAKInjector.getInstance(ThreadScope.class).end();
    }

    /** The action and handler of the mock request's _eventHandler (the mocks have no URL to take them from). */
    public static class EventProvider implements ActionProvider {

        @Inject
        private HttpServletRequest request;

        @Override
        public Class<?> getActionClass() {
            return InputAction.class;
        }

        @Override
        public String getEventName() {
            return request.getParameter("_eventHandler");
        }

        @Override
        public Method getEventHandlerMethod() {
            try {
                return InputAction.class.getMethod(getEventName());
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** The action config, which SWAKStrutsServletModule takes from the request path in the container. */
    public static class TestModule extends AbstractSWAKModule {

        @Override
        protected void configure() {
        }

        @Provides
        SwakActionConfig actionConfig() {
            return SwakActionConfigFinder.findActionConfig("/sample/input.do");
        }
    }

    private MockActionContext run(String name) throws Exception {
        request.setParameter("_eventHandler", "saveOnClick");
        request.setParameter("pageNo", "1");
        request.setParameter("ui:000name", name);
        MockActionContext context = SWAKInjector.getInstance(MockActionContext.class);
        for (Command command : new Command[] { new CreateUiBean(), new PopulateUiBean(), new ValidateUiBean(), new SelectInput(),
                new ExecuteAction() }) {
            command.execute(context);
        }
        return context;
    }

    @Test
    public void saveRunsOnTheMockContext() throws Exception {
        MockActionContext context = run("太郎");
        assertSame(request, context.getRequest());
        assertEquals("太郎", ((SampleUiBean) context.getUIBean()).getName());
        assertEquals("/sample/done.jsp", context.getForwardConfig().getPath());
        assertEquals("太郎 を保存しました。", Iterables.getOnlyElement(SWAKInjector.getInstance(CombinedMessages.class)).toString());
    }
}
