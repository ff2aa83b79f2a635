/*
 * Checked exception that adds nothing to Exception beyond its serialVersionUID.
 */
package jp.co.ixdenix.swak.sequence;

public class UniqueConstraintException extends Exception {

    private static final long serialVersionUID = -2988135391801077771L;

}
