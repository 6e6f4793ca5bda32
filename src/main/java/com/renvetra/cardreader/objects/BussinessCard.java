/*
 * Read-only record for one business card. Gson fills it from JSON, with snake_case keys mapped by
 * @SerializedName, and Android passes it between components as a Parcelable. There are no setters,
 * so fields are set only by Gson or by the Parcel constructor. writeToParcel and that constructor
 * must handle the fields in exactly the same order.
 */
package com.renvetra.cardreader.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BussinessCard implements Parcelable {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<BussinessCard> CREATOR
            = new Parcelable.Creator<BussinessCard>() {
        public BussinessCard createFromParcel(Parcel in) {
            return new BussinessCard(in);
        }

        public BussinessCard[] newArray(int size) {
            return new BussinessCard[size];
        }
    };

    private int id;

    @SerializedName("company_id")
    private int companyId;

    private String title;

    @SerializedName("title_company")
    private String titleCompany;

    private String department;

    @SerializedName("job_title")
    private String jobTitle;

    private String website;

    private String email;

    private String phone;

    @SerializedName("mobile_phone")
    private String mobilePhone;

    private String address;

    private String note;

    /**
     * Relative path; CardAdapter appends it to the base_url_storage string to load the card image.
     */
    @SerializedName("path_card")
    private String pathCard;

    @SerializedName("path_vcf")
    private String pathVcf;

    public int getId() {
        return id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleCompany() {
        return titleCompany;
    }

    public String getDepartment() {
        return department;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getAddress() {
        return address;
    }

    public String getNote() {
        return note;
    }

    public String getPathCard() {
        return pathCard;
    }

    public String getPathVcf() {
        return pathVcf;
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes two ints, then twelve strings.
        parcel.writeInt(id);
        parcel.writeInt(companyId);
        parcel.writeString(title);
        parcel.writeString(titleCompany);
        parcel.writeString(department);
        parcel.writeString(jobTitle);
        parcel.writeString(website);
        parcel.writeString(email);
        parcel.writeString(phone);
        parcel.writeString(mobilePhone);
        parcel.writeString(address);
        parcel.writeString(note);
        parcel.writeString(pathCard);
        parcel.writeString(pathVcf);
    }

    /**
     * Must read in the same order writeToParcel wrote. A swapped pair would silently put values
     * into the wrong fields rather than fail.
     */
    protected BussinessCard(Parcel in) {
        id = in.readInt();
        companyId = in.readInt();
        title = in.readString();
        titleCompany = in.readString();
        department = in.readString();
        jobTitle = in.readString();
        website = in.readString();
        email = in.readString();
        phone = in.readString();
        mobilePhone = in.readString();
        address = in.readString();
        note = in.readString();
        pathCard = in.readString();
        pathVcf = in.readString();
    }
}
