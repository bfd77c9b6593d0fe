/*
 * Checks whether a newer release of the app is published, then either shows the update dialog or
 * tells the caller that nothing needs doing. UpdateCheck reads the installed version code and asks
 * Firestore for the version documents, ordered by code from highest down. It copies the top
 * document into a VersionDetails. For a newer code it looks up the release file's download URL in
 * Firebase Storage before building the dialog. Every path other than showing the dialog ends in
 * one call to updated(), so the caller can continue its startup from there.
 */
package com.seltaLix.stdachievements.UpdateManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;

public class UpdateHelper {
    private Context context;
    private UpdateInterface updateInterface;

    /**
     * The context must implement UpdateInterface. UpdateDialog later casts the same context to
     * Activity, so it must be an Activity as well.
     */
    public UpdateHelper(Context context) {
        this.context = context;
        this.updateInterface = (UpdateInterface) context;
    }

    public void UpdateCheck() {
        try {
            // This is the versionCode of the installed package; a failed lookup drops to the catch
            // below, which still reports updated().
            int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            FirebaseFirestore.getInstance().collection(VersionDetails.VERSION_KEY_COLLECTION)
                    .orderBy(VersionDetails.VERSION_KEY_VERSION_CODE, Query.Direction.DESCENDING)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot versions) {
                            if (!versions.isEmpty()) {
                                final VersionDetails versionDetails = new VersionDetails();
                                // Index 0 holds the highest version code because of the descending
                                // sort.
                                DocumentSnapshot versionSnapShot = versions.getDocuments().get(0);
                                versionDetails.setVersionName(versionSnapShot.getString(VersionDetails.VERSION_KEY_VERSION_NAME));
                                versionDetails.setVersionChangeLog(versionSnapShot.getString(VersionDetails.VERSION_KEY_CHANGELOG));
                                // getLong and getBoolean return boxed values, so these fields must
                                // be present in the document for the primitive setters to accept
                                // them. The released date must be present too, since its setter
                                // calls toString on it.
                                versionDetails.setVersionCode(versionSnapShot.getLong(VersionDetails.VERSION_KEY_VERSION_CODE));
                                versionDetails.setVersionReleasedDate(versionSnapShot.getDate(VersionDetails.VERSION_KEY_RELEASED_DATE));
                                versionDetails.setPlaystoreUpdate(versionSnapShot.getBoolean(VersionDetails.VERSION_KEY_VERSION_IS_PLAYSTORE_UPDATE));
                                // Only a strictly higher code counts. With 12 installed, a top
                                // document of 12 reports updated(), while 14 leads to the storage
                                // path versions/14/release.apk.
                                if (versionDetails.getVersionCode() > version) {

                                    FirebaseStorage.getInstance().getReference().child("versions").child(versionDetails.getVersionCode() + "").child("release.apk").getDownloadUrl()
                                            .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                @Override
                                                public void onSuccess(Uri uri) {
                                                    String downloadUrl = uri.toString();
                                                    versionDetails.setVersionUrl(downloadUrl);
                                                    new UpdateDialog(context).Create(versionDetails, updateInterface).show();
                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            updateInterface.updated();
                                        }
                                    });
                                    } else {
                                        updateInterface.updated();
                                    }
                            } else {
                                updateInterface.updated();
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    updateInterface.updated();
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            updateInterface.updated();
        }


    }


    /**
     * Of these four methods, UpdateHelper and UpdateDialog call only onCacnel, from the dialog's
     * negative button, and updated, from each no-update path.
     */
    public interface UpdateInterface {
        public void onUpdate();

        public void onCacnel();

        public void onUpdateClicked();
        public void updated();
    }


}
