/*
 * Turns the splash start-up into a company id and a set of translations. After a connectivity
 * check, the company id comes from a dynamic link's query parameters or, when there is no link,
 * from link data fetched from the resource handle. If neither supplies one, a stored id and then a
 * fixed default id are used. A non-null id is saved and translations in the device language are
 * fetched for it; success ends in the view's proceedToApp, and failure retries once before
 * showServerError. Each RxJava chain subscribes on the io scheduler, reports on the main thread
 * and replaces the single inherited disposable.
 */
package com.telnovo.partnersminiscreentester.activities.activity_splash;

import android.net.Uri;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.telnovo.partnersminiscreentester.App;
import com.telnovo.partnersminiscreentester.models.LinkModel;
import com.telnovo.partnersminiscreentester.mvp.BasePresenter;
import com.telnovo.partnersminiscreentester.utilities.LoggingHelper;
import com.telnovo.partnersminiscreentester.utilities.NetworkHelper;
import com.telnovo.partnersminiscreentester.utilities.preferences.PreferenceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class SplashPresenter extends BasePresenter<SplashView> {

    public SplashPresenter(SplashView views) {
        super(views);
    }

    /**
     * A link passes with a non-empty company id, hash and phone id, or with a non-empty company id
     * alone. For example, a company id with an empty hash still passes through the second clause.
     */
    private boolean isValidLink(LinkModel linkModel) {
        return (linkModel != null && linkModel.getExtraData() != null
                && linkModel.getExtraData().getCompanyId() != null && linkModel.getExtraData().getCompanyId().length() > 0
                && linkModel.getExtraData().getHash() != null && linkModel.getExtraData().getHash().length() > 0
                && linkModel.getExtraData().getPhoneID() != null && linkModel.getExtraData().getPhoneID().length() > 0)
                || (linkModel.getExtraData() != null && linkModel.getExtraData().getCompanyId() != null
                && !linkModel.getExtraData().getCompanyId().isEmpty());
    }

    /**
     * An accepted link is handed to the app as a tag built from its three values and then reported
     * as a registration start; anything else falls back to the stored or default company.
     */
    private void handleDynamicLink(LinkModel linkModel) {
        String companyId;
        String phoneId;

        if (isValidLink(linkModel)) {
            companyId = linkModel.getExtraData().getCompanyId();
            phoneId = linkModel.getExtraData().getPhoneID();
            String url = buildLink(companyId, phoneId, linkModel.getExtraData().getHash());

            App.getInstance().handleTag(url);

            sendRegistrationStarted(phoneId, companyId);
        } else {
            resolveCompanyId();
        }
    }

    private void resolveCompanyId() {
        // Prefers the company id saved by saveAndLoadCompany, and falls back to the fixed default
        // when the key is missing, null or empty.
        if (PreferenceHelper.hasKey("companyID") && PreferenceHelper.getString("companyID") != null
                && !PreferenceHelper.getString("companyID").isEmpty()) {
            loadCompany(PreferenceHelper.getString("companyID"));
        } else {
            loadDefaultCompany();
        }
    }

    // device language code, with the legacy Hebrew code "iw" mapped to "he"
    private String getLanguageCode() {

        String code = Locale.getDefault().getLanguage();

        if (code.equals("iw"))
            code = "he";

        return code;
    }

    private void loadDefaultCompany() {
        // The fixed default id is fetched with one retry allowed, like any other company.
        loadTranslations("551", true);
    }

    /**
     * The online flag only tracks retries. A failing fetchRemoteConfig(true) calls
     * fetchRemoteConfig(false), and a second failure falls back to resolveCompanyId, so at most
     * two fetches are made.
     */
    public void fetchRemoteConfig(boolean online) {
        disposable = App.getInstance()
                .getResourceHandle()
                .fetchLinkData()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(linkModel -> {
                    LoggingHelper.e("IGK", "onSucces: " + linkModel);
                    handleDynamicLink(linkModel);
                }, error -> {
                    if (online) {
                        fetchRemoteConfig(false);
                    } else {
                        resolveCompanyId();
                        LoggingHelper.e("IGK", "onError: " + error.getMessage());
                    }
                });
    }

    public void proceedIfConnected() {
        // The view's retryLoad starts the dynamic link read; without a connection, the no-internet
        // dialog takes over.
        if (isConnected()) {
            view.retryLoad();
        } else {
            view.showNoInternet();
        }
    }

    public boolean isConnected() {
        // Counts as connected if either NetworkHelper check passes.
        return NetworkHelper.isOnline() || NetworkHelper.isMobileNetworkAvailable();
    }

    private void sendRegistrationStarted(String phoneId, String companyId) {
        // The report goes out only for a non-empty phone id. Its success and its error both
        // continue to saveAndLoadCompany, so a failed report does not stop start-up.
        if (phoneId != null && phoneId.length() > 0) {
            disposable = App.getInstance().getResourceHandle().sendRegistrationStarted(phoneId, "companion")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                                LoggingHelper.d("IGK", "Success sending registering started companion!");
                                saveAndLoadCompany(companyId);
                            },
                            error -> {
                                LoggingHelper.d("IGK", "Error sending registreation started companion: " + error.getMessage());
                                saveAndLoadCompany(companyId);
                            });
        } else {
            saveAndLoadCompany(companyId);
        }
    }

    /**
     * Reads companyID and phoneID from the link's query. Either may be null, and
     * saveAndLoadCompany handles a null company id. With no link, the remote link data is fetched
     * instead, with one retry.
     */
    public void onDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {

        Uri deepLink = null;
        if (pendingDynamicLinkData != null) {
            deepLink = pendingDynamicLinkData.getLink();
        }

        if (deepLink != null) {
            String companyID = deepLink.getQueryParameter("companyID");
            String reqId = deepLink.getQueryParameter("phoneID");
            String hash = deepLink.getQueryParameter("hash");

            sendRegistrationStarted(reqId, companyID);
        } else {
            LoggingHelper.w("IGK", "pendingDynamicLinkData: null");
            fetchRemoteConfig(true);
        }
    }

    private static String buildLink(String companyId, String phoneId, String hash) {
        return null;
    }

    private void saveAndLoadCompany(String companyId) {
        // Storing the id under companyID lets resolveCompanyId reuse it on a later start when no
        // link arrives.
        if (companyId != null) {
            PreferenceHelper.put("companyID", companyId);
            loadCompany(companyId);
        } else {
            LoggingHelper.w("IGK", "companyID: NULL");
            resolveCompanyId();
        }
    }

    /**
     * The flag allows exactly one retry: when loadCompany("X") fails, this calls
     * loadTranslations("X", false), and a second failure reaches showServerError.
     */
    private void loadCompanyOrShowError(String companyId, boolean resolveCompanyIfFailed) {
        if (resolveCompanyIfFailed) {
            loadTranslations(companyId, false);
        } else {
            getView().showServerError();
        }
    }

    /**
     * A Firebase failure is treated like a missing link and falls back to the remote link data.
     */
    public void onDynamicLinkFailure(Exception exception) {
        LoggingHelper.d("IGK", "getDynamicLink:onFailure", exception);
        fetchRemoteConfig(true);
    }

    private void loadCompany(String companyId) {
        loadTranslations(companyId, true);
    }

    /**
     * Success needs a non-empty list with a non-null first entry; an empty list takes the same
     * path as an error. When getTranslationsUsed is false, the stored translations are first set
     * to null, then the first entry is stored and the view proceeds.
     */
    private void loadTranslations(String companyId, boolean resolveCompanyIfFailed) {
        String code = getLanguageCode();
        disposable = App.getInstance().getResourceHandle().fetchTranslations(companyId, "companion", code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(translations -> {
                    if (translations != null && translations.getTranslations() != null
                            && translations.getTranslations().size() > 0 && translations.getTranslations().get(0) != null) {

                        if (!App.getInstance().getTranslationsUsed())
                            App.getInstance().setTranslations(null);

                        App.getInstance().setTranslations(translations.getTranslations().get(0));
                        view.proceedToApp();
                    } else {
                        loadCompanyOrShowError(companyId, resolveCompanyIfFailed);
                    }
                }, error -> loadCompanyOrShowError(companyId, resolveCompanyIfFailed));
    }
}
