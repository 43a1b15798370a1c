/*
 * Plain holder whose setters return this so calls can be chained; all four values start at zero.
 */
package com.soltelor.app.view.opensourceview.shadowviewhelper;

/**
 * 阴影参数：颜色、模糊半径和 x/y 偏移（像素），setter 可链式调用。
 */
public class ShadowProperty {

    /**
     * An ARGB color int, passed straight to the paint's shadow layer.
     */
    private int shadowColor;
    private int shadowRadius;
    private int shadowDx;
    private int shadowDy;

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowProperty setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public ShadowProperty setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        return this;
    }

    public int getShadowDx() {
        return shadowDx;
    }

    public ShadowProperty setShadowDx(int shadowDx) {
        this.shadowDx = shadowDx;
        return this;
    }

    public int getShadowDy() {
        return shadowDy;
    }

    public ShadowProperty setShadowDy(int shadowDy) {
        this.shadowDy = shadowDy;
        return this;
    }

    /** 阴影在四周需要留出的距离 */
    public int getShadowOffset() {
        // Room needed on every side is the blur radius plus the larger shift: radius 8, dx 2 and
        // dy -5 give 8 + 5 = 13.
        return shadowRadius + Math.max(Math.abs(shadowDx), Math.abs(shadowDy));
    }
}
