/* Stand-in for the maker's framework: the host app sets androidApplication when it starts. */
package cn.brivovia.genericframework.basic;

import android.app.Application;

public class RuntimeVariables {

    public static Application androidApplication;
}
