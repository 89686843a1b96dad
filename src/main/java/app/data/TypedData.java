/*
 * Holds one message payload that is either a string or a byte buffer, together with an array of
 * WebMessagePortCompat ports. Whichever constructor runs fixes the type tag for good. getString
 * checks that tag through checkType before it returns anything.
 */
package app.data;

import java.util.Objects;

import androidx.webkit.WebMessagePortCompat;

/** @noinspection ALL*/

public class TypedData {

    private static final int STRING = 0;
    private static final int ARRAY_BUFFER = 1;

    private final int type;
    private final String stringValue;
    private final byte[] bufferValue;
    private final WebMessagePortCompat[] elements;

    public TypedData(String stringValue, WebMessagePortCompat[] elements) {
        this.stringValue = stringValue;
        this.bufferValue = null;
        this.elements = elements;
        this.type = STRING;
    }

    public TypedData(byte[] buffer, WebMessagePortCompat[] elements) {
        // Only the buffer variant rejects null, because requireNonNull throws
        // NullPointerException. The string constructor stores whatever it is given, including
        // null.
        this.bufferValue = Objects.requireNonNull(buffer);
        this.stringValue = null;
        this.elements = elements;
        this.type = ARRAY_BUFFER;
    }

    public String getString() {
        // On an instance built from a byte array, type is ARRAY_BUFFER (1) rather than STRING (0),
        // so this call throws IllegalStateException instead of returning null.
        checkType(STRING);
        return stringValue;
    }

    private void checkType(int expectedType) {
        if (expectedType != type)
            throw new IllegalStateException("Wrong data accessor type detected. " + typeName(type) + " expected, but got " + typeName(expectedType));
    }

    /**
     * Turns a type tag into a readable name for the exception text. Any tag other than 0 or 1
     * comes out as Unknown.
     */
    private String typeName(int type) {
        switch (type) {
            case ARRAY_BUFFER:
                return "ArrayBuffer";
            case STRING:
                return "String";
            default:
                return "Unknown";
        }
    }

}
