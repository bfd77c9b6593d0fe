/*
 * Holds one registration code record as it passes between the dialog, the Firestore helpers and
 * the list adapter. The key constants name the collection and the fields under which a code's
 * state, group, type and user are stored, and the record's code string doubles as its document id.
 */
package com.seltaLix.stdachievements.RegCodes;

public class RegCodeDetails {
    public static final String REGCODE_KEY_REGCODE = "reg_codes";
    public static final String REGCODE_KEY_STATE = "state";
    public static final String REGCODE_KEY_GROUP = "group";
    public static final String REGCODE_KEY_TYPE = "type";
    public static final String REGCODE_KEY_USER = "used_by";

    private String RegCode;
    private String UsedBy;
    private String RegCode_group;
    private String RegCode_type;
    /**
     * True while the code is unused; RegCodePumper writes true on creation and false once a user
     * redeems it.
     */
    private boolean RegCode_state;

    public void setUsedBy(String UID) {
        this.UsedBy = UID;
    }

    public String getUsedBy() {
        return UsedBy;
    }

    public void setRegCode(String RegCode) {
        this.RegCode = RegCode;
    }

    public String getRegCode_type() {
        return RegCode_type;
    }

    public void setRegCode_group(String RegCode_group) {
        this.RegCode_group = RegCode_group;
    }

    public String getRegCode() {
        return this.RegCode;
    }

    public void setRegCode_State(boolean RegCode_state){
        this.RegCode_state = RegCode_state;
    }

    public boolean getRegCode_State(){
        return RegCode_state;
    }

    public String getRegCode_group() {
        return RegCode_group;
    }

    public void setRegCode_type(String RegCode_type) {
        this.RegCode_type = RegCode_type;
    }
}
