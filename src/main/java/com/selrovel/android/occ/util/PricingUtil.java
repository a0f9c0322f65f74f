/*
 * Maps seek bar positions to prices and back, and derives the short and weekly prices from a day
 * price. The day bar spans 0 to 139 (day prices 11 to 150); the extra-km bar spans 0 to 35 (0.05
 * to 0.40).
 */
package com.selrovel.android.occ.util;

public class PricingUtil {

    private static final int MIN_DAY_PRICE = 11;
    private static final int MAX_DAY_PRICE = 150;
    private static final int DEFAULT_PRICE = 40;

    private static final float DAY_TO_QUICKIE_FACTOR = 1.f / 2.f;
    private static final float DAY_TO_WEEK_FACTOR = 5.f;
    private static final int MIN_QUICKIE_PRICE = 6;
    private static final int MIN_WEEK_PRICE = 60;

    private static final int MAX_CT_EXTRA_KM = 40;
    private static final int MIN_CT_EXTRA_KM = 5;

    public static int getDefaultPrice() {
        return DEFAULT_PRICE;
    }

    public static int getMaxDayPrice() {
        return MAX_DAY_PRICE;
    }

    /**
     * Half the day price, at least 6: day 10 gives 6, day 40 gives 20.
     */
    public static float getQuickieForDay(float day) {
        return Math.max(day * DAY_TO_QUICKIE_FACTOR, MIN_QUICKIE_PRICE);
    }

    /**
     * Five times the day price, at least 60: day 11 gives 60, day 40 gives 200.
     */
    public static float getWeekForDay(float day) {
        return Math.max(day * DAY_TO_WEEK_FACTOR, MIN_WEEK_PRICE);
    }


    public static int getSeekBarPriceMax() {
        return MAX_DAY_PRICE - MIN_DAY_PRICE;
    }

    public static int getPrice(int progress) {
        return MIN_DAY_PRICE + progress;
    }

    /**
     * No clamping: a price outside 11 to 150 gives a position outside the bar.
     */
    public static int getProgress(int price) {
        return price - MIN_DAY_PRICE;
    }

    public static int getDefaultProgress() {
        return DEFAULT_PRICE - MIN_DAY_PRICE;
    }

    public static int getSeekBarExtraKmMax() {
        return MAX_CT_EXTRA_KM - MIN_CT_EXTRA_KM;
    }

    public static float getPriceExtraKm(int progress) {
        return (MIN_CT_EXTRA_KM + progress) / 100.f;
    }

    /**
     * Rounding absorbs float error before subtracting: 0.12 becomes 12, so position 7.
     */
    public static int getProgressExtraKm(float price) {
        return Math.round(price * 100.f) - MIN_CT_EXTRA_KM;
    }

}
