/* Stand-in for the Facebook SDK's Profile (see FacebookSdk). */
package com.facebook;

public class Profile {

    private static Profile currentProfile = null;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Sets the profile and tells every tracking ProfileTracker. */
    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        ProfileTracker.tellAll(oldProfile, profile);
    }
}
