/*
 * Keeps the signed-in account's credentials, tokens and profile fields, and persists them as one
 * Java-serialized file under the app's files directory. A static instance caches the current user.
 * createNewUser wipes old data and writes a fresh file, while getInstance and isLogged load the
 * file into instance on first use. The update methods copy server or profile data into fields,
 * mirror some of them into instance, and rewrite the whole file through saveState; they return
 * false after logging any failure. saveState and loadState must list the fields in the same order,
 * because the file holds bare objects with no names.
 */
package sk.nornero.callme.services.models.rest;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import sk.nornero.callme.services.io.GetSettingsResponse;
import sk.nornero.callme.services.io.ShowResponse;
import sk.nornero.callme.services.io.UpdateProfileRequest;
import sk.nornero.callme.utils.Files;
import sk.nornero.callme.utils.Log;

public class User {

    /**
     * Folder name handed to Files.deleteFolder when the account is wiped.
     */
    private static final String dirName = "callme";
    /**
     * 8 * 1024 = 8192 bytes of output buffering for saveState.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * With the usual "/data" data directory the state file becomes
     * "/data/data/sk.nornero.callme/files/.user".
     */
    public static String filePath = Environment.getDataDirectory() + "/data/sk.nornero.callme/files/";
    public static String fileName = ".user";

    /**
     * Cached current user. It is null until createNewUser succeeds or isLogged loads the file, and
     * deleteApplicationDirectory resets it to null.
     */
    public static User instance = null;
    /**
     * Per-object monitor, so saves are serialised only among calls on the same User; it does not
     * coordinate saves made through two different User objects.
     */
    private final Object lock = new Object();

    private String username;
    private String password;

    private String accessToken;
    private String refreshToken;

    private String peerId;
    private String userId;
    private String profilePicture;
    private String profilePicture50;
    private String profilePicture200;
    private String profilePictureFull;
    private String name;
    private String middleName;
    private String surname;
    private String emailRegistered;
    private String emailAlternative;
    /**
     * Holds a Contact.Status ordinal when set by updateStatus, or the raw int taken from a server
     * response.
     */
    private int status;
    private String statusMessage;
    private String address1;
    private String address2;
    private String zipCode;
    private String city;
    private String state;
    private String country;
    private String socketioToken;
    private String socketioTokenRef;

    /**
     * Starts a fresh account by wiping old data first, so no profile field from an earlier login
     * survives; the new user carries only credentials and tokens until an updateUser call fills
     * the rest. instance is set only after the file is written, so on failure it stays null and
     * the method returns false.
     */
    public static boolean createNewUser(String username, String password, String accessToken, String refreshToken) {
        deleteApplicationDirectory();
        User u = new User();
        u.username = username;
        u.password = password;
        u.accessToken = accessToken;
        u.refreshToken = refreshToken;
        try {
            u.saveState();
            instance = u;
            return true;
        } catch (Exception e) {
            Log.p(e);
        }
        return false;
    }

    /**
     * Clearing instance first means a later isLogged checks the disk again, and because the file
     * is deleted right after, that check reports false. The boolean from File.delete is ignored,
     * so a missing file raises no error.
     */
    public static void deleteApplicationDirectory() {
        instance = null;
        Files.deleteFolder(dirName);
        File f = new File(filePath + fileName);
        f.delete();
    }

