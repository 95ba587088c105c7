package com.galtatro;

// A list row with an id and three text columns
class ListRow3Item {
	public final String str_id;
	public final String str_item1;
	public final String str_item2;
	public final String str_item3;
	
	/**
	 * Arguments are assigned in order: str3 to id, str2 to item1, str1 to item2, str0 to item3.
	 */
	public ListRow3Item(final String str3, final String str2, final String str1, final String str0) {
		this.str_id = str3;
		this.str_item1 = str2;
		this.str_item2 = str1;
		this.str_item3 = str0;
	}
}
