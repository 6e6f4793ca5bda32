/*
 * Keeps the session token and employee in memory and mirrors them to default SharedPreferences
 * under the keys "token" and "employee", with the employee stored as Gson JSON. A session counts
 * as present only when the token is non-null and non-empty; cacheData and loadCachedData both
 * apply that test.
 */
package com.renvetra.cardreader.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvetra.cardreader.objects.Employee;
import com.google.gson.Gson;

public class UserData {
    public String token;
    public Employee employee;

    public boolean cacheData(Context context) {
        if (token != null && !token.isEmpty()) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
            editor.putString("token", token);
            editor.putString("employee", new Gson().toJson(employee));
            // apply() commits to disk asynchronously, so true means the write is queued.
            editor.apply();

            return true;
        }

        return false;
    }

    public boolean loadCachedData(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        token = sp.getString("token", null);
        if (token != null && !token.isEmpty()) {
            String jsonEmployee = sp.getString("employee", null);
            // If the employee key is absent, Gson returns null for a null string, leaving employee
            // null while a token exists.
            employee = new Gson().fromJson(jsonEmployee, Employee.class);
            return true;
        }

        return false;
    }

    public void clearCachedData(Context context) {
        token = null;
        employee = null;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        // A null value removes the key, so a later loadCachedData returns false.
        editor.putString("token", null);
        editor.putString("employee", null);
        editor.apply();
    }
}
