/*
 * An abstract, empty base that lets the SearchItem subclasses be handled under one type.
 */
package com.ixdaza.data.model;

public abstract class SearchItem {
}
