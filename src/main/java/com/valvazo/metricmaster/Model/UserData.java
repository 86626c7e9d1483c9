package com.valvazo.metricmaster.Model;

import java.io.Serializable;

/**
 * The signed-in user, passed between screens as the "userData" intent extra.
 */
public class UserData implements Serializable {

    private int userId;
    private String username;
    private String token;
    // Path of the saved profile picture, set by AccountActivity.
    private String profileImage;

    public UserData() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }
}
