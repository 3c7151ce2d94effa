/**
 * 定点数学：8 位小数（256 = 1.0）
 */
public final class FixedMath {
    /**
     * the sine of an angle in degrees << 8, as 8.8 fixed; any whole number of turns may be added
     */
    public static int sin(int angle) {
        double degrees = (angle % (360 << 8)) / 256.0;

        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 256 + 0.5);
    }

    public static int cos(int angle) {
        return sin(angle + (90 << 8));
    }

    /**
     * the square root of an 8.8 fixed value, as 8.8 fixed
     */
    public static int sqrt(int value) {
        return (int) (Math.sqrt(value) * 16);
    }
}
