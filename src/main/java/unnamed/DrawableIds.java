package unnamed;

public final class  DrawableIds
{
    /**
     * Android resource ID layout: 0x7f is the app package, 0x08 is the type byte, and the low 16
     * bits are the entry index, for example 0x0143.
     */
    public static int drawable7f080143 = 0x7f080143;
    public static int drawable7f0801d6 = 0x7f0801d6;
    public static int drawable7f080263 = 0x7f080263;
    public static int drawable7f08028d = 0x7f08028d;
    public static int drawable7f0802a1 = 0x7f0802a1;
    public static int drawable7f0802a3 = 0x7f0802a3;
    public static int drawable7f0802ab = 0x7f0802ab;
    public static int drawable7f0802ac = 0x7f0802ac;
    public static int drawable7f0802ad = 0x7f0802ad;
    public static int drawable7f0802b6 = 0x7f0802b6;
    public static int drawable7f0802b7 = 0x7f0802b7;
    public static int drawable7f0802b9 = 0x7f0802b9;
    public static int drawable7f0802cf = 0x7f0802cf;
}
