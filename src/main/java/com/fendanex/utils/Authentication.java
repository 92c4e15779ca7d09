package com.fendanex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.Storage;
import com.fendanex.quiniela.views.QuinielaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signed-in user: the profile of the account, kept on the phone, and the per-user key that the
 * backend's calls carry. Logged out, there is no profile: the texts are "" and the checks false.
 */
public class Authentication {
    private static final String TAG = "Authentication";
    private static final String KEY_PROFILE = "auth_profile";
    private static final String KEY_TERMS = "auth_terms_";
    private static AuthenticationProfile profile;
    private static Uri uploadedProfileImageUri;

    /** Restores the account of a previous session, if any (from the settings: it runs before Paper is ready). */
    public static void init() {
        Context c = QuinielaApp.getAppContext();
        String id = MyPreferences.getValue(c, KEY_PROFILE + "_id", null);
        if (id != null) {
            String photo = MyPreferences.getValue(c, KEY_PROFILE + "_photo", null);
            profile = new AuthenticationProfile(id, MyPreferences.getValue(c, KEY_PROFILE + "_email", null),
                    photo == null ? null : Uri.parse(photo), MyPreferences.getValue(c, KEY_PROFILE + "_data", null));
        }
    }

    public static void deinit() {
        profile = null;
    }

    /** Signs the account in (as the sign-in screen reports it) and keeps it for the next sessions. */
    public static void signIn(AuthenticationProfile signedIn) {
        profile = signedIn;
        save();
    }

    private static void save() {
        Context c = QuinielaApp.getAppContext();
        MyPreferences.setValue(c, KEY_PROFILE + "_id", profile.getUserId());
        MyPreferences.setValue(c, KEY_PROFILE + "_email", profile.getEmail());
        MyPreferences.setValue(c, KEY_PROFILE + "_photo", profile.getPhotoUrl() == null ? null : profile.getPhotoUrl().toString());
        MyPreferences.setValue(c, KEY_PROFILE + "_data", profile.getData());
    }

    public static void signOut() {
        profile = null;
        uploadedProfileImageUri = null;
        MyPreferences.removeValue(QuinielaApp.getAppContext(), KEY_PROFILE + "_id");
    }

    public static boolean isUserLogged() {
        return profile != null;
    }

    /** The signed-in user's id, "" when logged out (the same for the name and the email). */
    public static String getUserId() {
        return profile == null || profile.getUserId() == null ? "" : profile.getUserId();
    }

    public static String getUserName() {
        return profile == null || profile.getName() == null ? "" : profile.getName();
    }

    public static String getUserEmail() {
        return profile == null || profile.getEmail() == null ? "" : profile.getEmail();
    }

    public static boolean isWoman() {
        return profile != null && profile.isWoman();
    }

    public static boolean isComplete() {
        return profile != null && profile.isComplete();
    }

    /** The key of the signed-in user, or of the device when logged out. */
    public static String getKey() {
        return getKey(isUserLogged() ? getUserId() : Data.getAndroidId());
    }

    /** The backend's key for an id (a user, a group or a device): a digest of the id. */
    public static String getKey(String id) {
        return Data.MD5("quiniela:" + id);
    }

    public static boolean hasAcceptedTermsAndConditions() {
        return profile != null && Storage.read(KEY_TERMS + profile.getUserId(), false);
    }

    public static void termsAndConditionsAccepted() {
        if (profile != null) Storage.write(KEY_TERMS + profile.getUserId(), true);
    }

    public static AuthenticationProfile getProfile() {
        return profile;
    }

    public static AuthenticationProfile getProfileCopy() {
        return profile == null ? null : new AuthenticationProfile(profile);
    }

    /** Saves the picture as the user's profile image; getUploadedProfileImageUri then points at it. */
    public static void uploadProfileImage(Bitmap bitmap) {
        File file = new File(QuinielaApp.getAppContext().getFilesDir(), "profile_" + getUserId() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            uploadedProfileImageUri = Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(TAG, "uploadProfileImage", e);
        }
    }

    public static Uri getUploadedProfileImageUri() {
        return uploadedProfileImageUri;
    }

    /** Keeps the edited profile as the account's and ends the screen's progress. */
    public static void updateProfile(AuthenticationProfile edited, QuinielaActivity activity) {
        profile = edited;
        save();
        activity.hideProgressBar();
    }
}
