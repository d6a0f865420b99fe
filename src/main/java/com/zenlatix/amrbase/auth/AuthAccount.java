/*
 * Carries a signed-in user's profile and auth token, mapped to and from JSON by Gson through the
 * field names. An Account's AccountManager user data holds it as a JSON string that fromAccount
 * reads back, and it copies its values into or out of the static UserData store. The phone field
 * takes part in neither UserData copy.
 */
package com.zenlatix.amrbase.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.zenlatix.amrbase.businessobjects.UserData;
import com.google.gson.Gson;

public class AuthAccount {
    /**
     * Key of the AccountManager user data entry holding the whole account as JSON, read by
     * fromAccount.
     */
    public static final String KEY_ACCOUNT_DATA = "AccountData";
    public static final String KEY_ACCOUNT_ID = "AccountID";
    public static final String KEY_ACCOUNT_AUTHTOKEN = "AccountID";
    public static final String KEY_ACCOUNT_FIRSTNAME = "FirstName";
    public static final String KEY_ACCOUNT_LASTNAME = "LastName";
    public static final String KEY_ACCOUNT_PHONE = "Phone";
    private UserData.ProfileType profileType;
    private String firstName;
    private String lastName;
    private String loginName;
    private String email;
    private String phone;
    private String profileUid;
    private String authToken;

    public UserData.ProfileType getProfileType() {
        return profileType;
    }

    public void setProfileType(UserData.ProfileType profileType) {
        this.profileType = profileType;
    }

    /**
     * Null names are printed as "null", so firstName "Ann" with no last name gives "Ann null".
     */
    public String getFullName() {
        return String.format("%s %s", getFirstName(), getLastName());
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfileUid() {
        return profileUid;
    }

    public void setProfileUid(String profileUid) {
        this.profileUid = profileUid;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Gson returns null when nothing is stored under KEY_ACCOUNT_DATA, and any field absent from
     * the stored JSON stays null.
     */
    public static AuthAccount fromAccount(Account account, Context context) {
        AccountManager am = AccountManager.get(context);
        return new Gson().fromJson(am.getUserData(account, AuthAccount.KEY_ACCOUNT_DATA), AuthAccount.class);
    }

    /**
     * Copies the profile type, names, login name, email, profile UID and auth token into UserData;
     * loadFromUserData below is the exact reverse copy of the same fields.
     */
    public void loadToUserData() {
        Log.d("AuthAccountLoadUserData", email);
        UserData.setEmail(email);
        UserData.setFirstName(firstName);
        UserData.setLoginName(loginName);
        UserData.setLastName(lastName);
        UserData.setProfileUid(profileUid);
        UserData.setProfileType(profileType);
        UserData.setAuthToken(authToken);
    }

    public void loadFromUserData() {
        email = UserData.getEmail();
        firstName = UserData.getFirstName();
        loginName = UserData.getLoginName();
        lastName = UserData.getLastName();
        profileUid = UserData.getProfileUid();
        profileType = UserData.getProfileType();
        authToken = UserData.getAuthToken();
    }
}
