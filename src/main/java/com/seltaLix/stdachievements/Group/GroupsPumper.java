/*
 * Loads, watches, saves and deletes documents in the Firestore "groups" collection and reports the
 * results through GroupDataInterface as RenderData, GroupSaved or Error with an int code. Each
 * read copies the document id and the same six fields into a new GroupDetails. QueryGroupUsers
 * chains a one-shot group read into a live listener on "users" whose g_id matches that group. Each
 * member's score fields are read, and the group passes through ScorePumper.SortAndSetBadges when
 * it has members. Updates keep arriving until the registration it returns is removed. SetGroup
 * adds a new document when the group has no id and updates the existing one otherwise.
 */
package com.seltaLix.stdachievements.Group;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Results.Score;
import com.seltaLix.stdachievements.Results.ScorePumper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupsPumper {

    /**
     * Runs one filtered query and calls RenderData once with every matching group, or Error(1) if
     * the query fails. No match gives an empty list, not an error. Type values other than 0, 1 and
     * 3, and level values other than 0 and 1, leave the matching string null, and that null is
     * passed to whereEqualTo as it stands.
     */
    public static void QueryGroups(final GroupDataInterface dataInterface, int Type, int level) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // map the numeric type and level codes to the values stored in the documents
        String typeStr = null;
        if (Type == 0) {
            typeStr = "E";
        } else if (Type == 1) {
            typeStr = "G";
        } else if (Type == 3) {
            typeStr = "A";
        }


        String levelStr=null;
        if (level== 0){
            levelStr="3";
        }
        else if (level==1){
            levelStr="4";
        }

        // Both equality filters apply together, so a group is returned only when g_type and g_lvl
        // both match. For example, Type 1 and level 0 select documents with g_type "G" and g_lvl
        // "3".
        db.collection("groups").whereEqualTo("g_type", typeStr).whereEqualTo("g_lvl",levelStr)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<GroupDetails> groups = new ArrayList<>();

                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                            GroupDetails groupDetails = new GroupDetails();

                            // The id comes from the document key, not from a stored field;
                            // SetGroup and DeleteGroup use this value to address the same
                            // document.
                            groupDetails.setgId(doc.getId());
                            groupDetails.setgName(doc.getString("g_name"));
                            groupDetails.setgDesc(doc.getString("g_desc"));
                            groupDetails.setgType(doc.getString("g_type"));
                            groupDetails.setgLvl(doc.getString("g_lvl"));
                            groupDetails.setgWhatsappLink(doc.getString("g_whatsapp_link"));

                            groups.add(groupDetails);
                        }

                        // The list is built in query order and handed over in full, so the caller
                        // gets one callback per query, never one per group.
                        dataInterface.RenderData(groups);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        dataInterface.Error(1);
                    }
                });
    }


    /**
     * Same mapping and error code as the filtered overload, but it reads every document in the
     * collection with no filter.
     */
    public static void QueryGroups(final GroupDataInterface dataInterface) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("groups")
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<GroupDetails> groups = new ArrayList<>();

                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {

                            GroupDetails groupDetails = new GroupDetails();
                            groupDetails.setgId(doc.getId());
                            groupDetails.setgName(doc.getString("g_name"));
                            groupDetails.setgDesc(doc.getString("g_desc"));
                            groupDetails.setgType(doc.getString("g_type"));
                            groupDetails.setgLvl(doc.getString("g_lvl"));
                            groupDetails.setgWhatsappLink(doc.getString("g_whatsapp_link"));

                            groups.add(groupDetails);
                        }

                        dataInterface.RenderData(groups);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        dataInterface.Error(1);
                    }
                });
    }


    /**
     * Attaches a live listener on users whose g_id equals this group's id. It lasts until the
     * returned registration is removed, so RenderData can fire again on each later change, always
     * with the same GroupDetails instance.
     */
    private static ListenerRegistration addUsersWithScoreToGroup(final GroupDetails group, final GroupDataInterface dataInterface) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        return db.collection("users")
                .whereEqualTo("g_id", group.getgId())
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                        // On a listener error the caller gets both Error(1) and RenderData with
                        // the group as it stands, so the users from the last good event are kept,
                        // or none on the first.
                        if (e != null) {
                            dataInterface.Error(1);
                            dataInterface.RenderData(group);
                        } else {
                            List<UserDetails> users = new ArrayList<>();
                            for (DocumentSnapshot doc : snapshots.getDocuments()) {
                                UserDetails user = new UserDetails();
                                user.setUid(doc.getId());
                                user.setName(doc.getString("name"));
                                // The account type is copied from the group's g_type rather than
                                // read from the user document, so every member shows the group's
                                // type.
                                user.setAccountType(group.getgType());
                                user.setGroupID(doc.getString("g_id"));
                                user.setPhone(doc.getString("phone_num"));

                                Score s = new Score();

                                // A missing user_score or finished_missions leaves that setter
                                // uncalled, so Score keeps its own default. A stored value outside
                                // the int range is truncated by intValue.
                                Long userScore = doc.getLong("user_score");
                                if (userScore != null)
                                    s.setScore(userScore.intValue());

                                Long finishedMissions = doc.getLong("finished_missions");
                                if (finishedMissions != null)
                                    s.setFinishedMissions(finishedMissions.intValue());

                                user.setScore(s);

                                users.add(user);
                            }

                            // Sorting and badges run only when at least one user was found. An
                            // empty result empties the group's user list too.
                            group.setgUsers(users);
                            if (users.size() > 0) {
                                dataInterface.RenderData(ScorePumper.SortAndSetBadges(group));
                            } else
                                dataInterface.RenderData(group);
                        }
                    }
                });
    }

    /**
     * Performs a single read with no users attached; use QueryGroupUsers to get members and
     * scores. For an id with no document, Firestore still reports success with an empty snapshot,
     * so RenderData receives a group whose fields other than the id are null.
     */
    public static void GetGroupDetails(final String groupID, final GroupDataInterface dataInterface) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("groups").document(groupID)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                GroupDetails group = new GroupDetails();
                group.setgId(documentSnapshot.getId());
                group.setgName(documentSnapshot.getString("g_name"));
                group.setgType(documentSnapshot.getString("g_type"));
                group.setgLvl(documentSnapshot.getString("g_lvl"));
                group.setgDesc(documentSnapshot.getString("g_desc"));
                group.setgWhatsappLink(documentSnapshot.getString("g_whatsapp_link"));

                dataInterface.RenderData(group);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                dataInterface.Error(6003);
            }
        });

    }


    /**
     * Reads the group, then hands it to the live user listener. RenderData comes from there, not
     * from this method. Removing the returned registration stops that listener, or keeps it from
     * starting if the group read has not finished yet.
     */
    public static ListenerRegistration QueryGroupUsers(final String groupId, final GroupDataInterface dataInterface) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // One-element arrays let the callback and the registration below share them.
        final ListenerRegistration[] usersRegistration = {null};
        // Set by remove() on the returned registration, and read when the group read succeeds,
        // possibly after remove() was already called.
        final boolean[] removed = {false};

        db.collection("groups").document(groupId)
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                final GroupDetails group = new GroupDetails();
                group.setgId(documentSnapshot.getId());
                group.setgName(documentSnapshot.getString("g_name"));
                group.setgType(documentSnapshot.getString("g_type"));
                group.setgLvl(documentSnapshot.getString("g_lvl"));
                group.setgDesc(documentSnapshot.getString("g_desc"));
                group.setgWhatsappLink(documentSnapshot.getString("g_whatsapp_link"));


                // If remove() came first, no listener is started, so nothing is left running that
                // the caller could no longer stop.
                if (!removed[0])
                    usersRegistration[0] = addUsersWithScoreToGroup(group, dataInterface);

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                dataInterface.Error(6003);
            }
        });
        // The caller gets this wrapper, not Firestore's own registration, which does not exist yet
        // while the group read is pending; remove() works either before or after that point.
        return new ListenerRegistration() {
            @Override
            public void remove() {
                removed[0] = true;
                if (usersRegistration[0] != null) usersRegistration[0].remove();
            }
        };
    }

    /**
     * Deletes the group document whose id is groupId. Success is reported through GroupSaved, the
     * same callback used for saves. Firestore also succeeds for an id that does not exist.
     */
    public static void DeleteGroup(String groupId, final GroupDataInterface dataInterface) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();


        // Only the group document is deleted; user documents whose g_id holds this id are not
        // changed here.
        db.collection("groups").document(groupId)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        dataInterface.GroupSaved();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                dataInterface.Error(DELETE_GROUP_ERROR_CODE);
            }
        });
    }

    private static final int SAVE_GROUP_ERROR_CODE = 188;

    private static final int DELETE_GROUP_ERROR_CODE = 6002;


    /**
     * The id decides between add and update, and both paths report through GroupSaved or
     * Error(188). After an add, the generated id is neither returned nor written back into group,
     * so saving the same object again adds a second document.
     */
    public static void SetGroup(final GroupDetails group, final GroupDataInterface dataInterface) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Holds exactly five fields. The id is kept out because it is the document key, and null
        // getters are stored as null field values.
        Map<String, Object> groupMap = new HashMap<>();

        groupMap.put("g_desc", group.getgDesc());
        groupMap.put("g_name", group.getgName());
        groupMap.put("g_lvl", group.getgLvl());
        groupMap.put("g_type", group.getgType());
        groupMap.put("g_whatsapp_link", group.getgWhatsappLink());

        // A null id means the group was never stored, so add lets Firestore create the document
        // with a generated key.
        if (group.getgId() == null) {
            db.collection("groups").add(groupMap).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                @Override
                public void onSuccess(DocumentReference documentReference) {
                    dataInterface.GroupSaved();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    dataInterface.Error(SAVE_GROUP_ERROR_CODE);
                }
            });
        } else {
            // update changes only these five fields and keeps any others on the document. It fails
            // when no document has that id, and that failure ends in Error(188).
            db.collection("groups").document(group.getgId())
                    .update(groupMap)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            dataInterface.GroupSaved();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    dataInterface.Error(SAVE_GROUP_ERROR_CODE);
                }
            });
        }


    }
}
