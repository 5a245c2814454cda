// Stand-in for GDriveRest (com.ammarptn.gdriverest.DriveServiceHelper): keeps "Google Drive" files in a local folder per signed-in account.
package com.ammarptn.gdriverest;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A file's id is its path under the account's folder, so "UChat/123.zip" is the file 123.zip in
 * the folder UChat. Mime types given at upload are kept in an index file beside them.
 */
public class DriveServiceHelper {

    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final String INDEX = ".mime-types";

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final File root;

    /**
     * GDriveRest's constructor takes a Drive client, but this stub takes the local folder from
     * getGoogleDriveService, so every file id here is a path relative to that folder, such as
     * "UChat/123.zip", rather than the opaque id that Drive assigns.
     */
    public DriveServiceHelper(File driveService) {
        this.root = driveService;
    }

    /** The local folder standing for this account's Drive. */
    public static File getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        String who = account.getEmail() != null ? account.getEmail() : account.getId() != null ? account.getId() : "default";
        File folder = new File(new File(context.getFilesDir(), "google-drive"), who.replaceAll("[^A-Za-z0-9@._-]", "_"));
        folder.mkdirs();
        return folder;
    }

    public Task<GoogleDriveFileHolder> createFolderIfNotExist(final String folderName, final String folderId) {
        return Tasks.call(executor, () -> {
            File parent = folderId == null ? root : resolve(folderId);
            File folder = new File(parent, folderName);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create folder " + folderName);
            }
            return holder(folder);
        });
    }

    /** Files anywhere in this Drive with exactly this name and mime type, newest first. */
    public Task<List<GoogleDriveFileHolder>> searchFile(final String fileName, final String mimeType) {
        return Tasks.call(executor, () -> {
            Properties types = loadIndex();
            List<File> found = new ArrayList<>();
            collect(root, fileName, mimeType, types, found);
            found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            List<GoogleDriveFileHolder> result = new ArrayList<>();
            for (File file : found) {
                result.add(holder(file));
            }
            return result;
        });
    }

    public Task<GoogleDriveFileHolder> uploadFile(final File localFile, final String mimeType, final String folderId) {
        return Tasks.call(executor, () -> {
            File parent = folderId == null ? root : resolve(folderId);
            if (!parent.isDirectory()) {
                throw new FileNotFoundException("No folder " + folderId);
            }
            // In this stub, uploading a name that is already in the folder overwrites that file
            // and keeps its id. Drive instead keeps both as separate files with their own ids, so
            // searchFile here finds at most one match per folder.
            File target = new File(parent, localFile.getName());
            copy(localFile, target);
            Properties types = loadIndex();
            types.setProperty(idOf(target), mimeType);
            saveIndex(types);
            return holder(target);
        });
    }

    public Task<Void> downloadFile(final File targetFile, final String fileId) {
        return Tasks.call(executor, () -> {
            File source = resolve(fileId);
            if (!source.isFile()) {
                throw new FileNotFoundException("No file " + fileId);
            }
            File parent = targetFile.getParentFile();
            if (parent != null) parent.mkdirs();
            copy(source, targetFile);
            return null;
        });
    }

    public Task<Void> deleteFolderFile(final String fileId) {
        return Tasks.call(executor, () -> {
            File file = resolve(fileId);
            if (!file.exists()) {
                throw new FileNotFoundException("No file " + fileId);
            }
            delete(file);
            Properties types = loadIndex();
            types.remove(fileId);
            saveIndex(types);
            return null;
        });
    }

    private void collect(File dir, String name, String mimeType, Properties types, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.getName().equals(INDEX)) continue;
            if (child.getName().equals(name)) {
                String type = child.isDirectory() ? FOLDER_MIME : types.getProperty(idOf(child));
                if (mimeType == null || mimeType.equals(type)) {
                    found.add(child);
                }
            }
            if (child.isDirectory()) {
                collect(child, name, mimeType, types, found);
            }
        }
    }

    private File resolve(String id) throws IOException {
        File file = new File(root, id);
        if (!file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            throw new FileNotFoundException("No file " + id);
        }
        return file;
    }

    private String idOf(File file) {
        return root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }

    private GoogleDriveFileHolder holder(File file) {
        return new GoogleDriveFileHolder(idOf(file), file.getName(), file.lastModified(), file.isFile() ? file.length() : 0);
    }

    private Properties loadIndex() throws IOException {
        Properties types = new Properties();
        File index = new File(root, INDEX);
        if (index.isFile()) {
            try (InputStream in = new FileInputStream(index)) {
                types.load(in);
            }
        }
        return types;
    }

    private void saveIndex(Properties types) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(root, INDEX))) {
            types.store(out, null);
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
