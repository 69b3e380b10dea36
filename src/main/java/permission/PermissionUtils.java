/*
 * Wraps AndPermission runtime requests for one context. requestPermission asks for a set of
 * permissions and reports to one of two callbacks. showSettingDialog lists given permissions and
 * offers to open the app's permission settings.
 */
package permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtils {
    private final Context context;

    public PermissionUtils(Context context) {
        this.context = context;
    }

    /**
     * 申请权限，全部通过时 granted，否则 denied
     */
    public void requestPermission(Action<List<String>> granted, Action<List<String>> denied, String... permissions) {
        AndPermission.with(context).runtime().permission(permissions).onGranted(granted).onDenied(denied).start();
    }

    /**
     * 提示去设置中打开被拒绝的权限
     */
    public void showSettingDialog(List<String> permissions) {
        // Turns permission names into readable labels, one per line, under the message.
        String names = TextUtils.join("\n", Permission.transformText(context, permissions));
        // Not cancelable, so the user must press a button; the negative button has no listener and
        // only closes the dialog.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("请在设置中打开以下权限：\n" + names)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AndPermission.with(context).runtime().setting().start();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
