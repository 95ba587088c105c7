package com.galtatro;

// A list row with an id and two text columns
class ListRow2Item {
	public final String str_id;
	public final String str_item1;
	public final String str_item2;

	/**
	 * Arguments go to fields in the order id, item1, item2, whatever their names.
	 */
	public ListRow2Item(final String str2, final String str1, final String str0) {
		this.str_id = str2;
		this.str_item1 = str1;
		this.str_item2 = str0;
	}
}
