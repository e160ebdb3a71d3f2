/*
 * Gson model holding one language's UI strings, with one field per JSON key. Every getter passes a
 * fixed key name and the raw field to getTranslatedValue. A present, non-empty value comes back as
 * delivered. A null or empty one is logged under the tag TRN, and the key name itself is returned,
 * so screens show the key, not a blank or null. Nothing caches the fallback, so a missing value is
 * logged again on every getter call.
 */
package com.telnovo.partnersminiscreentester.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telnovo.partnersminiscreentester.utilities.LoggingHelper;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepName;

@Keep
@KeepClassMemberNames
@KeepName
public class TranslationModel extends BaseModel {

    /**
     * Field names equal their SerializedName keys for every field except bst_go_to_store_btn. So,
     * apart from that one, the fallback string a getter returns is exactly the JSON key that was
     * missing.
     */
    @SerializedName("bst_take_pic_centered")
    @Expose
    private String bst_take_pic_centered;

    @SerializedName("bst_tilt_center_ball")
    @Expose
    private String bst_tilt_center_ball;

    @SerializedName("bst_denied_permenant_text_msg")
    @Expose
    private String bst_denied_permenant_text_msg;

    @SerializedName("bst_fraud_msg_img_qr_detect")
    @Expose
    private String bst_fraud_msg_img_qr_detect;

    @SerializedName("bst_be_steady_error")
    @Expose
    private String bst_be_steady_error;

    @SerializedName("bst_keep_on_flat_surface")
    @Expose
    private String bst_keep_on_flat_surface;

    @SerializedName("bst_finish_title")
    @Expose
    private String bst_finish_title;

    @SerializedName("bst_finish_uploading")
    @Expose
    private String bst_finish_uploading;

    @SerializedName("global_btn_cancel_txt")
    @Expose
    private String global_btn_cancel_txt;

    @SerializedName("global_go_to_settings_text")
    @Expose
    private String global_go_to_settings_text;

    @SerializedName("bst_error_msg_step_issue")
    @Expose
    private String bst_error_msg_step_issue;

    @SerializedName("broken_screen_tester_global_cancel_text")
    @Expose
    private String broken_screen_tester_global_cancel_text;

    @SerializedName("broken_screen_tester_global_ok_text")
    @Expose
    private String broken_screen_tester_global_ok_text;

    @SerializedName("broken_screen_tester_dialog_title_no_internet_txt")
    @Expose
    private String broken_screen_tester_dialog_title_no_internet_txt;

    @SerializedName("broken_screen_tester_dialog_msg_no_internet_txt")
    @Expose
    private String broken_screen_tester_dialog_msg_no_internet_txt;

    @SerializedName("broken_screen_tester_dialog_title_device_connection_lost_txt")
    @Expose
    private String broken_screen_tester_dialog_title_device_connection_lost_txt;

    /**
     * Filled from the JSON key global_go_to_store_text, but its getter falls back to and logs the
     * field name bst_go_to_store_btn. That is the only getter whose fallback differs from its JSON
     * key.
     */
    @SerializedName("global_go_to_store_text")
    @Expose
    private String bst_go_to_store_btn;

    @SerializedName("broken_screen_tester_dialog_msg_device_connection_lost_txt")
    @Expose
    private String broken_screen_tester_dialog_msg_device_connection_lost_txt;

    @SerializedName("broken_screen_tester_finish_alert_title")
    @Expose
    private String broken_screen_tester_finish_alert_title;

    @SerializedName("broken_screen_tester_finish_alert_subtitle")
    @Expose
    private String broken_screen_tester_finish_alert_subtitle;

    @SerializedName("broken_screen_tester_finish_fail_title")
    @Expose
    private String broken_screen_tester_finish_fail_title;

    @SerializedName("broken_screen_tester_finish_fail_msg")
    @Expose
    private String broken_screen_tester_finish_fail_msg;

    @SerializedName("broken_screen_tester_running_0_instructions_txt")
    @Expose
    private String broken_screen_tester_running_0_instructions_txt;

    @SerializedName("broken_screen_tester_running_1_connection_event")
    @Expose
    private String broken_screen_tester_running_1_connection_event;

    @SerializedName("bst_must_allow_permission_msg")
    @Expose
    private String bst_must_allow_permission_msg;

    @SerializedName("bst_dont_move_instruction")
    @Expose
    private String bst_dont_move_instruction;

    @SerializedName("broken_screen_tester_global_done_txt")
    @Expose
    private String broken_screen_tester_global_done_txt;

    @SerializedName("broken_screen_tester_global_retry_text")
    @Expose
    private String broken_screen_tester_global_retry_text;

    /**
     * Returns true only for a non-null string with at least one character. Both null and "" give
     * false, while a whitespace-only string such as " " gives true.
     */
    private boolean checkNullOrEmpty(String str){
        return (str != null && str.length() > 0) ;
    }

    // Falls back to the key itself when no translation was delivered.
    private String getTranslatedValue(String key, String value) {
        // Worked case: if bst_finish_title is null, getBst_finish_title logs "bst_finish_title is
        // NULL in Translations class" and returns "bst_finish_title". If it is "Done", it returns
        // "Done" without logging.
        if (checkNullOrEmpty(value)) {
            return value;
        } else {
            loggIssueStr(key, value);
            return key;
        }
    }

    /**
     * The two checks exclude each other, so at most one line is logged per call. When called from
     * getTranslatedValue, the value has already failed the non-empty test, so exactly one of them
     * fires.
     */
    private void loggIssueStr(String key, String value){
        if(value == null) {
            LoggingHelper.e("TRN", key + " is NULL in Translations class");
        }
        if(value != null && value.length() == 0) {
            LoggingHelper.e("TRN", key + " is Empty in Translations class");
        }
    }

