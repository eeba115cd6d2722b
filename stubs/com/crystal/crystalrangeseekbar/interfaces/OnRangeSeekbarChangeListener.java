/*
 * Part of the small working replacement for the CrystalRangeSeekbar library (not served by the
 * registry): told the lower and upper value after each change.
 */
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
