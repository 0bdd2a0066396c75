package com.easefun.polyvsdk;

/** Stand-in for the Polyv VOD SDK bit-rate levels (com.easefun.polyvsdk.PolyvBitRate). */
public enum PolyvBitRate {
    ziDong(0, "自动"), liuChang(1, "流畅"), gaoQing(2, "高清"), chaoQing(3, "超清");

    private final int num;
    private final String label;

    PolyvBitRate(int num, String label) {
        this.num = num;
        this.label = label;
    }

    public int getNum() {
        return num;
    }

    /** Names of levels 1..dfNum, or null when the video has none. */
    public static String[] getBitRateNameArray(int dfNum) {
        if (dfNum < 1) {
            return null;
        }
        int count = Math.min(dfNum, 3);
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = values()[i + 1].label;
        }
        return names;
    }
}
