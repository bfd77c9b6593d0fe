/*
 * Holds a process-wide profile of the signed-in user, loaded from Firestore and shared through
 * getInstance. Loading is a chain of asynchronous steps: first the user's "users" document, then
 * the admins list, then, for non-admins, a live listener on their group that supplies score and
 * badge. Screens register a UserProListener through setListener to learn whether the profile
 * became ready or failed, and a ScoerChangedListener for later score updates. clearInstance drops
 * the profile, its token and the group listener, so the next getInstance reloads everything.
 * In-memory name and picture caches keyed by uid are kept here as well.
 */
package com.seltaLix.stdachievements.backend;

import com.seltaLix.stdachievements.Adminstrator.Admins.AdminsList;
import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.Group.GroupDataInterface;
import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.Group.GroupsPumper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.List;

public class UserProperties {
    private static UserProperties instance = null;
    private static FirebaseUser firebaseuser;
    private FirebaseFirestore db;
    /**
     * In-memory caches keyed by uid, filled by callers through the set...FromTemp methods; each
     * new instance starts with them empty.
     */
    private HashMap<String, StorageReference> usersPpic;
    private HashMap<String, String> usersNames;
    private UserProListener listener;
    private static ScoerChangedListener scoerChangedListener=null;
    /**
     * Static flag set once loading has finished, whether the user ends up with or without a group;
     * setListener reads it to answer at once.
     */
    private static boolean InstanceCreated=false;
    private GroupDetails myTeamMembersList;
    /**
     * Kept so that clearInstance can stop the group listener registered during loading.
     */
    private ListenerRegistration myTeamListener;
    /**
     * Separates the first group snapshot, which completes loading, from later snapshots, which
     * only report score changes.
     */
    private boolean FirstTime=true;
    private static AdminsList adminsManager;
    private UserDetails userDetails = new UserDetails(); //Admin or student, all are here
    /**
     * Static so that the static clearInstance can pass it to removeToken.
     */
    private static String uid;

