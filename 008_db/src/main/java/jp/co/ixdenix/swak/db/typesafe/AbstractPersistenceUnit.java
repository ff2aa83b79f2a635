/*
 * Base class for persistable beans that sorts each concrete class's JavaBeans properties once into
 * a persisted set and an excluded set, and bases its toString, hashCode and equals on those sets.
 * The first instance of a concrete class builds both sets in its constructor under the lock on
 * excludePropertiesMap, and every later instance reads them back through getPersistProps and
 * getExcludeProps. hashCode adds up the hashes of the persisted values, and equals checks the
 * runtime class, then the hash, then each persisted value in turn. compareTo does not use the
 * sets: it walks every readable bean property and returns the first non-zero result from a
 * Comparable value.
 */
package jp.co.ixdenix.swak.db.typesafe;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.JoinTable;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import jp.co.ixdenix.swak.core.aop.TraceInterceptor;
import jp.co.ixdenix.swak.core.logger.LoggerFactory;
import jp.co.ixdenix.swak.number.BizCalcable;
import jp.co.ixdenix.swak.util.bean.BeanUtil;
import jp.co.ixdenix.swak.util.comparator.PropertyNameComparator;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;

/**
 * 永続化可能なデータの基底となるクラス。
 *
 * @param <T>
 *            実データ
 */
@MappedSuperclass
public abstract class AbstractPersistenceUnit<T> implements PersistenceUnit<T> {
    private static final long serialVersionUID = 2879089686418521495L;
    /** Log */
    private static final Logger logger = LoggerFactory.getLogger(AbstractPersistenceUnit.class);
    /** 除外するプロパティのマップ */
    static final Map<Class<?>, Set<PropertyDescriptor>> excludePropertiesMap = new HashMap<Class<?>, Set<PropertyDescriptor>>();
    /** 永続化するプロパティのマップ */
    static final Map<Class<?>, Set<PropertyDescriptor>> persistPropertiesMap = new HashMap<Class<?>, Set<PropertyDescriptor>>();
    /** transientAnnotations */
    @SuppressWarnings("unchecked")
    private static final List<Class<? extends Annotation>> transientAnnotations = new ImmutableList.Builder() //
            .add(Transient.class) //
            .add(EmbeddedId.class) //
            .add(ManyToMany.class) //
            .add(ManyToOne.class) //
            .add(JoinColumn.class) //
            .add(JoinColumns.class) //
            .add(JoinTable.class) //
            .add(Lob.class) //
            .add(OneToMany.class) //
            .add(OneToOne.class) //
            .add(PrePersist.class) //
            .add(PreRemove.class) //
            .add(PreUpdate.class) //
            .add(PostLoad.class) //
            .add(PostPersist.class) //
            .add(PostRemove.class) //
            .add(PostUpdate.class) //
            .build();

