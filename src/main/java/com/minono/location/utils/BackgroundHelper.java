/*
 * Sends the user to a phone brand's background-running or auto-start settings page. Build.BRAND,
 * lower-cased, picks the branch, and checkExist and isCanGo ask the package manager whether a
 * target activity or package resolves before it is used. One path builds a title, message and
 * optional package and activity list with checkBackgroundSetting and shows it in a confirm dialog;
 * on confirm, toListContentIntent starts what the list names or opens system settings. The other
 * path, toBackgroundPermitSetting, jumps straight to a brand page, using thrown start failures to
 * try fallbacks. No state is kept between calls.
 */
package com.minono.location.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

public class BackgroundHelper {
    /**
     * 检查并弹窗显示手机后台设置列表
     */
    public static void showBackgroundSettingDialog(Context context, String appName) {
        // The list is built before the dialog so its title and message (items 0 and 1) can be
        // shown. The listener captures the same list and reads it again only when the user
        // confirms.
        final ListContent<String> content = checkBackgroundSetting(context, appName);
        // The dialog cannot be cancelled and has only one button, so it stays up until the user
        // confirms.
        createConfirmDialog(context,content.getItem(0),content.getItem(1),"确定",(dialog, which) -> {
            toListContentIntent(context,content);
        });
    }

