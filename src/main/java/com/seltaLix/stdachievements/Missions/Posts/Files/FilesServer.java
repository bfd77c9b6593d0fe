/*
 * Uploads a post's attachments to Firebase Storage and manages stored files for posts and profile
 * pictures. An instance takes a file list and a user id. setListener must be called before
 * uploadFiles, because the progress, completion and failure callbacks all go to that listener.
 * uploadFiles starts one upload per file in parallel into a new folder, reports combined progress,
 * and calls onUploadFinished once the count of successful uploads reaches the number of files. The
 * static deleteAllFiles and setPpic work on their own paths and need no instance.
 */
package com.seltaLix.stdachievements.Missions.Posts.Files;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilesServer {

    /**
     * Set by setListener; every upload callback in uploadFiles dereferences it.
     */
    private FileUploader listener;

    private List<FilesDetails> files;
    /**
     * Files whose upload succeeded in the current run, in completion order rather than list order.
     */
    private List<FilesDetails> uploadedFiles;

    private String userId;

    public FilesServer(List<FilesDetails> files, String userId) {
        this.files = files;
        this.userId = userId;
        uploadedFiles = new ArrayList<>();
    }

    /**
     * The folder name, name set and percents array are new on each call, but uploadedFiles is a
     * field, so it is cleared here first.
     */
    public void uploadFiles() {
        uploadedFiles.clear();

        StorageReference rootRef = FirebaseStorage.getInstance().getReference();

        // Each call makes a new folder named "es" plus the current time in milliseconds, so
        // separate posts land in separate folders. The name is later stored on the post as
        // post_attachs_folder.
        final String dirName = "es" + System.currentTimeMillis();
        final StorageReference dirRef = rootRef.child("users").child(userId)
                .child("posts").child(dirName);
        final Set<String> names = new HashSet<>();
        // One slot per file holds its latest 0..100 value; each progress callback writes its own
        // slot and then sums all of them.
        final int[] percents = new int[files.size()];

        for (FilesDetails file :
                files) {


            // Each file adds its own 0..100 to a 0..maxRange scale. With 3 files maxRange is 300,
            // and 512 of 1024 bytes of one file adds 100*512/1024 = 50. The division is on longs,
            // so the fraction is truncated.
            final int maxRange = files.size() * 100;
            final int index = files.indexOf(file);
            Uri fileUri = file.getFileUri();

            // A name already taken in this folder gets a number in front, so no file overwrites
            // another.
            String name = file.getFileName();
            // The loop tries the plain name, then 1_name, 2_name and so on, so two files both
            // named a.pdf upload as a.pdf and 1_a.pdf. The FilesDetails object keeps its original
            // name.
            for (int n = 1; !names.add(name); n++) name = n + "_" + file.getFileName();
            StorageReference fileref = dirRef.child(name);

            final FilesDetails finalFile = file;
            fileref.putFile(fileUri)

                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            percents[index] = (int) ((100 * taskSnapshot.getBytesTransferred())
                                    / taskSnapshot.getTotalByteCount());
                            int progress = 0;
                            // With three files at 100, 50 and 0, the listener receives 150 of a
                            // maximum of 300.
                            for (int percent : percents) progress += percent;
                            listener.onUploadProgress(progress, maxRange);
                        }
                    })

                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Each success adds one file, so the completed list follows the order
                            // in which the uploads finish.
                            ifWholeListUploaded(finalFile, dirName);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Nothing here cancels the other uploads, so their progress and
                            // success callbacks can still arrive after this call.
                            listener.onUploadFailed();
                        }
                    });
        }
    }

    /**
     * Comparing against files.size() makes onUploadFinished fire when the last expected success
     * arrives. With three files it fires on the third success and passes the completed list and
     * the folder name.
     */
    private void ifWholeListUploaded(FilesDetails file, String dirName) {
        uploadedFiles.add(file);

        if (uploadedFiles.size() >= files.size()) {

            listener.onUploadFinished(uploadedFiles, dirName);
        }
    }

    /**
     * Lists the direct items in users/<userId>/posts/<attachFolder> and requests deletion of each
     * one; nested folders are not listed. onFilesDelete is called right after the deletions are
     * requested, and onFailed is called only when the listing fails.
     */
    public static void deleteAllFiles(String userId, String attachFolder, final FilesDelete listener){
        FirebaseStorage.getInstance().getReference()
                .child("users").child(userId).child("posts").child(attachFolder)
                .listAll()
                .addOnSuccessListener(new OnSuccessListener<ListResult>() {
                    @Override
                    public void onSuccess(ListResult listResult) {
                        List<StorageReference> items = listResult.getItems();

                        for (StorageReference item :
                                items) {
                            item.delete();
                        }
                        listener.onFilesDelete();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        listener.onFailed();
                    }
                });
    }


    /**
     * Each picture gets a new name from the current time, so the stored name changes on every
     * call. The folder is listed first so that older items can be deleted before the upload. If
     * the listing fails, nothing is uploaded and onFailed is called.
     */
    public static void setPpic(String usrID, final Uri picUri, final PpicListener listener) {
        StorageReference rootRef = FirebaseStorage.getInstance().getReference();

        final String picName = "ppic" + System.currentTimeMillis() + ".jpg";
        final StorageReference dirRef = rootRef.child("users").child(usrID)
                .child("profilepic");
        final StorageReference fileref = dirRef.child(picName);

        // Remove old profile pictures, then upload the new one
        dirRef.listAll().addOnSuccessListener(new OnSuccessListener<ListResult>() {
            @Override
            public void onSuccess(ListResult listResult) {
                for (StorageReference item :
                        listResult.getItems()) {
                    item.delete();
                }
                // The new file was not in the listing just read, so it is never among the items
                // being deleted. Its upload starts as soon as the delete requests are issued.
                fileref.putFile(picUri)

                        .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                            }
                        })

                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                listener.onPicSaved();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                listener.onFailed();
                            }
                        });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                listener.onFailed();
            }
        });


    }

    //Setters
    public void setListener(FileUploader listener) {
        this.listener = listener;
    }

    public interface FileUploader {

        void onUploadProgress(int progress, int max);

        void onUploadFinished(List<FilesDetails> files, String dirName);

        void onUploadFailed();
    }

    public interface PpicListener {
        void onPicSaved();

        void onFailed();
    }

    public interface FilesDelete {
        void onFilesDelete();

        void onFailed();
    }
}
