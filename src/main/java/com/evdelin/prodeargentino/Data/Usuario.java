/*
 * Holds the signed-in user's profile data together with their standing in the tournament. The
 * identity fields are fixed at construction, while position and points change through their
 * setters.
 */
package com.evdelin.prodeargentino.Data;

import com.facebook.Profile;

public class Usuario {
    /**
     * The Profile passed at construction is kept but has no getter in this class.
     */
    private final Profile profile;
    private final String id;
    private final String name;
    private final String email;
    private final String locale;
    private final String age_range;
    private final String gender;
    /**
     * Position and points are kept as text, not numbers, and both read "0" until a setter stores
     * the user's standing.
     */
    private String positionInTournament = "0";
    private String pointsInTournament = "0";

    public Usuario(Profile profile, String id, String name, String email, String locale, String age_range, String gender) {
        this.profile = profile;
        this.id = id;
        this.name = name;
        this.email = email;
        this.locale = locale;
        this.age_range = age_range;
        this.gender = gender;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getLocale() {
        return locale;
    }

    public String getAge_range() {
        return age_range;
    }

    public String getGender() {
        return gender;
    }

    public String getPositionInTournament() {
        return positionInTournament;
    }

    public void setPositionInTournament(String positionInTournament) {
        this.positionInTournament = positionInTournament;
    }

    public String getPointsInTournament() {
        return pointsInTournament;
    }

    public void setPointsInTournament(String pointsInTournament) {
        this.pointsInTournament = pointsInTournament;
    }
}
