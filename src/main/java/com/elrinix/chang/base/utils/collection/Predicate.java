/*
 * A single test on an item, used by CollectionUtil.find.
 */
package com.elrinix.chang.base.utils.collection;

public interface Predicate<T> {
    boolean evaluate(T item);
}
