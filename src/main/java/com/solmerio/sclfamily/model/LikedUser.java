/*
 * Plain holder of one liker's name, photo URL and id, all set once by the constructor.
 */
package com.solmerio.sclfamily.model;

/**
 * One person who liked a post, as the likers list shows them.
 */
public class LikedUser {

    public String username;
    public String photoUrl;
    public String id;

    public LikedUser(String username, String photoUrl, String id) {
        this.username = username;
        this.photoUrl = photoUrl;
        this.id = id;
    }
}
