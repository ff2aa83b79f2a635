/*
 * Checks the business-infrastructure configuration read from the test conf directory. It covers
 * field definitions merged from several field-config files, the kinou definition found for a test
 * class, messages gathered into a BizLogicException, and currency string parsing. Each test
 * fetches its managers from SWAKInjector, so the confdir property must be set before the first
 * injector call.
 */
package jp.co.ixdenix.swak.bizinfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.Iterator;

import jp.co.ixdenix.swak.bizinfr.configuration.Item;
import jp.co.ixdenix.swak.bizinfr.configuration.SwakObjectStringConverter;
import jp.co.ixdenix.swak.bizinfr.configuration.fieldconfig.FieldDefManager;
import jp.co.ixdenix.swak.bizinfr.configuration.fieldconfig.MFieldDef;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDef;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.KinouDefManager;
import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.bizinfr.exception.BizLogicException;
import jp.co.ixdenix.swak.bizinfr.exception.ErrorMessageCollector;
import jp.co.ixdenix.swak.bizinfr.message.Message;
import jp.co.ixdenix.swak.core.exception.configuration.ConfigurationNotFoundException;
import jp.co.ixdenix.swak.core.inject.SWAKInjector;
import jp.co.ixdenix.swak.number.BizCurrency;

import org.junit.Test;

/** BizInfrModule: field definitions, screen (kinou) definitions, business messages. */
public class BizInfrTest {

	static {
		System.setProperty("swak.confdir", "src/test/resources/core/bizinfr");
	}

	@Test
	public void fieldAndKinouDefinitions() {
		FieldDefManager fields = SWAKInjector.getInstance(FieldDefManager.class);
		MFieldDef name = fields.getMFieldDef("name");
		assertEquals("String", name.getType());
		// The max length comes back boxed, so it is compared as an Integer.
		assertEquals(Integer.valueOf(20), name.getMaxlength());
		assertEquals("Z", name.getZenhanKbn());
		// found in the second file of swak-bizinfr-config.xml
		assertEquals("yyyy/MM/dd", fields.getMFieldDef("birthday").getFormat());

		// kinou_def.xml next to this class
		KinouDef kinou = SWAKInjector.getInstance(KinouDefManager.class).getKinouDef(BizInfrTest.class);
		assertEquals("K01", kinou.getKinouId());
		// The field is looked up by its group-qualified id "g1:name" and the same 1 that the group
		// lookups below take; it is the only member of group g1, so getOnlyElement returns it.
		TFieldDef item = kinou.getTFieldDef("g1:name", 1);
		assertEquals(TFieldDef.InputMethods.text, item.getInputMethod());
		assertTrue(item.isRequired());
		assertTrue(kinou.getGroupFieldDef(1, "g1").isGroupDef());
		assertEquals(item, Iterables.getOnlyElement(kinou.getGroupFieldDefs(1, "g1")));
	}

	@Test
	public void unknownFieldIdNamesEveryFile() {
		try {
			SWAKInjector.getInstance(FieldDefManager.class).getMFieldDef("nope");
			fail();
		} catch (ConfigurationNotFoundException e) {
			// The expected text lists every configured field-config file, comma separated, so a
			// failed lookup reports all the files it searched.
			assertEquals("設定ファイル field-config.xml, field-config2.xml に nope の定義がありません。", e.getMessage());
		}
	}

	@Test
	public void businessMessagesAndBizLogicException() {
		ErrorMessageCollector collector = new ErrorMessageCollector();
		// The row argument 2 appears as 3 in the expected message, so rows are counted from zero
		// here.
		collector.addMessage("E001", 2, new Item("K01", "g1", "name", null, Item.ErrorMsgKbn.DD));
		// The plain argument 5 fills the count in the second line of the combined message.
		collector.addMessage("W001", "5");
		try {
			collector.throwBizLogicException();
			fail();
		} catch (BizLogicException e) {
			Iterator<Message> messages = e.getMessages().iterator();
			// Messages come back in the order they were added: the error first, then the warning.
			assertTrue(messages.next().isError());
			assertTrue(messages.next().isWarn());
			// getMessage joins every message with the platform line separator, so the expectation
			// uses System.lineSeparator().
			assertEquals("氏名 の 3 行目が不正です。" + System.lineSeparator() + "残り 5 件です。", e.getMessage());
		}
	}

	@Test
	public void readsCurrencyWithGroupingCommasAndNoType() {
		// The grouping comma is removed before parsing, and a null third argument still gives a
		// BizCurrency equal to valueOf(1000).
		assertEquals(BizCurrency.valueOf(new BigDecimal("1000")),
				new SwakObjectStringConverter().stringToObject("1,000", BizCurrency.class, null));
	}
}
