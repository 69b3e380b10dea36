/*
 * Registers a FileProvider subclass under the app's own class name, unchanged.
 */
package cn.lorvaria.market;

import android.support.v4.content.FileProvider;

public class MyfileProvider extends FileProvider {


 }
