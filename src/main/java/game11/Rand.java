/*
 * Fixed-point trigonometry, random numbers and small helpers shared across the game, kept in
 * static state that the class initializer builds. A quarter-wave sine table (1024 stands for one)
 * is filled first and the cosine and tangent tables are derived from it; sin, cos and angle fold
 * every angle into that quarter. The random helpers share one Random instance. Two quick sorts
 * order lists by a vertical key for drawing, and the rest covers storage passthroughs, duration
 * text and a box overlap test.
 */
package game11;

import java.util.Random;

/**
 * Math, random number, and data utilities
 */
public final class Rand {
    private static short[] sinTable;
    private static short[] cosTable;
    private static int[] tanTable;
    private static Random random;
    
    static {
        // cinitclone must run before initTables, because initTables reads sinTable to build the
        // other two tables.
        Static.regClass(29);
        cinitclone();
        initTables();
    }
    
    public static void cinitclone() {
        // 91 entries cover 0 to 90 degrees inclusive, so index 90 can be read directly; for
        // example sinTable[30] is 512, half of 1024.
        sinTable = new short[91];
        sinTable[0] = 0;
        sinTable[1] = 18;
        sinTable[2] = 36;
        sinTable[3] = 54;
        sinTable[4] = 71;
        sinTable[5] = 89;
        sinTable[6] = 107;
        sinTable[7] = 125;
        sinTable[8] = 143;
        sinTable[9] = 160;
        sinTable[10] = 178;
        sinTable[11] = 195;
        sinTable[12] = 213;
        sinTable[13] = 230;
        sinTable[14] = 248;
        sinTable[15] = 265;
        sinTable[16] = 282;
        sinTable[17] = 299;
        sinTable[18] = 316;
        sinTable[19] = 333;
        sinTable[20] = 350;
        sinTable[21] = 367;
        sinTable[22] = 384;
        sinTable[23] = 400;
        sinTable[24] = 416;
        sinTable[25] = 433;
        sinTable[26] = 449;
        sinTable[27] = 465;
        sinTable[28] = 481;
        sinTable[29] = 496;
        sinTable[30] = 512;
        sinTable[31] = 527;
        sinTable[32] = 543;
        sinTable[33] = 558;
        sinTable[34] = 573;
        sinTable[35] = 587;
        sinTable[36] = 602;
        sinTable[37] = 616;
        sinTable[38] = 630;
        sinTable[39] = 644;
        sinTable[40] = 658;
        sinTable[41] = 672;
        sinTable[42] = 685;
        sinTable[43] = 698;
        sinTable[44] = 711;
        sinTable[45] = 724;
        sinTable[46] = 737;
        sinTable[47] = 749;
        sinTable[48] = 761;
        sinTable[49] = 773;
        sinTable[50] = 784;
        sinTable[51] = 796;
        sinTable[52] = 807;
        sinTable[53] = 818;
        sinTable[54] = 828;
        sinTable[55] = 839;
        sinTable[56] = 849;
        sinTable[57] = 859;
        sinTable[58] = 868;
        sinTable[59] = 878;
        sinTable[60] = 887;
        sinTable[61] = 896;
        sinTable[62] = 904;
        sinTable[63] = 912;
        sinTable[64] = 920;
        sinTable[65] = 928;
        sinTable[66] = 935;
        sinTable[67] = 943;
        sinTable[68] = 949;
        sinTable[69] = 956;
        sinTable[70] = 962;
        sinTable[71] = 968;
        sinTable[72] = 974;
        sinTable[73] = 979;
        sinTable[74] = 984;
        sinTable[75] = 989;
        sinTable[76] = 994;
        sinTable[77] = 998;
        sinTable[78] = 1002;
        sinTable[79] = 1005;
        sinTable[80] = 1008;
        sinTable[81] = 1011;
        sinTable[82] = 1014;
        sinTable[83] = 1016;
        sinTable[84] = 1018;
        sinTable[85] = 1020;
        sinTable[86] = 1022;
        sinTable[87] = 1023;
        sinTable[88] = 1023;
        sinTable[89] = 1024;
        sinTable[90] = 1024;
        // The Random is created here, so every call to nextInt, spread, signedBetween or between
        // depends on cinitclone having run.
        random = new Random();
    }
    
