/*
 * Picks avatar background colors from a fixed list of nine ARGB values. A color is chosen either
 * at random or from a key's hash, so a given key maps to the same color each time.
 */
package com.talrorel.teacher.common;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 文字头像的底色：同一个对象总是得到同一种颜色
 */
public final class ColorGenerator {

    public static final ColorGenerator DEFAULT = new ColorGenerator(Arrays.asList(
            0xfff16364, 0xfff58559, 0xfff9a43e, 0xffe4c62e, 0xff67bf74,
            0xff59a2be, 0xff2093cd, 0xffad62a7, 0xff805781));

    private final List<Integer> colors;
    private final Random random = new Random(System.currentTimeMillis());

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    public int getRandomColor() {
        return colors.get(random.nextInt(colors.size()));
    }

    public int getColor(Object key) {
        // The remainder lies between -8 and 8, so its absolute value is always a valid index. For
        // example, a hash of -13 gives -4, which becomes index 4.
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
