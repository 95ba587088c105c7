/*
 * Holds two immutable string columns for one list row.
 */
package com.galtatro;

class ListRow1Item {
	public final String str_item0;
	public final String str_item1;

	public ListRow1Item(final String str0, final String str1) {
		this.str_item0 = str0;
		this.str_item1 = str1;
	}
}
