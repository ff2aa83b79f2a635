/*
 * Stores a BizDate as text, using the base class's valueOf and toString round trip.
 */
package jp.co.ixdenix.swak.db.hibernate.usertype;

import jp.co.ixdenix.swak.date.BizDate;

/**
 * 日付型設定（{@link BizDate}）
 *
 *
 */
public class BizDateType extends AbstractUserType<BizDate> {

    @Override
    protected Class<BizDate> returnType() {
        return BizDate.class;
    }

}