    /**
     * Every getter from here on follows the same pattern: the literal key must match the field's
     * JSON name, or a missing value falls back to a misleading string.
     */
    public String getBroken_screen_tester_dialog_msg_device_connection_lost_txt() {

        return getTranslatedValue("broken_screen_tester_dialog_msg_device_connection_lost_txt", broken_screen_tester_dialog_msg_device_connection_lost_txt);
    }

    public String getBroken_screen_tester_dialog_msg_no_internet_txt() {

        return getTranslatedValue("broken_screen_tester_dialog_msg_no_internet_txt", broken_screen_tester_dialog_msg_no_internet_txt);
    }

    public String getBroken_screen_tester_dialog_title_device_connection_lost_txt() {

        return getTranslatedValue("broken_screen_tester_dialog_title_device_connection_lost_txt"
                , broken_screen_tester_dialog_title_device_connection_lost_txt);
    }

    public String getBroken_screen_tester_dialog_title_no_internet_txt() {
        return getTranslatedValue("broken_screen_tester_dialog_title_no_internet_txt", broken_screen_tester_dialog_title_no_internet_txt);
    }

    public String getBroken_screen_tester_finish_alert_subtitle() {
        return getTranslatedValue("broken_screen_tester_finish_alert_subtitle", broken_screen_tester_finish_alert_subtitle);
    }

    public String getBroken_screen_tester_finish_alert_title() {
        return getTranslatedValue("broken_screen_tester_finish_alert_title", broken_screen_tester_finish_alert_title);
    }

    public String getBroken_screen_tester_finish_fail_msg() {
        return getTranslatedValue("broken_screen_tester_finish_fail_msg", broken_screen_tester_finish_fail_msg);
    }

    public String getBroken_screen_tester_finish_fail_title() {
        return getTranslatedValue("broken_screen_tester_finish_fail_title", broken_screen_tester_finish_fail_title);
    }

    public String getBroken_screen_tester_global_cancel_text() {
        return getTranslatedValue("broken_screen_tester_global_cancel_text", broken_screen_tester_global_cancel_text);
    }

    public String getBroken_screen_tester_global_done_txt() {
        return getTranslatedValue("broken_screen_tester_global_done_txt", broken_screen_tester_global_done_txt);
    }

    public String getBroken_screen_tester_global_ok_text() {
        return getTranslatedValue("broken_screen_tester_global_ok_text", broken_screen_tester_global_ok_text);
    }

    public String getBroken_screen_tester_global_retry_text() {
        return getTranslatedValue("broken_screen_tester_global_retry_text", broken_screen_tester_global_retry_text);
    }

    public String getBroken_screen_tester_running_0_instructions_txt() {
        return getTranslatedValue("broken_screen_tester_running_0_instructions_txt", broken_screen_tester_running_0_instructions_txt);
    }

    public String getBroken_screen_tester_running_1_connection_event() {

        return getTranslatedValue("broken_screen_tester_running_1_connection_event", broken_screen_tester_running_1_connection_event);
    }

    public String getBst_be_steady_error() {
        return getTranslatedValue("bst_be_steady_error", bst_be_steady_error);
    }

    public String getBst_denied_permenant_text_msg() {
        return getTranslatedValue("bst_denied_permenant_text_msg", bst_denied_permenant_text_msg);
    }

    public String getBst_dont_move_instruction() {
        return getTranslatedValue("bst_dont_move_instruction", bst_dont_move_instruction);
    }

    public String getBst_error_msg_step_issue() {
        return getTranslatedValue("bst_error_msg_step_issue", bst_error_msg_step_issue);
    }

    public String getBst_finish_title() {
        return getTranslatedValue("bst_finish_title", bst_finish_title);
    }

    public String getBst_finish_uploading() {
        return getTranslatedValue("bst_finish_uploading", bst_finish_uploading);
    }

    public String getBst_fraud_msg_img_qr_detect() {
        return getTranslatedValue("bst_fraud_msg_img_qr_detect", bst_fraud_msg_img_qr_detect);
    }

    public String getBst_keep_on_flat_surface() {
        return getTranslatedValue("bst_keep_on_flat_surface", bst_keep_on_flat_surface);
    }

    public String getBst_must_allow_permission_msg() {
        return getTranslatedValue("bst_must_allow_permission_msg",bst_must_allow_permission_msg);
    }

    public String getBst_take_pic_centered() {
        return getTranslatedValue("bst_take_pic_centered", bst_take_pic_centered);
    }

    public String getBst_tilt_center_ball() {
        return getTranslatedValue("bst_tilt_center_ball", bst_tilt_center_ball);
    }

    public String getGlobal_btn_cancel_txt() {
        return getTranslatedValue("global_btn_cancel_txt", global_btn_cancel_txt);
    }

    public String getGlobal_go_to_settings_text() {
        return getTranslatedValue("global_go_to_settings_text", global_go_to_settings_text);
    }

    /**
     * The method name follows the JSON key, while the fallback string follows the field name. A
     * missing value therefore returns "bst_go_to_store_btn", not "global_go_to_store_text".
     */
    public String getGlobal_go_to_store_text(){
        return getTranslatedValue("bst_go_to_store_btn", bst_go_to_store_btn);
    }

    @Override
    public String toString() {
        // Shows only the ok-text translation, appended to its key with no separator. A value of
        // "OK" prints as broken_screen_tester_global_ok_textOK. A missing value prints the key
        // twice and also logs.
        return "broken_screen_tester_global_ok_text" + getBroken_screen_tester_global_ok_text();
    }
}
