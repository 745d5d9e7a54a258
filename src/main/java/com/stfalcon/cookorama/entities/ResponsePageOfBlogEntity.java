/*
 * Server response page made of a count and a list of topic entries, each with an avatar, id, title
 * and sort order; the constructor starts the list empty rather than null.
 */
package com.stfalcon.cookorama.entities;

import java.util.ArrayList;

/**
    Класс-обёртка для ответа сервера
*/
public class ResponsePageOfBlogEntity {
    public int count;

    public ArrayList<RecipeListItem> collection;

    public ResponsePageOfBlogEntity(){
        collection=new ArrayList<>();
    }

    public class RecipeListItem{
        public String topic_avatar;
        public int topic_id;
        public String topic_title;
        public int sort_order;
    }


}
