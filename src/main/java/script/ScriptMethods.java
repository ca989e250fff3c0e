package script;

import common.Result;
import evrivik.session.ErrorCode;
import evrivik.session.LoadException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The calls the SDK makes on an ad script's objects, made by reflection on the target's public
 * methods.
 */
public class ScriptMethods {
    public static final ScriptMethod LOADED_WITH_VIEW = new ScriptMethod("onLoadedWithView", 1);
    public static final ScriptMethod LOADED = new ScriptMethod("onLoaded", 2);
    public static final ScriptMethod CLOSE = new ScriptMethod("close", 3);
    public static final ScriptMethod CLICK_BEACON = new ScriptMethod("clickBeacon", 4);
    public static final ScriptMethod START = new ScriptMethod("start", 5);
    public static final ScriptMethod PAUSE = new ScriptMethod("pause", 6);
    public static final ScriptMethod RESUME = new ScriptMethod("resume", 7);
    public static final ScriptMethod VIEW_THROUGH = new ScriptMethod("viewThrough", 8);
    public static final ScriptMethod STALL = new ScriptMethod("stall", 9);
    public static final ScriptMethod RECOVER = new ScriptMethod("recover", 10);
    /**
     * The argument of a call that has nothing to pass.
     */
    public static final Object EMPTY_ARG = "";

    /**
     * Calls the target's public method of that name and argument count. A missing target or
     * method, a return type other than the one asked for, or a throw gives a failure.
     */
    public static Result invoke(ScriptMethod method, Class returnType, Object target, Object... args) {
        try {
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(method.name) && m.getParameterTypes().length == args.length) {
                    if (m.getReturnType() != returnType) {
                        break;
                    }
                    return Result.success(m.invoke(target, args));
                }
            }
            return Result.failure(new LoadException(ErrorCode.LOADER_CALLBACK_FAILED, "no script method " + method.name));
        } catch (InvocationTargetException e) {
            return Result.failure(new LoadException(ErrorCode.LOADER_CALLBACK_FAILED, method.name, e.getCause(), null));
        } catch (Exception e) {
            return Result.failure(new LoadException(ErrorCode.LOADER_CALLBACK_FAILED, method.name, e, null));
        }
    }

    /**
     * A script method's name and the code that identifies it in a pending call.
     */
    public static final class ScriptMethod {
        public final String name;
        public final int code;

        public ScriptMethod(String name, int code) {
            this.name = name;
            this.code = code;
        }
    }
}
