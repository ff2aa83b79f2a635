/*
 * Column item whose group tag must be a DataTableTag; getDataTableTag casts it.
 */
package jp.co.ixdenix.swak.web.taglib;

/**
 * カラム.
 *
 */
public class ColumnTag extends ItemTag {

	private static final long serialVersionUID = -1907368770882831068L;

	public DataTableTag<?> getDataTableTag() {
		return (DataTableTag<?>)getGroupTag();
	}
}
