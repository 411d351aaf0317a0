/*
 * Carries one post between the app and the database: the database mapper fills the public fields
 * through the empty constructor, and toMap builds the map that upload code writes, stamped with
 * server time and without likes.
 */
package com.solmerio.sclfamily.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A post, stored under pending-posts, posts and user-posts. url is the first image ("" for a text
 * post) and urls all of an album's images; both lists start empty, as nothing writes likes here.
 */
@IgnoreExtraProperties
public class FeedPost {

    public String uid;
    public String author;
    public String title;
    public String body;
    public String url;
    public ArrayList<String> urls = new ArrayList<>();
    public String url_profile_pic;
    public String approvedBy;
    public Long timeStamp;
    /**
     * Read when a snapshot has a likes child, but never written by toMap.
     */
    public Map<String, Boolean> likes = new HashMap<>();
    public Integer commentCount = 0;

    /**
     * The empty constructor lets the database mapper create the object before it sets fields.
     */
    public FeedPost() {
    }

    public FeedPost(String uid, String author, String title, String body, String url, String url_profile_pic,
                 String approvedBy, ArrayList<String> urls) {
        this.uid = uid;
        this.author = author;
        this.title = title;
        this.body = body;
        this.url = url;
        this.url_profile_pic = url_profile_pic;
        this.approvedBy = approvedBy;
        // The given list itself is kept, replacing the empty default.
        this.urls = urls;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("author", author);
        result.put("title", title);
        result.put("body", body);
        result.put("url", url);
        result.put("urls", urls);
        result.put("url_profile_pic", url_profile_pic);
        result.put("approvedBy", approvedBy);
        // ServerValue.TIMESTAMP is a placeholder the server swaps for its time in milliseconds on
        // write; timeStamp reads that number back.
        result.put("timeStamp", ServerValue.TIMESTAMP);
        result.put("commentCount", commentCount);
        return result;
    }
}
