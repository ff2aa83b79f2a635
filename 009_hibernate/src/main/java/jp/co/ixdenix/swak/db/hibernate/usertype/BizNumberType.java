/*
 * Binds BizNumber to a NUMERIC column; the base class converts it directly, and because isMutable
 * is false, deepCopy returns the same instance.
 */
package jp.co.ixdenix.swak.db.hibernate.usertype;

import jp.co.ixdenix.swak.number.BizNumber;

/**
 * 数値型設定 ({@link jp.co.ixdenix.swak.number.BizNumber BizNumber})
 *
 * @see jp.co.ixdenix.swak.number.BizNumber BizNumber
 *
 */
public class BizNumberType extends AbstractNumericUserType<BizNumber> {

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Class<BizNumber> returnedClass() {
        return BizNumber.class;
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public boolean isMutable() {
        return false;
    }
}
