package com.galtatro;

// A list row with an id and three text columns
class ListRow3Item {
	public final String str_id;
	public final String str_item1;
	public final String str_item2;
	public final String str_item3;
	
	public ListRow3Item(final String id, final String item1, final String item2, final String item3) {
		this.str_id = id;
		this.str_item1 = item1;
		this.str_item2 = item2;
		this.str_item3 = item3;
	}
}
