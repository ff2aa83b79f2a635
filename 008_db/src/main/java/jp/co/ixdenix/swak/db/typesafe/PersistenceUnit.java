package jp.co.ixdenix.swak.db.typesafe;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.util.Collection;

import javax.persistence.Transient;

/**
 * 永続化のユニットを表します.
 * 
 */
public interface PersistenceUnit<T> extends Serializable, Comparable<T> {

	/**
	 * 永続化対象のプロパティを返します.
	 * 
	 * @return プロパティ
	 */
	@Transient
	public Collection<PropertyDescriptor> getPersistProps();

	/**
	 * 永続化対象外のプロパティを返します.
	 * 
	 * @return プロパティ
	 */
	@Transient
	public Collection<PropertyDescriptor> getExcludeProps();

}
