/*
 * Binds BizRate to a NUMERIC column in PLAIN mode; because isMutable returns false, deepCopy
 * shares the instance instead of cloning it.
 */
package jp.co.ixdenix.swak.db.hibernate.usertype;

import jp.co.ixdenix.swak.number.BizRate;

/**
 * 数値型設定 ({@link jp.co.ixdenix.swak.number.BizRate BizRate})
 *
 * @see jp.co.ixdenix.swak.number.BizRate BizRate
 *
 */
public class BizRateType extends AbstractNumericUserType<BizRate> {

    /**
     *( {@inheritDoc} )
     */
    @Override
    public Class<BizRate> returnedClass() {
        return BizRate.class;
    }

    /**
     *( {@inheritDoc} )
     */
    @Override
    public boolean isMutable() {
        return false;
    }
}
