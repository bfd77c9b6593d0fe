/*
 * Static catalogue of the 44 avatars and lookups from an avatar code to its image resources. Each
 * call to getAvatarsList builds a new list, so callers never share one instance. Both lookups scan
 * such a list from the start and fall back to R.drawable.unkhown when no code matches. The order
 * of entries is significant, because the picker's grid positions index straight into this list.
 */
package com.seltaLix.stdachievements.Gamification.Avatars;

import com.seltaLix.stdachievements.R;

import java.util.ArrayList;
import java.util.List;

public class AvatarsList {

    /**
     * Entry order defines grid positions; appending a new avatar keeps existing positions, while
     * inserting or reordering shifts every later one. Codes are what gets saved for a user, so a
     * saved code that no longer appears here resolves to the fallback image.
     */
    public static List<AvatarDetails> getAvatarsList(){
        List<AvatarDetails> list = new ArrayList<>();

        // Each entry pairs the full image, its thumbnail and the code stored when it is chosen.
        list.add(new AvatarDetails(R.mipmap.avatar01, R.mipmap.avatar_th01, "avatar01"));
        list.add(new AvatarDetails(R.mipmap.avatar02, R.mipmap.avatar_th02, "avatar02"));
        list.add(new AvatarDetails(R.mipmap.avatar03, R.mipmap.avatar_th03, "avatar03"));
        list.add(new AvatarDetails(R.mipmap.avatar04, R.mipmap.avatar_th04, "avatar04"));
        list.add(new AvatarDetails(R.mipmap.avatar05, R.mipmap.avatar_th05, "avatar05"));
        list.add(new AvatarDetails(R.mipmap.avatar06, R.mipmap.avatar_th06, "avatar06"));
        list.add(new AvatarDetails(R.mipmap.avatar07, R.mipmap.avatar_th07, "avatar07"));
        list.add(new AvatarDetails(R.mipmap.avatar08, R.mipmap.avatar_th08, "avatar08"));
        list.add(new AvatarDetails(R.mipmap.avatar09, R.mipmap.avatar_th09, "avatar09"));
        list.add(new AvatarDetails(R.mipmap.avatar10, R.mipmap.avatar_th10, "avatar10"));
        list.add(new AvatarDetails(R.mipmap.avatar11, R.mipmap.avatar_th11, "avatar11"));
        list.add(new AvatarDetails(R.mipmap.avatar12, R.mipmap.avatar_th12, "avatar12"));
        list.add(new AvatarDetails(R.mipmap.avatar13, R.mipmap.avatar_th13, "avatar13"));
        list.add(new AvatarDetails(R.mipmap.avatar14, R.mipmap.avatar_th14, "avatar14"));
        list.add(new AvatarDetails(R.mipmap.avatar15, R.mipmap.avatar_th15, "avatar15"));
        list.add(new AvatarDetails(R.mipmap.avatar16, R.mipmap.avatar_th16, "avatar16"));
        list.add(new AvatarDetails(R.mipmap.avatar17, R.mipmap.avatar_th17, "avatar17"));
        list.add(new AvatarDetails(R.mipmap.avatar18, R.mipmap.avatar_th18, "avatar18"));
        list.add(new AvatarDetails(R.mipmap.avatar19, R.mipmap.avatar_th19, "avatar19"));
        list.add(new AvatarDetails(R.mipmap.avatar20, R.mipmap.avatar_th20, "avatar20"));
        list.add(new AvatarDetails(R.mipmap.avatar21, R.mipmap.avatar_th21, "avatar21"));
        list.add(new AvatarDetails(R.mipmap.avatar22, R.mipmap.avatar_th22, "avatar22"));
        list.add(new AvatarDetails(R.mipmap.avatar23, R.mipmap.avatar_th23, "avatar23"));
        list.add(new AvatarDetails(R.mipmap.avatar24, R.mipmap.avatar_th24, "avatar24"));
        list.add(new AvatarDetails(R.mipmap.avatar25, R.mipmap.avatar_th25, "avatar25"));
        list.add(new AvatarDetails(R.mipmap.avatar26, R.mipmap.avatar_th26, "avatar26"));
        list.add(new AvatarDetails(R.mipmap.avatar27, R.mipmap.avatar_th27, "avatar27"));
        list.add(new AvatarDetails(R.mipmap.avatar28, R.mipmap.avatar_th28, "avatar28"));
        list.add(new AvatarDetails(R.mipmap.avatar29, R.mipmap.avatar_th29, "avatar29"));
        list.add(new AvatarDetails(R.mipmap.avatar30, R.mipmap.avatar_th30, "avatar30"));
        list.add(new AvatarDetails(R.mipmap.avatar31, R.mipmap.avatar_th31, "avatar31"));
        list.add(new AvatarDetails(R.mipmap.avatar32, R.mipmap.avatar_th32, "avatar32"));
        list.add(new AvatarDetails(R.mipmap.avatar33, R.mipmap.avatar_th33, "avatar33"));
        list.add(new AvatarDetails(R.mipmap.avatar34, R.mipmap.avatar_th34, "avatar34"));
        list.add(new AvatarDetails(R.mipmap.avatar35, R.mipmap.avatar_th35, "avatar35"));
        list.add(new AvatarDetails(R.mipmap.avatar36, R.mipmap.avatar_th36, "avatar36"));
        list.add(new AvatarDetails(R.mipmap.avatar37, R.mipmap.avatar_th37, "avatar37"));
        list.add(new AvatarDetails(R.mipmap.avatar38, R.mipmap.avatar_th38, "avatar38"));
        list.add(new AvatarDetails(R.mipmap.avatar39, R.mipmap.avatar_th39, "avatar39"));
        list.add(new AvatarDetails(R.mipmap.avatar40, R.mipmap.avatar_th40, "avatar40"));
        list.add(new AvatarDetails(R.mipmap.avatar41, R.mipmap.avatar_th41, "avatar41"));
        list.add(new AvatarDetails(R.mipmap.avatar42, R.mipmap.avatar_th42, "avatar42"));
        list.add(new AvatarDetails(R.mipmap.avatar43, R.mipmap.avatar_th43, "avatar43"));
        list.add(new AvatarDetails(R.mipmap.avatar44, R.mipmap.avatar_th44, "avatar44"));

        return list;
    }

    /**
     * Linear scan over a newly built list; the first entry whose code matches wins. A null code
     * never matches, because equals(null) returns false, so null yields the fallback.
     */
    public static int getAvatarId(String avatarCode){
        for (AvatarDetails avatarDetails: getAvatarsList()) {
            if(avatarDetails.getAvatarCode().equals(avatarCode)) return avatarDetails.getAvatarId();
        }
        // Reached for any code not in the list, including an empty one, so callers always get a
        // drawable id to show.
        return R.drawable.unkhown;
    }

    /**
     * Same scan as getAvatarId but returns the thumbnail; an unknown code gets the same fallback
     * drawable.
     */
    public static int getAvatarThumbId(String avatarCode){
        for (AvatarDetails avatarDetails: getAvatarsList()) {
            if(avatarDetails.getAvatarCode().equals(avatarCode)) return avatarDetails.getAvatarThumbId();
        }
        return R.drawable.unkhown;
    }
}
