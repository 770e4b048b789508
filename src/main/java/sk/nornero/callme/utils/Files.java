package sk.nornero.callme.utils;

import java.io.File;

import sk.nornero.callme.services.models.rest.User;

public final class Files {

    /**
     * Deletes the named folder under the app's files directory with all its content. A missing
     * folder is not an error.
     */
    public static boolean deleteFolder(String name) {
        return delete(new File(User.filePath, name));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
