/*
 * Plain stand-in for the account sign-in service (Google sign-in behind the app's login screen),
 * which cannot be had here: it signs in whoever gives an email address, with an account id that is
 * the same every time for the same address.
 */
package signin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignInService {

    public static class Account {
        public final String uid;
        public final String email;
        /** The account's picture, where the backend keeps the profile pictures. */
        public final String photoUrl;

        Account(String uid, String email) {
            this.uid = uid;
            this.email = email;
            this.photoUrl = "http://images.example/q/pi/" + uid + ".png";
        }
    }

    /** The account of that address, or null when it is no email address. */
    public static Account signIn(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return null;
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(email.trim().toLowerCase().getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) uid.append(String.format("%02x", d[i]));
            return new Account(uid.toString(), email.trim());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
