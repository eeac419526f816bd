/*
 * Sends analytics events through the Adobe Experience Platform Mobile SDK. Each public helper
 * builds a fresh map of "cag."-prefixed context keys from its arguments, usually adding a counter
 * key set to "1", and passes it with a fixed event name to SendAdobeTrackAction
 * (MobileCore.trackAction), or, for shop views, promotion clicks, social shares and page views, to
 * SendAdobeTrackState (MobileCore.trackState). Both senders catch and log any exception raised
 * inside their try blocks. The third argument each helper passes is used only for a debug log line
 * in SendAdobeTrackAction. AddStateActionAA first requests the Experience Cloud ID and sends the
 * page view from that request's callback.
 */
package com.belnevo.helpers;

import android.util.Log;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.MobileCore;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class AdobeHelper {

    /**
     * Adding and removing a favourite share the title key and differ only in the counter key
     * (cag.myFavouriteAdd versus cag.myFavouriteRemove) and the event name.
     */
    public static void AddFavouriteInAdobeAnalytic(String item){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.myFavouriteTitle", item);
        adobeText.put("cag.myFavouriteAdd", "1");

        SendAdobeTrackAction("myFavourite-add", adobeText, item);
    }

    public static void RemoveFavouriteInAdobeAnalytic(String item){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.myFavouriteTitle", item);
        adobeText.put("cag.myFavouriteRemove", "1");

        SendAdobeTrackAction("myFavourite-remove", adobeText,item);
    }


    public static void AddHomeInterActionAdobeAnalytic(String homeInteractionName){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.homeInteractionName", homeInteractionName);
        adobeText.put("cag.homeInteractions", "1");

        SendAdobeTrackAction("home-Interaction", adobeText,homeInteractionName);
    }

    /**
     * These keys begin with an upper-case J, unlike the home keys above, and are sent exactly as
     * written.
     */
    public static void AddJewelInterActionAdobeAnalytic(String jewelInteractionName){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.JewelInteractionName", jewelInteractionName);
        adobeText.put("cag.JewelInteractions", "1");

        SendAdobeTrackAction("jewel-Interaction", adobeText,jewelInteractionName);
    }

    public static void AddHamburgerInterActionAA(String menuName){

        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.hamburgMenuName", menuName);
        adobeText.put("cag.hamburgInteraction", "1");

        SendAdobeTrackAction("hamburg-Interaction", adobeText,menuName);
    }

    /**
     * The usertype argument is stored under cag.myProfileMenuName.
     */
    public static void AddMyProfileInterActionAA(String usertype){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.myProfileMenuName", usertype);
        adobeText.put("cag.myProfileInteraction", "1");
        SendAdobeTrackAction("myprofile-Interaction", adobeText,usertype);
    }

    /**
     * The step name combines all three arguments, e.g. topicname "Dine", place "T3", count "2"
     * gives "Step-2:Dine: T3", and count itself fills cag.itineraryStep in place of a "1" counter;
     * the debug log gets "DineT3".
     */
    public static void AddDynamicItineraryAA(String topicname ,String place,String count){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.itineraryType", "Dynamic Itinerary");
        adobeText.put("cag.itineraryStepName", "Step-" + count + ":" + topicname + ": " + place);
        adobeText.put("cag.itineraryStep", count);
        SendAdobeTrackAction("itinerary-Interaction", adobeText,topicname+place);
    }


    /**
     * Only the fixed itinerary type and the chosen track are sent; no counter key is set.
     */
    public static void AddCustomisedItineraryAA(String trackname){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.itineraryType", "Customized Itinerary");
        adobeText.put("cag.showItinerary", trackname);
        SendAdobeTrackAction("itinerary-Interaction", adobeText, trackname);
    }

    /**
     * type is passed through as given here, unlike the fixed "Dynamic Itinerary" and "Customized
     * Itinerary" values set by the two helpers above.
     */
    public static void  SaveItineraryAA(String type, String location){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.itineraryType", type);
        adobeText.put("cag.itinerarySavedList", location);
        adobeText.put("cag.itinerarySaved", "1");
        SendAdobeTrackAction("itinerary-save", adobeText, type+location);
    }

    /**
     * Each argument goes into its own key unchanged; the debug log joins them with no separator,
     * e.g. "shop", "bag", "", "12" gives "shopbag12".
     */
    public static void TrackSearchResultAA(String type, String keyword, String filter, String result){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.searchType", type);
        adobeText.put("cag.searchKeyword", keyword);
        adobeText.put("cag.searchFilters", filter);
        adobeText.put("cag.searchResults", result);
        adobeText.put("cag.search", "1");
        SendAdobeTrackAction("search", adobeText,type+keyword+filter+result);
    }

    /**
     * screen fills cag.searchType, the same key TrackSearchResultAA fills from type, so clicks and
     * searches can carry the same search-type value.
     */
    public static void ClickSearchResult(String item,String screen){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.searchType",screen);
        adobeText.put("cag.searchResultsTitleClick", item);
        adobeText.put("cag.searchResultsClick", "1");
        SendAdobeTrackAction("search-click", adobeText,item);
    }

    public static void SearchFlight(String flight,Integer searchResultCount){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.flightSearchDetail", flight);
        // searchResultCount is converted with toString, so a null count throws
        // NullPointerException here, before SendAdobeTrackAction's try block is reached.
        adobeText.put("cag.flightSearchResults", searchResultCount.toString());
        adobeText.put("cag.flightSearch", "1");

        SendAdobeTrackAction("flight-search", adobeText,flight+","+searchResultCount);
    }

    public static void SearchMyTripFlightResult(String flight,String depaturedate,String arrivaldate){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.myTripFlightSearch", " 1");
        adobeText.put("cag.myTripDepartureDate", depaturedate);
        adobeText.put("cag.myTripArrivalDate", arrivaldate);
        adobeText.put("cag.myTripFlightSearchDetail",flight);

        // Uses the same "flight-search" event name as SearchFlight; the two are told apart only by
        // their context keys, myTrip ones here and flightSearch ones there.
        SendAdobeTrackAction("flight-search", adobeText,flight);
    }

    public static void SelectFlight(String flight){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.myTripFlightSelectDetail", flight);
        adobeText.put("cag.myTripFlightSelect", "1");

        // Sent under the separate "flight-select" event name, so selections are counted apart from
        // searches.
        SendAdobeTrackAction("flight-select", adobeText,flight);
    }

    public static void AddShopDetailsJewelAA(String shopName,String details){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.shopName", shopName);
        adobeText.put("cag.shopDetails", details);
        // Sent as a state through trackState rather than as an action, with no counter key.
        SendAdobeTrackState("shop-view", adobeText,shopName+details);
    }

    public static void AddRewardsInteractionAA(String rewardinteraction){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.rewardInteractionName", rewardinteraction);
        adobeText.put("cag.rewardInteractions", "1");
        SendAdobeTrackAction("rewards-Interaction", adobeText,rewardinteraction);
    }

    public static void LaunchMapAA(){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.mapLaunch", "1");
        // Takes no input; the payload is always the single launch counter.
        SendAdobeTrackAction("map-launch", adobeText,"map_launching");
    }

    public static void SearchMapDestinationFromTo(String target,String value){
        Map<String, String> adobeText = new HashMap<>();
        // target and value are joined with a pipe, e.g. "from" and "Gate A1" give "from|Gate A1".
        adobeText.put("cag.mapSearch", target + "|" + value);
        adobeText.put("cag.mapSearchFromTo", "1");
        SendAdobeTrackAction("map-search", adobeText,target+value);
    }

    public static void ClickMapOrPhoneInteractionAA(String target){
        Map<String, String> adobeText = new HashMap<>();
        // Only "map" and "ph" send an event; any other value, null included, builds an empty map
        // and sends nothing.
        if("map".equals(target)){
            adobeText.put("cag.shopMapClicks", "1");
            SendAdobeTrackAction("shop-map-clicks", adobeText,target);
        }else if("ph".equals(target)){
            adobeText.put("cag.shopPhoneClicks", "1");
            SendAdobeTrackAction("shop-phone-clicks", adobeText,target);
        }
    }

    public static void ArriveMapDestinationAA(){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.mapArrivalMsg", "Destination Reached");
        adobeText.put("cag.mapDirectionArrived", "1");
        SendAdobeTrackAction("map-arrived", adobeText,"Destination Reached");
    }

   //Where we come from
    public static void OpenMapFromAA(String target){
        // Sets the same cag.mapLaunch counter as LaunchMapAA but under the "map-opened-from"
        // event, adding where the map was opened from.
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.mapComingFrom", target);
        adobeText.put("cag.mapLaunch", "1");
        SendAdobeTrackAction("map-opened-from", adobeText,target);
    }

   //Where we end up
    public static void ViewMapLocation(String target){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.mapLocation", target);
        adobeText.put("cag.mapLocationViewed", "1");
        SendAdobeTrackAction("map-location-view", adobeText,target);
    }

    public static void ClickMapDirectionAA(){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.mapDirectionClicks", "1");
        // Takes no input; each call counts one click on map directions.
        SendAdobeTrackAction("map-direction-view", adobeText, "click map direction");
    }

    public static void EditProfileInteraction(){
        Map<String, String> adobeText = new HashMap<>();
        // Pairs with EditCompleteMyProfile below; each sends only its own counter under its own
        // event name.
        adobeText.put("cag.myProfileEditStart", "1");
        SendAdobeTrackAction("my-profile-edit-start", adobeText,"Edit profile");
    }

    public static void EditCompleteMyProfile(){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.myProfileEditComplete", "1");
        SendAdobeTrackAction("my-profile-edit-complete", adobeText,"Edit complete");
    }

    public static void EnableNearMe(){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.nearByEnabled", "1");
        SendAdobeTrackAction("nearby-enabled", adobeText,"Near by Enable");
    }

    public static void AddMyTripsInteractionAA(String name){
        Map<String, String> adobeText = new HashMap<>();
        // The key is spelled "myTripIntercations" and is sent exactly as written.
        adobeText.put("cag.myTripIntercations", name);
        adobeText.put("cag.myTripEvent", "1");
        SendAdobeTrackAction("my-trip-interactions", adobeText,name);
    }

    public static void ScanBoardingPassTypeAA(String name){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.myTripBoardingPass", name);
        adobeText.put("cag.myTripBoardingClick", "1");
        SendAdobeTrackAction("my-trip-boarding-pass", adobeText,name);
    }

    public static void ViewMySavedFlightOnMyTrip(String name){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.myTripFlightSaved", name);
        adobeText.put("cag.myTripFlightSaveClicks", "1");
        SendAdobeTrackAction("flight-saved", adobeText,name);
    }

    public static void AddMyLibraryInteraction(String name){
        Map<String, String> adobeText = new HashMap<>();
        // Sent under the "my-library-interactions" event but with cag.myProfile keys, spelled as
        // written.
        adobeText.put("cag.myProfileIntercations", name);
        adobeText.put("cag.myProfileEvents", "1");
        SendAdobeTrackAction("my-library-interactions", adobeText,name);
    }

    public static void DownloadReadingMaterials(){
        Map<String, String> adobeText = new HashMap<>();
        // Download start has its own "download-start" event, while DownloadCompleteMaterial reuses
        // "my-library-interactions" and is told apart only by cag.myLibraryDownloadComplete.
        adobeText.put("cag.myLibraryDownloadHit", "1");
        SendAdobeTrackAction("download-start", adobeText,"Downloading now..");
    }

    public static void ShowWifiDialog(){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.connecttochangiwifi", "1");
        SendAdobeTrackAction("connect-wifi-changi", adobeText,"Wifi connect");
    }

    public static void DownloadCompleteMaterial(){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.myLibraryDownloadComplete", "1");
        // Shares the event name used by AddMyLibraryInteraction, so this event is identified by
        // its completion counter key.
        SendAdobeTrackAction("my-library-interactions", adobeText,"download complete");
    }

    public static void StartJourney(String type){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.journeyType", type);
        adobeText.put("cag.journeyStart", "1");

        // CompleteJourney, CompleteSignUpJourney and CompleteLoginJourney all send
        // "journey-complete"; the latter two set cag.journeyType to "SignUp" and "Login".
        SendAdobeTrackAction("journey-start", adobeText,type);
    }

    public static void CompleteJourney(String type){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.journeyType", type);
        adobeText.put("cag.journeycomplete", "1");

        SendAdobeTrackAction("journey-complete", adobeText,type);
    }

    public static void LogoutJourney(){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.logout", "1");

        // The empty item name is only written to the debug log.
        SendAdobeTrackAction("journey-logout", adobeText,"");
    }

    public static void CompleteSignUpJourney(String userName,String dob,String country,String postalcode){

        // The user name is replaced by its SHA-256 hex digest from Guava before it is sent or
        // logged; dob, country and postal code are sent as given. A null userName throws here,
        // before SendAdobeTrackAction's try block.
        String hash = Hashing.sha256().hashString(userName, StandardCharsets.UTF_8).toString();

        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.journeyType", "SignUp");
        adobeText.put("cag.userName", hash);
        adobeText.put("cag.userDob", dob);
        adobeText.put("cag.userCountry", country);
        adobeText.put("cag.userPostalCode", postalcode);
        adobeText.put("cag.journeycomplete", "1");

        // The debug log joins the literal "sign-up" and the four values with "|", e.g.
        // "sign-up|<hash>|<dob>|<country>|<postalcode>".
        SendAdobeTrackAction("journey-complete", adobeText, "sign-up" + "|" + hash + "|" + dob + "|" + country + "|" + postalcode);
    }

    public static void CompleteLoginJourney(String userName, String memberType){

        // Hashed the same way as in CompleteSignUpJourney, so the same user name yields the same
        // cag.userName value in both events.
        String hash = Hashing.sha256().hashString(userName, StandardCharsets.UTF_8).toString();

        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.journeyType", "Login");
        adobeText.put("cag.userName", hash);
        adobeText.put("cag.membershipTier", memberType);
        adobeText.put("cag.journeycomplete", "1");

        SendAdobeTrackAction("journey-complete", adobeText,"Login");
    }

    public static void OnJourneyError(String journeyType, String getmessage){
        // The debug line goes through Timber before the map is built, so it appears even if the
        // send fails.
        Timber.d("Robin: Fire AA >> " + journeyType);
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.journeyType", journeyType);
        // The error text is sent unchanged under cag.journeyErrorDetail next to the journey type.
        adobeText.put("cag.journeyErrorDetail", getmessage);
        adobeText.put("cag.journeyError", "1");
        SendAdobeTrackAction("journey-error", adobeText, "");
    }

    public static void GoToPromotionDetail(String bannerPromotionKeyword){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.promotionDetail",bannerPromotionKeyword );
        adobeText.put("cag.promotionClicks", "1");
        // Sent through trackState, so it is recorded as a state named "promotion-click" rather
        // than as an action.
        SendAdobeTrackState("promotion-click", adobeText,bannerPromotionKeyword);
    }

    public static void ClickSocialShare(String socialInteractionWindow){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.socialShare", socialInteractionWindow);
        adobeText.put("cag.socialShareClicks", "1");
        // Also sent through trackState, with the share window under cag.socialShare.
        SendAdobeTrackState("social-share", adobeText,socialInteractionWindow);
    }

    public static void CalculateCarParkFee(String terminal,String selectCarPark,String arriveTime,String departureTime){
        Map<String, String> adobeText = new HashMap<>();
        adobeText.put("cag.carParkTerminalSelect", terminal);
        adobeText.put("cag.carParkCalculatorFilters", selectCarPark);
        adobeText.put("cag.carParkArrivalDate", arriveTime);
        adobeText.put("cag.carParkDepartDate", departureTime);
        adobeText.put("cag.carParkViews", "1");

        // The debug log joins the four values with "|", e.g. "T1|Short
        // term|<arriveTime>|<departureTime>".
        SendAdobeTrackAction("car-park-search", adobeText, terminal+"|" + selectCarPark+"|" + arriveTime + "|" + departureTime);
    }


    /**
     * Any exception thrown inside the try, whether by the SDK call or by the logging, is written
     * through Timber and not rethrown, so a tracking failure does not interrupt the caller.
     */
    public static void SendAdobeTrackAction(String actionName, Map<String, String> contextData, String item_name) {

        try {
           // Each helper builds a new map for every call, so no map is shared between events.
           MobileCore.trackAction(actionName, contextData);
           Log.d("trackAction ", contextData.toString());
           Log.d("item_name", item_name);

        } catch (Exception e) {
            Timber.e(e, "trackAction Adobe Error");
        }
    }

    /**
     * item_name is not used in this method; only the event name and context map are sent and
     * logged.
     */
    public static void SendAdobeTrackState(String actionName, Map<String, String> contextData, String item_name) {

        try {
            MobileCore.trackState(actionName, contextData);
            Log.d("trackActionState", contextData.toString());

        } catch (Exception e) {
            Timber.e(e, "trackActionState Adobe Error");
        }
    }

    public static void AddStateActionAA(String page_name, String site_section,String page_path,String previous_page) {

       // Computed before the asynchronous ID request, so the value reflects when the page view was
       // requested rather than when the callback runs.
       final String dayOfWeek = Helpers.getWeekDayOrWeekend();

       // Identity.getExperienceCloudId delivers the ID through this callback, possibly later and
       // on another thread; nothing is sent until it arrives, and the ID is then stored under
       // cag.ecid.
       Identity.getExperienceCloudId(new AdobeCallback<String>() {
            @Override
            public void call(String s) {
                Map<String, String> adobeText = new HashMap<>();
                adobeText.put("cag.pagename",page_name);
                adobeText.put("cag.sitesection", site_section);
                // The localization value is read and upper-cased when the callback runs, not when
                // AddStateActionAA is called.
                adobeText.put("cag.language", Prefs.getLocalization().toUpperCase());
                adobeText.put("cag.pagepath", page_path);
                adobeText.put("cag.site", "Mobile App (Android)");
                adobeText.put("cag.previouspage", previous_page);
                adobeText.put("cag.dayofweek", dayOfWeek);
                adobeText.put("cag.ecid", s);
                adobeText.put("cag.businessunit","belneVo");
                adobeText.put("cag.pageview", "1");

                // lifecycleStart receives the same page-view map that is then sent as the
                // "PageView" state, so both calls carry identical context data.
                MobileCore.lifecycleStart(adobeText);
                SendAdobeTrackState("PageView", adobeText,page_name);
            }
        });

    }
}
