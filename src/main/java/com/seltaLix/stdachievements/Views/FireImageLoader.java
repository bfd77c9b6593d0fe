/*
 * Resolves a user id to an image on a FireImage through two nested asynchronous lookups in
 * DataPumper: first the account details, then, for non-"G" accounts, a storage reference. Each
 * callback checks the view's current uid before touching it.
 */
package com.seltaLix.stdachievements.Views;

import android.content.Context;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Gamification.Avatars.AvatarsList;
import com.seltaLix.stdachievements.GlideApp;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Timeline.DataPumper;
import com.seltaLix.stdachievements.backend.UserProperties;
import com.google.firebase.storage.StorageReference;

public class FireImageLoader {
    /**
     * Account type "G" shows a bundled avatar picked by avatar code. Any other type, or none,
     * loads the profile picture reference from storage through Glide. Every error path falls back
     * to the placeholder. A result that arrives after the view got another uid is dropped.
     */
    public static void Load(final String uid, final FireImage imageView) {
        DataPumper.GetAccountDetails(uid, new DataPumper.UserDataListener() {
            @Override
            public void OnPuplateUserData(final UserDetails user) {
                // The uid captured here is compared with the view's field at callback time. If
                // setUid was called again with another id, or with null, the check fails and the
                // result is dropped. Because uid is the receiver of equals and FireImage only
                // calls this with a non-null uid, a null field just returns.
                if (!uid.equals(imageView.uid)) return;
                if (user.getAccountType() != null && user.getAccountType().equals("G")) {
                    imageView.setImageResource(AvatarsList.getAvatarId(user.getAvatarCode()));
                } else {
                    // The storage lookup uses the uid from the loaded details rather than the uid
                    // that was requested.
                    DataPumper.getPpicRef(user.getUid(), new DataPumper.PpicListener() {
                        @Override
                        public void onRefLoaded(final StorageReference imgref) {
                            if (!uid.equals(imageView.uid)) return;
                            // Any exception thrown while caching or starting the Glide request
                            // leaves the placeholder in place instead of propagating out of the
                            // callback.
                            try {
                                // The reference is stored in UserProperties under the user's uid
                                // before the image is requested.
                                UserProperties.getInstance().setUserPpicFromTemp(user.getUid(), imgref);

                                // Glide shows the placeholder until the reference finishes loading
                                // into the view.
                                GlideApp.with(imageView.getContext()).load(imgref)
                                        .placeholder(R.drawable.unkhown).into(imageView);

                            } catch (Exception e) {
                                imageView.setImageResource(R.drawable.unkhown);

                            }
                        }

                        @Override
                        public void onError(int er) {
                            if (!uid.equals(imageView.uid)) return;
                            imageView.setImageResource(R.drawable.unkhown);
                        }
                    });
                }


            }

            @Override
            public void OnError(int er) {
                if (!uid.equals(imageView.uid)) return;
                imageView.setImageResource(R.drawable.unkhown);

            }
        });
    }
}