    /**
     * Initialize cos and tan tables from sin table
     */
    public static void initTables() {
        cosTable = new short[91];
        tanTable = new int[91];
        
        for (int i = 0; i <= 90; i++) {
            // Cosine mirrors sine around 45 degrees. It is zero only at 90, where the tangent gets
            // a large value instead of a division by zero, so angle's search always finds a match
            // by index 90 for any ordinary ratio.
            cosTable[i] = sinTable[90 - i];
            if (cosTable[i] == 0) {
                tanTable[i] = 1000000000;
            } else {
                // Tangent is kept with 1024 as one, the same scale angle uses for its ratio; for
                // example tanTable[45] is (724 << 10) / 724 = 1024.
                tanTable[i] = (sinTable[i] << 10) / cosTable[i];
            }
        }
    }
    
    /**
     * Calculate sine of angle (0-360 degrees)
     * Returns value in range -1024 to 1024
     */
    public static int sin(int angle) {
        // After wrapping, each quadrant reads the quarter table with a mirrored index and a sign,
        // so 150 reads sinTable[30] = 512 and 210 reads -sinTable[30] = -512.
        angle = wrapAngle(angle);
        
        if (angle >= 0 && angle < 90) {
            return sinTable[angle];
        } else if (angle >= 90 && angle < 180) {
            return sinTable[180 - angle];
        } else if (angle >= 180 && angle < 270) {
            return -sinTable[angle - 180];
        } else {
            return -sinTable[360 - angle];
        }
    }
    
    /**
     * Calculate cosine of angle (0-360 degrees)
     * Returns value in range -1024 to 1024
     */
    public static int cos(int angle) {
        angle = wrapAngle(angle);
        
        if (angle >= 0 && angle < 90) {
            return cosTable[angle];
        } else if (angle >= 90 && angle < 180) {
            // Cosine is negative in the second and third quadrants; 120 gives -cosTable[60] =
            // -sinTable[30] = -512.
            return -cosTable[180 - angle];
        } else if (angle >= 180 && angle < 270) {
            return -cosTable[angle - 180];
        } else {
            return cosTable[360 - angle];
        }
    }
    
    /**
     * Table index of an angle in degrees: the angle wrapped to 0-359
     */
    public static int toIndex(int angle) {
        return wrapAngle(angle);
    }
    
    /**
     * Cosine of a table index scaled by 1000 (-1000 to 1000)
     */
    public static int cosOf(int index) {
        // Rescales from 1024 to 1000 with a shift, so sin 30 becomes 512 * 1000 >> 10 = 500.
        return cos(index) * 1000 >> 10;
    }
    
    /**
     * Sine of a table index scaled by 1000 (-1000 to 1000)
     */
    public static int sinOf(int index) {
        return sin(index) * 1000 >> 10;
    }
    
    /**
     * Calculate angle from slope (atan2)
     * @param x X component
     * @param y Y component
     * @return Angle in degrees (0-360)
     */
    public static int angle(int x, int y) {
        int angle;
        
        if (x != 0) {
            // Slope |y / x| in 1024 units; the loop takes the first degree whose tangent reaches
            // it, so x = 10, y = 10 gives ratio 1024 and 45 degrees.
            int absRatio = Math.abs((y << 10) / x);
            angle = 0;
            
            // Linear search in tan table
            for (int i = 0; i <= 90; i++) {
                if (tanTable[i] >= absRatio) {
                    angle = i;
                    break;
                }
            }
            
            // Adjust for quadrant
            if (x < 0) {
                if (y >= 0) {
                    angle = 180 - angle;
                } else {
                    angle += 180;
                }
            } else if (y < 0) {
                angle = 360 - angle;
            }
        } else {
            // A vertical vector gives 90 when y is positive, and 270 otherwise, including the zero
            // vector.
            angle = (y > 0) ? 90 : 270;
        }
        
        return angle;
    }
    
    /**
     * Normalize angle to 0-360 range
     */
    public static int wrapAngle(int angle) {
        if (angle >= 360) {
            angle = angle % 360;
        }
        if (angle < 0) {
            // Java's % keeps the sign of a negative dividend, so -30 % 360 is -30 and the result
            // is 330; -360 gives 360 + 0 = 360, which sin and cos still index through their last
            // quadrant branch.
            angle = 360 + (angle % 360);
        }
        return angle;
    }
    
    /**
     * Get absolute value
     */
    public static int abs(int value) {
        return value < 0 ? -value : value;
    }
    
