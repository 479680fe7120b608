/*
 * Runs the Facebook login flow and reports the outcome through the sign-in callback held by
 * FacebookHelper. onCreate first configures FacebookHelper and registers the login callback, then
 * picks a path from the cached token and profile. With both present it either logs out and logs in
 * again (when the intent asks for it), requests one missing permission, or reports success at
 * once; otherwise it starts a fresh login. Results from the login screen arrive in
 * onActivityResult and are handed to FacebookHelper, whose callback manager the login callback is
 * registered with; that callback reports success, cancel or error and closes the activity.
 */
package com.norlavex.support.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.support.base.Settings;
import com.norlavex.support.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 类功能描述：Facebook 登录Activity
 */

public class FacebookSignInActivity extends Activity {
    /**
     * Facebook read permission names; public_profile is always requested, and the other two only
     * when FacebookHelper enables them.
     */
    private static final String PERMISSION_USER_FRIENDS = "user_friends";
    private static final String PERMISSION_EMAIL = "email";
    private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";

    /**
     * Static, so the value read from the intent in initData is shared across instances; onCreate
     * clears it once it has been handled.
     */
    private static boolean isNeedLogout = false;

    private Activity mActivity = null;
    private Profile mProfile = null;
    private AccessToken mAccessToken = null;

    /**
     * Permissions for a full login, built fresh in initData with public_profile first.
     */
    private List<String> permissionList = null;
    /**
     * Set only when a login succeeds before the profile is loaded; onDestroy stops it.
     */
    private ProfileTracker profileTracker = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run before the checks below: it reads isNeedLogout, sets the permission
        // flags and registers the callback that receives the result of every login() call here.
        initData();

        // Both values come from the SDK's cached session; if either one is missing, there is no
        // usable session.
        mProfile = Profile.getCurrentProfile();
        mAccessToken = AccessToken.getCurrentAccessToken();

