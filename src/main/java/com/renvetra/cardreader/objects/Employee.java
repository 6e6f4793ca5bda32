/*
 * Holds the logged-in user's profile. Gson fills it from the "data" object of the login reply, and
 * UserData stores it as JSON. Field names must match the JSON keys, hence role_id. With private
 * fields and no accessors, its values are reached only through Gson.
 */
package com.renvetra.cardreader.objects;

public class Employee {
    private int id;
    private int role_id;
    private String username;
    private String title;
    private String email;
    private String nip;
    private String position;
    private String note;

    public Employee(int id, int role_id, String username, String title, String email, String nip,
                    String position, String note) {
        this.id = id;
        this.role_id = role_id;
        this.username = username;
        this.title = title;
        this.email = email;
        this.nip = nip;
        this.position = position;
        this.note = note;
    }
}
