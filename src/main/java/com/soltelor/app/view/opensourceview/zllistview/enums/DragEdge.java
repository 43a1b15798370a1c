package com.soltelor.app.view.opensourceview.zllistview.enums;

/**
 * 侧滑菜单藏在哪一边：Left 时表面向右拖出左边的菜单，Right 时表面向左拖出右边的菜单。
 */
public enum DragEdge {
    Left, Right
}
