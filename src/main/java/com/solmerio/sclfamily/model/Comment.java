/*
 * Firebase Realtime Database model for a comment. Public fields and an empty constructor let the
 * database client map it, and @IgnoreExtraProperties makes the client skip stored keys that have
 * no matching field on read. toMap builds the key-value map for writing, with the server supplying
 * the time.
 */
package com.solmerio.sclfamily.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Comment {

    public String uid;
    public String author;
    public String text;
    public String profilePicUrl;
    /**
     * Stays null on a new object. toMap writes ServerValue.TIMESTAMP in its place, a placeholder
     * the database replaces with its own time on write.
     */
    public Long timeStamp;
    /**
     * Starts at 0, so toMap writes a number unless the field is assigned null.
     */
    public Integer commentCount=0;
    public Comment() {
    }

    public Comment(String uid, String author, String text, String profilePicUrl) {
        this.uid = uid;
        this.author = author;
        this.text = text;
        this.profilePicUrl = profilePicUrl;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("author", author);
        result.put("timeStamp", ServerValue.TIMESTAMP);
        result.put("text", text);
        result.put("profilePicUrl", profilePicUrl);
        result.put("commentCount", commentCount);
        return result;
    }
}
