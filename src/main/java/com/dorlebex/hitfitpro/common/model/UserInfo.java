/*
 * Holds one user's profile as loaded from storage or passed between components in serialized form.
 * It covers email and name, gender, birthday, body size, a maximum heart rate, an exercise type,
 * an icon link and the unit choice. There is no numeric id, and the userId string is the key. Only
 * plain getters and setters exist, with no checks or conversions.
 */
package com.dorlebex.hitfitpro.common.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The user profile (table ht_user), keyed by the user id.
 */
public class UserInfo implements Serializable {

    /**
     * Fixed, so serialized profiles keep loading after compatible field changes.
     */
    static final long serialVersionUID = 1L;

    private String userId;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * A boolean, and this class gives no meaning to true or false.
     */
    private boolean gender;
    /**
     * Stored by reference. The constructor and setBirthday keep the caller's Date object and
     * getBirthday hands it back, so changing that Date later changes this profile too.
     */
    private Date birthday;
    /**
     * Height and weight are floats with no unit recorded here, and this class never applies the
     * metric flag to them.
     */
    private float height;
    private float weight;
    /**
     * Exposed through getMax_heart and setMax_heart, so bean-style mapping sees the property as
     * max_heart.
     */
    private int max_heart;
    private int exerciseType;
    private String iconUrl;
    private boolean metric;

    public UserInfo() {
    }

    /**
     * Sets all twelve fields in one call, with the arguments in field order.
     */
    public UserInfo(String userId, String email, String firstName, String lastName, boolean gender, Date birthday, float height, float weight, int max_heart, int exerciseType, String iconUrl, boolean metric) {
        this.userId = userId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
        this.max_heart = max_heart;
        this.exerciseType = exerciseType;
        this.iconUrl = iconUrl;
        this.metric = metric;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public boolean getGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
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

    public int getMax_heart() {
        return max_heart;
    }

    public void setMax_heart(int max_heart) {
        this.max_heart = max_heart;
    }

    public int getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(int exerciseType) {
        this.exerciseType = exerciseType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean getMetric() {
        return metric;
    }

    public void setMetric(boolean metric) {
        this.metric = metric;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender=" + gender +
                ", birthday=" + birthday +
                ", height=" + height +
                ", weight=" + weight +
                ", max_heart=" + max_heart +
                ", exerciseType=" + exerciseType +
                ", iconUrl='" + iconUrl + '\'' +
                ", metric=" + metric +
                '}';
    }
}
