/*
 * Holds two strings, a gengou and a date, with no setters; the pair counts as valid only when both
 * are non-null and non-empty.
 */
package jp.co.ixdenix.swak.bean;

import com.google.common.base.Strings;

import java.io.Serializable;

public class WarekiDatePair implements Serializable
{

    private static final long serialVersionUID = -2101470193363389531L;

    private String gengou;

    private String date;

    public WarekiDatePair(String gengou, String date)
    {
        this.gengou = gengou;
        this.date = date;
    }

    public String getGengou()
    {
        return gengou;
    }

    public String getDate()
    {
        return date;
    }

    @Override
    public String toString()
    {
        // An incomplete pair gives null instead of a partial string; a complete pair joins both
        // strings with no separator.
        if (isValid())
        {
            return gengou + date;
        }
        return null;

    }

    public boolean isValid()
    {
        return !Strings.isNullOrEmpty(gengou) && !Strings.isNullOrEmpty(date);
    }

}
