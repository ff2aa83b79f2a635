/*
 * Placeholder UI bean; the private constructor keeps INSTANCE as the only instance.
 */
package jp.co.ixdenix.swak.web.struts.chain.commands.servlet;

import jp.co.ixdenix.swak.web.ui.AbstractUiBean;

/**
 * 空のUIBean.
 */
class EmptyUIBean extends AbstractUiBean {

    private static final long serialVersionUID = 1L;
    static final EmptyUIBean INSTANCE = new EmptyUIBean();

    private EmptyUIBean() {
    }
}
