/*
 * Query metaclass for SeqValue with one typed field per persisted property: the two key strings
 * and the numeric currentValue. The name given to each field matches the SeqValue property it
 * stands for.
 */
package example.batch.entity;

import jp.co.ixdenix.swak.db.typesafe.ExDBFieldNumber;
import jp.co.ixdenix.swak.db.typesafe.ExDBFieldString;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

/** {@link SeqValue} のメタクラス。 */
public class QSeqValue extends ExDBTable<SeqValue> {
    public final ExDBFieldString<SeqValue, String> seqId = new ExDBFieldString<>("seqId", this);
    public final ExDBFieldString<SeqValue, String> seqKey = new ExDBFieldString<>("seqKey", this);
    public final ExDBFieldNumber<SeqValue, Long> currentValue = new ExDBFieldNumber<>("currentValue", this);

    public QSeqValue() {
        this("");
    }

    public QSeqValue(String alias) {
        super("SeqValue", SeqValue.class, alias);
    }
}
