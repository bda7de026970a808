package common;

/**
 * Channel masks: bit n stands for channel n.
 */
public class BitMaskUtil {

    public static int countBits(int mask) {
        return Integer.bitCount(mask);
    }

    public static boolean isBitSet(int mask, int bit) {
        return (mask & (1 << bit)) != 0;
    }
}
