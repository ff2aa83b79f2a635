/*
 * Stores a BizDateMD as text, using the base class's valueOf and toString round trip.
 */
package jp.co.ixdenix.swak.db.hibernate.usertype;

import jp.co.ixdenix.swak.date.BizDateMD;

/**
 * 日付型設定（月日）
 *
 *
 */
public class BizDateMDType extends AbstractUserType<BizDateMD> {

    @Override
    protected Class<BizDateMD> returnType() {
        return BizDateMD.class;
    }

}