    /**
     * Generate random number from 0 to max-1
     */
    public static int nextInt(int max) {
        // Bounds of 1 or less return 0 without calling Random, which would reject a bound of 0 or
        // below.
        if (max <= 1) return 0;
        return random.nextInt(max);
    }
    
    /**
     * Random frame of an animation with the given number of frames
     */
    public static int randomFrame(int frames) {
        return nextInt(frames);
    }
    
    /**
     * Generate random signed number (-(max-1) to max-1, excluding 0)
     */
    public static int spread(int max) {
        // The loop repeats until the value is nonzero, so the result has magnitude 1 to max - 1
        // and a random sign; with max at 2 or less it is always 1 or -1.
        if (max <= 1) max = 2;
        
        int result = 0;
        while (result == 0) {
            result = random.nextInt(max);
            if (nextInt(2) == 0) {
                result = -result;
            }
        }
        return result;
    }
    
    /**
     * Generate random number in range (min to max, may be negative)
     */
    public static int signedBetween(int min, int max) {
        if (max <= min) max = min + 1;
        
        // The magnitude is min to max - 1 and then the sign is flipped half the time, so (3, 6)
        // yields 3..5 or -5..-3; an empty range is widened so that the magnitude is exactly min.
        int result = min + random.nextInt(max - min);
        if (nextInt(2) == 0) {
            result = -result;
        }
        return result;
    }
    
    /**
     * Generate random number in range (min to max, never negated)
     */
    public static int between(int min, int max) {
        if (max <= min) max = min + 1;
        // max is exclusive: between(3, 6) yields 3, 4 or 5.
        return min + random.nextInt(max - min);
    }
    
    /**
     * Calculate square root using integer approximation
     */
    public static int sqrt(int value) {
        if (value <= 0) {
            return 0;
        }
        
        int prev;
        // Newton iteration on integers, stopping once two guesses differ by at most one; for 10 it
        // goes 5, 3, 3 and returns 3.
        int current = (value + 1) / 2;
        
        do {
            prev = current;
            current = (current + value / current) / 2;
        } while (Math.abs(prev - current) > 1);
        
        return current;
    }
    
