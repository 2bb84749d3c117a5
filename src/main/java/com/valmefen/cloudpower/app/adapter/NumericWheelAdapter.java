/*
 * Supplies a wheel picker with the integers from minValue to maxValue inclusive, as strings; the
 * count, the item lookup and the width all come from the two bounds fixed at construction.
 */
package com.valmefen.cloudpower.app.adapter;

/**
 * 显示 minValue 到 maxValue 之间整数的滚轮适配器
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // The range includes both ends, so bounds 1 and 12 give 12 items; a maxValue below
        // minValue gives zero or fewer.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        // An index outside 0..count-1 returns null instead of throwing.
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // Width is the longer bound string, so a minus sign counts: bounds -5 and 3 give 2.
        return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
    }
}
