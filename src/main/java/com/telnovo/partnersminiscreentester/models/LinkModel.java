/*
 * Gson model carrying extra_data, ip, id, time and cid. Only extraData has a getter; the other
 * fields appear only in toString.
 */
package com.telnovo.partnersminiscreentester.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepName;

@Keep
@KeepClassMemberNames
@KeepName
public class LinkModel extends BaseModel {
    @SerializedName("extra_data")
    @Expose
    private ExtraData extraData;

    @SerializedName("ip")
    @Expose
    private String ip;

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("time")
    @Expose
    private String time;

    @SerializedName("cid")
    @Expose
    private String cid;

    public ExtraData getExtraData() {
        return extraData;
    }

    @Override
    public String toString() {
        // Includes extraData's own toString, so the output nests ExtraData's text inside this one.
        return "ClassPojo [extra_data = " + extraData + ", ip = " + ip + ", id = " + id + ", time = " + time + ", cid = " + cid + "]";
    }
}
