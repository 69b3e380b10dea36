/*
 * Static helpers that show a Toast from a string resource, plain text, or a format string with
 * arguments. Every overload ends in the three-argument CharSequence form, which builds and shows a
 * new Toast on each call.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Throwing here blocks instantiation, even through reflection, so the class is used only
     * through its static methods.
     */
    private ToastUtils() {
        throw new AssertionError();
    }

    public static void show(Context context, int resId) {
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getResources().getText(resId), duration);
    }

    /**
     * Only this overload returns early on a null context and switches to the application context;
     * the other overloads use or pass context unchecked.
     */
    public static void show(Context context, CharSequence text) {
    	if(null==context){
    		return;
    	}
        show(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }
    
    public static void show(Context context, CharSequence text, int duration) {
    		Toast.makeText(context, text, duration).show();
    }
    
    public static void show(Context context, int resId, Object... args) {
        show(context, String.format(context.getResources().getString(resId),args),Toast.LENGTH_SHORT);
    }
    
    /**
     * A plain String with no extra arguments, as in show(ctx, "hi"), picks show(Context,
     * CharSequence) instead, because Java prefers a fixed-arity match over varargs.
     */
    public static void show(Context context, String format, Object... args) {
        show(context, String.format(format, args), Toast.LENGTH_SHORT);
    }
    
    public static void show(Context context, int resId, int duration, Object... args) {
        show(context, String.format(context.getResources().getString(resId),args),duration);
    }
    
    public static void show(Context context, String format, int duration, Object... args) {
        show(context, String.format(format, args), duration);
    }
}
