package unnamed;

// shared static game state: screen dimensions and progress table
public final class GameData {

    // device screen dimensions
    public static int screenWidth;
    public static int screenHeight;

    // progress table
    // column [1] is the progress flag: 0=inactive, 1=active, 2=completed
    public static byte[][] progressTable = {
        {2, 0, 16,  7},
        {4, 0, 11, 17},
        {6, 0, 16, 19},
        {8, 0, 16, 15},
        {10, 0, 15, 12}
    };
    
    // reset all progress flags
    public static void resetProgress() {
        // Only the flag column is cleared. The other columns stay as declared.
        for (int i = 0; i < progressTable.length; i++) {
            progressTable[i][1] = 0;
        }
    }
}
