/*
 * Plain holder pairing a category id with its display name.
 */
package com.soltelor.app.ui3.foodcaloriesquery;

/**
 * 通常用于运动、食物等的种类名称的显示，包括名称，种类id等
 *
 */
public class CategoryType {
    public int id;// 食物种类id
    public String name;// 食物种类名称
}
