/*
 * Holds every per-account value the app keeps between runs in one Serializable object: the login
 * state code, the server user id and login token, the way the user signed in, the third-party
 * tokens, and the profile and goal values. It is a plain data carrier with get/set pairs and no
 * checks; callers such as LoginManager load it, change fields and save it again.
 */
package com.dorlebex.hitfitpro.login.model;

import java.io.Serializable;

/**
 * The persisted login and guide state of the current account, stored as an object under
 * Constants.currentAccount. accountState: 0 not logged in, 1 guest with the guide pending,
 * 2 guest with the guide done, 3 logged in with the guide pending, 4 logged in with the guide done.
 * Also imported as login.account.AccountState; this is the one class.
 */
public class AccountState implements Serializable {

    /**
     * Fixed so that objects stored earlier still deserialize after compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 1L;

    private int accountState;
    private String userId;
    /**
     * Sent with userId and password in ApiClient.bindAccount when a third-party account is bound.
     */
    private String loginToken;
    private int loginType;          // 0 e-mail, 1 google, 2 facebook, 3 twitter, 4 instagram
    /**
     * The token of the current third-party login, kept apart from the per-provider tokens below,
     * which binding fills in.
     */
    private String thirdToken;
    private String googleToken;
    private String facebookToken;
    /**
     * Set by InstagramAct in bind mode before the server answers.
     */
    private String instagramToken;
    /**
     * Passed to bindAccount alongside the login token and user id.
     */
    private String password;
    private String firstName;
    private String lastName;
    private String headUrl;
    private int genderCode;         // 1 male, 0 female
    private String birth;
    private float height;
    private float weight;
    private int maxHeart;
    private int exerciseType;
    private int goalSteps;

    /**
     * A new object has every int at 0, so it reads as state 0, not logged in, and login type 0,
     * e-mail, with all strings null.
     */
    public AccountState() {
    }

    public int getAccountState() {
        return accountState;
    }

    public void setAccountState(int accountState) {
        this.accountState = accountState;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public String getGoogleToken() {
        return googleToken;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getInstagramToken() {
        return instagramToken;
    }

    public void setInstagramToken(String instagramToken) {
        this.instagramToken = instagramToken;
    }

    public String getPassword() {
        return password;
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

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getGenderCode() {
        return genderCode;
    }

    public void setGenderCode(int genderCode) {
        this.genderCode = genderCode;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getMaxHeart() {
        return maxHeart;
    }

    public void setMaxHeart(int maxHeart) {
        this.maxHeart = maxHeart;
    }

    public int getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(int exerciseType) {
        this.exerciseType = exerciseType;
    }

    public int getGoalSteps() {
        return goalSteps;
    }

    public void setGoalSteps(int goalSteps) {
        this.goalSteps = goalSteps;
    }

    /** Tokens are left out, the log lines print this. */
    @Override
    public String toString() {
        // The password and headUrl are also left out; userId is printed.
        return "AccountState{accountState=" + accountState + ", userId=" + userId
                + ", loginType=" + loginType + ", firstName=" + firstName + ", lastName=" + lastName
                + ", genderCode=" + genderCode + ", birth=" + birth + ", height=" + height
                + ", weight=" + weight + ", maxHeart=" + maxHeart + ", exerciseType=" + exerciseType
                + ", goalSteps=" + goalSteps + "}";
    }
}
