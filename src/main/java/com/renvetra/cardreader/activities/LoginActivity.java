/*
 * Shows the login form and turns valid credentials into a stored session before opening
 * HomeActivity. On start, a token cached by UserData skips the form: Retrofit is rebuilt with that
 * token and HomeActivity opens at once. Otherwise login() checks both fields and posts them
 * through the service taken from ApiHelper. On success it parses the JSON reply into the shared
 * CardReaderApp.userData, caches it, rebuilds Retrofit with the new token and opens HomeActivity.
 */
package com.renvetra.cardreader.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvetra.cardreader.CardReaderApp;
import com.renvetra.cardreader.R;
import com.renvetra.cardreader.models.CRMTrackingService;
import com.renvetra.cardreader.objects.Employee;
import com.renvetra.cardreader.utilities.ApiHelper;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    static final String TAG = "LOGIN";

    private CRMTrackingService service_;
    private EditText username_, password_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ((TextView) findViewById(R.id.version)).setText("0.7.0");

        // Taken before any token is applied, and used here only for the login call.
        service_ = ApiHelper.getInstance().getCardService();

        username_ = findViewById(R.id.username);
        password_ = findViewById(R.id.password);

        // loadCachedData fills userData.token and employee from preferences and returns true only
        // for a non-empty token. Retrofit is rebuilt first so calls made from HomeActivity carry
        // that token, and finish() takes this screen off the back stack.
        if (CardReaderApp.userData.loadCachedData(this)) {
            ApiHelper.getInstance().buildRetrofit(CardReaderApp.userData.token);
            startActivity(new Intent(getBaseContext(), HomeActivity.class));
            finish();
        }
    }

    public void login(View view) {
        final Button login = findViewById(R.id.login);
        final ProgressBar prog = findViewById(R.id.progressBar);

        String email = username_.getText().toString();
        String password = password_.getText().toString();

        // Email is checked before password, so with both empty only the email field gets the error
        // and focus.
        if (email.isEmpty()) {
            username_.setError(getString(R.string.field_empty));
            username_.requestFocus();
        } else if (password.isEmpty()) {
            password_.setError(getString(R.string.field_empty));
            password_.requestFocus();
        } else {
            Call<ResponseBody> call = service_.login(email, password);
            // The button is hidden while the request runs and restored in both callbacks, which
            // blocks a second submit in the meantime.
            login.setVisibility(View.GONE);
            prog.setVisibility(View.VISIBLE);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    login.setVisibility(View.VISIBLE);
                    prog.setVisibility(View.GONE);
                    // A non-2xx reply only restores the button and shows no message.
                    if (response.isSuccessful()) {
                        try {
                            // The body stream can be read only once; an IOException here skips
                            // navigation entirely.
                            String body = response.body().string();
                            try {
                                // Expects a reply shaped like {"data": {...employee...}, "token":
                                // "..."}. A JSONException is only printed, and control still goes
                                // on to start HomeActivity.
                                JSONObject jObj = new JSONObject(body);
                                JSONObject user = jObj.getJSONObject("data");

                                CardReaderApp.userData.employee = new Gson()
                                        .fromJson(user.toString(), Employee.class);

                                String token = jObj.getString("token");
                                CardReaderApp.userData.token = token;

                                // cacheData persists nothing if the token is empty.
                                CardReaderApp.userData.cacheData(getBaseContext());

                                ApiHelper.getInstance().buildRetrofit(token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The response body carries the session token, so it is not logged
                            Log.i(TAG, "onResponse: login successful");
                            startActivity(new Intent(getBaseContext(), HomeActivity.class));
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    login.setVisibility(View.VISIBLE);
                    prog.setVisibility(View.GONE);
                }
            });
        }
    }
}
