package com.ixdaza.data.model;

import com.ixdaza.data.model.base.UnsendItem;

/**
 * Final and adds nothing to UnsendItem. It exists only as a distinct type.
 */
public final class TemplateItem extends UnsendItem {
}
