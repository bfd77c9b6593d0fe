// Stand-in for Firebase's com.google.firebase.storage.StorageReference: a path in the storage folder.
// Operations run at once; their listeners run later on the main looper.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path; // "" for the root, else "a/b"

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty())
            throw new IllegalArgumentException("childName cannot be null or empty");
        StringBuilder sb = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(s);
        }
        return new StorageReference(storage, sb.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return "/" + path;
    }

    private File file() {
        return path.isEmpty() ? storage.root : new File(storage.root, path);
    }

    private Exception missing() {
        return new Exception("Object does not exist at location: " + getPath());
    }

    public Task<ListResult> listAll() {
        List<StorageReference> items = new ArrayList<>();
        List<StorageReference> prefixes = new ArrayList<>();
        File[] files = file().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) (f.isDirectory() ? prefixes : items).add(child(f.getName()));
        }
        return Tasks.forResult(new ListResult(items, prefixes));
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        // Gives a file: Uri of the local copy, whereas Firebase gives an https download URL.
        return f.isFile() ? Tasks.forResult(Uri.fromFile(f)) : Tasks.<Uri>forException(missing());
    }

    public Task<Void> delete() {
        File f = file();
        if (!f.isFile() || !f.delete()) return Tasks.forException(missing());
        // Folders exist only while they hold files, as with object storage.
        for (File d = f.getParentFile(); !d.equals(storage.root) && d.delete(); d = d.getParentFile()) ;
        return Tasks.forResult(null);
    }

    /** Copies the content of a file: or content: Uri. */
    public UploadTask putFile(Uri uri) {
        if (uri == null) throw new IllegalArgumentException("uri cannot be null");
        UploadTask task = new UploadTask();
        File f = file();
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : app().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            f.getParentFile().mkdirs();
            long n = 0;
            try (OutputStream out = new FileOutputStream(f)) {
                byte[] buf = new byte[8192];
                // Copies everything before putFile returns and reports progress once with the full
                // count, whereas Firebase uploads in the background and reports progress as bytes
                // go.
                for (int r; (r = in.read(buf)) > 0; n += r) out.write(buf, 0, r);
            }
            UploadTask.TaskSnapshot snapshot = new UploadTask.TaskSnapshot(n);
            if (n > 0) task.progress(snapshot); // an empty file reports no progress (total 0)
            task.finish(snapshot, null);
        } catch (Exception e) {
            task.finish(null, e.getMessage() != null ? e : new IOException("Upload failed: " + uri, e));
        }
        return task;
    }

    public StreamDownloadTask getStream() {
        StreamDownloadTask task = new StreamDownloadTask();
        File f = file();
        // Reads the whole file into memory before the task finishes, whereas Firebase streams the
        // bytes as they arrive.
        byte[] bytes = new byte[(int) f.length()];
        try (InputStream in = new FileInputStream(f)) {
            int n = 0;
            for (int r; n < bytes.length && (r = in.read(bytes, n, bytes.length - n)) > 0; n += r) ;
            task.finish(new StreamDownloadTask.TaskSnapshot(bytes), null);
        } catch (IOException e) {
            task.finish(null, missing());
        }
        return task;
    }

    /** The application, found without a Context (works on a device and under Robolectric). */
    private static Context app() throws Exception {
        Context c = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (c == null) throw new IllegalStateException("No application to read content from");
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