    /**
     * コンストラクタ。
     */
    public AbstractPersistenceUnit() {
        // プロパティに @Column アノテーションがついている場合はそれを優先する
        synchronized (excludePropertiesMap) {
            // The property sets are built once per concrete class, by the first instance
            // constructed under the lock on excludePropertiesMap. Later instances of the same
            // class skip this block, and the getters read the maps under the same lock.
            if (!excludePropertiesMap.containsKey(getClass())) {
                // Both sets are ordered by PropertyNameComparator, so they iterate in that
                // comparator's order, and descriptors that it judges equal are kept only once.
                final Set<PropertyDescriptor> excludeProperties = new TreeSet<PropertyDescriptor>(PropertyNameComparator.instance);
                final Set<PropertyDescriptor> persistProperties = new TreeSet<PropertyDescriptor>(PropertyNameComparator.instance);
                // The descriptors are taken from the runtime class, so they include inherited
                // properties and the "class" property from getClass.
                final Iterable<PropertyDescriptor> props = Arrays.asList(PropertyUtils.getPropertyDescriptors(getClass()));
                for (PropertyDescriptor prop : props) {
                    final String propName = prop.getName();
                    final Method readMethod = prop.getReadMethod();
                    // A write-only property has no read method, so getProperty could not read it.
                    if (readMethod == null) {
                        excludeProperties.add(prop);
                        continue;
                    }
                    // getProperty invokes the read method with no arguments, so a getter that
                    // needs arguments is excluded.
                    if (readMethod.getParameterTypes().length > 0) {
                        excludeProperties.add(prop);
                        continue;
                    }
                    // Excludes the "class" property, and any other Class-valued property, before
                    // the @Column check can make it persisted.
                    if (Class.class.isAssignableFrom(readMethod.getReturnType())) {
                        excludeProperties.add(prop);
                        continue;
                    }
                    // Because this check comes before the primary-key, BizCalcable and annotation
                    // checks, a getter with @Column is persisted even if it returns an
                    // ExDBPrimaryKey or also carries, for example, @Transient.
                    if (readMethod.isAnnotationPresent(Column.class)) {
                        persistProperties.add(prop);
                        continue;
                    }
                    if (ExDBPrimaryKey.class.isAssignableFrom(readMethod.getReturnType())) {
                        excludeProperties.add(prop);
                        continue;
                    }
                    // BizCalcable values are persisted before the annotation lists are checked, so
                    // such a property is kept even when its getter or field carries a listed
                    // annotation.
                    if (BizCalcable.class.isAssignableFrom(readMethod.getReturnType())) {
                        persistProperties.add(prop);
                        continue;
                    }
                    boolean transientProp = false;
                    // 特定のアノテーションが付与されているプロパティは除外する
                    for (Class<?> transientAnnotation : transientAnnotations) {
                        final Class<? extends Annotation> cls = (Class<? extends Annotation>) transientAnnotation;
                        if (readMethod.isAnnotationPresent(cls)) {
                            excludeProperties.add(prop);
                            transientProp = true;
                            break;
                        }
                    }
                    if (transientProp) {
                        continue;
                    }
                    // ClassUtils looks for a field named after the property. A property with no
                    // such field, for example one computed from other fields, raises
                    // NoSuchFieldException and falls through to be persisted.
                    try {
                        // 特定のアノテーションが付与されているメンバ変数に対応するプロパティは除外する
                        for (Class<?> transientAnnotation : transientAnnotations) {
                            final Class<? extends Annotation> cls = (Class<? extends Annotation>) transientAnnotation;
                            if (ClassUtils.isFieldAnnotationPresent(getClass(), propName, cls)) {
                                excludeProperties.add(prop);
                                transientProp = true;
                                break;
                            }
                        }
                        if (transientProp) {
                            continue;
                        }
                    } catch (NoSuchFieldException e) {
                        // メンバ変数が見つからない場合もあるので何もしない
                    }
                    // 以上でなければ対象
                    persistProperties.add(prop);
                }

                // Both maps must be filled together, because containsKey on excludePropertiesMap
                // alone decides whether persistPropertiesMap already holds an entry for this
                // class.
                excludePropertiesMap.put(getClass(), excludeProperties);
                persistPropertiesMap.put(getClass(), persistProperties);

                if (logger.isTraceEnabled()) {
                    logger.trace("▽ {} - toString() excluded Properties", getClass().getSimpleName());
                    // The nesting level is decremented in the finally block, so it stays balanced
                    // even if logging throws.
                    TraceInterceptor.incrementNestingLevel();
                    try {
                        // The longest name among all properties sets the pad width. For example,
                        // with names "id" and "amount", "id" is padded to six characters before "
                        // - excluded".
                        int maxLength = 0;
                        for (PropertyDescriptor prop : props) {
                            final int l = prop.getName().length();
                            if (maxLength < l) {
                                maxLength = l;
                            }
                        }
                        for (PropertyDescriptor prop : excludeProperties) {
                            logger.trace("   {} - excluded", Strings.padEnd(prop.getName(), maxLength, ' '));
                        }
                        for (PropertyDescriptor prop : persistProperties) {
                            logger.trace("   {}", prop.getName());
                        }
                    } finally {
                        TraceInterceptor.decrementNestingLevel();
                    }
                    logger.trace("△");
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    @Transient
    public Collection<PropertyDescriptor> getPersistProps() {
        // Takes the same lock that the constructor holds while it builds the sets. The caller gets
        // the shared per-class set itself, so changing it would affect every instance of the
        // class.
        synchronized (excludePropertiesMap) {
            return persistPropertiesMap.get(getClass());
        }
    }

    /** {@inheritDoc} */
    @Override
    @Transient
    public Collection<PropertyDescriptor> getExcludeProps() {
        synchronized (excludePropertiesMap) {
            return excludePropertiesMap.get(getClass());
        }
    }

    /** {@inheritDoc} */
    @SuppressWarnings("boxing")
    @Override
    public String toString() {
        // Passes an empty include set and the per-class excluded set to BeanUtil.toString.
        return BeanUtil.toString(this, Collections.<PropertyDescriptor>emptySet(), getExcludeProps(), true);
    }

    /** {@inheritDoc} */
    @Override
    @Transient
    public int compareTo(T that) {
        // Uses every bean property of this object, not only the persisted ones, so excluded
        // properties can decide the order too.
        final PropertyDescriptor[] props = PropertyUtils.getPropertyDescriptors(this);

        if (logger.isTraceEnabled()) {
            logger.trace("▽ {}.compareTo()", getClass().getSimpleName());
            TraceInterceptor.incrementNestingLevel();
        }

        try {
            for (PropertyDescriptor prop : props) {
                final String propName = prop.getName();
                if (!PropertyUtils.isReadable(this, propName)) {
                    continue; // 参照できないプロパティは無視する。
                }
                final Object thisValue;
                final Object thatValue;
                try {
                    thisValue = PropertyUtils.getProperty(this, propName);
                    // The value is read from that by the same property name, so a that without the
                    // property raises NoSuchMethodException, which is wrapped in a
                    // RuntimeException.
                    thatValue = PropertyUtils.getProperty(that, propName);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
                // A null value sorts before any other value; two nulls do not affect the result.
                if (thisValue == null || thatValue == null) {
                    if (thisValue != thatValue) {
                        return thisValue == null ? -1 : 1;
                    }
                    continue;
                }
                // Only thisValue's class is checked. Values that are not Comparable, such as the
                // Class from the "class" property, are logged and skipped.
                final boolean isComparable = Comparable.class.isAssignableFrom(thisValue.getClass());
                logger.trace("{}", prop.getName());
                logger.trace("├ this : {}", thisValue);
                logger.trace("├ that : {}", thatValue);
                if (isComparable) {
                    logger.trace("├ isComparable : {}", isComparable);
                    final int result = Comparable.class.cast(thisValue).compareTo(thatValue);
                    logger.trace("└ result       : {}", result);
                    // The first non-zero result decides. For example, if amount is 5 on this and 7
                    // on that, Integer.compareTo is negative and is returned without checking
                    // later properties.
                    if (result != 0) {
                        return result;
                    }
                } else {
                    logger.trace("└ isComparable : {}", isComparable);
                }
            }
            // Zero means every readable property was equal, null on both sides, or not Comparable.
            return 0;
        } finally {
            // Guarded by the same trace check as the increment, so the nesting level is only
            // decremented when it was incremented.
            if (logger.isTraceEnabled()) {
                TraceInterceptor.decrementNestingLevel();
                logger.trace("△");
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        int hc = 0;
        // The sum does not depend on property order. Persisted values hashing to 3 and 4, plus one
        // null value, give 3 + 4 + 0 = 7, and int overflow simply wraps.
        for (final Integer propHashCode : Iterables.transform(getPersistProps(), new PropToHashCodeConverter(this))) {
            hc += propHashCode;
        }
        return hc;
    }

    /**
     * JavaBeans プロパティの hashCode を算出します。
     *
     */
    private static final class PropToHashCodeConverter implements Function<PropertyDescriptor, Integer> {
        /** 読み込むエンティティ */
        private final Object entity;

        /**
         *
         * @param pEntity
         *            読み込むエンティティ
         */
        PropToHashCodeConverter(Object pEntity) {
            entity = pEntity;
        }

        /** {@inheritDoc} */
        @Override
        public Integer apply(PropertyDescriptor prop) {
            // A null value adds 0 to the sum, which matches PropEqualsChecker treating two nulls
            // as equal.
            final Object value = getProperty(prop, entity);
            if (value == null) {
                return 0;
            }
            return value.hashCode();
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object pObj) {
        if (pObj == null) {
            return false;
        }
        // The runtime classes must match exactly, so an instance of a subclass never equals an
        // instance of its parent class.
        if (!pObj.getClass().equals(getClass())) {
            return false;
        }
        // Comparing hashCode first rejects most unequal objects before any value-by-value
        // comparison.
        if (pObj.hashCode() != hashCode()) {
            return false;
        }
        // Iterables.transform is a lazy view, so the loop reads properties only until the first
        // mismatch.
        for (final Boolean propEquals : Iterables.transform(getPersistProps(), new PropEqualsChecker(this, pObj))) {
            if (!propEquals) {
                return false;
            }
        }
        return true;
    }

    /**
     * JavaBeans プロパティの値の等価性を検査します。
     *
     */
    private static final class PropEqualsChecker implements Function<PropertyDescriptor, Boolean> {
        /** 読み込むエンティティ */
        private final Object entity1;
        /** 読み込むエンティティ */
        private final Object entity2;

        /**
         *
         * @param pEntity1
         *            読み込むエンティティ
         * @param pEntity2
         *            読み込むエンティティ
         */
        PropEqualsChecker(Object pEntity1, Object pEntity2) {
            entity1 = pEntity1;
            entity2 = pEntity2;
        }

        /** {@inheritDoc} */
        @Override
        public Boolean apply(PropertyDescriptor prop) {
            // Each value is read through getProperty, so both entities must be of the class whose
            // descriptors are used. The equals method ensures this by checking the class first.
            final Object thisValue = getProperty(prop, entity1);
            final Object otherValue = getProperty(prop, entity2);
            if (thisValue == null) {
                return otherValue == null;
            }
            return thisValue.equals(otherValue);
        }
    }

    /** プロパティを参照します。 */
    static final Object getProperty(PropertyDescriptor prop, Object instance) {
        try {
            // The read method is always non-null for persisted properties, because the constructor
            // excludes properties that lack one. Reflection failures and exceptions thrown by the
            // getter are rethrown wrapped in a RuntimeException.
            return prop.getReadMethod().invoke(instance);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }
}
