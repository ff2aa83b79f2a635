/*
 * Query metaclass for SeqDef that exposes only seqId as a typed string field, with an optional
 * table alias.
 */
package example.batch.entity;

import jp.co.ixdenix.swak.db.typesafe.ExDBFieldString;
import jp.co.ixdenix.swak.db.typesafe.ExDBTable;

/** {@link SeqDef} のメタクラス。 */
public class QSeqDef extends ExDBTable<SeqDef> {
    public final ExDBFieldString<SeqDef, String> seqId = new ExDBFieldString<>("seqId", this);

    public QSeqDef() {
        this("");
    }

    public QSeqDef(String alias) {
        super("SeqDef", SeqDef.class, alias);
    }
}
