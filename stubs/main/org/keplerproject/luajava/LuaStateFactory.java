package org.keplerproject.luajava;

/**
 * Stand-in for LuaJava's factory (the native binding is not served): makes a LuaState that runs
 * its Lua on LuaJ.
 */
public final class LuaStateFactory {

    private LuaStateFactory() {
    }

    public static LuaState newLuaState() {
        return new LuaState();
    }
}
