/*
 * Test Guice servlet module. It binds the shared SWAKStrutsConfig, a fixed DefaultMessageManager,
 * and the message order and action provider named in SwakWebConfig. It also binds mock types for
 * the servlet web context, page context and JSP writer. It then puts *.do requests through
 * thread-local cleanup followed by UTF-8 request encoding, matching them with a glob and
 * registering no logging, persistence or authentication filters.
 */
package jp.co.ixdenix.swak.web.struts.inject;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import jp.co.ixdenix.swak.web.action.ActionProvider;
import jp.co.ixdenix.swak.web.config.SwakWebConfig;
import jp.co.ixdenix.swak.web.filter.SetCharacterEncodingFilter;
import jp.co.ixdenix.swak.web.filter.ThreadLocalRemoveFilter;
import jp.co.ixdenix.swak.web.message.DefaultMessageManager;
import jp.co.ixdenix.swak.web.message.MessageManager;
import jp.co.ixdenix.swak.web.message.MessageOrder;
import jp.co.ixdenix.swak.web.struts.configuration.SWAKStrutsConfig;
import jp.co.ixdenix.swak.web.struts.test.MockActionContext;
import jp.co.ixdenix.swak.web.struts.test.MockJspWriter;
import jp.co.ixdenix.swak.web.struts.test.MockPageContext;
import jp.co.ixdenix.swak.web.test.inject.MockServletModule;

import org.apache.commons.chain.web.servlet.ServletWebContext;

/**
 * SWAKStrutsMockServletModule.java
 * <p>
 * テスト用にSWAK-Strutsレイヤーのモックを使うServletModuleを設定する
 * </p>
 */
public class SWAKStrutsMockServletModule extends MockServletModule {

  static final Map<String, String> setCharacterEncodingFilterConfig =
      new HashMap<String, String>();
  static final Map<String, String> actionServletConfig =
      new HashMap<String, String>();
  static {
    // Passed as the init parameters of SetCharacterEncodingFilter in configureServlets.
    setCharacterEncodingFilterConfig.put("encoding", "UTF-8");
    actionServletConfig.put("config", "/WEB-INF/struts-config.xml");
    actionServletConfig.put("chainConfig",
        "jp/co/ixdenix/swak/web/struts/chain/chain-config.xml");
  }

  @Override
  protected void configureServlets() {

    // SWAK-Struts用設定の設定
    bind(SWAKStrutsConfig.class).toInstance(SWAKStrutsConfig.instance);

    // Unlike SWAKStrutsServletModule, the message manager here is always DefaultMessageManager
    // rather than the class named in SwakWebConfig.
    bind(MessageManager.class).to(DefaultMessageManager.class);
    bind(MessageOrder.class).to(SwakWebConfig.instance.getMessageOrder());

    // アクションプロバイダを指定する
    bind(ActionProvider.class).to(SwakWebConfig.instance.getActionProvider());

    // Code that injects the chain's web context, page context or JSP writer receives the mock
    // classes, so tests run without a servlet container.
    bind(ServletWebContext.class).to(MockActionContext.class);

    bind(PageContext.class).to(MockPageContext.class);

    bind(JspWriter.class).to(MockJspWriter.class);

    // **********************************************
    // 業務アクセスに対する処理. .doを含むので注意
    // **********************************************
    // ブロック内は順番が重要。

    // スレッドローカル削除
    filter("*.do").through(ThreadLocalRemoveFilter.class);

    // POST/PUTされた場合に文字コードを設定する
    filter("*.do").through(
        SetCharacterEncodingFilter.class,
        setCharacterEncodingFilterConfig);
  }
}