    /**
     * Writes all fields as 26 serialized objects in a fixed order, replacing the previous file;
     * writeObject boxes the int status to an Integer. Exceptions propagate to the caller, and the
     * update methods turn them into a false result.
     */
    public void saveState() throws Exception {

        ObjectOutputStream o = null;
        // ensures the parent directories exist and removes any previous file
        File f = new File(filePath + fileName);
        f.mkdirs();
        f.delete();
        synchronized (lock) {
            try {
                BufferedOutputStream buffer = new BufferedOutputStream(new FileOutputStream(filePath + fileName), BUFFER_SIZE);
                o = new ObjectOutputStream(buffer);
                // order must match loadState()
                o.writeObject(username);
                o.writeObject(password);
                o.writeObject(accessToken);
                o.writeObject(refreshToken);
                o.writeObject(peerId);
                o.writeObject(userId);
                o.writeObject(profilePicture);
                o.writeObject(profilePicture50);
                o.writeObject(profilePicture200);
                o.writeObject(profilePictureFull);
                o.writeObject(name);
                o.writeObject(middleName);
                o.writeObject(surname);
                o.writeObject(emailRegistered);
                o.writeObject(emailAlternative);
                o.writeObject(status);
                o.writeObject(statusMessage);
                o.writeObject(address1);
                o.writeObject(address2);
                o.writeObject(zipCode);
                o.writeObject(city);
                o.writeObject(state);
                o.writeObject(country);
                o.writeObject(socketioToken);
                o.writeObject(socketioTokenRef);
                // The last object repeats emailAlternative; loadState also reads it as its final
                // object, which keeps both sides aligned at 26 objects.
                o.writeObject(emailAlternative);
                o.flush();
            } finally {
                // Closing the ObjectOutputStream also closes the buffer and the file stream
                // beneath it.
                if (o != null) o.close();
            }
        }
    }

