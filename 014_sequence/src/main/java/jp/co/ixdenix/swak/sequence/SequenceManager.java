/*
 * Contract for issuing count consecutive numbers for a sequence ID and its keys, either as longs
 * or as formatted strings.
 */
package jp.co.ixdenix.swak.sequence;

import com.google.inject.ImplementedBy;

@ImplementedBy(DefaultSequenceManager.class)
public interface SequenceManager {

    long[] getNextValues(String sequenceId, String[] sequenceKeys, int count, Long prefix);

    String[] getNextValuesAsString(String sequenceId, String[] sequenceKeys, int count, String prefix);

}
