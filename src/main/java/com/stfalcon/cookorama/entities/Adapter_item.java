/*
 * Row model for an adapter list, tagged with its own type codes, which are numbered separately
 * from Item_list. clone returns a new row with the same values, and because strings are immutable
 * the copy is independent of the original.
 */
package com.stfalcon.cookorama.entities;

public class Adapter_item {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_INGREDIENT = 1;
    public static final int TYPE_PORTION_COUNT = 2;
    public boolean isChecked;

    public int type;
    public String id, count, dimen, title;

    public Adapter_item(int type) {
        this.type = type;
    }

    public Adapter_item clone() {
        Adapter_item clone=new Adapter_item(this.type);
        clone.count=this.count;
        clone.dimen=this.dimen;
        clone.title=this.title;
        clone.id=this.id;
        clone.isChecked=this.isChecked;
        return clone;
    }
}
