package dravonia.yatoyato.ennlibs.core.util;

public class RandomUtils {

	private static final String TAG = RandomUtils.class.getSimpleName();

	private RandomUtils() {
		// 使用禁止
	}

    /**
     * 0以上lt未満の整数乱数を返す。
     * @param lt 乱数の上限値
     * @return 0以上lt未満の整数乱数
     */
	public static int randomInt(int lt) {
		// Math.random gives a value in [0, 1) and the cast truncates, so lt = 10 yields 0 to 9.
		return (int) (Math.random() * lt);
	}

    /**
     * gt以上lt未満の整数乱数を返す。
     * @param gt 乱数の下限値
     * @param lt 乱数の上限値
     * @return gt以上lt未満の整数乱数
     */
    public static int randomInt(int gt, int lt) {
        // Example: gt = 5 and lt = 8 give range 3, so results run from 5 to 7.
        int range = lt - gt;
        int result = randomInt(range);
		return result + gt;
	}

    /**
     * 0.0f以上lt未満の浮動小数点数乱数を返す。
     * @param lt 乱数の上限値
     * @return 0.0f以上lt未満の浮動小数点数乱数
     */
    public static float randomFloat(float lt) {
        return (float) (Math.random() * lt);
    }

    /**
     * gt以上lt未満の浮動小数点数乱数を返す。
     * @param gt 乱数の下限値
     * @param lt 乱数の上限値
     * @return gt以上lt未満の浮動小数点数乱数
     */
    public static float randomFloat(float gt, float lt) {
        float range = lt - gt;
        float result = randomFloat(range);
        return result + gt;
    }

}
