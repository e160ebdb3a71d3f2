/*
 * Gson model wrapping the translations array, where each element maps to a TranslationModel.
 */
package com.telnovo.partnersminiscreentester.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMemberNames;
import proguard.annotation.KeepName;

@Keep
@KeepClassMemberNames
@KeepName
public class Languages extends BaseModel {

    @SerializedName("translations")
    @Expose
    private ArrayList<TranslationModel> translations;

    /**
     * Returns the live list rather than a copy. The result is null when the JSON had no
     * translations field.
     */
    public ArrayList<TranslationModel> getTranslations() {
        return translations;
    }
}