        /*具备登陆条件*/
        if (mAccessToken != null && mProfile != null) {
            /*执行登出操作，重新登陆*/
            if (isNeedLogout) {
                isNeedLogout = false;

                // Forced re-login: logout clears the session, and a full login with the enabled
                // permissions follows. For example, with both flags on it requests public_profile,
                // user_friends and email.
                logout();

                /*延迟500毫秒*/
                try {
                    // Waits 500 ms between logout and the new login; an interrupt only prints the
                    // stack trace, and the login still starts.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                /*检测user_friends权限*/
                if (FacebookHelper.getInstance().isSetUserFriendPermission()) {
                    permissionList.add(PERMISSION_USER_FRIENDS);
                }

                /*检测email权限*/
                if (FacebookHelper.getInstance().isSetEmailPermission()) {
                    permissionList.add(PERMISSION_EMAIL);
                }

                login(permissionList);
            } else {
                LogUtil.error(AccessToken.getCurrentAccessToken().getPermissions().toString());

                // At most one missing permission is requested per launch. user_friends is checked
                // first, then email.
                if (!(AccessToken.getCurrentAccessToken().getPermissions().contains(PERMISSION_USER_FRIENDS))) {
                    if (FacebookHelper.getInstance().isSetUserFriendPermission()) {
                        LogUtil.error("request user_friends permission");
                        // Only the missing permission is requested, and the activity stays open
                        // while the callback from initData waits for the result. For example, a
                        // token with public_profile and email but no user_friends, with that flag
                        // on, ends up here.
                        login(Arrays.asList(PERMISSION_USER_FRIENDS));
                        return;
                    }
                }
                if (!(AccessToken.getCurrentAccessToken().getPermissions().contains(PERMISSION_EMAIL))) {
                    if (FacebookHelper.getInstance().isSetEmailPermission()) {
                        LogUtil.error("request email permission");
                        login(Arrays.asList(PERMISSION_EMAIL));
                        return;
                    }
                }

                // Every wanted permission is present, so the cached session is reported as is.
                // userId here comes from the profile, while the login callback takes it from the
                // token.
                FacebookHelper.getInstance().setAccessToken(mAccessToken);

                String accessToken = AccessToken.getCurrentAccessToken().getToken();
                String userId = mProfile.getId();
                String userName = mProfile.getName();

                if (FacebookHelper.getInstance().getFacebookSignInCallback() != null) {
                    FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(accessToken, userId, userName);
                }

                // The activity closes even when no sign-in callback is set; the token has already
                // been stored in FacebookHelper.
                finish();
            }
        } else {
            if (isNeedLogout) {
                // There is no usable session, so a logout request has nothing to undo; the flag is
                // just cleared and a full login follows.
                isNeedLogout = false;
            }

            /*检测user_friends权限*/
            if (FacebookHelper.getInstance().isSetUserFriendPermission()) {
                permissionList.add(PERMISSION_USER_FRIENDS);
            }

            /*检测email权限*/
            if (FacebookHelper.getInstance().isSetEmailPermission()) {
                permissionList.add(PERMISSION_EMAIL);
            }

            login(permissionList);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the login activity result to FacebookHelper, which owns the callback manager the
        // login callback is registered with.
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;

        // The first back press (repeat count 0) is consumed, so back cannot close the activity
        // during login; repeated key events and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            isConsume = true;
        }

        if (!isConsume) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    private void login(Collection<String> permissions) {
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    private void logout() {
        LoginManager.getInstance().logOut();
    }

    private void initData() {
        mActivity = this;

        permissionList = new ArrayList<String>();
        permissionList.add(PERMISSION_PUBLIC_PROFILE);

        isNeedLogout = getIntent().getBooleanExtra("isNeedLogout", false);

        FacebookHelper.getInstance().setUserFriendPermission(Settings.facebookUserFriendsEnable);
        // Email permission is always turned on here, while user_friends follows
        // Settings.facebookUserFriendsEnable.
        FacebookHelper.getInstance().setEmailPermission(true);
        FacebookHelper.getInstance().initFacebook(FacebookSignInActivity.this);

        // Handles the result of every login() call made by this activity; onCreate registers it
        // before any of those calls.
        LoginManager.getInstance().registerCallback(FacebookHelper.getInstance().getCallbackManager(),
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogUtil.debug("FacebookCallback<LoginResult> -> onSuccess()");

                        mProfile = Profile.getCurrentProfile();
                        mAccessToken = AccessToken.getCurrentAccessToken();

                        // Success is reported here only when the profile is already loaded;
                        // otherwise a ProfileTracker waits for the profile to change before
                        // reporting.
                        if (loginResult != null && mProfile != null && mAccessToken != null) {
                            FacebookHelper.getInstance().setAccessToken(mAccessToken);

                            String userName = mProfile.getName();
                            String userId = mAccessToken.getUserId();
                            String accessToken = mAccessToken.getToken();

                            if (FacebookHelper.getInstance().getFacebookSignInCallback() != null) {
                                FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(accessToken, userId, userName);
                            }

                            finish();
                        } else {
                            profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    LogUtil.debug("ProfileTracker -> onCurrentProfileChanged()");

                                    // Tracking stops on the first profile change; if the profile
                                    // or token is still null at that point, nothing is reported
                                    // and the activity stays open.
                                    profileTracker.stopTracking();
                                    mProfile = Profile.getCurrentProfile();
                                    mAccessToken = AccessToken.getCurrentAccessToken();
                                    if (mProfile != null && mAccessToken != null) {
                                        String userName = mProfile.getName();
                                        FacebookHelper.getInstance().setAccessToken(mAccessToken);
                                        String userId = mAccessToken.getUserId();
                                        String accessToken = mAccessToken.getToken();

                                        if (FacebookHelper.getInstance().getFacebookSignInCallback() != null) {
                                            FacebookHelper.getInstance().getFacebookSignInCallback().onSuccess(accessToken, userId, userName);
                                        }

                                        finish();
                                    }
                                }
                            };
                            profileTracker.startTracking();
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.debug("FacebookCallback<LoginResult> -> onCancel()");

                        // Cancel closes the activity only when a sign-in callback is set; without
                        // one, the activity stays open.
                        if (FacebookHelper.getInstance().getFacebookSignInCallback() != null) {
                            FacebookHelper.getInstance().getFacebookSignInCallback().onCancel();
                            finish();
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogUtil.debug("FacebookCallback<LoginResult> -> onError()");

                        // Same rule as onCancel: the error is forwarded and the activity closes
                        // only when a sign-in callback is set.
                        if (FacebookHelper.getInstance().getFacebookSignInCallback() != null) {
                            FacebookHelper.getInstance().getFacebookSignInCallback().onError();
                            finish();
                        }
                    }
                });
    }
}
