/*
 * Playlist kinds, each paired with its string name; getType maps such a name back to its constant.
 */
package com.elritor.nightlight.types;

/**
 * Type for a Playlist.
 */
public enum TPlaylist {
    NA(""),
    CREATE_NEW("create_new"),
    RECOMMENDED("recommended"),
    USER_DEFINED("user_defined");

    public String type;

    TPlaylist(String type){
        this.type = type;
    }


    /**
     * Exact, case-sensitive match; null, empty or unknown strings all give NA.
     */
    public static TPlaylist getType(String typeName){
        if(typeName != null && !typeName.isEmpty()) {
            if (CREATE_NEW.type.equals(typeName)) {
                return CREATE_NEW;
            } else if (RECOMMENDED.type.equals(typeName)) {
                return RECOMMENDED;
            } else if (USER_DEFINED.type.equals(typeName)) {
                return USER_DEFINED;
            }
        }

        return NA;
    }

}
