/*
 * Detects permissions that the app now declares beyond those saved on an earlier run, and builds
 * the Chinese consent text that describes them. The declared set is stored in shared preferences
 * as one string joined by "=". getIsPermissionUpdated compares that string with
 * ReplaceManagerTemplate's current set and saves the new set. It reports an update only when a new
 * permission falls in a sensitive group and is still denied. getUpdatePermissionsDesc and its
 * variant turn denied or declared permissions into grouped, HTML-tagged sentences, using game or
 * app wording according to a config flag.
 */
package com.weltaria.common.permission;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionAdapter {

    /**
     * Shared-preference key under which the last seen permission list is stored.
     */
    static private String Latest_Permission_Key = "Latest_Permission_Key";
    /**
     * Separator between stored permission names; a name that itself contains "=" would be split
     * apart when read back.
     */
    static private String Latest_Permission_Split_Key = "=";

    /**
     * Returns the permissions listed by Permissions that PermissionUtil reports as denied for this
     * activity.
     */
    public static String[] getUpdatedPermissions(Activity activity) {

        return PermissionUtil.getDeniedPermissions(activity, Permissions.getPermissions());
    }

    /**
     * When an update is found, this re-enables the privacy manager's permission alert and clears
     * its frequency control.
     */
    public static boolean getIsPermissionUpdated(Activity activity) {
        boolean isUpdate = getIsPermissionUpdatedHard(activity);
        if (isUpdate) {

            DBTClient.getManager(PrivacyManager.class).enablePermissionAlert();
            DBTClient.getManager(PrivacyManager.class).emptyPermissionFrequencyControl();
        }
        return isUpdate;
    }

    private static boolean getIsPermissionUpdatedHard(Activity activity) {

        boolean isUpdate = false;
        // A null value means no list was ever saved, and the run is treated as a first install.
        String lastestPermission = UserAppHelper.getSharePrefParamValue(Latest_Permission_Key, null);
        if (lastestPermission != null) // 之前安装过,并且保存过权限文件
        {
            // For example, a stored "A=B" splits back into [A, B].
            String[] lastPermissions = lastestPermission.split(Latest_Permission_Split_Key);

            List<String> lastPermissionsList = Arrays.asList(lastPermissions);

            Set<String> permissionsSet = ReplaceManagerTemplate.getInstance().getPermissions();

            HashSet<String> addPermissionSet = new HashSet<>();
            // Collects current permissions that are missing from the stored list; for example,
            // stored A=B and current {A, B, C} gives {C}. Removed permissions are not detected.
            for (String permission : permissionsSet) { // 取出现新加的权限
                if (!lastPermissionsList.contains(permission)) {
                    addPermissionSet.add(permission);
                }
            }

            if (addPermissionSet.size() > 0) // 有新加的权限
            {
                String[] updatedPermissions = addPermissionSet.toArray(new String[addPermissionSet.size()]);

                // The stored list is rewritten here, before the denial check, so a later run will
                // not report the same additions again.
                savePermissionToLocal(permissionsSet.toArray());
                // Added permissions outside the seven sensitive groups never count as an update.
                if (checkHasUnsafePermissions(updatedPermissions))
                {
                    // Any non-null result from PermissionUtil is taken to mean that at least one
                    // new permission is still denied.
                    if (PermissionUtil.getDeniedPermissions(activity, updatedPermissions) != null) // 如果有没接受的新加权限,则返回true.
                    {
                        isUpdate = true;
                    }
                }
            }
        } else { // 第一次安装
            // A first install only saves the current set and returns false, so nothing is reported
            // until a later run finds added permissions.
            Set<String> permissionsSet = ReplaceManagerTemplate.getInstance().getPermissions();

            savePermissionToLocal(permissionsSet.toArray());
        }
        return isUpdate;
    }

    /**
     * Joins the names with the separator, with none leading or trailing: {A, B, C} becomes
     * "A=B=C". Each element must be a String, or the cast throws ClassCastException.
     */
    private static void savePermissionToLocal(Object[] permissions) {
        if (permissions != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < permissions.length; i++) {
                String p = (String) permissions[i];
                if (i == 0) {
                    builder.append(p);
                } else {
                    builder.append(Latest_Permission_Split_Key);
                    builder.append(p);
                }
            }
            UserAppHelper.setSharePrefParamValue(Latest_Permission_Key, builder.toString());
        }
    }

    /**
     * Returns an empty string when there is nothing to describe. Otherwise it wraps the
     * description in a numbered intro and a closing note that services may not work without
     * consent.
     */
    public static String getUpdatePermissionsDesc(Activity act) {
        String title = "";

        String desc = getUpdatePermissionsDescBuffer(act);
        if (desc.length() > 0) {
            title = "3.\t基于您的授权，我们会收集以下权限：";
            title = title + desc;
            title = title + "如不同意授权，以上服务有可能无法正常使用。";
        }
        return title;
    }


    /**
     * Same as getUpdatePermissionsDesc, but without the leading "3." and tab numbering.
     */
    public static String getUpdatePermissionsDesc2(Activity act) {
        String title = "";

        String desc = getUpdatePermissionsDescBuffer(act);
        if (desc.length() > 0) {
            title = "基于您的授权，我们会收集以下权限：";
            title = title + desc;
            title = title + "如不同意授权，以上服务有可能无法正常使用。";
        }
        return title;
    }

    public static String getUpdatePermissionsDescBuffer(Activity act) {
        String desc = "";

        String[] permissions;
        // From API 23 on, permissions are granted at runtime, so only those currently denied are
        // described. Older versions grant at install time, so every listed permission is
        // described.
        if (Build.VERSION.SDK_INT >= 23) {
            permissions = getUpdatedPermissions(act);
        } else {
            permissions = Permissions.getPermissions();
        }
        if (permissions != null) {

            boolean hasPermissionDevice = false;
            boolean hasPermissionstorage = false;
            boolean hasPermissionContact = false;
            boolean hasPermissionCalendar = false;
            boolean hasPermissionAboutSMS = false;
            boolean hasPermissionCamera = false;
            boolean hasPermissionLoc = false;
            // Sets one flag per group, so a group yields a single sentence however many of its
            // permissions appear.
            for (String permission : permissions) {

                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    hasPermissionDevice = true;
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                        || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    hasPermissionstorage = true;
                } else if (Manifest.permission.READ_CONTACTS.equals(permission)
                        || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
                    hasPermissionContact = true;
                } else if (Manifest.permission.READ_CALENDAR.equals(permission)
                        || Manifest.permission.WRITE_CALENDAR.equals(permission)) {
                    hasPermissionCalendar = true;
                } else if (Manifest.permission.SEND_SMS.equals(permission)
                        || Manifest.permission.RECEIVE_SMS.equals(permission)
                        || Manifest.permission.READ_SMS.equals(permission)) {
                    hasPermissionAboutSMS = true;
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    hasPermissionCamera = true;
                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                        || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                    hasPermissionLoc = true;
                }
            }
            // HiddenYouxiBeian defaults to false, which gives player and game wording; true
            // switches to user and app wording.
            boolean isNotHiddenBeian = !ConstantReader.getAdsContantValueBool("HiddenYouxiBeian", false);

            // Sentences follow a fixed group order whatever the input order: for example, denied
            // {CAMERA, READ_CONTACTS} gives the contacts sentence and then the camera sentence.
            // This first sentence assigns rather than appends because desc is still empty.
            if (hasPermissionDevice) {
                desc = "<strong>设备信息：</strong>确定设备信息，保证您账号登录的安全性。";
            }
            if (hasPermissionstorage) {
                if (isNotHiddenBeian)
                    desc += "<strong>读写外置存储器：</strong>以便保存玩家当前的游戏数据并存储。";
                else
                    desc += "<strong>读写外置存储器：</strong>以便保存用户当前的应用数据并存储。";
            }
            if (hasPermissionContact) {
                if (isNotHiddenBeian)
                    desc += "<strong>通讯录信息：</strong>确保您游戏内支付以及账号的安全。";
                else
                    desc += "<strong>通讯录信息：</strong>确保您应用内支付以及账号的安全。";
            }
            if (hasPermissionCalendar) {
                if (isNotHiddenBeian)
                    desc += "<strong>日历信息：</strong>保证您当前游戏数据以及游戏活动送达。";
                else
                    desc += "<strong>日历信息：</strong>保证您当前应用数据以及应用活动送达。";
            }

            if (hasPermissionAboutSMS) {
                desc += "<strong>短讯：</strong>发送短信，保证您能够正常使用运营商服务且在注册账户时收集验证码等服务。";
            }
            if (hasPermissionCamera) {
                if (isNotHiddenBeian)
                    desc += "<strong>获取相机权限：</strong>方便玩家进行反馈和具有更好的体验感。";
                else
                    desc += "<strong>获取相机权限：</strong>方便用户进行反馈和具有更好的体验感。";
            }

            if (hasPermissionLoc) {
                desc += "我们还需要获取您的<strong>位置信息</strong>，以便向您提供更有用的相关的内容。";
            }

        }
        return desc;
    }

    /**
     * Returns true when at least one permission falls in any of the seven groups also used for the
     * description; a null array or a list with no match gives false. The Boolean result is unboxed
     * by its caller.
     */
    private static Boolean checkHasUnsafePermissions(String[] permissions) {
        if (permissions != null) {
            boolean hasPermissionDevice = false;
            boolean hasPermissionstorage = false;
            boolean hasPermissionContact = false;
            boolean hasPermissionCalendar = false;
            boolean hasPermissionAboutSMS = false;
            boolean hasPermissionCamera = false;
            boolean hasPermissionLoc = false;
            for (String permission : permissions) {
                if (android.Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    hasPermissionDevice = true;
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                        || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    hasPermissionstorage = true;
                } else if (android.Manifest.permission.READ_CONTACTS.equals(permission)
                        || android.Manifest.permission.WRITE_CONTACTS.equals(permission)) {
                    hasPermissionContact = true;
                } else if (android.Manifest.permission.READ_CALENDAR.equals(permission)
                        || android.Manifest.permission.WRITE_CALENDAR.equals(permission)) {
                    hasPermissionCalendar = true;
                } else if (android.Manifest.permission.SEND_SMS.equals(permission)
                        || android.Manifest.permission.RECEIVE_SMS.equals(permission)
                        || android.Manifest.permission.READ_SMS.equals(permission)) {
                    hasPermissionAboutSMS = true;
                } else if (android.Manifest.permission.CAMERA.equals(permission)) {
                    hasPermissionCamera = true;
                } else if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                        || android.Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                    hasPermissionLoc = true;
                }
            }

            if (hasPermissionDevice || hasPermissionContact || hasPermissionCalendar ||
                    hasPermissionAboutSMS || hasPermissionCamera || hasPermissionLoc
                    || hasPermissionstorage
                    )
                return true;
            else return false;
        }
        return false;
    }
}
