/*
 * Gson model for the extra_data object nested in LinkModel. It holds a company id, a hash and a
 * phone id as strings. No constructor or setter assigns them, so their values come only from
 * deserialization.
 */
package com.telnovo.partnersminiscreentester.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepName;

@Keep
@KeepClassMemberNames()
@KeepName
public class ExtraData extends BaseModel {

    @SerializedName("companyId")
    @Expose
    private String companyId;

    @SerializedName("hash")
    @Expose
    private String hash;

    @SerializedName("phoneID")
    @Expose
    private String phoneID;

    public String getCompanyId() {
        return companyId;
    }

    public String getHash() {
        return hash;
    }

    public String getPhoneID() {
        return phoneID;
    }

    @Override
    public String toString() {
        // Prints companyId, phoneID and hash; a field missing from the JSON prints as null.
        return "ClassPojo [companyId = " + companyId + ", phoneID = " + phoneID + ", hash = " + hash + "]";
    }
}
