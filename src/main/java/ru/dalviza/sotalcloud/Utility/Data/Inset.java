/*
 * Four public pixel margins with their sum on each axis, e.g. left 8 and right 12 give a
 * horizontal inset of 20; the empty constructor leaves all four at 0.
 */
package ru.dalviza.sotalcloud.Utility.Data;

/**
 * Mutable space around a view, in pixels.
 */
public class Inset {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Inset() {
    }

    public Inset(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int horizontalInset() {
        return left + right;
    }

    public int verticalInset() {
        return top + bottom;
    }
}
