/*
 * Common type for adapter entries: each implementation reports one of these integer codes through
 * getType so that entry kinds can be told apart, and it also supplies clone.
 */
package com.stfalcon.cookorama.entities;

// Интерфейс для хранения разных типов данных в адаптере
public interface Item_list {
    public static final int TYPE_RECIPE=0;
    public static final int TYPE_FULL_RECIPE=1;
    public static final int TYPE_INGREDIENT_GROUP=2;
    public static final int TYPE_INGREDIENT=3;
    public static final int TYPE_CATALOG=4;
    public static final int TYPE_TITLE=5;
    public static final int TYPE_PORTION_COUNT=7;
    Item_list clone();
    int getType();
}
