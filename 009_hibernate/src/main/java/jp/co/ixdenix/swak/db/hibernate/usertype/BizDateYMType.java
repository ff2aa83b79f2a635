/*
 * Stores a BizDateYM as text, using the base class's valueOf and toString round trip.
 */
package jp.co.ixdenix.swak.db.hibernate.usertype;

import jp.co.ixdenix.swak.date.BizDateYM;

/**
 * 日付型設定（年月）
 *
 *
 */
public class BizDateYMType extends AbstractUserType<BizDateYM> {

    @Override
    protected Class<BizDateYM> returnType() {
        return BizDateYM.class;
    }

}
