package org.keplerproject.luajava;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;

/**
 * Stand-in for LuaJava's LuaState (a native Lua binding that is not served), with only the members
 * the panel calls. It keeps a value stack the way the Lua C API does: positive indexes count from
 * the bottom (1), negative ones from the top (-1). The Lua itself runs on LuaJ.
 */
public final class LuaState {

    private final Globals globals = new Globals();
    private final List<LuaValue> stack = new ArrayList<LuaValue>();

    LuaState() {
        LoadState.install(globals);
        LuaC.install(globals);
        globals.load(new JseBaseLib());
        globals.load(new PackageLib());
    }

    public void openLibs() {
        globals.load(new Bit32Lib());
        globals.load(new TableLib());
        globals.load(new StringLib());
        globals.load(new CoroutineLib());
        globals.load(new JseMathLib());
        globals.load(new JseIoLib());
        globals.load(new JseOsLib());
    }

    /** Loads and runs a file; on failure its message is left on the stack and 1 is returned. */
    public int LdoFile(String fileName) {
        try {
            globals.loadfile(fileName).arg1().checkfunction().call();
            return 0;
        } catch (LuaError e) {
            push(e.getMessageObject());
            return 1;
        }
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void getField(int index, String key) {
        push(value(index).get(key));
    }

    public void pushString(String s) {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public void pushNumber(double number) {
        push(LuaValue.valueOf(number));
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    /**
     * Calls the function below its nargs arguments, both popped, and pushes nresults results (all
     * of them for a negative count). A failed call pushes its error message and returns 2.
     */
    public int pcall(int nargs, int nresults, int errfunc) {
        LuaValue[] args = new LuaValue[nargs];
        for (int i = nargs - 1; i >= 0; i--) {
            args[i] = popValue();
        }
        LuaValue function = popValue();
        try {
            if (!function.isfunction()) {
                throw new LuaError("attempt to call a " + function.typename() + " value");
            }
            Varargs results = function.invoke(LuaValue.varargsOf(args));
            int count = nresults < 0 ? results.narg() : nresults;
            for (int i = 1; i <= count; i++) {
                push(results.arg(i));
            }
            return 0;
        } catch (LuaError e) {
            push(e.getMessageObject());
            return 2;
        }
    }

    /** The string or number at index as text, else null. */
    public String toString(int index) {
        LuaValue v = value(index);
        return v.isstring() ? v.tojstring() : null;
    }

    public boolean isTable(int index) {
        return value(index).istable();
    }

    /** Pops a key and pushes the next key and value of the table at index; 0 at the end. */
    public int next(int index) {
        LuaValue table = value(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return 0;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return 1;
    }

    public void pop(int n) {
        for (int i = 0; i < n; i++) {
            popValue();
        }
    }

    private void push(LuaValue v) {
        stack.add(v);
    }

    private LuaValue popValue() {
        return stack.isEmpty() ? LuaValue.NIL : stack.remove(stack.size() - 1);
    }

    private LuaValue value(int index) {
        int i = index > 0 ? index - 1 : stack.size() + index;
        return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
    }
}