    /**
     * Fills this object from the file in the order saveState wrote it, and returns this so callers
     * can chain new User().loadState(). A file with fewer objects raises EOFException partway
     * through, leaving the earlier fields set and passing the exception to the caller; isLogged
     * then logs it and keeps instance null.
     */
    public User loadState() throws Exception {

        ObjectInputStream o = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(filePath + fileName);
            o = new ObjectInputStream(input);
            username = (String) o.readObject();
            password = (String) o.readObject();
            accessToken = (String) o.readObject();
            refreshToken = (String) o.readObject();
            peerId = (String) o.readObject();
            userId = (String) o.readObject();
            profilePicture = (String) o.readObject();
            profilePicture50 = (String) o.readObject();
            profilePicture200 = (String) o.readObject();
            profilePictureFull = (String) o.readObject();
            name = (String) o.readObject();
            middleName = (String) o.readObject();
            surname = (String) o.readObject();
            emailRegistered = (String) o.readObject();
            emailAlternative = (String) o.readObject();
            // status was written as a boxed Integer, so it is cast back and unboxed.
            status = (Integer) o.readObject();
            statusMessage = (String) o.readObject();
            address1 = (String) o.readObject();
            address2 = (String) o.readObject();
            zipCode = (String) o.readObject();
            city = (String) o.readObject();
            state = (String) o.readObject();
            country = (String) o.readObject();
            socketioToken = (String) o.readObject();
            socketioTokenRef = (String) o.readObject();
            // Final object. Both copies hold the same value when saveState wrote them, so this
            // read simply replaces the earlier one.
            emailAlternative = (String) o.readObject();
        } finally {
            // An empty or cut file fails in the ObjectInputStream constructor, before o is set.
            if (o != null) o.close();
            else if (input != null) input.close();
        }
        return this;
    }

    /**
     * Stores the new token pair on this object and on instance, then rewrites the file from this
     * object. instance must be non-null here because it is dereferenced without a check. A failed
     * save is logged and reported as false, while the tokens in memory stay changed.
     */
    public boolean updateTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        instance.accessToken = accessToken;
        instance.refreshToken = refreshToken;
        try {
            saveState();
        } catch (Exception e) {
            Log.p(e);
            return false;
        }
        return true;
    }

    /**
     * Stores the enum's ordinal, so the constant declared third becomes 2; reordering
     * Contact.Status changes what the saved values mean.
     */
    public boolean updateStatus(Contact.Status status) {
        this.status = status.ordinal();
        instance.status = status.ordinal();
        try {
            saveState();
        } catch (Exception e) {
            Log.p(e);
            return false;
        }
        return true;
    }

    /**
     * Same order as updateTokens, memory first and the file second, so a false result still leaves
     * the new message in memory.
     */
    public boolean updateStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
        instance.statusMessage = statusMessage;
        try {
            saveState();
        } catch (Exception e) {
            Log.p(e);
            return false;
        }
        return true;
    }

    /**
     * Copies the server's profile into this object. Only peerId, userId and profilePicture are
     * also copied into instance; the other fields reach instance only when this object is instance
     * or after the file is loaded again. state is set to an empty string instead of being taken
     * from the response.
     */
    public boolean updateUser(ShowResponse showResponse) {
        this.peerId = showResponse.peerId;
        instance.peerId = peerId;
        this.userId = showResponse.userId;
        instance.userId = userId;
        this.profilePicture = showResponse.picturePath;
        this.name = showResponse.realName;
        this.middleName = showResponse.realMiddleName;
        this.surname = showResponse.realSurname;
        this.emailAlternative = showResponse.emailAlternative;
        this.status = showResponse.status;
        this.statusMessage = showResponse.statusMessage;
        this.address1 = showResponse.address1;
        this.address2 = showResponse.address2;
        this.zipCode = showResponse.zip;
        this.city = showResponse.city;
        this.state = "";
        this.country = showResponse.country;
        this.socketioToken = showResponse.socketToken;
        this.socketioTokenRef = showResponse.socketTokenRef;
        instance.profilePicture = profilePicture;
        try {
            saveState();
        } catch (Exception e) {
            Log.p(e);
            return false;
        }
        return true;
    }

    /**
     * Takes the three picture sizes, the registered email, the status and the status message from
     * the settings response. instance is not touched, so these values reach it only when this
     * object is instance.
     */
    public boolean updateUser(GetSettingsResponse getSettingsResponse) {
        this.profilePicture50 = getSettingsResponse.profilePictures.pict50;
        this.profilePicture200 = getSettingsResponse.profilePictures.pict200;
        this.profilePictureFull = getSettingsResponse.profilePictures.pictFull;
        this.emailRegistered = getSettingsResponse.email;
        this.status = getSettingsResponse.status;
        this.statusMessage = getSettingsResponse.statusMessage;
        try {
            saveState();
        } catch (Exception e) {
            Log.p(e);
            return false;
        }
        return true;
    }

    /**
     * Applies the locally edited profile fields, including state, and saves them; instance is not
     * touched.
     */
    public boolean updateUser(UpdateProfileRequest updateProfileRequest) {
        this.name = updateProfileRequest.realName;
        this.middleName = updateProfileRequest.realMiddleName;
        this.surname = updateProfileRequest.realSurname;
        this.emailAlternative = updateProfileRequest.emailAlternative;
        this.address1 = updateProfileRequest.addressLine1;
        this.address2 = updateProfileRequest.addressLine2;
        this.zipCode = updateProfileRequest.zip;
        this.city = updateProfileRequest.city;
        this.state = updateProfileRequest.state;
        this.country = updateProfileRequest.country;
        try {
            saveState();
        } catch (Exception e) {
            Log.p(e);
            return false;
        }
        return true;
    }

    /**
     * Returns the cached user, or tries to load it from the file through isLogged. It returns null
     * when no file exists or the file cannot be read.
     */
    public static User getInstance() {
        if (instance != null || isLogged()) {
            return instance;
        }
        return null;
    }

    /**
     * True when a user is cached, or when the state file exists and loads completely, in which
     * case the loaded user becomes the new instance. Any load error is logged and yields false,
     * leaving instance null.
     */
    public static boolean isLogged() {
        try {
            if (instance != null) {
                return true;
            } else {
                File f = new File(filePath + fileName);
                if (f.exists()) {
                    instance = new User().loadState();
                    return true;
                }
            }
        } catch (Exception e) {
            Log.p(e);
        }
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUsername() {
        return username;
    }

    public String getPeerId() {
        return peerId;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getProfilePicture50() {
        return profilePicture50;
    }

    public String getProfilePicture200() {
        return profilePicture200;
    }

    public String getProfilePictureFull() {
        return profilePictureFull;
    }

    public String getName() {
        return name;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getSurname() {
        return surname;
    }

    public String getEmailRegistered() {
        return emailRegistered;
    }

    public String getEmailAlternative() {
        return emailAlternative;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getUserId() {
        return userId;
    }

    public String getSocketToken() {
        return socketioToken;
    }

    public String getSocketTokenRef() {
        return socketioTokenRef;
    }
}
