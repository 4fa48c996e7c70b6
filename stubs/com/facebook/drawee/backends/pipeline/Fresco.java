// Stand-in for Fresco, which can't be had here. The app shows no Fresco view, so it does nothing.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco
{
    public static void initialize(Context context)
    {
    }
}
