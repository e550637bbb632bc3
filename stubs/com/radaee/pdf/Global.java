// Stand-in for the Radaee PDF SDK's Global (a PDF renderer, not served): it keeps the settings the
// app gives and checks no licence.
package com.radaee.pdf;

import android.content.Context;

public class Global {
    public static String mCompany;
    public static String mEmail;
    public static String mKey;
    public static boolean debug_mode;

    public static boolean Init(Context context) {
        return true;
    }
}
