/*
 * Holds a status string and an item list, read from the JSON keys status and items. The ProGuard
 * keep annotations preserve member names, so Gson still matches the fields after shrinking.
 */
package com.telnovo.partnersminiscreentester.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepName;

@KeepClassMemberNames
public class BrokenScreenStatus extends BaseModel {

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("items")
    @Expose
    private List<Object> labzBrokenScreenItem;

    @Keep
    @KeepName
    public BrokenScreenStatus(String status, List<Object> labzBrokenScreenItem) {

        this.status = status;
        this.labzBrokenScreenItem = labzBrokenScreenItem;
    }

    @Keep
    @KeepName
    public List<Object> getLabzBrokenScreenItem() {
        return labzBrokenScreenItem;
    }

    @Keep
    @KeepName
    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Prints only status; the items list is left out.
        return "BrokenScreenStatus{" +
                "status='" + status + '\'' +
                '}';
    }
}
