/*
 * Holds a serializable pair of bounds of one type, either of which may be null, through plain
 * getters and setters.
 */
package jp.co.ixdenix.swak.bean;

import java.io.Serializable;

/**
 * From / To の組を保持します（期間の入力など）。どちらも null を許容します。
 *
 * @param <T> 値の型
 */
public class FromToPair<T> implements Serializable
{

    private static final long serialVersionUID = 20120919L;

    /**
     * Nothing here enforces any order between from and to.
     */
    private T from;

    private T to;

    public T getFrom()
    {
        return from;
    }

    public void setFrom(T from)
    {
        this.from = from;
    }

    public T getTo()
    {
        return to;
    }

    public void setTo(T to)
    {
        this.to = to;
    }

}
