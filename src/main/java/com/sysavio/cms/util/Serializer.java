package com.sysavio.cms.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Simple java serialization utility.
 */
public class Serializer {

    /**
     * A non-arg constructor which does nothing.
     */
    private Serializer() {
    }

    /**
     * Serializes the given object into a file.
     *
     * @param object the object to serialize
     * @param filename name of the target file
     */
    public static void serializeObject(Object object, String filename) {
        // A null object or file name is silently ignored. Write failures are printed, not thrown,
        // so callers cannot tell success from failure.
        if (object == null || filename == null) {
            return;
        }

        FileOutputStream fos = null;
        ObjectOutputStream out = null;

        try {
            fos = new FileOutputStream(filename);
            out = new ObjectOutputStream(fos);
            out.writeObject(object);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {fos.close();} catch (Exception e) {}
        }
    }

    /**
     * Deserialize object from file.
     *
     * @param filename the filename source file containing serialized object data
     * @return the result object
     */
    public static Object deserializeObject(String filename) {
        // Returns null when the file cannot be opened or its content cannot be read. Errors are
        // only printed.
        FileInputStream fis = null;
        ObjectInputStream in = null;
        Object obj = null;

        try {
            fis = new FileInputStream(filename);
            in = new ObjectInputStream(fis);
            obj = in.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {fis.close();} catch (Exception e) {}
        }

        return obj;
    }

}
