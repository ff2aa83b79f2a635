/*
 * Loads the chain configuration through SwakRequestProcessor.init, using a stub servlet that
 * answers only the chainConfig init parameter, and then inspects the resulting commons-chain
 * catalog "swak-web". The commands helper reads ChainBase's commands array reflectively to get
 * each chain's command order, and names reduces them to simple class names for exact list
 * comparisons. The test also checks that ExceptionCatcher and SyncUiBeanCommandProcessor, which
 * name other chains by catalog and command, resolve to the same Command instances that the catalog
 * holds.
 */
package jp.co.ixdenix.swak.web.struts.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;

import jp.co.ixdenix.swak.web.struts.chain.commands.servlet.ExceptionCatcher;
import jp.co.ixdenix.swak.web.struts.chain.commands.servlet.SyncUiBeanCommandProcessor;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.CatalogFactory;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.impl.ChainBase;
import org.junit.Test;

/** The shipped chain-config.xml, loaded the way SwakActionServlet loads it. */
public class ChainConfigTest {

	static {
		// Set during class initialisation, so the configuration directory is in place before
		// parsing instantiates the commands.
		System.setProperty("swak.confdir", "src/test/resources/web");
	}

	@Test
	public void requestProcessorLoadsShippedChains() throws Exception {
		// Parsing instantiates every command, so PerformForward's static MessageResolver lookup runs too.
		new SwakRequestProcessor().init(new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getInitParameter(final String name) {
				// Only chainConfig gets a value; every other init parameter name gets null.
				return "chainConfig".equals(name) ? "jp/co/ixdenix/swak/web/struts/chain/chain-config.xml" : null;
			}
		});
		// CatalogFactory.getInstance() is the process-wide factory, so the catalog registered by
		// init is looked up here by the name it was registered under.
		final Catalog catalog = CatalogFactory.getInstance().getCatalog("swak-web");

		final Command[] standard = commands(catalog, "servlet-standard");
		assertEquals(Arrays.asList("ExceptionCatcher", "PreprocessorCommand", "InitEventCommand", "SelectAction",
				"UploadSizeCheck", "CreateUiBean", "SyncUiBeanCommandProcessor", "PostprocessorCommand"), names(standard));
		assertEquals(Arrays.asList("PopulateUiBean", "ValidateUiBean", "SelectInput", "CreateAction", "ExecuteAction",
				"PrePerformForward", "PerformForward"), names(commands(catalog, "process-uibean")));
		assertEquals(Arrays.asList("ExceptionHandler", "PerformForward"), names(commands(catalog, "servlet-exception")));

		// The commands that call other chains name them in the same catalog.
		final ExceptionCatcher catcher = (ExceptionCatcher) standard[0];
		// assertSame requires the name lookup to return the very instance registered in the
		// catalog, not an equal copy.
		assertSame(catalog.getCommand("servlet-exception"),
				CatalogFactory.getInstance().getCatalog(catcher.getCatalogName()).getCommand(catcher.getExceptionCommand()));
		final SyncUiBeanCommandProcessor sync = (SyncUiBeanCommandProcessor) standard[6];
		assertSame(catalog.getCommand("process-uibean"),
				CatalogFactory.getInstance().getCatalog(sync.getCatalogName()).getCommand(sync.getSynchronizedBlockName()));
	}

	/**
	 * The named command must be a ChainBase for Field.get to succeed; any other Command type makes
	 * it throw IllegalArgumentException, and an unknown name gives a null target.
	 */
	private static Command[] commands(final Catalog catalog, final String chain) throws Exception {
		final Field f = ChainBase.class.getDeclaredField("commands");
		f.setAccessible(true);
		return (Command[]) f.get(catalog.getCommand(chain));
	}

	/**
	 * Simple class names keep the expected lists independent of the command packages.
	 */
	private static List<String> names(final Command[] commands) {
		final List<String> names = new ArrayList<String>();
		for (final Command c : commands) {
			names.add(c.getClass().getSimpleName());
		}
		return names;
	}
}
