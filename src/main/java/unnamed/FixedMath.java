/*
 * Multiplies 16.16 fixed-point values through a long, so 0x20000 × 0x18000 gives 0x30000.
 */
package unnamed;

final class FixedMath {
    private FixedMath() {}

    // Product of two 16.16 fixed-point values
    static int multiply(int a, int b) {
        return (int) ((long) a * b >> 16);
    }
}
