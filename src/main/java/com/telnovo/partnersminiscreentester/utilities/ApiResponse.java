/*
 * Holds a response whose four fields Gson maps to the JSON keys sender, msg, status and value,
 * exposed read-only through getters.
 */
package com.telnovo.partnersminiscreentester.utilities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiResponse {
    @Expose
    @SerializedName("sender")
    private int sender;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("status")
    private boolean status;
    @Expose
    @SerializedName("value")
    private String value;

    /**
     * Leaves status false and value null, the Java field defaults.
     */
    public ApiResponse(int sender, String message) {
        this.sender = sender;
        this.message = message;
    }

    public ApiResponse(int sender, String message, String data) {
        this.sender = sender;
        this.message = message;
        this.status = false;
        this.value = data;
    }

    public String getMessage() {
        return this.message;
    }


    public int getSender() {
        return sender;
    }

    public String getValue() {
        return value;
    }

    public boolean getStatus() {
        return status;
    }

}
