/*
 * Holds a list of rows for a screen and, when paging is on, splits it into the rows before the
 * current page (head), the current page (body) and the rows after it (tail). setDatas() and
 * setPageNo() both go through partition(), which reads size, dispCount and pageNo, so those fields
 * must be set first. passivate() hands head and tail out as a payload and keeps only body, and
 * activate() puts them back. getAllData() refuses to run in between.
 */
package jp.co.ixdenix.swak.web.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixdenix.swak.web.conversation.Passivatable;

/**
 * 型付きのデータ一覧を管理するのクラスです。
 *
 * @param <T> データの型
 */
public class DataSource<T extends Serializable> implements Passivatable, Serializable {

	/** serial version uid. */
	private static final long serialVersionUID = 7234230611708418861L;

	private	List<T>		head;
	private	List<T>		body;
	private List<T>		tail;
	private boolean		passivated = false;
	
	private	int			size;
	private	Integer		selectedIndex;
	
	/** 一画面当たり表示するデータの件数。0の場合はページングしません。 */
	private int	dispCount = 0;
	
	private	int		pageNo = 1;

	public DataSource() {
	}

	public void setDatas(final List<T> pDatas) {
		setDatas(pDatas, 0);
	}

	/**
	 * データを設定します。
	 * @param pDatas    データ 
	 * @param pDispCount  画面に一度に表示する上限件数
	 */
	public void setDatas(final List<T> pDatas,
						 final int pDispCount) {
		// A null list counts as size 0. The selection is cleared and the page reset to 1 because
		// both refer to positions in the previous data.
		this.size = pDatas == null ? 0 : pDatas.size();
		this.selectedIndex = null;
		this.dispCount = pDispCount;
		this.pageNo = 1;
		// ページングしない場合は引数のdatasをそのまま参照として保持し、ページングする場合はsnapshotを生成する
		partition(pDatas);
	}

	public List<T> getDatas() {
		return	this.body;
	}
	
	/**
	 * 選択データを設定します。これにより、getSelectedBeanメソッドにより選択データを取得できます。
	 * @param pSelectedIndex 選択データを示すインデックス
	 */
	@Deprecated public void setSelectedIndex(final Integer pSelectedIndex) {
		this.selectedIndex = pSelectedIndex;
	}

	public T getSelectedBean() {
		 // selectedIndex is a position within body, that is, within the current page, not within
		 // the whole list.
		 return selectedIndex == null ? null : this.body.get(this.selectedIndex);
	}
	
	/**
	 * ページ数を取得する。
	 * 
	 * @return	ページ数
	 */
	public	int	getPageCount() {
		if (this.dispCount == 0 || this.size == 0) {
			return	0;
		} else {
			// Rounds up: 25 rows with dispCount 10 give 3 pages, while 20 rows give 2.
			return	 this.size % this.dispCount == 0 ? 
						this.size / this.dispCount :  
						(this.size / this.dispCount) + 1;
		}		
	}
	
	/**
	 * ページ番号を設定し、データを再分割する。
	 * 
	 * @param pageNo	ページNo
	 */
	@Deprecated public void	setPageNo(final int pageNo) {
		this.pageNo = pageNo;
		partition(merge(this.head, this.body, this.tail));
	}
	
	public	int		getPageNo() {
		return	this.pageNo;
	}
	
	public	int		size() {
		return	this.size;
	}
	
	/**
	 * passivateされていない全データを取り出す。
	 * @return	全データ
	 */
	@SuppressWarnings("unchecked")
	public	List<T>	getAllData() {
		if (this.passivated) {
			throw new UnsupportedOperationException("Access a passivated instance of datasource.");
		}
		return	merge(this.head, this.body, this.tail);
	}
	
	

	/**
	 * payloadを元に、passivate前の状態へ復元を行う。
	 *  
	 * @param pPayload	payload		
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void activate(Object pPayload) {
		this.passivated = false;
		Object[]	os = (Object[])pPayload;
		this.head = (List<T>)os[0];
		this.tail = (List<T>)os[1];
	}

	/**
	 * 内部保持の中で表示に必要のないデータを取り出して
	 * その状態をpayloadとして返却する。
	 * 
	 * @return	payload
	 */
	@Override
	public Serializable passivate() {
		if (this.head == null && this.tail == null) {
			// Without paging, head and tail are null, so there is nothing to hand off and
			// passivated stays false.
			return	null;
		}
		this.passivated = true;
		// The payload layout is [head, tail], the order in which activate() reads it back.
		Object[]	os = new Object[2];
		os[0] = this.head;
		os[1] = this.tail;
		this.head = null;
		this.tail = null;
		return	os;
	}
	
	
	private	List<T>	merge(List<T> ...	ls) {
		int sz = 0;
		for (List<T> l : ls) {
			sz += l == null ? 0 : l.size();
		}
		List<T>		list = new ArrayList<T>(sz);
		for (List<T> l : ls) {
			if (l != null) {
				list.addAll(l);
			}
		}
		return	list;
	}
	
	/**
	 * ページングのパーティショニングを行ってメンバ変数に設定する
	 */
	private void partition(List<T>	datas) {
		// Paging applies only when dispCount is non-zero and there are more rows than one page
		// holds. Example: size 25, dispCount 10 and pageNo 3 give fromIndex 20 and toIndex 30,
		// clamped to 25. Head is then rows 0-19, body is rows 20-24, and tail is null because its
		// range is empty.
		if (this.dispCount != 0 && this.size > this.dispCount) {
			int fromIndex = (this.pageNo - 1) * this.dispCount;
			int toIndex   = this.pageNo * this.dispCount;
			if (toIndex > this.size) {
				toIndex = this.size;
			}
			this.head = takeSnapshot(datas, 0, fromIndex);
			this.body = takeSnapshot(datas, fromIndex, toIndex);
			this.tail = takeSnapshot(datas, toIndex, this.size);
		} else {
			this.head = null;
			// Without paging, body is the caller's list itself, not a copy, so later changes to
			// that list show through.
			this.body = datas;
			this.tail = null;
		}
	}
	
	/**
	 * pSrcの中のpFromIndexからpToIndexまでの要素をコピーしたリストを取得する。
	 * 範囲が空の場合はnullを返却する。
	 * 
	 * @param	pSrc	スナップショットのソース
	 * @param	pFromIndex	fromStart
	 * @param	pToIndex	toIndex
	 * @return	snapshot (copy list)
	 */
	private List<T> takeSnapshot(List<T>	pSrc,
								 int	pFromIndex,
								 int	pToIndex) {
		int	sz = pToIndex - pFromIndex;
		if (sz <= 0) {
			return	null;
		}
		List<T>	list = new ArrayList<T>(pToIndex - pFromIndex);
		for (int i=pFromIndex; i<pToIndex; i++) {
			list.add(pSrc.get(i));
		}
		return	list;
	}

}
