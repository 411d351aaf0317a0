/*
 * Profile record mapped from and to the database; @IgnoreExtraProperties lets a stored profile
 * carry keys with no field here without failing the mapping.
 */
package com.solmerio.sclfamily.model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * An employee's profile at users/&lt;uid&gt;. The constructor order is uid, name, role, photo URL,
 * department, extension, mobile, team, about-me.
 */
@IgnoreExtraProperties
public class UserProfile {

    public String id;
    public String username;
    public String role;
    public String photoUrl;
    public String department;
    public String extension;
    public String mobileno;
    public String team;
    public String aboutme;

    /**
     * The empty constructor is what the database mapper uses before setting fields by name.
     */
    public UserProfile() {
    }

    public UserProfile(String id, String username, String role, String photoUrl, String department,
                       String extension, String mobileno, String team, String aboutme) {
        this.id = id;
        this.username = username;
        this.role = role;
        this.photoUrl = photoUrl;
        this.department = department;
        this.extension = extension;
        this.mobileno = mobileno;
        this.team = team;
        this.aboutme = aboutme;
    }

    /**
     * The only accessor; the other fields are read directly.
     */
    public String getUsername() {
        return username;
    }
}
