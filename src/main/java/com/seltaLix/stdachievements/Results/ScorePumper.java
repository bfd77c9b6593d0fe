/*
 * Keeps a group's leaderboard current. Each member's users document gets a live Firestore
 * listener, whose score and finished-mission count are copied into that member's UserDetails. A
 * counter shared by all the listeners holds off sorting until every member has replied once, with
 * either a score or an error. After that, each new snapshot re-sorts the list and reassigns badges
 * by rank.
 */
package com.seltaLix.stdachievements.Results;

import androidx.annotation.Nullable;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Group.GroupDataInterface;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.R;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScorePumper {
    /**
     * Loads every group member's score and sorts and assigns badges once the callbacks have come
     * in. An empty group never sorts. The scores stay live until the caller removes the returned
     * registrations.
     */
    public static List<ListenerRegistration> SetScoreForUsers(final GroupDetails groupDetails, GroupDataInterface gdi) {
        // A one-element array lets the anonymous listeners increment a shared count; Firestore
        // delivers snapshot events on the main thread by default, so the increments do not
        // interleave.
        final int[] finished = {0};
        List<ListenerRegistration> registrations = new ArrayList<>();

        for (int i = 0; i < groupDetails.getgUsers().size(); i++) {
            registrations.add(setScoreForUser(groupDetails.getgUsers().get(i), new SetScoreForUserLinster() {
                // Each user counts once, on its first reply, whether a score or an error.
                private boolean counted;

                @Override
                public void onScore(String userId, Score score) {
                    // The user is found by uid rather than by index because SortAndSetBadges
                    // reorders the member list after the first sort.
                    for (int i = 0; i < groupDetails.getgUsers().size(); i++) {
                        if (groupDetails.getgUsers().get(i).getUid().equals(userId))
                            groupDetails.getgUsers().get(i).setScore(score);
                    }
                    if (!counted) {
                        counted = true;
                        finished[0]++;
                    }
                    // Sorts once every user has replied; later snapshot events re-sort as well.
                    if (finished[0] >= groupDetails.getgUsers().size()) {
                        SortAndSetBadges(groupDetails);
                    }
                }

                @Override
                public void onError(int error) {
                    // An error counts toward the total only once and sets no score, so that member
                    // keeps whatever Score it had before; later errors change nothing.
                    if (!counted) {
                        counted = true;
                        finished[0]++;
                        if (finished[0] >= groupDetails.getgUsers().size()) {
                            SortAndSetBadges(groupDetails);
                        }
                    }
                }
            }));
        }

        return registrations;
    }


    private static ListenerRegistration setScoreForUser(UserDetails u, final SetScoreForUserLinster scoreListener) {

        return FirebaseFirestore.getInstance().collection("users").document(u.getUid())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                        // A listener error reports code 4; otherwise the snapshot is non-null, as
                        // a Firestore snapshot listener receives either a snapshot or an
                        // exception.
                        if (e != null) {

                            scoreListener.onError(4);
                            return;
                        }
                        // A missing document or missing fields leave the defaults, so such a
                        // member scores 0 with no finished missions.
                        if (documentSnapshot.exists()) {
                            Score s = new Score();
                            Long score = documentSnapshot.getLong(ResultDetails.RESULTS_KEY_SCORE);
                            if (score != null)
                                s.setScore(score.intValue());
                            Long finishedMissions = documentSnapshot.getLong(ResultDetails.RESULTS_KEY_FINISHED_MISSIONS);
                            if (finishedMissions != null)
                                s.setFinishedMissions(finishedMissions.intValue());


                            scoreListener.onScore(u.getUid(), s);
                        } else {
                            scoreListener.onScore(u.getUid(), new Score());

                        }
                    }
                });
    }

    private interface SetScoreForUserLinster {
        void onScore(String userId, Score score);

        void onError(int error);
    }


    /**
     * Sorts members by score, highest first, with members whose Score is null ahead of everyone;
     * Collections.sort is stable, so ties keep their order. Then every member gets badge4, and
     * only positions 0, 1 and 2 with a score above 0 get badge1, badge2 and badge3. For scores 8,
     * 5 and 0 that gives badge1, badge2 and badge4.
     */
    public static GroupDetails SortAndSetBadges(final GroupDetails groupDetails) {
        Collections.sort(groupDetails.getgUsers(), new Comparator<UserDetails>() {
            @Override
            public int compare(UserDetails lhs, UserDetails rhs) {
                if (lhs.getScore() == null)
                    return rhs.getScore() == null ? 0 : -1;
                if (rhs.getScore() == null)
                    return 1;
                // Subtracting in this order gives descending order: lhs 3 and rhs 8 yields 5, so
                // rhs comes first.
                return rhs.getScore().getScore() - lhs.getScore().getScore();
            }
        });

        for (int i = 0; i < groupDetails.getgUsers().size(); i++) {
            int score = 0;
            try {
                // A null Score throws here and is caught, so that member counts as 0 and keeps
                // badge4.
                score = groupDetails.getgUsers().get(i).getScore().getScore();
            } catch (Exception ee) {
            }
            groupDetails.getgUsers().get(i).setBadgeIcon(R.drawable.badge4);
            if (score > 0) {
                if (i == 0) {
                    groupDetails.getgUsers().get(i).setBadgeIcon(R.drawable.badge1);
                }
                if (i == 1) {
                    groupDetails.getgUsers().get(i).setBadgeIcon(R.drawable.badge2);
                }
                if (i == 2) {
                    groupDetails.getgUsers().get(i).setBadgeIcon(R.drawable.badge3);
                }
            }
        }
        return groupDetails;
    }

}