    /**
     * 打开后台设置列表
     */
    public static void toListContentIntent(Context context, final ListContent<String> content) {
        Intent intent;
        // Item 2 is the package and item 3 the activity. With no package, the general system
        // settings screen is opened.
        if (content.getItem(2) == null) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            if (content.getItem(3) == null) {//有包名，无路径
                // With only a package, its launcher intent is used. For a package that is not
                // installed this is null, checkExist then reports false, and the toast is shown.
                intent = context.getPackageManager().getLaunchIntentForPackage(content.getItem(2));
            } else {
                intent = new Intent();
                intent.setComponent(new ComponentName(content.getItem(2), content.getItem(3)));
            }
        }
        // The intent is resolved before it is started, so a target missing on this device gives a
        // toast rather than the ActivityNotFoundException startActivity would throw.
        if (checkExist(context,intent)) {
            showActivity(context,intent);
        }
        else {
            Toast.makeText(context,"无法跳转，请自行前往设置",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开后台运行设置（华为优先打开锁屏清理列表）
     */
    public static void toBackgroundPermitSetting(Context context){
        // The lock-screen clean-up page is preferred. This check is true only on the brand matched
        // by isHuawei when that page resolves, so that brand's own branch below runs only when the
        // page is missing.
        if (checkExistLockScreenClearApp(context)) {
            goHuaweiSettingClearLockApp(context);
        } else if (isHuawei()){
            goHuaweiSetting(context);
        } else if (isXiaomi()){
            goXiaomiSetting(context);
        } else if (isOPPO()){
            goOPPOSetting(context);
        } else if (isVIVO()){
            goVIVOSetting(context);
        } else if (isMeizu()){
            goMeizuSetting(context);
        } else if (isSamsung()){
            goSamsungSetting(context);
        } else if (isSmartisan()){
            goSmartisanSetting(context);
        } else if (isLeTV()){
            goLetvSetting(context);
        } else {
            // Brands without a branch here go to IntentUtils.toSettings, including one that
            // checkBackgroundSetting does handle.
            IntentUtils.toSettings(context);
        }
    }

    /**
     * 检查手机后台设置
     * 返回所有要设置的列表，依次为：标题、内容、各步骤的包名、路径
     */
    public static ListContent<String> checkBackgroundSetting(Context context,String appName) {
        // Items are appended in the order title, message, package, activity. Branches that find no
        // reachable page add only the title and message, or the package without an activity.
        ListContent<String> content = new ListContent<>();
        String msg;
        if (isHuawei()) {
            // The four candidate pages are tried with isCanGo in this order, so a page that
            // resolves but is guarded by a known permission is skipped in favour of the next. If
            // none passes, the last branch names the boot-start page without checking it.
            if (isCanGo(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")) {
                content.add("后台运行权限");
                // %1s is a string with a minimum width of 1, so any non-empty app name is inserted
                // unchanged.
                msg = "点击确定\n\n选择 %1s ->手动管理->打开允许后台活动\n\n" +
                        "如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。";
                content.add(String.format(msg,appName));
                content.add("com.huawei.systemmanager");
                content.add("com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            } else if (isCanGo(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.appcontrol.activity.StartupAppControlActivity")) {
                content.add("后台运行权限");
                msg = "点击确定\n\n" +
                        "选择 %1s ->手动管理->打开允许后台活动\n\n" +
                        "如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。";
                content.add(String.format(msg,appName));
                content.add("com.huawei.systemmanager");
                content.add("com.huawei.systemmanager.startupmgr.appcontrol.activity.StartupAppControlActivity");
            } else if (isCanGo(context, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")) {
                content.add("锁屏清理应用白名单");
                msg = "点击确定\n\n" +
                        "选择 %1s ->关闭锁屏清理\n\n" +
                        "如果允许锁屏清理，将会导致锁屏的情况下被清理，将会导致 %2s 处于锁屏状态下导致巡护记录异常、距离不准确、轨迹无法记录等问题";
                // The template has two placeholders, so the name is passed twice.
                content.add(String.format(msg,appName,appName));
                content.add("com.huawei.systemmanager");
                content.add("com.huawei.systemmanager.optimize.process.ProtectActivity");
            } else if (isCanGo(context, "com.huawei.systemmanager", "com.huawei.systemmanager.mainscreen.MainScreenActivity")) {
                content.add("后台运行权限");
                msg = "点击确定\n\n选择 应用启动管理 ->  %1s ->手动管理->打开允许后台活动\n\n如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。";
                content.add(String.format(msg,appName));
                content.add("com.huawei.systemmanager");
                content.add("com.huawei.systemmanager.mainscreen.MainScreenActivity");
            } else {
                content.add("后台运行权限");
                msg = "点击确定\n\n" +
                        "选择 %1s ->手动管理->打开允许后台活动\n\n" +
                        "如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。";
                content.add(String.format(msg,appName));
                content.add("com.huawei.systemmanager");
                content.add("com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            }
        } else if (isXiaomi()) {
            // Only resolution is checked here, not the activity's permission as isCanGo does. If
            // the page is missing, the auto-start page is named without checking.
            if (checkExist(context, "com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity")) {
                content.add("后台配置");
                msg = "点击确定\n\n" +
                        "选择 %1s ->省电策略->无限制\n\n" +
                        "如果后台限制措施，将会导致 %1s 处于后台的功能被限制使用，可能会导致巡护记录异常、距离不准确、轨迹无法记录等问题";
                // Both placeholders are %1s, so only the first argument is read and String.format
                // ignores the second.
                content.add(String.format(msg,appName,appName));
                content.add("com.miui.powerkeeper");
                content.add("com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity");
            } else {
                content.add("后台运行权限");
                content.add("请允许后台运行\n\n如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。");
                content.add("com.miui.securitycenter");
                content.add("com.miui.permcenter.autostart.AutoStartManagementActivity");
            }
        } else if (isOPPO()) {
            // Only the title and message are added for this brand, so the numbered steps in the
            // message are the user's only guide.
            content.add("后台运行权限");
            msg = "请允许 %1s 后台运行,点击确定进入设置\n\n" +
                    "1、选择电池\n" +
                    "2、关闭省电模式(使用正常模式)\n" +
                    "3、关闭智能耗电保护\n" +
                    "4、点击自定义耗电保护\n" +
                    "5、选择 %2s \n" +
                    "6、选择允许后台运行\n\n" +
                    "如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。";
            content.add(String.format(msg,appName,appName));
        } else if (isVIVO()) {
            content.add("后台运行权限");
            msg = "请允许 %1s 后台运行,点击确定进入设置\n\n" +
                    "1、关闭省电模式(使用正常模式)\n" +
                    "2、后台耗电管理(或点击后台高耗电进入)\n" +
                    "3、允许 %2s 后台高耗电(打开 %3s 开关)\n\n" +
                    "如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。";
            content.add(String.format(msg,appName,appName,appName));

            // There are three outcomes: the power-saving activity with its package; the security
            // package alone, which toListContentIntent opens by its launcher intent; or neither,
            // leaving just the title and message.
            if (checkExist(context, "com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity")) {
                content.add("com.iqoo.powersaving");
                content.add("com.iqoo.powersaving.PowerSavingManagerActivity");
            } else if (checkExist(context, "com.iqoo.secure")) {
                content.add("com.iqoo.secure");
            }
        } else if (isMeizu()) {
            content.add("后台运行权限");
            content.add("请允许后台运行\n\n如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。");
            // The package is added only if it has a launcher activity, so a device without it gets
            // just the title and message.
            if (checkExist(context, "com.meizu.safe")) {
                content.add("com.meizu.safe");
            }
        } else if (isSamsung()) {
            content.add("后台运行权限");
            content.add("请允许后台运行\n\n如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。");
            // The mainland-China package is preferred, and the other is added only when the first
            // has no launcher activity.
            if (checkExist(context, "com.samsung.android.sm_cn")) {
                content.add("com.samsung.android.sm_cn");
            } else if (checkExist(context, "com.samsung.android.sm")) {
                content.add("com.samsung.android.sm");
            }
        } else if (isSmartisan()) {
            content.add("后台运行权限");
            content.add("请允许后台运行\n\n如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。");
            if (checkExist(context, "com.smartisanos.security")) {
                content.add("com.smartisanos.security");
            }
        } else if (isLeTV()){
            content.add("后台运行权限");
            content.add("请允许后台运行\n\n如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。");
            if (checkExist(context, "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")) {
                content.add("com.letv.android.letvsafe");
                content.add("com.letv.android.letvsafe.AutobootManageActivity");
            }
        } else if (isOnePlus()){
            content.add("后台运行权限");
            msg = "点击确定\n\n智能后台管理 -> 打开 %s 开关运行后台运行\n\n" +
                    "如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。";
            content.add(String.format(msg,appName));
            // The background-management page is named only if it resolves; otherwise the list
            // holds just the title and message.
            if (checkExist(context, "com.oneplus.security","com.oneplus.security.cleanbackground.view.ManageBackgroundAppListActivity")) {
                content.add("com.oneplus.security");
                content.add("com.oneplus.security.cleanbackground.view.ManageBackgroundAppListActivity");
            }
        } else {
            content.add("后台运行权限");
            // An unrecognised brand gets a message saying the phone model could not be identified,
            // and no target page.
            content.add("无法识别手机型号！\n\n请允许后台运行\n\n如果没有开启后台运行权限，将可能导致巡护记录异常、距离不准确、轨迹无法记录等问题。");
        }
        return content;
    }

    /**
     * 创建确定对话框用于点击前往设置
     */
    public static AlertDialog createConfirmDialog(Context context,String title, String message, String positiveButton, DialogInterface.OnClickListener listener) {
        // show() both displays the dialog and returns it, so callers receive a dialog that is
        // already visible.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, listener).setCancelable(false).show();
    }

    /**
     * A package that is not installed has no launch intent; a toast is shown instead.
     */
    private static void showActivity(Context context, @NonNull String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Toast.makeText(context,"无法跳转设置失败，请自行前往设置",Toast.LENGTH_SHORT).show();
            return;
        }
        showActivity(context,intent);
    }

    /**
     * There is no try/catch here, so a start failure propagates to the caller. The go…Setting
     * methods rely on this to move to a fallback.
     */
    private static void showActivity(Context context,Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Failures are caught and reported with a toast, so the caller cannot tell whether the start
     * worked.
     */
    private static void showActivity(Context context,@NonNull String packageName, @NonNull String activityDir) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName,activityDir));
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showActivity(context,intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context,"无法跳转设置失败，请自行前往设置",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 检查是否存在锁屏清理配置
     */
    public static boolean checkExistLockScreenClearApp(Context context) {
        // Only the brand matched by isHuawei has this page; every other brand returns false.
        if (isHuawei()) {
            return checkHuaweiExist(context);
        }
        return false;
    }

    public static boolean checkHuaweiExist(Context context) {
        return checkExist(context, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
    }

    /**
     * 检查是否有应用（包名）
     */
    public static boolean checkExist(Context context, @NonNull String packageName) {
        // This uses the package's launcher intent, so an installed package with no launcher
        // activity still counts as missing.
        return checkExist(context,context.getPackageManager().getLaunchIntentForPackage(packageName));
    }

    /**
     * 检查是否有应用（包名/类目录）
     */
    public static boolean checkExist(Context context, @NonNull String packageName, @NonNull String activityDir) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return checkExist(context,intent);
    }

    /**
     * 检查是否有应用（根据Intent）
     */
    public static boolean checkExist(Context context,Intent intent) {
        // 未安装的包没有启动Intent
        if (intent == null) return false;
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category, which
        // startActivity requires for implicit intents.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos == null || resolveInfos.isEmpty()) return false;

        return true;
    }

    /**
     * 是否能够前往该页面且不能有系统权限问题（是否有权限，是否能跳转页面）
     */
    public static boolean isCanGo(Context context, @NonNull String packageName, @NonNull String activityDir) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName,activityDir));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return isCanGo(context,intent);
    }

    /**
     * 是否能够前往该页面且不能有系统权限问题（是否有权限，是否能跳转页面）
     */
    public static boolean isCanGo(Context context, Intent intent) {
        // Each caller passes a freshly built explicit component intent.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos == null || resolveInfos.isEmpty()) return false;

        for (ResolveInfo resolveInfo : resolveInfos) {
            // Activities that declare no permission pass. One with a permission fails only when
            // the package manager knows that permission. For example, a page guarded by a
            // permission the system defines returns false, while a permission name it cannot find
            // gives -1 and the loop moves on.
            if (!TextUtils.isEmpty(resolveInfo.activityInfo.permission)) {
                int permissionLevel = checkPermissionLevel(context,resolveInfo.activityInfo.permission);
                // 页面要求的权限存在即视为无法前往
                if (permissionLevel != -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查权限级别，权限不存在时返回 -1
     */
    public static int checkPermissionLevel(Context context, String permission) {
        // -1 stays when the permission is not found, and isCanGo reads that as no restriction.
        int protectionLevel = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
            // From API 28, getProtection returns only the base level, while older releases read
            // the raw field, which can also carry flag bits. isCanGo only compares the result with
            // -1, so either form works there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                protectionLevel = permissionInfo.getProtection();
            } else {
                protectionLevel = permissionInfo.protectionLevel;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return protectionLevel;
    }

    public static boolean isHuawei(){
        if (Build.BRAND == null){
            return false;
        }else {
            // Two brand strings count as this brand. toLowerCase uses the default locale.
            return Build.BRAND.toLowerCase().equals("huawei") || Build.BRAND.toLowerCase().equals("honor");
        }
    }

    public static boolean isXiaomi(){
        // Each brand check compares the whole lower-cased Build.BRAND, so a brand string with any
        // extra text does not match.
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("xiaomi");
    }

    public static boolean isOPPO(){
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("oppo");
    }

    public static boolean isVIVO(){
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("vivo");
    }

    public static boolean isMeizu(){
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("meizu");
    }

    public static boolean isSamsung(){
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("samsung");
    }

    public static boolean isLeTV(){
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("letv");
    }

    public static boolean isOnePlus(){
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("oneplus");
    }

    public static boolean isSmartisan(){
        return Build.BRAND != null && Build.BRAND.toLowerCase().equals("smartisan");
    }

    /**
     * 后台运行权限
     * 点击, 选择本应用 →手动管理→ 打开允许后台活动
     */
    private static void goHuaweiSetting(Context context) {
        try {
            // The three-argument showActivity catches a failure itself, so this one starts the
            // intent directly and lets the failure reach the fallback.
            showActivity(context,new Intent().setComponent(new ComponentName("com.huawei.systemmanager","com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            // This runs only when the first start throws, and this overload reports its own
            // failure with a toast.
            showActivity(context,"com.huawei.systemmanager","com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        }
    }

    /**
     * 锁屏清理应用白名单
     * 点击, 选择本应用 →关闭锁屏清理
     */
    public static void goHuaweiSettingClearLockApp(Context context) {

        try {
            // The pattern is the same as goHuaweiSetting: the Intent overload lets a failure reach
            // the catch, whose fallback opens the manager's main screen.
            showActivity(context,new Intent().setComponent(new ComponentName("com.huawei.systemmanager","com.huawei.systemmanager.optimize.process.ProtectActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            showActivity(context,"com.huawei.systemmanager","com.huawei.systemmanager.mainscreen.MainScreenActivity");
        }
    }

    private static void goXiaomiSetting(Context context) {
        // The page is checked before it is started, so the fallback is chosen when the page is
        // missing rather than on an exception.
        if (checkExist(context, "com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity")) {
            showActivity(context, "com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
        } else {
            showActivity(context, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        }
    }

    /**
     * Each fallback package is tried only when starting the previous one throws. Its launch intent
     * is started directly, so a package that is not installed (a null intent) throws too.
     */
    private static void goOPPOSetting(Context context) {
        try {
            showActivity(context,context.getPackageManager().getLaunchIntentForPackage("com.coloros.phonemanager"));
        } catch (Exception e1) {
            try {
                showActivity(context,context.getPackageManager().getLaunchIntentForPackage("com.oppo.safe"));
            } catch (Exception e2) {
                try {
                    showActivity(context,context.getPackageManager().getLaunchIntentForPackage("com.coloros.oppoguardelf"));
                } catch (Exception e3) {
                    // The last candidate uses the package overload, which shows a toast instead of
                    // throwing when there is no launch intent.
                    showActivity(context,"com.coloros.safecenter");
                }
            }
        }
    }

    private static void goVIVOSetting(Context context) {
        // The package overload shows a toast if the package has no launcher intent.
        showActivity(context,"com.iqoo.secure");
    }

    private static void goMeizuSetting(Context context) {
        showActivity(context,"com.meizu.safe");
    }

    /**
     * The mainland-China package is tried first. The other package is used only if starting the
     * first one throws, as it does when that package is not installed.
     */
    private static void goSamsungSetting(Context context) {
        try {
            showActivity(context,context.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm_cn"));
        } catch (Exception e) {
            showActivity(context,"com.samsung.android.sm");
        }
    }

    private static void goLetvSetting(Context context) {
        // A missing activity is caught inside showActivity and reported with a toast.
        showActivity(context,"com.letv.android.letvsafe","com.letv.android.letvsafe.AutobootManageActivity");
    }

    private static void goSmartisanSetting(Context context) {
        showActivity(context,"com.smartisanos.security");
    }
}
