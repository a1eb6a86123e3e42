/*
 * A Gson-mapped profile whose field names match the JSON keys, such as user_type. AccountManager
 * stores it whole as JSON.
 */
package com.zenvidor.hongyan.android.function.account.bean;

/**
 * The signed-in user's profile, as the profile endpoint returns it.
 */
public class User {
    private String uid;
    private String nickname;
    /**
     * The constructor does not set this. It stays null unless the JSON carries it or setHeader
     * sets it.
     */
    private String header;
    private int user_type;
    /**
     * ImConversationActivity.getBalance reads this.
     */
    private int balance;

    /**
     * Leaves header null.
     */
    public User(String uid, String nickname, int user_type, int balance) {
        this.uid = uid;
        this.nickname = nickname;
        this.user_type = user_type;
        this.balance = balance;
    }

    public String getUid() {
        return uid;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getUser_type() {
        return user_type;
    }

    public int getBalance() {
        return balance;
    }
}
