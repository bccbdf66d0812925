package com.syvotec.wozhuan3.utils;

import java.util.concurrent.ThreadLocalRandom;

public class RandomUtils {
    /**
     * The result lies in [min, max), with max exclusive, except that min == max returns min. For
     * example, (1, 4) gives 1 to 3. nextInt throws if max < min.
     */
    public static int randomInRange(int min, int max) {
        if (min == max) return min; // 处理边界情况
        return min + random().nextInt(max - min);
    }
    private static ThreadLocalRandom random() {
        return ThreadLocalRandom.current();
    }
}
