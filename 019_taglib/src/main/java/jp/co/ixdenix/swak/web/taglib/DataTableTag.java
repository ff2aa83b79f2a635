/*
 * Renders a table that repeats its body once per element of a DataSource's data, optionally
 * limited to one page. initGroupTag loads the list and, when a field definition named id +
 * ":pager" exists, reads rows per page from its parameter. afterBody then steps rowIndex through
 * the computed range and re-evaluates the body for each row. getPropertyName points child tags at
 * the current row through an allData[index] suffix, and termGroupTag drops the references
 * afterward.
 */
package jp.co.ixdenix.swak.web.taglib;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixdenix.swak.bizinfr.configuration.kinouconfig.TFieldDef;
import jp.co.ixdenix.swak.web.pages.ConfigurationException;
import jp.co.ixdenix.swak.web.ui.DataSource;

/**
 * データテーブル.
 */
public class DataTableTag<T extends Serializable> extends AbstractGroupTag {

	private static final long serialVersionUID = 1942711235794877407L;

	/**
	 * False until the first afterBody; before that getPropertyName names the data source itself,
	 * not a row.
	 */
	private boolean iterating;
	
	/**
	 * -1 means iteration has not started; afterBody uses this to compute the range only once.
	 */
	private int rowIndex;
	
	private DataSource<T> dataSource;

	private List<T> list;
	
	private TFieldDef pagerDef;
	
	private boolean pagerExists;
	
	private int rowsPerPage;
	
	/**
	 * Inclusive index of the last row to render.
	 */
	private int maxRow;

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void initGroupTag() {
		iterating = false;
		
		dataSource = (DataSource<T>)getValue();
		// A null data source gives an empty list, so maxRow becomes -1 and no row is rendered.
		list = dataSource == null ? new ArrayList<>() : dataSource.getAllData();
		rowIndex = -1;

		// The pager definition is looked up under id + ":pager" for the UI bean's current page
		// number.
		pagerDef = getKinouDef().getTFieldDef(
				getId() + ":pager",
				getUiBean().getPageNo()
		);
		pagerExists = getPagerDef() != null;
		if (isPagerExists()) {
			if (Strings.isNullOrEmpty(getPagerDef().getParam())) {
				log.warn(
						"画面項目定義 {} の追加パラメータに「１ページあたりの表示行数」が指定されていません。@see http://docs.example/redmine/projects/infr-root/wiki/追加パラメータ#リスト専用項目pager",
						getId() + ":pager");
				throw new ConfigurationException(
						String.format("画面項目定義 %s の追加パラメータに「１ページあたりの表示行数」が指定されていません。", getId() + ":pager"));
			}
			// A non-numeric parameter throws NumberFormatException, which the base class handles
			// as an init failure.
			rowsPerPage = Integer.parseInt(getPagerDef().getParam());
		}
		else {
			// -1 marks "no paging"; afterBody checks pagerExists rather than this value.
			rowsPerPage = -1;
		}
	}

	@Override
	protected void termGroupTag() {
		pagerDef = null;
		list = null;
		dataSource = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void renderGroupHeader() {
		write("<table%s%s>%s",
				getTagAttribute("id", getId()),
				getStyleClass(
						getFieldDef().getGroupType() + "Items",
						getFieldDef().getInnerStyle()
				),
				lineSeparator);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void renderGroupFooter() {
		write("</table>%s",
				lineSeparator);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AfterBodyResult afterBody() {
		// The first call comes after the body's initial evaluation and computes the range.
		// Example: rowsPerPage 10, page 3, 25 elements: rowIndex = 10 * 2 = 20, maxRow = 29
		// clipped to 24, so rows 20 to 24 are rendered. Without a pager the range is 0 to size -
		// 1.
		if (rowIndex < 0) {
			setIterating(true);
			if (isPagerExists() && getDataSource() != null) {
				rowIndex = getRowsPerPage() * (getDataSource().getPageNo() - 1);
				maxRow = rowIndex + getRowsPerPage() - 1;
				if (maxRow > getList().size() - 1) {
					maxRow = getList().size() - 1;
				}
			}
			else {
				rowIndex = 0;
				maxRow = getList().size() - 1;
			}
		}
		else {
			rowIndex++;
		}
		
		// Each pass closes and flushes the previous row before deciding whether another starts;
		// setColumn(0) resets column counting for the new row.
		renderRowFooter();
		flushBuffer();
		if (rowIndex <= maxRow) {
			setColumn(0);
			renderRowHeader();
			return AfterBodyResult.EVAL_BODY_AGAIN;
		}
		return AfterBodyResult.SKIP_BODY;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPropertyName() {
		// Example: data source "form", id "list", iterating at row 2 gives
		// "form.listDataSource.allData[2]"; with no field definition or an empty data source the
		// result starts with just "listDataSource".
		return String.format(
				"%sDataSource%s",
				getFieldDef() == null ? getId() :
						Strings.isNullOrEmpty(getFieldDef().getDataSource()) ?
									getId() :
									getFieldDef().getDataSource() + "." + getId(),
				isIterating() ?
						String.format(".allData[%d]", getRowIndex()) : ""
		);
	}

	/**
	 * @return iterating
	 */
	public boolean isIterating() {
		return iterating;
	}

	/**
	 * @param iterating セットする iterating
	 */
	public void setIterating(final boolean iterating) {
		this.iterating = iterating;
	}

	/**
	 * @return rowIndex
	 */
	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * @return dataSource
	 */
	public DataSource<T> getDataSource() {
		return dataSource;
	}

	/**
	 * @return list
	 */
	public List<T> getList() {
		return list;
	}

	/**
	 * @return pagerDef
	 */
	public TFieldDef getPagerDef() {
		return pagerDef;
	}

	/**
	 * @return pagerExists
	 */
	public boolean isPagerExists() {
		return pagerExists;
	}

	/**
	 * @return rowsPerPage
	 */
	public int getRowsPerPage() {
		return rowsPerPage;
	}
}
