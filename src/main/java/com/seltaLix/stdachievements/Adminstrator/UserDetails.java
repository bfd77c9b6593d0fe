package com.seltaLix.stdachievements.Adminstrator;

import android.graphics.Bitmap;

import com.seltaLix.stdachievements.Group.GroupDetails;
import com.seltaLix.stdachievements.R;
import com.seltaLix.stdachievements.Results.Score;

/**
 * User model with the string keys used for its stored fields. The account type is held as one of
 * the single-letter codes below.
 */
public class UserDetails {
    public static final String USER_KEY_USERS_COLLECTION="users";
    public static final String USER_KEY_ID="user_id";
    public static final String USER_KEY_NAME="name";
    public static final String USER_KEY_PHONE="phone_num";
    public static final String USER_KEY_GROUPID="g_id";
    public static final String USER_KEY_OLD_GROUP_ID="old_g_id";
    public static final String USER_KEY_ACCOUNTTYPE="account_type";
    public static final String USER_ADMIN_DESC = "admin_desc";
    public static final String USER_AVATAR_CODE = "avatar_code";
    public static final String USER_CREATED_AT = "created_at";

    /**
     * Account type codes. getAccountTypeString maps each one to a label, and any other value to
     * the unknown label.
     */
    public static final String ACCOUNT_GAMIFICATION="G";
    public static final String ACCOUNT_ELECTRONIC="E";
    public static final String ACCOUNT_ADMIN="A";
    public static final String ACCOUNT_BLOCKED="B";

    private String Uid;
    private String Name;
    private String Phone;
    private String Email;
    private boolean Admin;
    private String GroupID;
    private String AccountType;
    private GroupDetails groupDetails;
    private int BadgeIcon;
    /**
     * Starts as an empty Score, so getScore returns non-null unless setScore is given null.
     */
    private Score score = new Score();
    private String adminDesc;

    public int getBadgeIcon() {
        return BadgeIcon;
    }

    public void setBadgeIcon(int badgeIcon) {
        BadgeIcon = badgeIcon;
    }

    public UserDetails() {
    }

    public void setAdminDesc(String adminDesc) {
        this.adminDesc = adminDesc;
    }

    public String getAdminDesc() {
        return adminDesc;
    }



    public void setScore(Score score) {
        this.score = score;
    }

    public Score getScore() {
        return score;
    }

    public void setAdmin(boolean admin) {
        Admin = admin;
    }

    public boolean isAdmin() {
        return Admin;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getEmail() {
        return Email;
    }

    public void setGroupDetails(GroupDetails groupDetails) {
        this.groupDetails = groupDetails;
    }

    public GroupDetails getGroupDetails() {
        return groupDetails;
    }

    public void setGroupID(String groupID) {
        this.GroupID = groupID;
    }

    public String getGroupID() {
        return GroupID;
    }

    public void setAccountType(String accountType) {
        this.AccountType = accountType;
    }

    public String getAccountType() {
        return AccountType;
    }

    public void setName(String name) {
        this.Name=name;
    }

    public void setPhone(String phone) {
        this.Phone=phone;
    }

    public void setUid(String uid) {
        this.Uid=uid;
    }



    public String getName() {
        return Name;
    }

    public String getPhone() {
        return Phone;
    }

    private String AvatarCode;

    /**
     * Requires groupDetails to be set and its level to be non-null, since a Java switch on a null
     * String throws NullPointerException. Only levels "3" and "4" have labels; any other level
     * gives the unknown label.
     */
    public int getLevelString(){
        switch (getGroupDetails().getgLvl()){

            case "3":{
                return R.string.group_lvl_3;
            }
            case "4":{
                return R.string.group_lvl_4;
            }

        }
        return R.string.unkown;
    }

    public int getAccountTypeString(){
       // A null account type throws NullPointerException in this switch; unrecognized codes fall
       // to the unknown label.
       switch (this.getAccountType()){
           case UserDetails.ACCOUNT_ADMIN:{
               return R.string.account_type_A;
           }
           case UserDetails.ACCOUNT_BLOCKED:{
               return R.string.account_type_B;
           }
           case UserDetails.ACCOUNT_ELECTRONIC:{
               return R.string.account_type_E;
           }
           case UserDetails.ACCOUNT_GAMIFICATION:{
               return R.string.account_type_G;
           }
               default:{
                   return R.string.unkown;
               }

        }

    }



    /**
     * Callback for image loading: it receives either the bitmap or a string resource id describing
     * the error.
     */
    public interface ProfileImageInterface{
        void setImage(Bitmap bitmap);
        void setImageError(int res_string_id);
    }

    public String getUid() {
        return Uid;
    }

    public String getAvatarCode() {
        return AvatarCode;
    }

    public void setAvatarCode(String avatarCode) {
        AvatarCode = avatarCode;
    }
}