    private UserProperties() {
        // Resets the static flag a previous instance may have left set, so setListener does not
        // report this new, still-loading profile as ready.
        InstanceCreated =false;
        usersNames = new HashMap<>();
        usersPpic = new HashMap<>();
        firebaseuser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseuser != null) {
            uid = firebaseuser.getUid();
            // db is assigned only when a user is signed in, and setListener relies on that to
            // detect the case where no user was signed in.
            db = FirebaseFirestore.getInstance();
            db.collection("users").document(uid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(final DocumentSnapshot doc) {
                    // A profile dropped by clearInstance before its document arrived loads nothing.
                    if (instance != UserProperties.this) return;
                    userDetails.setUid(uid);
                    userDetails.setName(doc.getString("name"));
                    userDetails.setAvatarCode(doc.getString("avatar_code"));
                    userDetails.setEmail(firebaseuser.getEmail());
                    userDetails.setPhone(doc.getString("phone_num"));
                    userDetails.setAccountType(doc.getString("account_type"));

                    // Seeds the name cache with the user's own name.
                    usersNames.put(userDetails.getUid(), userDetails.getName());
                    // The token is registered only after the profile document has loaded.
                    TokenPumper.createToken(uid);

                    final AdminsList adminsList=new AdminsList();
                    adminsList.QueryAdminsList(new AdminsList.AdminsListListerner() {
                        @Override
                        public void onReady() {//if there is no error
                            // The admins list must load before either branch runs, because a
                            // failure in that query ends loading with onError even for a student.
                            adminsManager=adminsList.getManager();

                            // Admins finish loading here, and no group data is loaded for them.
                            if (userDetails.getAccountType() != null && userDetails.getAccountType().equals("A")) {//he is admin
                                userDetails.setAdmin(true);
                                userDetails.setAdminDesc(doc.getString("admin_desc"));
                                if(listener!=null){
                                    listener.onReady();
                                }
                                InstanceCreated =true;
                            } else {//not admin , he is student
                                userDetails.setAdmin(false);
                                userDetails.setGroupID(doc.getString("g_id"));

                                // The registration is stored so that clearInstance can remove it;
                                // until then RenderData runs again on each change to the group.
                                myTeamListener = GroupsPumper.QueryGroupUsers(userDetails.getGroupID(), new GroupDataInterface() {
                                    @Override
                                    public void RenderData(GroupDetails gDetails) {
                                        myTeamMembersList=gDetails;

                                        if(gDetails!=null) {
                                            List<UserDetails> memList = gDetails.getgUsers();
                                            // Copies score and badge from the member entry whose
                                            // uid matches this user; with no match, both keep
                                            // their earlier values.
                                            for (int i = 0; i < memList.size(); i++) {
                                                if (memList.get(i).getUid().equals(uid)) {
                                                    userDetails.setScore(memList.get(i).getScore());
                                                    userDetails.setBadgeIcon(memList.get(i).getBadgeIcon());
                                                }
                                            }

                                            userDetails.setGroupDetails(gDetails);

                                            // On the first snapshot both the ready listener and
                                            // the score listener fire; later snapshots fire only
                                            // the score listener.
                                            if(FirstTime) {
                                                if(listener!=null){
                                                    listener.onReady();
                                                }
                                                InstanceCreated =true;
                                                if (scoerChangedListener!=null) {
                                                    scoerChangedListener.onScoreChanged();
                                                }
                                                FirstTime=false;
                                            }else {
                                                if(scoerChangedListener!=null) {
                                                    scoerChangedListener.onScoreChanged();
                                                }
                                            }
                                        }else{
                                            //e.g: student is not a member in any group
                                            userDetails.setGroupDetails(null);
                                            // A student without a group still counts as loaded and
                                            // gets onReady rather than onError.
                                            if(listener!=null){
                                                listener.onReady();
                                            }
                                            InstanceCreated =true;
                                        }
                                    }

                                    @Override
                                    public void RenderData(List<GroupDetails> TeamNames) {

                                    }

                                    @Override
                                    public void Error(int errorCode){
                                        // A failed group query is handled like having no group, so
                                        // loading still ends with onReady.
                                        userDetails.setGroupDetails(null);
                                        if(listener!=null){
                                            listener.onReady();
                                        }
                                        InstanceCreated =true;
                                    }

                                    @Override
                                    public void GroupSaved() {

                                    }
                                });

                            }

                        }

                        @Override
                        public void onError(int errorCode) {
                            if(listener!=null){
                                listener.onError();
                            }
                            // InstanceCreated stays false while db is already set, so a listener
                            // attached afterwards gets neither onReady nor onError at once.
                            InstanceCreated =false;
                        }
                    });

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if(listener!=null){
                        listener.onError();
                    }
                    InstanceCreated =false;
                }
            });
        }else{
            // No listener can have been set while the constructor is still running, so setListener
            // reports this case itself through its db == null check.
            if(listener!=null){
                listener.onError();
            }
            InstanceCreated =false;
        }
    }

    /**
     * Returns null for a uid that has not been cached.
     */
    public String getUserNameFromTemp(String uid) {
        return usersNames.get(uid);
    }

    public void setUserNameFromTemp(String uid, String name){
        usersNames.put(uid, name);
    }

    public StorageReference getUserPpicFromTemp(String uid) {
        return usersPpic.get(uid);
    }

    public void setUserPpicFromTemp(String uid, StorageReference ppicRef) {
        usersPpic.put(uid, ppicRef);
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public GroupDetails getMyTeamMembersList() {
        return myTeamMembersList;
    }

    /**
     * Creating the instance starts loading, so the first call after clearInstance begins a fresh
     * load; callers learn its outcome through setListener.
     */
    public static UserProperties getInstance() {
        if (instance == null) {
            instance = new UserProperties();
        }
        return instance;
    }

    /**
     * The token is removed before uid is cleared, since removeToken needs it. The team listener is
     * removed, and static listener and flags are reset, so the next getInstance reloads from
     * scratch.
     */
    public static void clearInstance(){
        if(instance!=null){
            TokenPumper.removeToken(uid);
            // The dropped instance's team listener would go on calling the score listener.
            if(instance.myTeamListener!=null){
                instance.myTeamListener.remove();
            }
            instance = null;
            uid = null;
            firebaseuser = null;
            adminsManager=null;
            scoerChangedListener=null;
            InstanceCreated=false;
        }
    }

    /**
     * Only the first listener is kept, but whichever listener is passed gets onReady at once if
     * loading has already finished, or onError at once if no user was signed in to load.
     */
    public void setListener(UserProListener listener) {
        if(this.listener==null){
            this.listener = listener;
        }
        if(InstanceCreated){
            listener.onReady();
        } else if (db == null) {
            listener.onError();
        }
    }

    /**
     * Stored statically, so it lasts until clearInstance or removeScoerChangedListener.
     */
    public void setScoerChangedListener(ScoerChangedListener scoreListener){
        // Replaces any listener already set, because only one score listener is held at a time.
        scoerChangedListener=scoreListener;
    }

    /**
     * Empties the slot only while it still holds the given listener, so a closing screen leaves
     * the listener of a screen shown after it in place.
     */
    public static void removeScoerChangedListener(ScoerChangedListener scoreListener){
        if(scoerChangedListener==scoreListener){
            scoerChangedListener=null;
        }
    }

    public interface UserProListener{
        void onReady();
        void onError();
    }

    public interface ScoerChangedListener{
        void onScoreChanged();
    }

    /**
     * Null until the admins list has loaded for the current instance, and null again after
     * clearInstance.
     */
    public AdminsList getAdminsManager(){return adminsManager;}
}
