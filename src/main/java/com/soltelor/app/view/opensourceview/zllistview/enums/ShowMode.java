/*
 * Read by ZSwipeItem.layoutChildren to decide where the menu is placed.
 */
package com.soltelor.app.view.opensourceview.zllistview.enums;

/**
 * 菜单出现的方式：LayDown 菜单固定在表面下面、表面移开后露出；PullOut 菜单随表面一起从边上拉出来。
 */
public enum ShowMode {
    LayDown, PullOut
}
