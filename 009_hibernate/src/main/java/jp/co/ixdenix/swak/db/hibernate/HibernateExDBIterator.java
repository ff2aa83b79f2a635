/*
 * Walks a Hibernate scrollable cursor row by row, turning each row into a result and tracking the
 * entities it holds so an executor can release them. getNextRecord() advances the cursor, builds
 * the value and skips rows the filter matches. hasNext() prefetches through it, and next()
 * consumes the prefetched value. Entities of the row just returned wait in one list and move to a
 * second list on the following next() or close(); that second list is what the executor's exec()
 * and detach() receive. The owning result object calls close() and detach() at the end.
 */
package jp.co.ixdenix.swak.db.hibernate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.persistence.Entity;
import javax.persistence.EntityManager;

import jp.co.ixdenix.swak.core.exception.ExIllegalArgumentException;
import jp.co.ixdenix.swak.db.EntityContainer;
import jp.co.ixdenix.swak.db.ExDBResultsFilter;
import jp.co.ixdenix.swak.util.reflect.ClassUtils;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.ScrollableResults;

public class HibernateExDBIterator<T> implements Iterator<T> {

    private final EntityManager entityManager;
    private final ScrollableResults scrollableResults;

    /**
     * Entities of rows already passed; handed to the executor on every next() and emptied by
     * detach().
     */
    private final List entityList = Lists.newArrayList();
    /**
     * Entities of the row most recently returned; remove() acts on these.
     */
    private final List processingEntityList = Lists.newArrayList();
    private final HibernateExDBIterateExecutor executor;

    /**
     * Per-iterator cache of the entity-returning getters found for each EntityContainer class.
     */
    private final Map<Class<? extends EntityContainer>, List<Method>> methodMap = Maps
        .newHashMap();

    private T returnValue = null;
    /**
     * Raw columns of the last row read, kept so next() can collect that row's entities.
     */
    private Object[] hittingValues = null;

    private Constructor<T> construct = null;
    private ExDBResultsFilter filter = null;
    /**
     * True while hasNext() has fetched a row that next() has not yet returned.
     */
    private boolean isNextedFlg = false;

    public HibernateExDBIterator(EntityManager pManager,
            ScrollableResults pResults, HibernateExDBIterateExecutor pExecutor) {
        entityManager = pManager;
        scrollableResults = pResults;
        executor = pExecutor;
    }

