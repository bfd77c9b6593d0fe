/*
 * Reads attachment data back from Firebase Storage and reports the results through callback
 * interfaces. QueryFiles turns a folder listing into FilesDetails objects. GetDownloadUrlByPath
 * resolves one storage path into a download URL string. Both methods return at once, and their
 * results arrive later on the listener.
 */
package com.seltaLix.stdachievements.Missions.Posts.Files;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.List;

public class FilesPumper {

    /**
     * Lists the files directly under users/<userId>/posts/<attachFolder>, without entering nested
     * folders. An empty folder yields an empty list, and a failed listing gives error 448.
     */
    public static void QueryFiles(String userId, String attachFolder, final FileLoadedListener listener) {
        FirebaseStorage.getInstance().getReference()
                .child("users").child(userId)
                .child("posts").child(attachFolder).listAll()

                .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                    @Override
                    public void onSuccess(ListResult listResult) {
                        List<FilesDetails> files = new ArrayList<>();
                        for (StorageReference prefix :
                                listResult.getPrefixes()) {

                        }

                        // Each item becomes one FilesDetails whose id and name are both the
                        // object's last path segment, while the path is the full storage path. For
                        // example, users/u1/posts/es123/a.pdf gives the name a.pdf.
                        for (StorageReference item :
                                listResult.getItems()) {
                            FilesDetails details = new FilesDetails();
                            details.setFileId(item.getName());
                            details.setFilePath(item.getPath());
                            details.setFileName(item.getName());
                            files.add(details);

                        }
                        listener.onFileLoaded(files);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onError(448);
                    }
                });
    }

    /**
     * On failure the listener gets null rather than a separate error callback, so onUrlLoaded
     * callers must check for null.
     */
    public static void GetDownloadUrlByPath(String path, final FileUrlListener listener){
        FirebaseStorage.getInstance().getReference(path).getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        listener.onUrlLoaded(uri.toString());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onUrlLoaded(null);
                    }
                });
    }


    /**
     * Errors arrive as an int code; QueryFiles sends 448 when the listing fails.
     */
    public interface FileLoadedListener {

        void onFileLoaded(List<FilesDetails> files);

        void onError(int errorCode);
    }

    public interface FilePostedListener {

        void onFilePosted();

        void onError(int errorCode);
    }

    public interface FileUrlListener {
        void onUrlLoaded(String fileUrl);
    }
}
