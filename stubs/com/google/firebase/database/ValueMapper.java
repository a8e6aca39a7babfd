// Stand-in for Firebase Realtime Database's value mapping between app values (plain values, maps, lists, model objects) and stored data.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ValueMapper {
    private ValueMapper() {
    }

    /** Stored form: String, Boolean, Long, Double, or a key-ordered map of those; null when there is nothing to keep. */
    static Object toStored(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Date) return ((Date) v).getTime();
        Map<String, Object> in = new LinkedHashMap<>();
        if (v instanceof Map) {
            // The placeholder becomes this machine's clock at the moment of the call; in Firebase
            // the server writes its own time.
            if (ServerValue.TIMESTAMP.equals(v)) return System.currentTimeMillis();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) in.put(String.valueOf(e.getKey()), e.getValue());
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) in.put(String.valueOf(i++), o);
        } else if (v.getClass().isArray()) {
            // Arrays are stored like lists here; Firebase refuses to serialize arrays and asks for
            // a List instead.
            for (int i = 0; i < Array.getLength(v); i++) in.put(String.valueOf(i), Array.get(v, i));
        } else {
            properties(v, in);
        }
        TreeMap<String, Object> out = new TreeMap<>(FirebaseDatabase.KEYS);
        for (Map.Entry<String, Object> e : in.entrySet()) {
            Object stored = toStored(e.getValue());
            if (stored != null) out.put(e.getKey(), stored);
        }
        return out.isEmpty() ? null : out;
    }

    /** A model object's public getters (getX / isX) and public fields, named as written with the first letter lower-cased. */
    private static void properties(Object bean, Map<String, Object> out) {
        try {
            for (Method m : bean.getClass().getMethods()) {
                String n = m.getName();
                boolean flag = n.startsWith("is") && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class);
                int skip = n.startsWith("get") ? 3 : flag ? 2 : 0;
                if (skip == 0 || n.length() == skip || m.getParameterCount() != 0 || m.isBridge()
                        || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                        || m.isAnnotationPresent(Exclude.class)) continue;
                // Names come from the method name alone; a @PropertyName annotation is not read
                // here, unlike Firebase.
                out.put(property(n.substring(skip)), m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                // Transient public fields are kept here; Firebase leaves them out.
                if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                    out.putIfAbsent(f.getName(), f.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to serialize " + bean.getClass().getName() + ": " + e);
        }
    }

    private static String property(String name) {
        // Only the first letter is lower-cased, so getURL gives uRL; Firebase lower-cases the
        // whole leading run of capitals and gives url.
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static boolean isArray(Map<String, Object> m) {
        int max = -1;
        for (String key : m.keySet()) {
            Integer i = FirebaseDatabase.asInt(key);
            if (i == null || i < 0) return false;
            max = Math.max(max, i);
        }
        return 2 * m.size() > max + 1;
    }

    /** Stored data as the app reads it untyped: maps become HashMaps, array-like maps Lists. */
    @SuppressWarnings("unchecked")
    static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = (Map<String, Object>) v;
        if (isArray(m)) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                int i = Integer.parseInt(e.getKey());
                while (list.size() <= i) list.add(null);
                list.set(i, plain(e.getValue()));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), plain(e.getValue()));
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Type type) {
        if (v == null) return null;
        Type[] args = null;
        if (type instanceof ParameterizedType) {
            args = ((ParameterizedType) type).getActualTypeArguments();
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class) || type == Object.class) return plain(v);
        Class<?> c = (Class<?>) type;
        if (c == String.class) {
            if (v instanceof String) return v;
        } else if (c == Boolean.class || c == boolean.class) {
            if (v instanceof Boolean) return v;
        } else if (Number.class.isAssignableFrom(c) || c.isPrimitive()) {
            if (v instanceof Number) return number((Number) v, c);
        } else if (c == Date.class) {
            if (v instanceof Number) return new Date(((Number) v).longValue());
        } else if (c.isEnum()) {
            if (v instanceof String) return Enum.valueOf((Class) c, (String) v);
        } else if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            if (Collection.class.isAssignableFrom(c)) {
                List<Object> list = new ArrayList<>();
                for (Object o : m.values()) list.add(convert(o, args != null ? args[0] : Object.class));
                return list;
            }
            if (Map.class.isAssignableFrom(c)) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : m.entrySet()) {
                    out.put(e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
                }
                return out;
            }
            return toBean(m, c);
        }
        throw new DatabaseException("Can't convert a value of type " + v.getClass().getName() + " to type " + c.getName());
    }

    private static Object number(Number n, Class<?> c) {
        if (c == Long.class || c == long.class) return n.longValue();
        // A value that does not fit wraps or truncates silently here; Firebase throws when a
        // number is out of the int range.
        if (c == Integer.class || c == int.class) return n.intValue();
        if (c == Double.class || c == double.class) return n.doubleValue();
        if (c == Float.class || c == float.class) return n.floatValue();
        if (c == Short.class || c == short.class) return n.shortValue();
        if (c == Byte.class || c == byte.class) return n.byteValue();
        return n;
    }

    /** A model object from a node: each child goes to the setter named for it, else to the field of that name. */
    private static Object toBean(Map<String, Object> m, Class<?> c) {
        try {
            Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                Method setter = setter(c, e.getKey());
                Field field = setter == null ? field(c, e.getKey()) : null;
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                } else if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to map a value onto " + c.getName() + ": " + e);
        }
    }

    private static Method setter(Class<?> c, String key) {
        for (Method m : c.getMethods()) {
            String n = m.getName();
            if (n.startsWith("set") && n.length() > 3 && m.getParameterCount() == 1 && !m.isBridge()
                    && !Modifier.isStatic(m.getModifiers()) && !m.isAnnotationPresent(Exclude.class)
                    && property(n.substring(3)).equals(key)) return m;
        }
        return null;
    }

    private static Field field(Class<?> c, String key) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(key);
                // Any declared field counts here, private ones included; Firebase maps only
                // public, non-transient fields.
                if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }
}
