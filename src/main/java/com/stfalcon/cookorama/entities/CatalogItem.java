/*
 * Catalog entry holding an image URL, an id, a sort order and titles keyed by the language codes
 * "ukr", "rus" and "eng". Titles are written through the constructors or the setTitles variants,
 * each of which replaces the whole map. They are read either for the app's current locale language
 * or for a given code, and any code other than "rus" or "ukr" falls back to "eng".
 */
package com.stfalcon.cookorama.entities;

import com.stfalcon.cookorama.CookoramaAPP;

import java.util.HashMap;

// контейнер для элементов каталога

public class CatalogItem implements Item_list{
    public String imageUrl;
    private String title;
    public int id;
    public int order;
    private HashMap<String, String> titles;
    String currLang;

    // Установить все названия по умолчанию
    public void setTitlesToDefault(){
        titles=new HashMap<String, String>(3);
        titles.put("ukr","");
        titles.put("rus","");
        titles.put("eng","");
    }
    public void setTitles(String ukr, String rus, String eng){
        titles=new HashMap<String, String>(3);
        titles.put("ukr",ukr);
        titles.put("rus",rus);
        titles.put("eng", eng);
    }
    // метод для установки
    public void setTitles(HashMap<String, String> map){
        titles=new HashMap<String, String>(3);
        titles.put("ukr",map.get("ukr"));
        titles.put("rus",map.get("rus"));
        titles.put("eng",map.get("eng"));
    }
    // метод для получения названия в текущей локали
    public String getTitles(){
        // The language is read on every call, so the same item returns a different title after the
        // app locale changes; for example, a locale of "deu" yields the English title.
        currLang = CookoramaAPP.getInstance().getLocaleLang();
        if (currLang.equals("rus")){
            return titles.get("rus");
        }else if(currLang.equals("ukr")){
            return titles.get("ukr");
        }else{
            return titles.get("eng");
        }
    }
//  Метод для получения конкретного тайтла на языке lang
    public String getTitlesByLang(String lang){
        if (lang.equals("rus")){
            return titles.get("rus");
        }else if (lang.equals("ukr")){
            return titles.get("ukr");
        }else return titles.get("eng");
    }
//  Метод для получения ВСЕХ названий на разных языках
    public HashMap<String, String> getAllTitles(){
        // Returns the live map rather than a copy, so a caller that edits it changes this item's
        // titles.
        return titles;
    }

    // конструктор с параметрами
    public CatalogItem(String url, String title, int id, int order) {
        imageUrl = url;
        this.title = title;
        this.id = id;
        this.order = order;
        titles=new HashMap<String, String>(3);
        titles.put("ukr",title);
        titles.put("rus",title);
        titles.put("eng",title);
    }

    public CatalogItem(String url, String titleRus, String titleUkr, String titleEng, int id) {
        imageUrl = url;
        this.id = id;
        titles=new HashMap<String, String>(3);
        titles.put("rus",titleRus);
        titles.put("ukr",titleUkr);
        titles.put("eng",titleEng);
    }

    /**
     * Leaves titles null, so a setTitles variant must run before any title getter is called.
     */
    public CatalogItem() {
    }

    @Override
    public Item_list clone() {
        return null;
    }

    @Override
    public int getType() {
        return TYPE_CATALOG;
    }
}
