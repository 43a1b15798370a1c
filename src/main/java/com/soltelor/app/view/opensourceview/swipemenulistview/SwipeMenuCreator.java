package com.soltelor.app.view.opensourceview.swipemenulistview;

/**
 * 为每一行生成侧滑菜单：在 create 里往 menu 添加按钮。
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