    @SuppressWarnings("unchecked")
    public HibernateExDBIterator(EntityManager pManager,
            ScrollableResults pResults, HibernateExDBIterateExecutor pExecutor,
            Class<? extends EntityContainer> clazz) {
        entityManager = pManager;
        scrollableResults = pResults;
        executor = pExecutor;

        // getConstructors() lists only public constructors, so the bean class needs exactly one
        // public constructor, and it must take parameters.
        if (clazz.getConstructors().length != 1) {
            throw new ExIllegalArgumentException("beanClass \u306e\u30b3\u30f3\u30b9\u30c8\u30e9\u30af\u30bf\u306f\uff11\u3064\u3060\u3051\u5b9a\u7fa9\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
        }

        construct = (Constructor<T>) clazz.getConstructors()[0];
        if (construct.getParameterTypes().length == 0) {
            throw new ExIllegalArgumentException("beanClass \u306b\u306f\u30c7\u30d5\u30a9\u30eb\u30c8\u4ee5\u5916\u306e\u30b3\u30f3\u30b9\u30c8\u30e9\u30af\u30bf\u3092\u5b9a\u7fa9\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
        }
    }

    @SuppressWarnings("unchecked")
    private T getNextRecord() {

        while (scrollableResults.next()) {
            hittingValues = scrollableResults.get();
            if (hittingValues != null) {
                if (construct != null) {
                    try {
                        // The column array is spread as the arguments, so a row of two columns
                        // needs a two-parameter constructor with matching types.
                        returnValue = construct.newInstance(hittingValues);
                    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        throw new RuntimeException(e);
                    }
                } else {
                    // A single-column row yields that column itself; wider rows yield the whole
                    // array.
                    if (hittingValues.length == 1) {
                        returnValue = (T) hittingValues[0];
                    } else {
                        returnValue = (T) hittingValues;
                    }
                }
            }

            // A filter match means the row is skipped, not kept. If the cursor gave a null row,
            // returnValue still holds the previous row's value.
            if (filter != null && filter.match(returnValue)) {
                // フィルター条件にヒットする場合、次の行を検索し直し
                executor.detach(getEntityList(hittingValues));
                continue;
            } else {
                return returnValue;
            }
        }
        // Reached when the cursor is exhausted; hasNext() turns this into false.
        throw new NoSuchElementException("fetch \u3059\u3079\u304d\u30ec\u30b3\u30fc\u30c9\u304c\u3042\u308a\u307e\u305b\u3093\u3002");
    }

    public void setFilter(ExDBResultsFilter _filter) {
        this.filter = _filter;
    }

    public void clearFilter() {
        this.filter = null;
    }

    @Override
    public boolean hasNext() {

        if (!isNextedFlg) {
            try {
                // The fetched value stays in returnValue for next(), so the return value is not
                // needed here.
                getNextRecord();
            } catch (NoSuchElementException e) {
                return false;
            }
            isNextedFlg = true;
        }

        // Once a row is prefetched, repeated calls return true without moving the cursor.
        return true;
    }

    @Override
    public T next() {

        if (isNextedFlg) {
            isNextedFlg = false;
        } else {
            returnValue = getNextRecord();
        }

        // The previous row's entities become passed entities only now, so the executor never sees
        // the entities of the row being returned.
        entityList.addAll(processingEntityList);
        processingEntityList.clear();
        executor.exec(entityList);

        // getNextRecord() sets hittingValues last for the row it returns, so these are the current
        // row's columns.
        if (hittingValues != null) {
            List list = getEntityList(hittingValues);
            processingEntityList.addAll(list);
        }

        return returnValue;
    }

    @Override
    public void remove() {
        // Removes every entity of the current row, including those reached through an
        // EntityContainer's getters.
        for (Object entity : processingEntityList) {
            entityManager.remove(entity);
        }
    }

    void detach() {
        executor.detach(entityList);
        entityList.clear();
    }

    void close() {
        // Moves the last row's entities into the passed list so that a following detach() includes
        // them.
        if (processingEntityList.size() > 0) {
            entityList.addAll(processingEntityList);
        }
    }

    private List getEntityList(Object[] pCurrentValues) {

        List list = Lists.newArrayList();

        for (Object value : pCurrentValues) {

            // Null columns, and values that are neither entities nor EntityContainers, contribute
            // nothing.
            if (value == null)
                continue;

            if (ClassUtils.isAnnotationPresent(value.getClass(), Entity.class)) {
                list.add(value);
            } else {
                if (value instanceof EntityContainer) {
                    try {

                        if (methodMap.containsKey(value.getClass())) {

                            for (Method method : methodMap.get(value.getClass())) {
                                Object e = method.invoke(value);
                                if (e != null) {
                                    list.add(e);
                                }
                            }

                        } else {

                            List<Method> methodList = Lists.newArrayList();

                            // Entity型を返すゲッターを収集し、クラスごとにキャッシュする
                            for (PropertyDescriptor prop : PropertyUtils
                                .getPropertyDescriptors(value)) {

                                Method method = prop.getReadMethod();
                                if (method != null
                                    && ClassUtils.isAnnotationPresent(
                                            method.getReturnType(),
                                            Entity.class)) {

                                    // The first instance of a class is read while its getters are
                                    // collected; later instances of that class use the cached
                                    // list.
                                    if (method.getGenericParameterTypes().length == 0) {
                                        Object e = method.invoke(value);
                                        if (e != null) {
                                            list.add(e);
                                        }
                                    }

                                    methodList.add(method);
                                }
                            }

                            methodMap.put(((EntityContainer) value).getClass(), methodList);

                        }
                    } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        // Reflection failures are rethrown as a RuntimeException wrapping the
                        // cause.
                        throw new RuntimeException(e);
                    }
                }
            }
        }

        return list;
    }
}
