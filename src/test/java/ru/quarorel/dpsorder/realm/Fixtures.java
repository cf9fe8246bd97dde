/*
 * Shared data and parsing helpers for the store tests. json turns server-style JSON into any model
 * type through Gson, and menu applies it to MENU. brand builds a Brand carrying only an id, used
 * for Settings.setBrand or as a replacement brand.
 */
package ru.quarorel.dpsorder.realm;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.MenuCategory;

/**
 * Server JSON (single quotes, which Gson reads leniently) parsed into the models, as the app parses
 * its replies. Brand "7" has pizzas and drinks; brand "8" one dish.
 */
final class Fixtures {

    /**
     * Category 1 holds dishes 10 and 11, with categories 3 and 4 as its children and 4 as the
     * favourites. Category 2 is a cuisine, 5 is inactive and 6 belongs to brand 8. Dish 10's
     * labels are listed against their order_by and dish 20 has no options, which the menu tests
     * rely on.
     */
    static final String MENU = "["
            + "{id:1,name:'Пицца',brand:7,is_active:true,order_by:1,items:["
            + "  {id:10,name:'Маргарита',description:'Томаты и сыр',brand:'7',parent_menu:1,is_active:true,order_by:2,"
            + "   options:[{id:100,name:'small',price_kop:40000,parent_item:10},{id:101,name:'default',price_kop:50000,parent_item:10}],"
            + "   cooking_options:[{id:200,name:'Тонкое',is_main:false},{id:201,name:'Пышное',is_main:true}],"
            + "   ingredients:[{id:300,name:'Базилик',price_kop:3000}],"
            + "   label:[{text:'new',order_by:2},{text:'hit',order_by:1}]},"
            + "  {id:11,name:'Пепперони',description:'',brand:'7',parent_menu:1,is_active:true,order_by:1,is_addorder_list:true,"
            + "   options:[{id:110,name:'large',price_kop:60000,parent_item:11}],ingredients:[{id:301,name:'Халапеньо'}]}]},"
            + "{id:2,name:'Напитки',brand:7,is_active:true,order_by:2,is_cuisine:true,items:["
            + "  {id:20,name:'Морс',description:'Клюква',brand:'7',parent_menu:2,is_active:true,order_by:3}]},"
            + "{id:3,name:'Острые',parent:1,brand:7,is_active:true,items:[]},"
            + "{id:4,name:'Избранное',parent:1,brand:7,is_active:true,is_favorites:true,items:[]},"
            + "{id:5,name:'Архив',brand:7,is_active:false,items:["
            + "  {id:30,name:'Сырная старая',description:'',brand:'7',parent_menu:5,is_active:true}]},"
            + "{id:6,name:'Суши',brand:8,is_active:true,items:["
            + "  {id:40,name:'Сырный ролл',description:'',brand:'8',parent_menu:6,is_active:true,"
            + "   options:[{id:400,name:'default',price_kop:30000,parent_item:40}]}]}]";

    private Fixtures() {
    }

    /**
     * The anonymous TypeToken at each call site carries generic types such as List<MenuCategory>
     * that Gson cannot learn from a class alone.
     */
    static <T> T json(String json, TypeToken<T> type) {
        return new Gson().fromJson(json, type.getType());
    }

    static List<MenuCategory> menu() {
        return json(MENU, new TypeToken<List<MenuCategory>>() {});
    }

    /**
     * Every other field keeps its default value.
     */
    static Brand brand(String id) {
        Brand brand = new Brand();
        brand.id = id;
        return brand;
    }
}
