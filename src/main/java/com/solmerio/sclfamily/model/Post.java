/*
 * Public-field model for a post, with an empty constructor and one that sets uid, author, profile
 * picture link, title and message.
 */
package com.solmerio.sclfamily.model;

public class Post {

    public String uid;
    public String category;
    public String author;
    public String title;
    public String message;
    public String profilePicUrl;
    public Long timeStamp;
    public Post() {
    }

    public Post(String uid, String author, String profilePicUrl, String title,
                      String message) {
        this.uid = uid;
        this.author = author;
        this.profilePicUrl = profilePicUrl;
        // There is no category parameter, so this assigns the field to itself and category keeps
        // its default of null.
        this.category = category;
        this.title = title;
        this.message = message;

    }
}
