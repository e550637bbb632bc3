/*
 * Three static methods that each take an int and do nothing with it.
 */
package unnamed;

public class IntActions {
    public static void notifyFirst(int i) {}

    public static void notifySecond(int i) {}

    public static void notifyThird(int i) {}
}
