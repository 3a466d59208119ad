/*
 * Gathers the calls the game layer exchanges with the platform behind one shared object: gold,
 * sharing, video and interstitial ads, payments, login, certification, rank lists, account
 * cancellation, location and app lifecycle. getInstance picks that object once by reflection and
 * caches it. When the lookup throws, a plain instance is kept whose every method only logs a debug
 * line and returns 0, false, an empty string or nothing. Return values from the plain instance are
 * constants, unrelated to the arguments passed.
 */
package com.weltaria.route;

import android.annotation.SuppressLint;

import com.weltaria.common.utils.DBTLogger;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class UserGameHelperRoute {
    private static final String TAG = "UserGameHelperRoute";

    /**
     * Cached shared object; once set, even to the plain fallback instance, it is returned without
     * retrying the lookup.
     */
    private static UserGameHelperRoute mUserGameHelperManager;

    public static UserGameHelperRoute getInstance() {
        if (null == mUserGameHelperManager) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> classType = Class.forName("com.weltaria.route.UserGameHelperImp");
                @SuppressWarnings("rawtypes")
                Method method = classType.getMethod("getInstance");
                // The reflected getInstance must be public and static, take no arguments and
                // return a subclass of this type. A non-static method gets a null receiver and
                // throws, and a wrong type fails the cast; both end in the fallback.
                mUserGameHelperManager = (UserGameHelperRoute)method.invoke(null);
            } catch (Exception e) {
                // Only Exception subclasses are caught here, so an Error raised while loading or
                // initializing the class still propagates to the caller.
                mUserGameHelperManager = new UserGameHelperRoute();
            }
        }
        return mUserGameHelperManager;
    }

    public int getGameID() {
        DBTLogger.LogD(TAG,"Cant invoke getGameID(), class UserGameHelperImp not found.");
        return 0;
    }

    /**
     * Synchronized on the route instance, so concurrent gold changes run one at a time. The plain
     * instance ignores value: a call with 50 returns 0, and getTotalUserGold still returns 0
     * afterwards because nothing is stored.
     */
    public synchronized int changeUserGold(int value) {
        DBTLogger.LogD(TAG,"Cant invoke changeUserGold(), class UserGameHelperImp not found.");
        return 0;
    }

    public int getTotalUserGold() {
        DBTLogger.LogD(TAG,"Cant invoke getTotalUserGold(), class UserGameHelperImp not found.");
        return 0;
    }

    /**
     * The share, comment and video hooks below are notifications with no result; in the plain
     * instance they have no effect beyond the log line.
     */
    public void afterShareApp(int shareType) {
        DBTLogger.LogD(TAG,"Cant invoke afterShareApp(), class UserGameHelperImp not found.");
        return;
    }

    public void afterComment() {
        DBTLogger.LogD(TAG,"Cant invoke afterComment(), class UserGameHelperImp not found.");
        return;
    }

    public void afterVideo(int videoadid) {
        DBTLogger.LogD(TAG,"Cant invoke afterVideo(), class UserGameHelperImp not found.");
        return;
    }

    public void afterVideoFailed(int videoadid) {
        DBTLogger.LogD(TAG,"Cant invoke afterVideoFailed(), class UserGameHelperImp not found.");
        return;
    }

    public void showInterstitialResultCallback(int result) {
        DBTLogger.LogD(TAG,"Cant invoke showInterstitialResultCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void showInterstitialCloseCallback() {
        DBTLogger.LogD(TAG,"Cant invoke showInterstitialCloseCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void setVideoButtonStatus(int status) {
        DBTLogger.LogD(TAG,"Cant invoke setVideoButtonStatus(), class UserGameHelperImp not found.");
        return;
    }

    public void backKeyBoard(){
        DBTLogger.LogD(TAG,"Cant invoke backKeyBoard(), class UserGameHelperImp not found.");
        return;
    }

    /**
     * The plain instance returns an empty string rather than null for any gameId, json and
     * tcpCount, so callers never receive null here but get no reply data.
     */
    public String gameSocket(String gameId, String json, short tcpCount){
        DBTLogger.LogD(TAG,"Cant invoke gameSocket(), class UserGameHelperImp not found.");
        return "";
    }

    /**
     * payType is a long, and the platform variant below adds platformOrderId and payPlatform;
     * neither records anything in the plain instance.
     */
    public void trackPayResultToServer(String productId, String now_orderId, String fix_orderId, long payType){
        DBTLogger.LogD(TAG,"Cant invoke trackPayResultToServer(), class UserGameHelperImp not found.");
        return;
    }

    public void trackPlatPayResultToServer(String productId, String now_orderId, String fix_orderId, String platformOrderId, long payType, String payPlatform){
        DBTLogger.LogD(TAG,"Cant invoke trackPlatPayResultToServer(), class UserGameHelperImp not found.");
        return;
    }

    public void getSubscriptionResultCallBack(String orderId, int status, String date) {
        DBTLogger.LogD(TAG,"Cant invoke getSubscriptionResultCallBack(), class UserGameHelperImp not found.");
        return;
    }

    public void startNewOrderCallback(String now_orderId) {
        DBTLogger.LogD(TAG,"Cant invoke startNewOrderCallback(), class UserGameHelperImp not found.");
        return;
    }

    /**
     * result and userID are taken as given; the plain instance neither stores the user id nor
     * forwards it.
     */
    public void loginCallback(int result, String userID) {
        DBTLogger.LogD(TAG,"Cant invoke loginCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void loginGetUserInfoCallback(String info) {
        DBTLogger.LogD(TAG,"Cant invoke loginGetUserInfoCallback(), class UserGameHelperImp not found.");
        return;
    }

    /**
     * The plain instance answers false, so code gated on this check takes its false branch.
     */
    public boolean isInstallVersion(){
        DBTLogger.LogD(TAG,"Cant invoke isInstallVersion(), class UserGameHelperImp not found.");
        return false;
    }

    public void imagePickCallback(String filePath){
        DBTLogger.LogD(TAG,"Cant invoke imagePickCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void cameraAlbumPermissionCallback(boolean hasPermission) {
        DBTLogger.LogD(TAG,"Cant invoke cameraAlbumPermissionCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void showPhotoCameraAuthorizationCallback(int cameraDenied, int galleryDenied) {
        DBTLogger.LogD(TAG,"Cant invoke showPhotoCameraAuthorizationCallback(), class UserGameHelperImp not found.");
        return;
    }


    public void createQRcodeCallback(String randomKey){
        DBTLogger.LogD(TAG,"Cant invoke createQRcodeCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void needCertificationCallback(int result){
        DBTLogger.LogD(TAG,"Cant invoke needCertificationCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void certificationCallback(int result){
        DBTLogger.LogD(TAG,"Cant invoke certificationCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void checkCertificationedCallback(int result){
        DBTLogger.LogD(TAG,"Cant invoke checkCertificationedCallback(), class UserGameHelperImp not found.");
        return;
    }


    public void requestGameOverBigAdsCallback(int type) {
        DBTLogger.LogD(TAG,"Cant invoke requestGameOverBigAdsCallback(), class UserGameHelperImp not found.");
        return;
    }


    /**
     * The order lists are read by nothing in the plain instance, so an empty list, a null list or
     * one with many entries all end the same way.
     */
    public void getFixOrdersByPlatCallback(List<Map<String, String>> orderList) {
        DBTLogger.LogD(TAG,"Cant invoke getFixOrdersByPlatCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void getFailedOrdersByPlatCallback(List<Map<String, String>> orderList) {
        DBTLogger.LogD(TAG,"Cant invoke getFailedOrdersByPlatCallback(), class UserGameHelperImp not found.");
        return;
    }


    //hongbao Api
    public void hongbaoLoginCallback(int code, String message) {
        DBTLogger.LogD(TAG,"Cant invoke hongbaoLoginCallback(), class UserGameHelperImp not found.");
        return;
    }

    /**
     * Like the login callback above, each hongbao callback takes a code and a message string and
     * only logs in the plain instance.
     */
    public void hongbaoThirdUserLoginCallback(int code, String message) {
        DBTLogger.LogD(TAG,"Cant invoke hongbaoThirdUserLoginCallback(), class UserGameHelperImp not found.");
        return;
    }
    public void hongbaoGetUserScoreCallback(int requestCode, String message) {
        DBTLogger.LogD(TAG,"Cant invoke hongbaoGetUserScoreCallback(), class UserGameHelperImp not found.");
        return;
    }
    public void hongbaoGetUserRuleCallback(int requestCode, String message) {
        DBTLogger.LogD(TAG,"Cant invoke hongbaoGetUserRuleCallback(), class UserGameHelperImp not found.");
        return;
    }
    public void hongbaoExchangeScoreCallback(int requestCode, String message) {
        DBTLogger.LogD(TAG,"Cant invoke hongbaoExchangeScoreCallback(), class UserGameHelperImp not found.");
        return;
    }


    // 登录app server 返回
    public void loginAppServerCallback(int errorCode, String message) {
        DBTLogger.LogD(TAG,"Cant invoke loginAppServerCallback(), class UserGameHelperImp not found.");
        return;
    }
    // 上传用户信息到app server 返回
    public void loginUploadUserDataCallback(int errorCode, String message) {
        DBTLogger.LogD(TAG,"Cant invoke loginUploadUserDataCallback(), class UserGameHelperImp not found.");
        return;
    }
    // 从app server获取用户信息 返回
    public void loginGetUserDataCallback(int errorCode, String message, String userData) {
        DBTLogger.LogD(TAG,"Cant invoke loginGetUserDataCallback(), class UserGameHelperImp not found.");
        return;
    }

    /**
     * Overload with an extra dataStatus, chosen at compile time by argument count. In the plain
     * instance it logs the same text as the three-argument form, so the log alone cannot tell the
     * two apart.
     */
    public void loginGetUserDataCallback(int errorCode, String message, String userData, String dataStatus) {
        DBTLogger.LogD(TAG,"Cant invoke loginGetUserDataCallback(), class UserGameHelperImp not found.");
        return;
    }
    //ranklist api
    public void ranklistQueryRankCallback(int errorCode, String userRankInfo){
        DBTLogger.LogD(TAG,"Cant invoke ranklistQueryRankCallback(), class UserGameHelperImp not found.");
        return;
    }

    /**
     * All four rank-list callbacks share the signature of an errorCode plus a userRankInfo string,
     * which is left unparsed here.
     */
    public void ranklistAddRankDataCallback(int errorCode, String userRankInfo){
        DBTLogger.LogD(TAG,"Cant invoke ranklistAddRankDataCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void ranklistQueryUserRankListCallback(int errorCode, String userRankInfo){
        DBTLogger.LogD(TAG,"Cant invoke ranklistQueryUserRankListCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void ranklistQueryRankListCallback(int errorCode, String userRankInfo){
        DBTLogger.LogD(TAG,"Cant invoke ranklistQueryRankListCallback(), class UserGameHelperImp not found.");
        return;
    }

    /**
     * platSucceedCallback and payFailedCallback take the same pair of order ids; the plain
     * instance treats success and failure alike.
     */
    public void platSucceedCallback(String now_orderId, String fix_orderid){
        DBTLogger.LogD(TAG,"Cant invoke platSucceedCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void payFailedCallback(String now_orderId, String fix_orderid){
        DBTLogger.LogD(TAG,"Cant invoke payFailedCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void startRestoreStaticCallback(List<Map<String, String>> infoList) {
        DBTLogger.LogD(TAG,"Cant invoke startRestoreStaticCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void notifyScreenSizeChanged(int width, int height) {
        DBTLogger.LogD(TAG,"Cant invoke notifyScreenSizeChanged(), class UserGameHelperImp not found.");
    }

    /**
     * The only callback here that returns a value; the plain instance gives 0 for any result and
     * message.
     */
    public int launcherMiniGameCallback(int result, String message){
        DBTLogger.LogD(TAG,"Cant invoke launcherMiniGameCallback(), class UserGameHelperImp not found.");
        return 0;
    }

    public void offerWallAdsRewardCallback(String sub_code, int maxCoins){
        DBTLogger.LogD(TAG,"Cant invoke offerWallAdsRewardCallback(), class UserGameHelperImp not found.");
        return;
    }

    public void closedOfferWallAdsPageCallback(String message){
        DBTLogger.LogD(TAG,"Cant invoke closedOfferWallAdsPageCallback(), class UserGameHelperImp not found.");
        return;
    }

    /**
     * host_id and redirect_url pass through untouched in the plain instance, which keeps no
     * account state.
     */
    public void getCancelAccountStatusCallback(int result, int host_id, String redirect_url){
        DBTLogger.LogD(TAG,"Cant invoke getCancelAccountStatusCallback(), class UserGameHelperImp not found.");
    }

    public void cancelAccountCallback(int result, int host_id, String redirect_url){
        DBTLogger.LogD(TAG,"Cant invoke cancelAccountCallback(), class UserGameHelperImp not found.");
    }

    public void gameServiceGetUserInfoCallback(int result, String userInfo){
        DBTLogger.LogD(TAG,"Cant invoke gameServiceGetUserInfoCallback(), class UserGameHelperImp not found.");
    }

    /**
     * Coordinates arrive as doubles next to the place names; the plain instance records none of
     * them.
     */
    public void locationCallback(int result, String cityName, String areaName, String subAreaName, String address,double latitude, double longitude){
        DBTLogger.LogD(TAG,"Cant invoke locationCallback(), class UserGameHelperImp not found.");
    }

    public void showGDPRInAppCallback(int code, int comsentFlag, String message){
        DBTLogger.LogD(TAG,"Cant invoke showGDPRInAppCallback(), class UserGameHelperImp not found.");
    }

    public void setWallpaperForResult(boolean hasSetSuccess){
        DBTLogger.LogD(TAG,"Cant invoke setWallpaperForResult(), class UserGameHelperImp not found.");
    }

    public void copy2SystemDCIMCallback(int result) {
        DBTLogger.LogD(TAG,"Cant invoke copy2SystemDCIMCallback(), class UserGameHelperImp not found.");
    }

    /**
     * The two lifecycle hooks only log in the plain instance, so foreground and background changes
     * are not tracked by this class.
     */
    public void onAppEnterForeground(){
        DBTLogger.LogD(TAG,"Cant invoke onAppEnterForeground(), class UserGameHelperImp not found.");
    }

    public void onAppEnterBackground(){
        DBTLogger.LogD(TAG,"Cant invoke onAppEnterBackground(), class UserGameHelperImp not found.");
    }

    public void OnlineIsoCountryCodeCallback(String localCC){
        DBTLogger.LogD(TAG,"Cant invoke OnlineIsoCountryCodeCallback(), class UserGameHelperImp not found.");
    }

    public void exchangeCodeVerifyCallback(String code, String message){
        DBTLogger.LogD(TAG,"Cant invoke exchangeCodeVerifyCallback(), class UserGameHelperImp not found.");
    }

    /**
     * The verify and confirm steps share the same code and message pair; the plain instance logs
     * each one separately and returns nothing.
     */
    public void exchangeCodeConfirmCallback(String code, String message){
        DBTLogger.LogD(TAG,"Cant invoke exchangeCodeConfirmCallback(), class UserGameHelperImp not found.");
    }
}
