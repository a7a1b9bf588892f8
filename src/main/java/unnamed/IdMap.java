/*
 * Maps five ids (1, 2, 5, 6, 8) to two parallel ranges: mapFirst gives 1 to 5, and mapSecond gives
 * the same order plus five. Any other id gives 0.
 */
package unnamed;

public final class IdMap {
    public static int mapFirst(int id) {
        switch (id) {
            case 1: return 1;
            case 2: return 2;
            case 5: return 4;
            case 6: return 3;
            case 8: return 5;
            default: return 0;
        }
    }

    public static int mapSecond(int id) {
        switch (id) {
            case 1: return 6;
            case 2: return 7;
            case 5: return 9;
            case 6: return 8;
            case 8: return 10;
            default: return 0;
        }
    }
}
