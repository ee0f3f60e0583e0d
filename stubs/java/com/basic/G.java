// Stand-in for the vendor SDK helper com.basic.G: C-struct <-> byte[] marshalling and string helpers.
package com.basic;

import org.apache.commons.lang3.StringEscapeUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Structs are plain classes whose public fields named st_<n>_<name> are laid out in the order of n
 * (superclass fields first): int/float 4 bytes little endian, short 2, byte/boolean 1, long/double 8,
 * arrays element by element (byte[] is a C char array), other objects as nested structs.
 */
public class G {

    public static byte[] ObjToBytes(Object obj) {
        ByteBuffer buf = ByteBuffer.allocate(SizeOf(obj)).order(ByteOrder.LITTLE_ENDIAN);
        write(buf, obj);
        return buf.array();
    }

    /** Fills target (a struct or an array of pre-created structs) from data; missing bytes stay as they are. */
    public static int BytesToObj(Object target, byte[] data) {
        if (target == null || data == null) {
            return -1;
        }
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        read(buf, target);
        return buf.position();
    }

    /** Byte size of a struct, an array of structs or a struct class. */
    public static int SizeOf(Object obj) {
        if (obj instanceof Class) {
            obj = newStruct((Class<?>) obj);
        }
        if (obj.getClass().isArray()) {
            int size = 0;
            for (int i = 0; i < Array.getLength(obj); i++) {
                size += sizeOfValue(obj.getClass().getComponentType(), Array.get(obj, i));
            }
            return size;
        }
        int size = 0;
        for (Field f : fields(obj.getClass())) {
            size += sizeOfValue(f.getType(), get(f, obj));
        }
        return size;
    }

    /** C string up to the first 0, UTF-8. */
    public static String ToString(byte[] data) {
        return ToString(data, "UTF-8");
    }

    public static String ToString(byte[] data, String charset) {
        if (data == null) {
            return "";
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len, Charset.forName(charset));
    }

    /** Device names are kept HTML-escaped by the server; this gives the plain text. */
    public static String ToStringByHtml(byte[] data) {
        return UnescapeHtml3(ToString(data));
    }

    public static String UnescapeHtml3(String text) {
        return text == null ? null : StringEscapeUtils.unescapeHtml3(text);
    }

    /** Copies text as a 0-terminated UTF-8 string, cut to the array size; returns the bytes copied. */
    public static int SetValue(byte[] dst, String text) {
        return SetValue(dst, text == null ? null : text.getBytes(StandardCharsets.UTF_8), 1);
    }

    /** Copies src (a C string up to its 0 fits as well) into dst, zero-filling the rest; returns the bytes copied. */
    public static int SetValue(byte[] dst, byte[] src) {
        return SetValue(dst, src, 0);
    }

    private static int SetValue(byte[] dst, byte[] src, int keepZero) {
        if (dst == null) {
            return 0;
        }
        java.util.Arrays.fill(dst, (byte) 0);
        int n = src == null ? 0 : Math.max(0, Math.min(src.length, dst.length - keepZero));
        if (n > 0) {
            System.arraycopy(src, 0, dst, 0, n);
        }
        return n;
    }

    /** Reads the 0-terminated string at start; next[0] gets the index after its terminator. */
    public static String ArrayToString(byte[] data, int start, int[] next) {
        if (data == null || start >= data.length) {
            if (next != null && next.length > 0) {
                next[0] = start;
            }
            return "";
        }
        int end = start;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        if (next != null && next.length > 0) {
            next[0] = Math.min(end + 1, data.length);
        }
        return new String(data, start, end - start, StandardCharsets.UTF_8);
    }

    /** "0x0000001F" or a decimal text; 0 when empty or unreadable. */
    public static int getIntFromHex(String text) {
        return (int) getLongFromHex(text);
    }

