package com.galtatro;

// A list row with an id and two text columns
class ListRow2Item {
	public final String str_id;
	public final String str_item1;
	public final String str_item2;

	public ListRow2Item(final String id, final String item1, final String item2) {
		this.str_id = id;
		this.str_item1 = item1;
		this.str_item2 = item2;
	}
}
