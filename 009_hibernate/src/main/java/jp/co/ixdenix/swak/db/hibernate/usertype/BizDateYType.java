/*
 * Stores a BizDateY as text, using the base class's valueOf and toString round trip.
 */
package jp.co.ixdenix.swak.db.hibernate.usertype;

import jp.co.ixdenix.swak.date.BizDateY;

/**
 * 日付型設定（年）
 *
 *
 */
public class BizDateYType extends AbstractUserType<BizDateY> {

    @Override
    protected Class<BizDateY> returnType() {
        return BizDateY.class;
    }

}
