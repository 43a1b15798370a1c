/*
 * Switches which child of a title bar container is visible by comparing each child's String tag
 * with a requested key. Every child whose tag matches is set to VISIBLE and every other child is
 * set to GONE. One entry point compares against a class's simple name and the other against a
 * given tag string; both run the same checks and loop.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class TitleManager {


    /**
     * Tag keys for showCommonTitleItem; a child's XML tag must equal one of these values for that
     * child to be shown.
     */
    public static final String COMMONTITLE_1                          = "commonTitle1";
    @Deprecated
    public static final String COMMONTITLE_2 = "commonTitle2";


    /**
     * Compares tags to targetClazz.getSimpleName(), so a page that passes its own class, such as
     * VegetableFoodEstimateActivity, shows the child tagged with that name. A null root throws,
     * while a root that is not VISIBLE returns at once without checking targetClazz or touching
     * any child.
     */
    public static void showTitleItem(final ViewGroup titleRootView, Class targetClazz) {

        if (titleRootView!=null) {
            if(titleRootView.getVisibility() == View.VISIBLE){
                if (targetClazz!=null){
                    for (int i = 0; i < titleRootView.getChildCount(); i++) {
                        // A tag that is not a String makes this cast throw ClassCastException. An
                        // untagged or empty-tagged child aborts the whole pass, so every child
                        // must carry a tag, even one that is never targeted.
                        String tag = (String)(titleRootView.getChildAt(i).getTag());
                    if (TextUtils.isEmpty(tag)) {
                        throw new RuntimeException("xml tag is null");
                    }
                    if (tag.equals(targetClazz.getSimpleName())) {
                        titleRootView.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        titleRootView.getChildAt(i).setVisibility(View.GONE);
                    }
                    }
                }else {
                    throw new RuntimeException("target page must have ！");
                }
            }
        }else {
            throw  new RuntimeException("title view is null！");
        }
    }

    /**
     * Runs the same pass as showTitleItem but compares tags to targetViewTag directly. A null or
     * empty targetViewTag throws only when the root is visible.
     */
    public static void showCommonTitleItem(final ViewGroup titleRootView, final String  targetViewTag) {

        if (titleRootView!=null) {
            if(titleRootView.getVisibility() == View.VISIBLE){
                if (!TextUtils.isEmpty(targetViewTag)){
                    for (int i = 0; i < titleRootView.getChildCount(); i++) {
                        String tag = (String)(titleRootView.getChildAt(i).getTag());
                        if (TextUtils.isEmpty(tag)) {
                            throw new RuntimeException("xml tag is null");
                        }
                        if (tag.equals(targetViewTag)) {
                            titleRootView.getChildAt(i).setVisibility(View.VISIBLE);
                        } else {
                            titleRootView.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                }else {
                    throw new RuntimeException("target page must have ！");
                }
            }
        }else {
            throw  new RuntimeException("title view is null！");
        }
    }


}