    public static long getLongFromHex(String text) {
        if (text == null) {
            return 0;
        }
        String t = text.trim();
        try {
            if (t.startsWith("0x") || t.startsWith("0X")) {
                return t.length() == 2 ? 0 : Long.parseLong(t.substring(2), 16);
            }
            return t.isEmpty() ? 0 : Long.parseLong(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getHexFromInt(int value) {
        return String.format("0x%08X", value);
    }

    // ---- marshalling ----

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        if (cls.getSuperclass() != null && cls.getSuperclass() != Object.class) {
            list.addAll(fields(cls.getSuperclass()));
        }
        List<Field> own = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            if (f.getName().startsWith("st_") && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                own.add(f);
            }
        }
        Collections.sort(own, (a, b) -> Integer.compare(order(a), order(b)));
        list.addAll(own);
        return list;
    }

    /** The n of st_<n>_name; fields without a number keep their place after numbered ones. */
    private static int order(Field f) {
        String rest = f.getName().substring(3);
        int i = 0;
        while (i < rest.length() && Character.isDigit(rest.charAt(i))) {
            i++;
        }
        return i == 0 ? Integer.MAX_VALUE : Integer.parseInt(rest.substring(0, i));
    }

    private static Object get(Field f, Object obj) {
        try {
            Object v = f.get(obj);
            if (v == null && !f.getType().isPrimitive() && !f.getType().isArray()) {
                v = newStruct(f.getType());
                f.set(obj, v);
            }
            return v;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newStruct(Class<?> cls) {
        try {
            java.lang.reflect.Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("not a struct: " + cls, e);
        }
    }

    private static int sizeOfValue(Class<?> type, Object value) {
        if (type == int.class || type == float.class) return 4;
        if (type == short.class || type == char.class) return 2;
        if (type == byte.class || type == boolean.class) return 1;
        if (type == long.class || type == double.class) return 8;
        if (type.isArray()) {
            if (value == null) return 0;
            int size = 0;
            Class<?> ct = type.getComponentType();
            for (int i = 0; i < Array.getLength(value); i++) {
                Object e = Array.get(value, i);
                if (e == null && !ct.isPrimitive()) {
                    e = ct.isArray() ? null : newStruct(ct);
                    Array.set(value, i, e);
                }
                size += sizeOfValue(ct, e);
            }
            return size;
        }
        return value == null ? SizeOf(newStruct(type)) : SizeOf(value);
    }

    private static void write(ByteBuffer buf, Object obj) {
        if (obj.getClass().isArray()) {
            writeValue(buf, obj.getClass(), obj);
            return;
        }
        for (Field f : fields(obj.getClass())) {
            writeValue(buf, f.getType(), get(f, obj));
        }
    }

    private static void writeValue(ByteBuffer buf, Class<?> type, Object v) {
        if (type == int.class) buf.putInt((Integer) v);
        else if (type == float.class) buf.putFloat((Float) v);
        else if (type == short.class) buf.putShort((Short) v);
        else if (type == char.class) buf.putChar((Character) v);
        else if (type == byte.class) buf.put((Byte) v);
        else if (type == boolean.class) buf.put((byte) (((Boolean) v) ? 1 : 0));
        else if (type == long.class) buf.putLong((Long) v);
        else if (type == double.class) buf.putDouble((Double) v);
        else if (type == byte[].class) {
            if (v != null) buf.put((byte[]) v);
        } else if (type.isArray()) {
            if (v == null) return;
            for (int i = 0; i < Array.getLength(v); i++) {
                writeValue(buf, type.getComponentType(), Array.get(v, i));
            }
        } else {
            write(buf, v);
        }
    }

    private static void read(ByteBuffer buf, Object obj) {
        if (obj.getClass().isArray()) {
            readArray(buf, obj);
            return;
        }
        try {
            for (Field f : fields(obj.getClass())) {
                if (!buf.hasRemaining()) {
                    return;
                }
                Class<?> t = f.getType();
                if (t.isPrimitive()) {
                    if (buf.remaining() < sizeOfValue(t, null)) {
                        return;
                    }
                    f.set(obj, readPrimitive(buf, t));
                } else if (t.isArray()) {
                    Object arr = f.get(obj);
                    if (arr != null) {
                        readArray(buf, arr);
                    }
                } else {
                    read(buf, get(f, obj));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readArray(ByteBuffer buf, Object arr) {
        Class<?> ct = arr.getClass().getComponentType();
        if (ct == byte.class) {
            byte[] b = (byte[]) arr;
            buf.get(b, 0, Math.min(b.length, buf.remaining()));
            return;
        }
        for (int i = 0; i < Array.getLength(arr) && buf.hasRemaining(); i++) {
            if (ct.isPrimitive()) {
                if (buf.remaining() < sizeOfValue(ct, null)) {
                    return;
                }
                Array.set(arr, i, readPrimitive(buf, ct));
            } else if (ct.isArray()) {
                if (Array.get(arr, i) != null) {
                    readArray(buf, Array.get(arr, i));
                }
            } else {
                Object e = Array.get(arr, i);
                if (e == null) {
                    e = newStruct(ct);
                    Array.set(arr, i, e);
                }
                read(buf, e);
            }
        }
    }

    private static Object readPrimitive(ByteBuffer buf, Class<?> t) {
        if (t == int.class) return buf.getInt();
        if (t == float.class) return buf.getFloat();
        if (t == short.class) return buf.getShort();
        if (t == char.class) return buf.getChar();
        if (t == byte.class) return buf.get();
        if (t == boolean.class) return buf.get() != 0;
        if (t == long.class) return buf.getLong();
        return buf.getDouble();
    }
}
