package com.elrinix.chang.base.widgets.status;

/**
 * The states of a {@link MultiStateLayout} panel; a state is passed around as its ordinal.
 */
public enum MultiState {
    EMPTY, NET_ERROR, ERROR, LOADING, CONTENT
}
