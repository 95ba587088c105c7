package com.galtatro.googleDrive;

/** The signed-in Google account's name, email and photo URL, handed on to the main screen. */
public class GoogleAccountDetails {
    private final String name;
    private final String email;
    private final String photoUrl;

    public GoogleAccountDetails(String name, String email, String photoUrl) {
        this.name = name;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String get_name() {
        return name;
    }

    public String get_email() {
        return email;
    }

    public String get_photourl() {
        return photoUrl;
    }
}
