/*
 * Menu read from JSON: the "/menus" path maps an array to a list of MenuItem entities, each
 * carrying an id and a title.
 */
package android.framework.entity;

import java.util.ArrayList;

/**
 * 菜单实体: raw 资源中的 JSON, "/menus" 数组的每项为一个菜单项
 */
public class MenuEntity extends Entity {

    private static final long serialVersionUID = 1L;

    @FindJArray(jpath = "/menus", meta = MenuItem.class)
    public ArrayList<MenuItem> menus;

    /** 菜单项 */
    public static class MenuItem extends Entity {

        private static final long serialVersionUID = 1L;

        @FindJNode(jpath = "$id")
        public int id;

        @FindJNode(jpath = "$title")
        public String title;
    }
}
