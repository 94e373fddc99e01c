package com.garnolin.android.analytics;

import com.garnolin.android.data.SmugAccount;
import com.garnolin.android.data.SmugPreferences;
import com.garnolin.android.data.SmugResourceReference;
import com.garnolin.android.utils.SmugLog;
import com.garnolin.api.resource.Resource;

/**
 * Static helpers that each build one or more SmugAnalyticsData events and post them. Every public
 * method except cleanup catches Throwable and only logs it. An analytics failure therefore never
 * reaches the calling screen; the event is silently lost instead.
 */
public class SmugAnalyticsUtil {

    /**
     * Reports the map being opened from an image, with the resource as user context and the node
     * name as description.
     */
    public static void imageToolOpenMap(ScreenName currentScreen, String nodeName,
                                          SmugResourceReference resRef) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Image Tool","Open Map",
                    nodeName)
                            .setEventUserContext("User", resRef, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }



	public static void nodeSettingsTrackClose(String nodeName, SmugResourceReference ref,
                                             String nodeType) {
        try {
            // A null nodeType throws here. The catch then logs it and no event is sent. Any value
            // other than "Gallery" maps to the folder settings screen. The category stays "Gallery
            // Settings" for both node types; only the screen context differs.
            ScreenName settingsScreen = nodeType.equals("Gallery") ? ScreenName.GALLERY_SETTINGS : ScreenName.FOLDER_SETTINGS;

            //CLOSE
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Gallery Settings","Close",nodeName,nodeType)
                    .setEventUserContext("User", ref, null)
                    .setEventScreenContext(settingsScreen);
            // The node context is attached only when a reference exists, so a null ref still
            // yields an event with user and screen context.
            if(ref != null) {
                smugAnalyticsData.setEventNodeContext(ref);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }



    /**
     * The zoom, move and dropped-pin counts are attached as one map context on the close event.
     */
    public static void imageToolCloseMap(ScreenName currentScreen, String nodeName,
                                        SmugResourceReference resRef, int numZooms,
                                         int numMoves, int numDroppedPins) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Image Tool","Close Map",
                    nodeName)
                    .setEventUserContext("User", resRef, null)
                    .setEventScreenContext(currentScreen)
                    .setEventMapCollectionContext(numZooms,numMoves,numDroppedPins);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }



    /**
     * There is no try/catch here, unlike the event helpers. The null check covers an instance()
     * that returns null.
     */
    public static void cleanup(){
        SmugAnalyticsManager manager = SmugAnalyticsManager.instance();
        if (manager != null) {
            manager.cleanup();
        }
    }

    public static void switchIntroCard(String toCard, final ScreenName currentScreen){
        try {
            // The target card name goes in the fourth argument, and the third stays null.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Intro Cards","Switch Card",null,toCard)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void introCardLogin(final ScreenName currentScreen){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Intro Cards","Login",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void introCardFollow(final ScreenName currentScreen){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Intro Cards","Follow",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * This reports under "App Close" rather than "Intro Cards", so backing out of the intro cards
     * is counted as closing the app.
     */
    public static void introCardBack(final ScreenName currentScreen){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("App Close","App Close",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }


    /**
     * Posts three events in a fixed order: Trial, Sign Up, then the Onboarding Funnel step. If
     * building or posting one throws, the later ones are skipped for this call. The catch only
     * logs.
     */
    public static void startSignup(String fromScreen, final ScreenName currentScreen, boolean fromPrompt){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Start",fromScreen)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);

            // fromPrompt is sent as a numeric value: 1.0 when the signup came from a prompt, 0.0
            // otherwise.
            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Start",null,"Trial",fromPrompt ? 1.0 : 0.0)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Trial Sign Up",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * This uses the four-argument user context so the account is attached. Three events are posted
     * in order, and a throw stops the rest.
     */
    public static void signupIntentToSell(SmugAccount account, String acctType, String action){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Intent To Sell",acctType,action)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.INTENT_TO_SELL);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Intent To Sell",acctType,"Trial")
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.INTENT_TO_SELL);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Complete Intent to Sell",null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.INTENT_TO_SELL);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupName() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Submit Name",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.NAME);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Submit Name",null,"Trial")
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.NAME);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Complete Name",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.NAME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * All three events carry the account and the email/password screen; plusOption is sent only
     * with the first.
     */
    public static void signup(SmugAccount account, String plusOption) {
        try{
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Trial Sign Up",null,plusOption)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Sign Up",null,"Trial")
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Complete Email and Password",null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Errors are attributed to "System" rather than "User", and both events use the email/password
     * screen.
     */
    public static void signupError(String errorDescription) {
        try{
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Trial Sign Up Error",errorDescription)
                    .setEventUserContext("System", null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Sign Up Error",errorDescription,"Trial")
                    .setEventUserContext("System", null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * The site URL is sent as the event description in both the Trial and Sign Up events.
     */
    public static void changedSiteUrl(SmugAccount account, String siteUrl) {
        try{
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Change SiteURL",siteUrl,null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SITE_URL);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","Change SiteURL",siteUrl,"Trial")
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SITE_URL);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Unlike changedSiteUrl, no Trial event is posted here, only Sign Up and the funnel step.
     */
    public static void confirmSiteUrl(SmugAccount account) {
        try{
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Sign Up","Confirm SiteURL",null,"Trial")
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SITE_URL);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Onboarding Funnel","Confirm Site URL",null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SITE_URL);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupExternalLink(final SmugAnalyticsUtil.ScreenName currentScreen, String nickName) {
        try{
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","External Link",nickName,null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Sign Up","External Link",nickName,"Trial")
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * The chosen auto-upload option is sent as the description on the signup welcome screen.
     */
    public static void signupFirstAction(SmugAccount account, String autoUploadOption) {
        try{
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Onboarding","First Action",autoUploadOption,null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(ScreenName.SIGNUP_WELCOME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupReCaptchaShown() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Sign Up", "reCAPTCHA Shown", "")
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void signupReCaptchaSuccess() {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Sign Up", "reCAPTCHA Success", "")
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.EMAIL_PASSWORD);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Thin wrapper that fixes the category to "Onboarding", which also selects the signup
     * confirmation screen.
     */
    public static void showOnboardingAutoUploadConfirmation(SmugAccount account, boolean wiFiOnly, boolean charging){
        showAutoUploadConfirmation(account, "Onboarding", wiFiOnly, charging);
    }

    /**
     * Thin wrapper that fixes the category to "Discovery", which also selects the discovery
     * confirmation screen.
     */
    public static void showDiscoveryAutoUploadConfirmation(SmugAccount account, boolean wiFiOnly, boolean charging){
        showAutoUploadConfirmation(account, "Discovery", wiFiOnly, charging);
    }

    /**
     * Maps the two flags onto one of four fixed descriptions, e.g. wiFiOnly=true, charging=false
     * gives "Wi-Fi ON, Charging OFF". The screen is picked by comparing the category string. Any
     * category other than "Onboarding" lands on the Discovery confirmation screen.
     */
    private static void showAutoUploadConfirmation(SmugAccount account, String category, boolean wiFiOnly, boolean charging){
        try {
            String whichEvent;
            if(wiFiOnly){
                whichEvent = charging ? "Wi-Fi ON, Charging ON" : "Wi-Fi ON, Charging OFF";
            } else {
                whichEvent = charging ? "Wi-Fi OFF, Charging ON" : "Wi-Fi OFF, Charging OFF";
            }

            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData(category, "Auto-Upload Confirmation",whichEvent)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(category.equals("Onboarding") ?
                            ScreenName.SIGNUP_AUTOUPLOAD_CONFIRMATION : ScreenName.DISCOVERY_AUTOUPLOAD_CONFIRMATION);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void cancelOnboardingAutoUpload(SmugAccount account) {
        autoUploadCancel(account, "Onboarding");
    }

    public static void cancelDiscoveryAutoUpload(SmugAccount account) {
        autoUploadCancel(account, "Discovery");
    }

    private static void autoUploadCancel(SmugAccount account, String category) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData(category, "Auto-Upload Cancel",null)
                    .setEventUserContext("User", account, null, null)
                    .setEventScreenContext(category.equals("Onboarding") ? ScreenName.SIGNUP_AUTOUPLOAD
                        : ScreenName.DISCOVERY_AUTOUPLOAD_SETTINGS);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void showOnboardingEducationCard(SmugAccount account, String cardName, String buttonDescription){
        showEducationCard(account, "Onboarding", cardName, buttonDescription);
    }

    public static void showDiscoveryEducationCard(SmugAccount account, String cardName,
                                                  String buttonDescription){
        showEducationCard(account, "Discovery", cardName, buttonDescription);
    }

    /**
     * The counter key joins category and card name with no separator, so "Onboarding" and
     * "Welcome" give "analytics.show.card.OnboardingWelcome". Each category/card pair keeps its
     * own count in preferences. The count is stored before the event is built, so a show is
     * counted even when posting fails. The first show of a card reports 1. The screen context is
     * always HOME, whatever the category.
     */
    public static void showEducationCard(SmugAccount account, String category, String cardName,
                                         String buttonDescription){
        try {
            String key = "analytics.show.card." + category + cardName;
            // A missing key reads as 0, so the first call stores and reports 1, the second 2, and
            // so on.
            int newCount = SmugPreferences.getInt(key, 0) + 1;
            SmugPreferences.edit(key, newCount);

            SmugAnalyticsData smugAnalyticsData =
                    new SmugAnalyticsData(category,"Education Card",cardName, buttonDescription, newCount)
                        .setEventUserContext("User", account, null, null)
                        .setEventScreenContext(ScreenName.HOME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Discovery taps are always attributed to the discovery auto-upload education screen.
     */
    public static void discoveryCardButtonTap(SmugAccount account, String cardName, String buttonDescription){
        try {
            SmugAnalyticsData smugAnalyticsData =
                    new SmugAnalyticsData("Discovery","Card Button Tap",cardName,buttonDescription)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(ScreenName.DISCOVERY_AUTOUPLOAD_EDUCATION);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Onboarding taps are always attributed to the signup auto-upload education screen.
     */
    public static void onboardingCardButtonTap(SmugAccount account, String cardName, String buttonDescription){
        try {
            SmugAnalyticsData smugAnalyticsData =
                    new SmugAnalyticsData("Onboarding","Card Button Tap",cardName,buttonDescription)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(ScreenName.SIGNUP_AUTOUPLOAD_EDUCATION);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void settingsSubscribe(){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Settings","Subscribe",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.SETTINGS);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * Posts the Subscribe start event before the funnel step. A throw in the first skips the
     * second.
     */
    public static void subscribeStart(String plusOption, String entryPoint,
                                        final ScreenName currentScreen){
        try {
            // The trial day count comes from preferences and is -1 when none has been stored. A -1
            // in the event means no stored trial days rather than a real count.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Subscribe","Start",
                    plusOption, entryPoint, SmugPreferences.getInt("auth.istrial.days", -1))
                            .setEventUserContext("User", null, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Subscribe Funnel","Subscribe Start",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * The funnel step is labelled "Submit Payment" while the Subscribe event says "Complete". Both
     * use the subscribe screen.
     */
    public static void subscribeComplete(String plusOption, String subscriptionType){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Subscribe","Complete",plusOption,subscriptionType)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.SUBSCRIBE);
            postAnalyticsEvent(smugAnalyticsData);

            smugAnalyticsData = new SmugAnalyticsData("Subscribe Funnel","Submit Payment",null)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.SUBSCRIBE);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void trialNotification(String triggerEvent){
        try {
            // This uses the same stored trial day count as subscribeStart, with -1 when the
            // preference is absent.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Trial","Days Left Notification",triggerEvent,null,
                    SmugPreferences.getInt("auth.istrial.days", -1))
                            .setEventUserContext("User", null, null)
                            .setEventScreenContext(ScreenName.HOME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void extendTrial(){
        try {
            // The value is the fixed number 14.0 on every call, not read from any setting.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Expired Trial","Extend Trial",null, null,14.0)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(ScreenName.HOME);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * The ML events set no screen context and are attributed to "System". num is sent as the event
     * value.
     */
    public static void mlPhotosTagged(int num){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("ML Pipeline","Photos Tagged",null,null, num)
                    .setEventUserContext("System", null, null);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void mlTaggedAllImages(){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("ML Pipeline","Tagged All Images",null, null)
                    .setEventUserContext("System", null, null);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * The cap is sent as the event value so the limit in force is recorded with the hit.
     */
    public static void mlHitDailyCap(int dailyCap){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("ML Pipeline","Hit Daily Cap",null, null, dailyCap)
                    .setEventUserContext("System", null, null);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * The destination label is derived from the screen: HOME gives "Home", ALBUM "Gallery", FOLDER
     * "Folder", and PHOTO_STREAM uses its own description. Every other screen sends null. A null
     * currentScreen throws on equals, and the catch drops the event.
     */
    public static void addItemSelected(String item, final ScreenName currentScreen){
        try {
            String destScreen = currentScreen.equals(ScreenName.HOME) ? "Home"
                    : currentScreen.equals(ScreenName.ALBUM) ? "Gallery"
                    : currentScreen.equals(ScreenName.FOLDER) ? "Folder"
                    : currentScreen.equals(ScreenName.PHOTO_STREAM) ?
                    currentScreen.mDescription
                    : null;

            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Add","Item Selected",item, destScreen)
                    .setEventUserContext("User", null, null)
                    .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * buttonDescription becomes the event name itself, so each button shows up as a separate event
     * under "User Profile".
     */
    public static void updateUserProfile(String buttonDescription, SmugResourceReference ref){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("User Profile",buttonDescription,null)
                    .setEventUserContext("User", ref, null)
                    .setEventScreenContext(ScreenName.HOME);
            if(ref != null) {
                smugAnalyticsData.setEventNodeContext(ref);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void sharePanelStart(SmugAccount account, ScreenName currentScreen,
                                        String galleryName, int numImages){
        try {
            // The description is always "Button Click Supported"; the gallery name and image count
            // go in the following fields.
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Share Panel",
                    "Start","Button Click Supported",
                    galleryName, numImages)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void sharePanelClose(SmugAccount account, ScreenName currentScreen,
                                        String whichImageShown){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Share Panel","Close",
                    null, whichImageShown)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * nodeRef is passed to the user context and, when non-null, also set as the node context.
     */
    public static void sharePanelButtonClick(SmugAccount account, ScreenName currentScreen,
                                              SmugResourceReference nodeRef,
                                              String whichButton){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Share Panel",
                    "Button Click",null, whichButton)
                    .setEventUserContext("User", account, nodeRef, null)
                    .setEventScreenContext(currentScreen);

            if(nodeRef != null) {
                smugAnalyticsData.setEventNodeContext(nodeRef);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * The same reference serves as both the user-context resource and, when non-null, the node
     * context.
     */
    public static void showSnackBar(final ScreenName currentScreen, SmugResourceReference op,
                                     String task){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Snackbar","View",task)
                    .setEventUserContext("User", op, null)
                    .setEventScreenContext(currentScreen);
            if(op != null) {
                smugAnalyticsData.setEventNodeContext(op);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    /**
     * This mirrors showSnackBar, with the "Undo" event in place of "View".
     */
    public static void snackBarUndo(final ScreenName currentScreen, SmugResourceReference op,
                                     String task){
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Snackbar","Undo",task)
                    .setEventUserContext("User", op, null)
                    .setEventScreenContext(currentScreen);
            if(op != null) {
                smugAnalyticsData.setEventNodeContext(op);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

	public static void buyStart(String nickName, SmugResourceReference nodeRef, SmugResourceReference resRef){
        // Starting a buy tags the event "Owner" when the nickname is the authenticated user,
        // otherwise "Visitor". A menu click passes null and leaves that field empty.
        buy("Start", nickName, nodeRef, resRef, SmugAccount.isAuthenticatedUser(nickName) ? "Owner" : "Visitor");
    }

    public static void buyMenuClick(String nickName, SmugResourceReference nodeRef, SmugResourceReference resRef){
        buy("Menu Click", nickName, nodeRef, resRef, null);
    }

    /**
     * The user context gets no account, only the node reference and the nickname. The image
     * context is attached only for Image or AlbumImage references, so other resource types carry
     * only the node context. Each optional context is skipped on null, so either reference may be
     * null.
     */
    private static void buy(String eventName, String nickName, SmugResourceReference nodeRef, SmugResourceReference resRef, String whichUser) {
        try {
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Buy",
                    eventName, null, whichUser)
                            .setEventUserContext("User", null, nodeRef, nickName)
                            .setEventScreenContext(ScreenName.LIGHTBOX);
            if (resRef != null && (resRef.is(Resource.Type.Image) || resRef.is(Resource.Type.AlbumImage))) {
                smugAnalyticsData.setEventImageContext(resRef);
            }
            if (nodeRef != null) {
                smugAnalyticsData.setEventNodeContext(nodeRef);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void addToCartViewCart(SmugAccount account, ScreenName currentScreen,
                                              int numberItems){
        try {
            // Only LIGHTBOX, ALBUM and FOLDER get a label; any other screen sends null as the
            // screen name alongside the item count. A null currentScreen throws and the event is
            // dropped.
            String whichScreen = currentScreen.equals(ScreenName.LIGHTBOX) ? "Lightbox"
                    : currentScreen.equals(ScreenName.ALBUM) ? "Gallery"
                    : currentScreen.equals(ScreenName.FOLDER) ? "Folder"
                    : null;

            SmugAnalyticsData smugAnalyticsData =
                    new SmugAnalyticsData("Add To Cart","View Cart",null,whichScreen, numberItems)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(currentScreen);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void addToCartClose(SmugAccount account, boolean tappedBuy,
                                          String whichImage){
        try {
            // The boolean is turned into "Purchase" / "No Purchase" so the event description is
            // readable text.
            String wasBuyTapped = tappedBuy ? "Purchase" : "No Purchase";
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Add To Cart","Close", wasBuyTapped, whichImage)
                            .setEventUserContext("User", account, null, null)
                            .setEventScreenContext(ScreenName.LIGHTBOX);
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }

    public static void addToCartBuyButtonStatus(SmugAccount account, SmugResourceReference nodeRef,
                                            SmugResourceReference imageRef,
                                             boolean enabled, String reason){
        try {
            // The button state is sent as the description, and reason explains it in the next
            // field.
            String eventDescription = enabled ? "Enabled" : "Disabled";
            SmugAnalyticsData smugAnalyticsData = new SmugAnalyticsData("Buy","Buy Button Status",
                    eventDescription, reason)
                    .setEventUserContext("User", account, nodeRef, null)
                    .setEventScreenContext(ScreenName.LIGHTBOX);
            // The image context is added only for Image or AlbumImage references. The node context
            // is added only when nodeRef is non-null.
            if (imageRef != null && (imageRef.is(Resource.Type.Image) || imageRef.is(Resource.Type.AlbumImage))) {
                smugAnalyticsData.setEventImageContext(imageRef);
            }
            if(nodeRef != null) {
                smugAnalyticsData.setEventNodeContext(nodeRef);
            }
            postAnalyticsEvent(smugAnalyticsData);
        } catch (Throwable t) {
            SmugLog.log(t);
        }
    }
}
