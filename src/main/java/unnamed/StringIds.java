package unnamed;

/**
 * Raw string resource ids. Each value must match an entry in the packaged resources.
 */
public final class StringIds {
    public static int stringIdA = 2132017451;
    public static int stringIdB = 2132017462;
    public static int stringIdC = 2132017496;
    public static int stringIdD = 2132017526;
    public static int stringIdE = 2132017550;
    public static int stringIdF = 2132017551;
    public static int stringIdG = 2132017668;
    public static int stringIdH = 2132017734;
    public static int stringIdI = 2132017736;
    public static int stringIdJ = 2132018101;
    public static int stringIdK = 2132018103;
    public static int stringIdL = 2132018104;
}
