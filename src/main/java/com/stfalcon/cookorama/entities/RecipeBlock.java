/*
 * One piece of recipe content, either text or an image, distinguished by TYPE_TEXT or TYPE_IMAGE.
 */
package com.stfalcon.cookorama.entities;

public class RecipeBlock {
    public static final int TYPE_TEXT=0;
    public static final int TYPE_IMAGE=1;

    public String content;
    public int type;

    public RecipeBlock(String content, int type) {
        this.content = content;
        this.type = type;
    }
}
