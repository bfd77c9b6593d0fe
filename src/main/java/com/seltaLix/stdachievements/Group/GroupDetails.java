/*
 * Holds one group's id, name, description, level, type, WhatsApp link and member list, with plain
 * getters and setters and a public no-argument constructor. The string constants hold field keys
 * and a collection name for group data. The two resource methods turn level and type codes into
 * display string ids.
 */
package com.seltaLix.stdachievements.Group;

import com.seltaLix.stdachievements.Adminstrator.UserDetails;
import com.seltaLix.stdachievements.R;

import java.util.List;

public class GroupDetails {
    public static final String GROUP_KEY_GNAME = "g_name";
    public static final String GROUP_KEY_GDESC = "g_desc";
    public static final String GROUP_KEY_GLVL = "g_lvl";
    public static final String GROUP_KEY_GTYPE = "g_type";
    public static final String GROUP_KEY_WHATSAPP = "g_whatsapp_link";
    public static final String GROUP_KEY_CROUPSCOLLECTION = "groups";

    private String gId;
    private String gDesc;
    private String gName;
    private String gWhatsappLink;
    private String gLvl;
    private String gType;
    private List<UserDetails> gUsers;

    public String getgWhatsappLink() {
        return gWhatsappLink;
    }

    public void setgWhatsappLink(String gWhatsappLink) {
        this.gWhatsappLink = gWhatsappLink;
    }

    /**
     * Returns the group name, so anything that renders this object as text shows the name.
     */
    @Override
    public String toString() {
        return gName;
    }

    public GroupDetails(){}

    public void setgLvl(String gLvl) {
        this.gLvl = gLvl;
    }
    public String getgLvl() {
        return gLvl;
    }

    public void setgType(String gType) {
        this.gType = gType;
    }
    public String getgType() {
        return gType;
    }

    public void setgUsers(List<UserDetails> gUsers) {
        this.gUsers = gUsers;
    }
    public List<UserDetails> getgUsers() {
        return gUsers;
    }

    public String getgId() {
        return gId;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public void setgDesc(String gDesc) {
        this.gDesc = gDesc;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    public String getgDesc() {
        return gDesc;
    }

    public String getgName() {
        return gName;
    }

    /**
     * Returns a string resource id, not text: "3" and "4" have their own strings and anything else
     * maps to unkown. gLvl must be non-null, because a switch on a null String throws.
     */
    public int getLevelString(){
        switch (gLvl){
            case "3": return R.string.group_lvl_3;
            case "4": return R.string.group_lvl_4;
            default: return R.string.unkown;
        }
    }
    /**
     * Maps the type codes G, E, A and B to their string resources and any other code to unkown;
     * gType must be set before this is called.
     */
    public int getAccountTypeString(){
        switch (gType){
            case "G": return R.string.account_type_G;
            case "E": return R.string.account_type_E;
            case "A": return R.string.account_type_A;
            case "B": return R.string.account_type_B;
            default: return R.string.unkown;
        }
    }

}
