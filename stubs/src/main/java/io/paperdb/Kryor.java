// Stand-in for io.paperdb.Kryor (a file serializer in paperdb's style that no registry serves): keeps one
// object per file <dir>/<name>, written with Java serialization through a temporary file.
package io.paperdb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Kryor {

    public boolean exist(String dir, String name) {
        return new File(dir, name).isFile();
    }

    public <T> T read(String dir, String name) {
        return read(dir, name, null);
    }

    /** The stored object, or def when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T read(String dir, String name, T def) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return def;
        }
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Couldn't read " + file, e);
        }
    }

    public void write(String dir, String name, Object value) {
        File file = new File(dir, name);
        File tmp = new File(dir, name + ".tmp");
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException("Couldn't write " + file, e);
        }
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("Couldn't write " + file);
        }
    }
}
