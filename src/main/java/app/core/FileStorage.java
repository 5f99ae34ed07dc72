package app.core;

import app.singleton.CurrentApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Text files in the app's private files folder.
 */
public class FileStorage {
    private static final FileStorage instance = new FileStorage();

    public static FileStorage getInstance() {
        return instance;
    }

    /**
     * Gives "" when there is no such file.
     */
    public String readFile(String name) throws IOException {
        File file = file(name);
        // A missing file gives "", but an existing file that cannot be read still throws.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    public boolean writeFile(String name, String text) {
        try {
            // Replaces any earlier contents whole. An IOException becomes false instead of
            // propagating.
            Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Gives false when there was no such file.
     */
    public boolean deleteFile(String name) {
        return file(name).delete();
    }

    private File file(String name) {
        // Resolved on each call against the current application's files folder. No folders are
        // created, so name should be a plain file name.
        return new File(CurrentApplication.getInstance().getApplication().getFilesDir(), name);
    }
}
