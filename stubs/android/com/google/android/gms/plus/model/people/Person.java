/*
 * Stand-in for Google Play services' Google+ Person, so the project's code runs here; it holds what
 * the device's Google account gives, not a Google+ profile.
 */
package com.google.android.gms.plus.model.people;

public class Person {

    private final String mId;
    private final Name mName;
    private final String mLanguage;
    private final int mGender;

    public Person(String id, Name name, String language, int gender) {
        mId = id;
        mName = name;
        mLanguage = language;
        mGender = gender;
    }

    public String getId() {
        return mId;
    }

    public Name getName() {
        return mName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public int getGender() {
        return mGender;
    }

    /**
     * Accounts carry no birthday.
     */
    public boolean hasBirthday() {
        return false;
    }

    public String getBirthday() {
        return null;
    }

    public static class Name {

        private final String mGivenName;
        private final String mFamilyName;

        public Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }
}
