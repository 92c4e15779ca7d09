/*
 * Holds a user's profile (id, email, photo, name, birth date and gender) and keeps a packed data
 * string in step with those fields. The packed form joins the name, the birth date as
 * day-month-year and the gender with '§'. The Firebase constructor splits that form back into
 * fields. setName, the date setters and setGender all call consolidate to rebuild dateOfBirth and
 * data.
 */
package com.fendanex.utils;

import android.net.Uri;
import android.util.Log;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class AuthenticationProfile {
    public static final String TAG = "AuthenticationProfile";
    private static final String SEPARATOR = "§";
    public static final String MAN = "M";
    public static final String WOMAN = "W";
    public static final String NONE = "";
    public static final String FB_MAN = "male";
    public static final String FB_WOMAN = "female";

    private String id;
    private String email;
    private Uri photoUrl;
    private String name;
    private int day;
    private int month;
    private int year;
    private String gender;
    /**
     * Packed form 'name§date§gender', built by consolidate and parsed by the Firebase constructor.
     */
    private String data;
    /**
     * Either 'day-month-year' without zero padding, or '-' when any part of the date is missing.
     */
    private String dateOfBirth;
    private long creationDate;
    /**
     * Set by setEmail, and only when a different non-null email is given.
     */
    public boolean emailChanged = false;

    public AuthenticationProfile(AuthenticationProfile profile) {
        this.id = profile.id;
        this.email = profile.email;
        this.photoUrl = profile.photoUrl;
        this.data = profile.data;
        this.name = profile.name;
        this.year = profile.year;
        this.month = profile.month;
        this.day = profile.day;
        this.gender = profile.gender;
        this.creationDate = profile.creationDate;
    }

    /**
     * Builds the profile from separate fields, then lets consolidate derive the rest. For example,
     * ("Ana", 1990, 3, 5, "W") gives data "Ana§5-3-1990§W".
     */
    public AuthenticationProfile(String name, int year, int month, int day, String gender) {
        this.name = name;
        this.year = year;
        this.month = month;
        this.day = day;
        this.gender = gender;

        consolidate();
    }

    /**
     * Restores a profile from the packed data string. A null data leaves name, date and gender
     * unset.
     */
    public AuthenticationProfile(String id, String email, Uri photoUrl, String data) {
        Log.d(TAG, "[PROFILE] Creating profile from Firebase: " + id + " - " + email + " - " + photoUrl + " - " + data);
        this.id = id;
        this.email = email;
        this.emailChanged = false;
        this.photoUrl = photoUrl;
        this.data = data;
        if (data != null) {
            // '§' has no regex meaning, so split cuts on it literally. Trailing empty parts are
            // dropped, so 'Ana§' yields a single part.
            String[] splitted = data.split(SEPARATOR);
            if (splitted.length > 0) {
                name = splitted[0];
            }
            if (splitted.length > 1) {
                dateOfBirth = splitted[1];
                try {
                    // Day comes first, then month, then year, matching consolidate: '5-3-1990'
                    // gives day 5, month 3 and year 1990. A stored '-' splits into no parts, so
                    // all three fields keep 0.
                    String[] fullDate = dateOfBirth.split("-");
                    if (fullDate.length > 0) {
                        day = Integer.parseInt(fullDate[0]);
                    }
                    if (fullDate.length > 1) {
                        month = Integer.parseInt(fullDate[1]);
                    }
                    if (fullDate.length > 2) {
                        year = Integer.parseInt(fullDate[2]);
                    }
                } catch (NumberFormatException er) {
                    Log.d(TAG, "[PROFILE] Error procesando dateOfBirth: " + dateOfBirth);
                    day = month = year = 0;
                    dateOfBirth = "-";
                }
            } else {
                day = month = year = 0;
                dateOfBirth = "-";
            }
            if (splitted.length > 2) {
                gender = splitted[2];
            } else {
                gender = "";
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;

        consolidate();
    }

    public Uri getPhotoUrl() {
        if (photoUrl == null) {
            // Falls back to a bundled drawable, so callers always get a non-null Uri.
            return Uri.parse("android.resource://com.fendanex.quiniela/drawable/i_user");
        } else {
            return photoUrl;
        }
    }

    public void setPhotoUrl(Uri photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public boolean isMan() {
        return MAN.equals(gender);
    }

    public boolean isWoman() {
        return WOMAN.equals(gender);
    }

    public boolean isNone() {
        return NONE.equals(gender);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
        consolidate();
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
        consolidate();
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
        consolidate();
    }

    /**
     * Writes the date only when day, month and year are all non-zero, and '-' otherwise. For
     * example, month 0 gives 'Ana§-§W'. '§' is stripped from the name so it can't create an extra
     * field.
     */
    private void consolidate() {
        if (day != 0 && month != 0 && year != 0) {
            dateOfBirth = "" + day + "-" + month + "-" + year;
        } else {
            dateOfBirth = "-";
        }

        data = (name == null ? "" : name.replace(SEPARATOR, "")) + SEPARATOR + dateOfBirth + SEPARATOR + gender;
    }

    public String getData() {
        return data;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Accepts the app codes 'M', 'W' and '' as well as 'male' or 'female', and stores the app
     * code. Any other value leaves gender unchanged, but data is still rebuilt.
     */
    public void setGender(String value) {
        if (MAN.equals(value)) {
            gender = MAN;
        }
        if (WOMAN.equals(value)) {
            gender = WOMAN;
        }

        if (FB_MAN.equals(value)) {
            gender = MAN;
        }
        if (FB_WOMAN.equals(value)) {
            gender = WOMAN;
        }
        if (NONE.equals(value)) {
            gender = NONE;
        }

        consolidate();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Null or unchanged emails are ignored, so emailChanged marks only a real change.
        if (!(email == null || email.equals(this.email))) {
            emailChanged = true;
            this.email = email;
        }
    }

    /**
     * Parses the same day-month-year form that consolidate writes, such as '5-3-1990'. On failure
     * it logs the error and keeps the previous date.
     */
    public void setServerBirthdate(String input) {
        try {
            LocalDate date = LocalDate.parse(input, DateTimeFormat.forPattern("d-M-yyyy"));
            day = date.getDayOfMonth();
            month = date.getMonthOfYear();
            year = date.getYear();
            consolidate();
        } catch (IllegalArgumentException er) {
            Log.e(TAG, "[PROFILE] Error converting date [" + input + "]");
        }
    }

    /**
     * Works like setServerBirthdate but takes zero-padded input such as '05/03/1990'.
     */
    public void setFacebookBirthdate(String input) {
        try {
            LocalDate date = LocalDate.parse(input, DateTimeFormat.forPattern("dd/MM/yyyy"));
            day = date.getDayOfMonth();
            month = date.getMonthOfYear();
            year = date.getYear();
            consolidate();
        } catch (IllegalArgumentException er) {
            Log.e(TAG, "[PROFILE] Error converting date [" + input + "]");
        }
    }

    /**
     * True only when name and gender are non-empty and none of day, month or year is 0.
     */
    public boolean isComplete() {
        return !(name == null || "".equals(name)) && day != 0 && month != 0 && year != 0 && !(gender == null || "".equals(gender));
    }

    public String getUserId() {
        return id;
    }

    /**
     * Takes only the first '§' field as the name. consolidate isn't called, so data keeps its old
     * value until another setter rebuilds it.
     */
    public void setNameFromData(String data) {
        if (data != null) {
            String[] splitted = data.split(SEPARATOR);
            if (splitted.length > 0) {
                name = splitted[0];
            }
        }
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }
}
