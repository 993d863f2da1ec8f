/*
 * Static wrappers that pass a tag and message to android.util.Log at the matching level. String
 * concatenation turns a null tag or message into the text null rather than passing null on.
 */
package com.obbebex.android.hermione.utils;

public class Log {
    public static void e(String TAG,String msg,Exception e){

        android.util.Log.e(""+TAG, ""+msg, e);
    }
    public static void e(String TAG,String msg){
        android.util.Log.e(""+TAG, ""+msg);
    }
    public static void i(String TAG,String msg){
        android.util.Log.i(""+TAG, ""+msg);
    }
    public static void d(String TAG,String msg){
        android.util.Log.d(""+TAG, ""+msg);
    }

    public static void w(String TAG,String msg){
        android.util.Log.w(""+TAG, ""+msg);
    }
    public static void v(String TAG,String msg){
        android.util.Log.v(""+TAG, ""+msg);
    }
}
