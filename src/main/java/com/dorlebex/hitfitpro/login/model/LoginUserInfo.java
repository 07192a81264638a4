package com.dorlebex.hitfitpro.login.model;

/**
 * The "userinfo" object of the server's login reply, read with Gson. Field names are the reply's
 * keys.
 */
public class LoginUserInfo {
    String Email;
    String Login_token;
    String First_name;
    String Last_name;
    String Head_url;
    int Gender;
    String Birth;
    float Height;
    float Weight;
    int Max_heart;
    int Exercise_type;
}
