/*
 * Reflection helpers that load classes, create instances, call methods and read or write fields
 * regardless of access, catching failures and returning null or doing nothing. Argument-based
 * lookups share findConstructor, findMethod and accepts: a candidate matches when the argument
 * count equals the parameter count and each argument fits its parameter, and the first match in
 * the order reflection lists them wins. Method and field lookups climb from the given class
 * through its superclasses; constructor lookup stays on the class itself. The class-name factory
 * falls back to no-arg construction plus setArguments for a single Bundle.
 */
package android.reflect;

import android.log.Log;
import android.os.Bundle;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射工具: every helper logs a failure and returns null (or does nothing) instead of throwing.
 */
public final class ClazzLoader {

    private static final String TAG = "ClazzLoader";

    private ClazzLoader() {
    }

    public static Class<?> forName(String className) {
        try {
            // Class.forName also initializes the class, so its static initializers run here; any
            // Throwable, linkage errors included, yields null.
            return Class.forName(className);
        } catch (Throwable e) {
            Log.w(TAG, e);
            return null;
        }
    }

    /**
     * 无参构造, public or not.
     */
    public static <T> T newInstance(Class<T> clazz) {
        T instance = null;
        if (clazz != null) {
            try {
                // With no types this finds only a no-arg constructor, private ones included; a
                // non-static inner class has none, so it fails here and returns null.
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (Throwable e) {
                Log.e(TAG, "class: " + clazz.getName(), e);
            }
        }
        return instance;
    }

    /**
     * 创建实例: a non-static member class (marked {@link Inner}) is built with outer as its enclosing
     * instance, any other class with its no-arg constructor.
     */
    public static <O, T> T newInstance(O outer, Class<T> clazz) {
        T instance = null;
        if (clazz != null) {
            // Only non-static member classes need an enclosing instance; top-level, static nested,
            // local and anonymous classes all take the no-arg path.
            boolean inner = clazz.isMemberClass() && !Modifier.isStatic(clazz.getModifiers());
            if (!inner) {
                instance = newInstance(clazz);
            } else if (outer != null) {
                try {
                    // The enclosing instance is the implicit first constructor parameter, so a
                    // one-argument match against outer finds only a constructor with no declared
                    // parameters, and outer must be an instance of the enclosing type.
                    Constructor<T> constructor = findConstructor(clazz, new Object[]{outer});
                    if (constructor != null) {
                        constructor.setAccessible(true);
                        instance = constructor.newInstance(outer);
                    } else {
                        Log.e(TAG, "class: " + clazz.getName() + ", no constructor for "
                                + outer.getClass().getName());
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "class: " + clazz.getName(), e);
                }
            }
        }
        return instance;
    }

    /**
     * 按类名创建实例, with the constructor whose parameters take args (boxed values fit primitive
     * parameters). A class without such a constructor that takes a single Bundle (a Fragment) is
     * built with its no-arg constructor and gets the Bundle through setArguments.
     */
    public static Object newInstance(String className, Object... args) {
        Object instance = null;
        Class<?> clazz = forName(className);
        if (clazz != null) {
            // An explicit null argument array is treated as no arguments.
            Object[] params = args != null ? args : new Object[0];
            try {
                // The first accepting constructor wins; when overloads such as (Object) and
                // (String) both accept a String, which one is used depends on reflection order.
                Constructor<?> constructor = findConstructor(clazz, params);
                if (constructor != null) {
                    constructor.setAccessible(true);
                    instance = constructor.newInstance(params);
                } else if (params.length == 1 && params[0] instanceof Bundle) {
                    instance = newInstance(clazz);
                    if (instance != null) {
                        invoke(instance, "setArguments", params[0]);
                    }
                } else {
                    Log.e(TAG, "class: " + className + ", no constructor for " + params.length + " arguments");
                }
            } catch (Throwable e) {
                Log.e(TAG, "class: " + className, e);
            }
        }
        return instance;
    }

    /**
     * 调用方法 by name, with the first method (declared in the target's class or a superclass, any
     * access) whose parameters take args.
     */
    public static Object invoke(Object target, String methodName, Object... args) {
        Object result = null;
        if (target != null && methodName != null) {
            Object[] params = args != null ? args : new Object[0];
            // Searching starts at the runtime class of target and climbs, so a private method of a
            // superclass is reachable; within a class no closer overload is preferred.
            Method method = findMethod(target.getClass(), methodName, params);
            if (method != null) {
                try {
                    method.setAccessible(true);
                    // Exceptions thrown by the called method arrive wrapped by Method.invoke and
                    // are logged, leaving the result null.
                    result = method.invoke(target, params);
                } catch (Throwable e) {
                    Log.e(TAG, "method: " + methodName, e);
                }
            } else {
                Log.w(TAG, "method not found: " + methodName);
            }
        }
        // A void method also returns null, so a null result does not tell success from failure.
        return result;
    }

    /**
     * 调用方法 with the exact parameter types, looked up from clazz upwards.
     */
    public static Object invoke(Class<?> clazz, Object target, String methodName, Class<?>[] types, Object[] args) {
        Object result = null;
        Class<?> thisClazz = clazz;
        while (thisClazz != null) {
            try {
                // Parameter types must match exactly; only NoSuchMethodException moves the search
                // up to the superclass.
                Method method = thisClazz.getDeclaredMethod(methodName, types != null ? types : new Class<?>[0]);
                method.setAccessible(true);
                // Returns from inside the loop on success; target may be null for a static method.
                return method.invoke(target, args != null ? args : new Object[0]);
            } catch (NoSuchMethodException e) {
                thisClazz = thisClazz.getSuperclass();
            } catch (Throwable e) {
                Log.e(TAG, "method: " + methodName, e);
                return null;
            }
        }
        Log.w(TAG, "method not found: " + methodName);
        return result;
    }

    /****************************************************************************************************
     * fields
     ****************************************************************************************************/
    public static Object getFieldValue(Object target, String fieldName) {
        // Starts at the runtime class, so superclass fields are found too; a null target gives
        // null with no lookup.
        return target != null ? getFieldValue(target.getClass(), target, fieldName) : null;
    }

    /**
     * Reads the field declared in clazz or a superclass of it.
     */
    public static Object getFieldValue(Class<?> clazz, Object target, String fieldName) {
        // findField logs and returns null when neither clazz nor any superclass declares the
        // field; target may be null for a static field.
        Field field = findField(clazz, fieldName);
        if (field != null) {
            try {
                field.setAccessible(true);
                // A primitive field comes back boxed, for example an int as an Integer.
                return field.get(target);
            } catch (Throwable e) {
                Log.e(TAG, "field: " + fieldName, e);
            }
        }
        return null;
    }

    /**
     * Sets the field declared in the target's class or a superclass.
     */
    public static void setFieldValue(Object target, String fieldName, Object value) {
        if (target != null) {
            Field field = findField(target.getClass(), fieldName);
            if (field != null) {
                setFieldValue(target, field, value);
            }
        }
    }

    /**
     * Sets the field, any access; a boxed value goes into a primitive field.
     */
    public static void setFieldValue(Object target, Field field, Object value) {
        if (field != null) {
            try {
                field.setAccessible(true);
                // Field.set unboxes into primitive fields and widens where allowed, so an Integer
                // fits a long field; a null into a primitive field or a wrong type throws, and
                // that is logged.
                field.set(target, value);
            } catch (Throwable e) {
                Log.e(TAG, "field: " + field.getName(), e);
            }
        }
    }

    /**
     * 第一个带该注解的方法, declared in clazz.
     */
    public static Method getSingleMethodByAnnotation(Class<?> clazz, Class<? extends Annotation> annotation) {
        if (clazz != null && annotation != null) {
            // getDeclaredMethods covers only this class, not inherited methods, and its order is
            // not defined, so with several annotated methods which one is returned is not fixed.
            for (Method method : clazz.getDeclaredMethods()) {
                // names with '$' are generated copies, not the declared method
                if (method.isAnnotationPresent(annotation) && method.getName().indexOf('$') < 0) {
                    return method;
                }
            }
        }
        return null;
    }

    /****************************************************************************************************
     * lookup
     ****************************************************************************************************/
    private static Field findField(Class<?> clazz, String fieldName) {
        Class<?> thisClazz = clazz;
        // A null fieldName skips the loop and returns null after logging.
        while (thisClazz != null && fieldName != null) {
            try {
                // getDeclaredField sees every access level but only one class, hence the climb
                // through superclasses.
                return thisClazz.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                thisClazz = thisClazz.getSuperclass();
            }
        }
        Log.w(TAG, "field not found: " + fieldName);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> Constructor<T> findConstructor(Class<T> clazz, Object[] args) {
        // Only the class's own constructors are considered, since constructors are not inherited.
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (accepts(constructor.getParameterTypes(), args)) {
                return (Constructor<T>) constructor;
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> clazz, String methodName, Object[] args) {
        Class<?> thisClazz = clazz;
        while (thisClazz != null) {
            for (Method method : thisClazz.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    return method;
                }
            }
            thisClazz = thisClazz.getSuperclass();
        }
        return null;
    }

    /**
     * Whether each argument fits its parameter: null fits any object type, a boxed value its
     * primitive type.
     */
    private static boolean accepts(Class<?>[] types, Object[] args) {
        // Arity must match exactly, so a varargs member only matches when the caller wraps the
        // array as a single argument.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Primitive parameters are compared through their wrapper, so an Integer fits int but
            // not long: no widening is applied.
            Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
            if (args[i] == null) {
                // null fits any reference parameter but no primitive one.
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == byte.class) return Byte.class;
        if (primitive == short.class) return Short.class;
        if (primitive == char.class) return Character.class;
        // Only void remains among the primitive types, and a parameter is never void, so accepts
        // never reaches this line.
        return Void.class;
    }

}
