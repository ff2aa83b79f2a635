/*
 * Base class for screen beans that carries a page number starting at 1 and implements passivation
 * by delegating to its own Passivatable fields. passivate() finds those fields once by reflection,
 * caches them, and returns an array of their payloads in field order. activate() expects that same
 * array and hands each non-null entry back to the field at the same position. LoopChain is a
 * nested round-robin list.
 */
package jp.co.ixdenix.swak.web.ui;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;
import jp.co.ixdenix.swak.web.conversation.Passivatable;

import org.slf4j.Logger;

/**
 * 画面データの基礎クラス。
 * <p>
 * 画面データが有するべき属性及び、インタフェースを定義しています。
 * </p>
 */
public abstract class AbstractUiBean implements Passivatable, Serializable {

	
	/** serialVersionUID. */
	private static final long serialVersionUID = -8320958925024141013L;

	private static final Logger logger = LoggerFactory.getLogger(AbstractUiBean.class);
		
	private int	pageNo = 1;
	
	public final	int	getPageNo() {
		return	pageNo;
	}
	
	/**
	 * ページNOの設定を行う。
	 * 
	 * @param pPageNo	ページNO
	 */
	@Deprecated public final	void	setPageNo(int pPageNo) {
		pageNo = pPageNo;
	}
	

	/** Passivatableインターフェースを実装した型を持つFieldのリスト */
	private transient	Field[]	passivatedFields;

	/** passivatedFields をロード済みの場合true */
	private	transient	boolean	passivatedFieldsSetted = false;
	

	@Override
	public void activate(final Object obj) {
		Object[]	os = (Object[])obj;
		// Nothing happens until passivate() has filled passivatedFields, because payload entries
		// are matched to fields purely by index.
		if (this.passivatedFields != null && this.passivatedFields.length > 0) {
			for (int i = 0; i < this.passivatedFields.length; i++) {
				Object	po = os[i];
				if (po != null) {
					boolean b = this.passivatedFields[i].isAccessible();
					if (!b) {
						this.passivatedFields[i].setAccessible(true);
					}
					try {
						Object o = this.passivatedFields[i].get(this);
						((Passivatable)o).activate(po);
					} catch(Exception e) {
						AbstractUiBean.logger.warn("error while passivating.");
					}
					// Accessibility is set back to its earlier state both after success and after
					// a logged failure.
					this.passivatedFields[i].setAccessible(b);
				}
			}
		}
	}

	@Override
	public Serializable passivate() {
		if (!this.passivatedFieldsSetted) {
			List<Field>	fList = null;
			Class<?>	clazz = ClassUtils.getOriginalClass(this.getClass());
			// Walks from the runtime class up through its superclasses and stops before
			// AbstractUiBean, so only fields declared in subclasses are considered. The declared
			// field type, not the current value, decides inclusion.
			while (AbstractUiBean.class != clazz) {
				Field[]	fs = clazz.getDeclaredFields();
				for (Field f : fs) {
					if (Passivatable.class.isAssignableFrom(f.getType())) {
						if (fList == null) {
							fList = new ArrayList<Field>();
						}
						fList.add(f);
					}
				}
				clazz = clazz.getSuperclass();
			}
			// passivatedFieldsSetted makes the scan run once per instance; both fields are
			// transient, so after deserialization they return to their defaults and the scan runs
			// again.
			this.passivatedFields = fList == null ? null : fList.toArray(new Field[fList.size()]);
			this.passivatedFieldsSetted = true;
		}
		if (this.passivatedFields == null || this.passivatedFields.length == 0) {
			return	null;
		}
		boolean	isAllNull = true;
		List<Object>	poList = new ArrayList<Object>();
		for (Field pf : this.passivatedFields) {
			boolean	b = pf.isAccessible();
			if (!b) {
				pf.setAccessible(true);
			}
			try {
				Object o = pf.get(this);
				Object po = null;
				if (o != null) {
					po = ((Passivatable)o).passivate();
					if (po != null) {
						isAllNull = false;
					}
				}
				poList.add(po);
			} catch(Exception e) {
				AbstractUiBean.logger.warn("error while passivating.");
				poList.add(null);
			}
			pf.setAccessible(b);
		}
		// Returns null when every field is null or passivates to null; for example, two
		// Passivatable fields both holding null give null rather than an array of two nulls.
		if (isAllNull) {
			return	null;
		} else {
			return	(Serializable)poList.toArray();
		}
	}
	
	public static class	LoopChain<E>	implements	Serializable {
		
		/** serial version uid. */
		private static final long serialVersionUID = 8951175050558419495L;
		
		private	List<E>	contents = new ArrayList<E>();
		
		private	int		index = -1;
		
		public	void	add(E e) {
			if (e != null) {
				this.contents.add(e);
			}
		}
		
		/**
		 * Advances the index, then wraps it. With three items, successive calls return items 0, 1,
		 * 2, 0. An empty chain returns null without moving the index.
		 */
		public	E	get() {
			if (this.contents.isEmpty()) {
				return	null;
			}
			this.index++;
			this.index %= this.contents.size();
			return	this.contents.get(this.index);
		}
		
		public	void	clear() {
			this.contents.clear();
			this.index = -1;
		}
		
	}

}