    /**
     * Calculate Manhattan distance between points
     */
    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        return abs(x1 - x2) + abs(y1 - y2);
    }
    
    /**
     * Save data to storage, ignoring any failure
     */
    public static void saveRecord(String key, byte[] data) {
        try {
            // Any exception from the save is swallowed, so the caller gets no signal of failure.
            DataSaver.save(data, key);
        } catch (Exception e) {
        }
    }
    
    /**
     * Load data from storage
     */
    public static byte[] loadData(String key) {
        return DataSaver.load(key);
    }
    
    /**
     * Quick sort of players by sort key
     */
    public static void sortByY(ObjectList list) {
        // An empty list gives right = -1 and a single element gives 0, both of which return at
        // once.
        quickSortPlayers(list, 0, list.size() - 1);
    }
    
    private static void quickSortPlayers(ObjectList list, int left, int right) {
        if (right - left <= 0) {
            return;
        }
        
        try {
            // The last element is the pivot. An exception raised inside, such as an element of
            // another type, is printed and leaves that range as it stands.
            Object pivot = list.get(right);
            int cursor = partitionPlayers(list, left, right, yOf(pivot));
            quickSortPlayers(list, left, cursor - 1);
            quickSortPlayers(list, cursor + 1, right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sort key: a character's sortY, a map layer's y
     */
    private static int yOf(Object item) {
        // Any item that is not a Sprite is cast to Fighter, so a list of other types throws here,
        // and the sort catches that.
        return item instanceof Sprite ? ((Sprite) item).y : ((Fighter) item).sortY;
    }
    
    private static int partitionPlayers(ObjectList list, int left, int right, int pivotKey) {
        int leftPtr = left - 1;
        int rightPtr = right;
        
        try {
            while (true) {
                // Find element not less than pivot from left
                while (yOf(list.get(++leftPtr)) < pivotKey) {
                }
                
                // Find element not greater than pivot from right
                while (rightPtr > 0) {
                    if (yOf(list.get(--rightPtr)) <= pivotKey) {
                        break;
                    }
                }
                
                // Once the scans cross, the final swap moves the pivot into leftPtr, which is
                // returned as its sorted position.
                if (leftPtr >= rightPtr) {
                    break;
                }
                swapPlayers(list, leftPtr, rightPtr);
            }
            
            swapPlayers(list, leftPtr, right);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return leftPtr;
    }
    
    private static void swapPlayers(ObjectList list, int i, int j) {
        Object temp = list.get(j);
        // Elements with equal keys are not exchanged, so this swap is a no-op for them.
        if (yOf(list.get(j)) != yOf(list.get(i))) {
            list.set(list.get(i), j);
            list.set(temp, i);
        }
    }
    
    /**
     * Quick sort of characters by sort key
     */
    public static void sort(ObjectList list) {
        // Same scheme as sortByY, but every element must be a Fighter and the key is posY instead
        // of sortY.
        quickSortCharacters(list, 0, list.size() - 1);
    }
    
    private static void quickSortCharacters(ObjectList list, int left, int right) {
        if (right - left <= 0) {
            return;
        }
        
        try {
            Fighter pivot = (Fighter) list.get(right);
            int cursor = partitionCharacters(list, left, right, pivot.posY);
            quickSortCharacters(list, left, cursor - 1);
            quickSortCharacters(list, cursor + 1, right);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static int partitionCharacters(ObjectList list, int left, int right, int pivotKey) {
        int leftPtr = left - 1;
        int rightPtr = right;
        
        try {
            while (true) {
                // Find element not less than pivot from left
                while (((Fighter) list.get(++leftPtr)).posY < pivotKey) {
                }
                
                // Find element not greater than pivot from right
                while (rightPtr > 0) {
                    if (((Fighter) list.get(--rightPtr)).posY <= pivotKey) {
                        break;
                    }
                }
                
                if (leftPtr >= rightPtr) {
                    break;
                }
                swapCharacters(list, leftPtr, rightPtr);
            }
            
            swapCharacters(list, leftPtr, right);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return leftPtr;
    }
    
    private static void swapCharacters(ObjectList list, int i, int j) {
        Object temp = list.get(j);
        if (((Fighter) list.get(j)).posY != ((Fighter) list.get(i)).posY) {
            list.set(list.get(i), j);
            list.set(temp, i);
        }
    }
    
    /**
     * Check if image is a sub-image
     */
    public static boolean isSubImage(String name) {
        // Names shorter than the nine-character prefix are not sub-images.
        if (name.length() >= 9) {
            String prefix = name.substring(0, 9);
            if (prefix.compareTo("SUB_image") == 0) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Format time in minutes to readable string
     */
    public static String formatDuration(int minutes) {
        String result;
        
        // Minutes collapse to a single unit and truncate: 3000 gives 2 days, 150 gives 2 hours,
        // and exactly 60 stays 60 minutes because the hour branch needs more than 60.
        if (minutes >= 1440) {
            // Days
            minutes /= 1440;  // 60 * 24
            result = String.valueOf(minutes) + " " + Strings.dayLabel;
        } else if (minutes > 60) {
            // Hours
            minutes /= 60;
            result = String.valueOf(minutes) + " " + Strings.hourLabel;
        } else {
            // Minutes
            result = String.valueOf(minutes) + " " + Strings.minuteLabel;
        }
        
        return result;
    }
    
    /**
     * Clear static data
     */
    public static void clears() {
        // After this, sin, cos, angle and the random helpers need cinitclone and initTables to run
        // again before use.
        sinTable = null;
        cosTable = null;
        tanTable = null;
        random = null;
    }

    public static boolean collides(Avatar rect1, Avatar rect2) {
        boolean result = false;
        int x1 = rect1.posX;
        int y1 = rect1.posY;
        int width1 = rect1.frameWidth;
        int height1 = rect1.bodyHeight;
        int x2 = rect2.posX;
        int y2 = rect2.posY;
        int width2 = rect2.frameWidth;
        int height2 = rect2.bodyHeight;

        // Boxes extend right by frameWidth and down by bodyHeight from posX, posY, and a hit needs
        // one box's corner x inside the other's x span together with either corner y inside the
        // other's y span. For example, boxes at (0, 0) and (5, 5), each 10 by 10, match the second
        // test.
        if ((x1 >= x2 && x1 <= x2 + width2 && y1 > y2 && y1 < y2 + height2) ||
            (x2 >= x1 && x2 <= x1 + width1 && y2 >= y1 && y2 <= y1 + height1) ||
            (x1 >= x2 && x1 <= x2 + width2 && y2 >= y1 && y2 <= y1 + height1) ||
            (x2 >= x1 && x2 <= x1 + width1 && y1 > y2 && y1 < y2 + height2)) {
            result = true;
        }

        return result;
    }
}
