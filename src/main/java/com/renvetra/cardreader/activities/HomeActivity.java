/*
 * Shows the user's business cards and lets them open a card's vCard, upload a photo of a new card,
 * and log out. onCreate wires the RecyclerView adapter and a loading dialog, then loadCards
 * fetches the list. upload opens an image picker. onActivityResult reads the picked image into
 * memory and posts it as multipart, showing the dialog until the call ends and reloading the list
 * on success. The dialog's cancel action cancels the call held in upload_.
 */
package com.renvetra.cardreader.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvetra.cardreader.CardReaderApp;
import com.renvetra.cardreader.R;
import com.renvetra.cardreader.adapters.CardAdapter;
import com.renvetra.cardreader.objects.BussinessCard;
import com.renvetra.cardreader.utilities.ApiHelper;
import com.renvetra.cardreader.utilities.DialogUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements CardAdapter.OnCardClickListener {
    /**
     * Request code that ties the picker result to onActivityResult, which ignores every other
     * code.
     */
    static final int PICK_IMAGE = 1;

    private CardAdapter adapter_;
    private Dialog loading_;
    /**
     * The most recent upload call, replaced on every pick so the dialog's cancel acts on that one.
     */
    private Call<ResponseBody> upload_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        adapter_ = new CardAdapter(getResources(), this);
        RecyclerView cards = findViewById(R.id.cards);
        cards.setLayoutManager(new LinearLayoutManager(this));
        cards.setAdapter(adapter_);

        // Cancelling the dialog aborts the pending upload, whose onFailure then hides the dialog.
        loading_ = DialogUtility.generateLoading(this, new DialogUtility.OnCancelListener() {
            @Override
            public void onCancel() {
                upload_.cancel();
            }
        });

        loadCards();
    }

    private void loadCards() {
        // Callbacks arrive on the main thread through ApiHelper's executor, so the adapter can be
        // touched directly here.
        ApiHelper.getInstance().getCardService().getAllCards()
                .enqueue(new Callback<List<BussinessCard>>() {
                    @Override
                    public void onResponse(Call<List<BussinessCard>> call,
                                           Response<List<BussinessCard>> response) {
                        // Clears before refilling so a reload after an upload replaces the list
                        // instead of appending to it; an unsuccessful response leaves the old list
                        // shown.
                        if (response.isSuccessful()) {
                            adapter_.clear();
                            for (BussinessCard card : response.body()) {
                                adapter_.addItem(card);
                            }
                            adapter_.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<BussinessCard>> call, Throwable t) {
                    }
                });
    }

    @Override
    public void onClick(BussinessCard item) {
        // Plain concatenation, so the storage base URL must end with a slash: a base of
        // .../storage/ and a path of a.vcf give .../storage/a.vcf.
        Uri vcf = Uri.parse(getString(R.string.base_url_storage) + item.getPathVcf());
        startActivity(new Intent(Intent.ACTION_VIEW, vcf));
    }

    /**
     * Click handler taking the clicked view; the chosen image comes back in onActivityResult under
     * PICK_IMAGE.
     */
    public void upload(View view) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skips other requests, a cancelled picker and a missing result intent.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }

        Uri uri = data.getData();
        // Fallback name, used when the provider query yields no row.
        String name = uri.getLastPathSegment();
        try (Cursor c = getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                name = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        }

        byte[] bytes;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // Reads the whole image into memory; an I/O error returns before the dialog is shown
            // or any request is sent.
            bytes = Okio.buffer(Okio.source(in)).readByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String type = getContentResolver().getType(uri);
        // Falls back to image/jpeg when the resolver reports no MIME type.
        RequestBody body = RequestBody.create(MediaType.parse(type != null ? type : "image/jpeg"),
                bytes);
        upload_ = ApiHelper.getInstance().getCardService()
                .postImage(MultipartBody.Part.createFormData("file", name, body));
        // Shown before enqueue, so it is already up when either callback runs and hides it.
        loading_.show();
        upload_.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                loading_.hide();
                if (response.isSuccessful()) {
                    // Only a successful upload refreshes the list.
                    loadCards();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading_.hide();
            }
        });
    }

    public void logout(View view) {
        // Fire-and-forget: the server's answer is ignored and local logout goes ahead without
        // waiting for it.
        ApiHelper.getInstance().getCardService().logout(CardReaderApp.userData.token)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
        // Cleared before starting login, so LoginActivity starts without the old cached token.
        CardReaderApp.userData.clearCachedData(this);
        startActivity(new Intent(this, LoginActivity.class));
        // Finishes Home so Back from the login screen does not return to it.
        finish();
    }
}
