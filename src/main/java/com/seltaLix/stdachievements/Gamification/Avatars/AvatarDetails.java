/*
 * Holds one avatar's full-size image resource id, its thumbnail resource id and the string code
 * that identifies it; AvatarsList builds these records and the picker and lookups read them.
 */
package com.seltaLix.stdachievements.Gamification.Avatars;

public class AvatarDetails {

    private int AvatarId, AvatarThumbId;
    private String AvatarCode;



    public int getAvatarThumbId() {
        return AvatarThumbId;
    }

    public void setAvatarThumbId(int avatarThumbId) {
        AvatarThumbId = avatarThumbId;
    }

    /**
     * Arguments come in the order full image, thumbnail, code, matching every call in AvatarsList.
     */
    public AvatarDetails(int AvatarId, int AvatarThumbId, String AvatarCode){
        this.AvatarThumbId = AvatarThumbId;
        this.AvatarId = AvatarId;
        this.AvatarCode = AvatarCode;
    }

    public int getAvatarId() {
        return AvatarId;
    }

    public String getAvatarCode() {
        return AvatarCode;
    }

}
