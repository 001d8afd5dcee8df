/* Stand-in for the maker's framework: one facade a process, whose environment hands out the host app. */
package cn.brivovia.genericframework.basic;

import android.content.Context;

public class FrameworkFacade {

    private static final FrameworkFacade instance = new FrameworkFacade();

    private final Environment environment = new Environment();

    public static FrameworkFacade getInstance() {
        return instance;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public static class Environment {

        public Context getApplicationContext() {
            return RuntimeVariables.androidApplication;
        }
    }
}
