/*
 * Runs runtime-permission requests through a headless, retained fragment. A caller gets a helper
 * from either from method, sets the permissions and a request code, then calls request. The
 * provider finds or adds the PermissionFragment tagged TAG in the host's fragment manager the
 * first time it is needed. If every permission already passes hasPermission, the listener is told
 * at once that all are granted. Otherwise the fragment asks the system, and the result returns
 * through a callback to onRequestPermissionsResult, which splits the permissions into granted and
 * denied. The manifest's requested permissions are read once into a static list that every helper
 * shares.
 */
package com.belribex.commons.base;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PermissionHelper {
    private static final String TAG = PermissionHelper.class.getSimpleName();
    /**
     * Filled on the first denial and then shared by every instance. When the package lookup fails
     * it holds an empty list and is not reloaded.
     */
    private static List<String> cachedPermissions;
    public String[] permissions;
    /**
     * This is compared with the code carried by the result, to pick out this helper's results. It
     * stays 0 unless setRequestCode is called.
     */
    public short requestCode;
    /**
     * Request and the result handler both reach the single PermissionFragment of the host's
     * fragment manager through this provider.
     */
    private Provider<PermissionFragment> provider;
    private PermissionListener listener;

    private PermissionHelper(Fragment fragment) {
        // The child fragment manager is used, so the helper fragment sits under this fragment
        // rather than under its activity.
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        // Only the manager is captured here. The fragment is found or added on the first get, and
        // the lookup is synchronized so that concurrent first calls on one provider add only one
        // fragment.
        this.provider = new Provider<PermissionFragment>() {
            private PermissionFragment fragment;

            @Override
            public final PermissionFragment get() {
                return getFragment();
            }

            private synchronized PermissionFragment getFragment() {
                if (this.fragment == null)
                    this.fragment = PermissionHelper.getPermissionFragment(fragmentManager);
                return this.fragment;
            }
        };
    }

    private PermissionHelper(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        this.provider = new Provider<PermissionFragment>() {
            private PermissionFragment fragment;

            @Override
            public final PermissionFragment get() {
                return getFragment();
            }

            private synchronized PermissionFragment getFragment() {
                if (this.fragment == null)
                    this.fragment = PermissionHelper.getPermissionFragment(fragmentManager);
                return this.fragment;
            }
        };
    }

    public static PermissionHelper from(FragmentActivity activity) {
        return new PermissionHelper(activity);
    }

    public static PermissionHelper from(Fragment fragment) {
        return new PermissionHelper(fragment);
    }

    public final PermissionHelper setRequestCode(short requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public final PermissionHelper setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Throws for null or empty permissions. If the helper fragment has no context yet, nothing
     * happens: the listener is neither stored nor called.
     */
    public final void request(PermissionListener listener) {
        boolean needsRequest;
        if (this.permissions == null || this.permissions.length == 0) {
            throw new IllegalArgumentException("permissions can not be null or empty");
        }
        Fragment permissionFragment = this.provider.get();
        Context context = permissionFragment.getContext();
        if (context != null) {
            String[] requested = this.permissions;
            int length = requested.length;
            int i = 0;
            // The loop stops at the first permission that is not held. For example, with three
            // permissions and the second missing, it stops at i = 1 with needsRequest true, and
            // all three permissions are then requested, not only the missing one.
            while (true) {
                if (i >= length) {
                    needsRequest = false;
                    break;
                } else if (!hasPermission(context, requested[i])) {
                    needsRequest = true;
                    break;
                } else {
                    i++;
                }
            }
            // The listener is stored before the request so that the asynchronous result can reach
            // it. A later request on the same helper replaces it.
            this.listener = listener;
            if (needsRequest) {
                this.provider.get().requestPermissionsWithCallback(this.permissions, this.requestCode, new PermissionCallback() {
                    @Override
                    public final void onResult(int requestCode, String[] permissions, int[] grantResults) {
                        PermissionHelper.this.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                });
            } else {
                // Every permission is already held, so onGranted is called synchronously with the
                // full list and onDenied is not called.
                listener.onGranted(Arrays.asList(this.permissions));
            }
        }
    }

    /**
     * Starts from the platform permission check. For the one brand named below on API 23+, a grant
     * whose permission maps to an app op is decided by that op's mode instead, so the op must be
     * MODE_ALLOWED. Below API 23, a grant is checked again through PermissionChecker with this
     * process's pid and uid.
     */
    private static boolean hasPermission(Context context, String permission) {
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        // On Xiaomi devices the app op is checked as well
        if (granted && "Xiaomi".equalsIgnoreCase(Build.BRAND) && Build.VERSION.SDK_INT >= 23) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String permissionToOp = AppOpsManager.permissionToOp(permission);
            // Permissions with no app op fall through to the ordinary result.
            if (!TextUtils.isEmpty(permissionToOp)) {
                return appOpsManager.checkOp(permissionToOp, android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
            }
        }
        if (!granted || Build.VERSION.SDK_INT >= 23) {
            return granted;
        } else {
            return PermissionChecker.checkPermission(context, permission, android.os.Process.myPid(), android.os.Process.myUid(), context.getPackageName()) == PermissionChecker.PERMISSION_GRANTED;
        }
    }

    /** The permission dialog's confirm: opens this app's page of the system settings, where denied permissions are granted. */
    public static void onPermissionConfirmed(Context context) {
        // The package URI points at this app's own details page. FLAG_ACTIVITY_NEW_TASK allows a
        // context that is not an activity to start it.
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Returns the permissions that fail hasPermission, in input order. The list is empty when
     * every permission is held or none are given.
     */
    public static List<String> getDeniedPermissions(Context context, String... permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    // Splits the results into granted and denied permissions and reports them to the listener
    private void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results carrying any other request code are ignored.
        if (requestCode == this.requestCode) {
            List<String> onGranted = new ArrayList<>();
            List<Pair<String, Boolean>> onDenied = new ArrayList<>();
            if (this.listener != null) {
                int len = permissions.length;
                // Walks permissions and grantResults by the same index, so each result belongs to
                // the permission at its position.
                for (int i = 0; i < len; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];

                    if (grantResult == PackageManager.PERMISSION_GRANTED)
                        onGranted.add(permission);
                    else {
                        Fragment permissionFragment = this.provider.get();
                        // neverAskAgain is the negation of shouldShowRequestPermissionRationale(permission) and is true when mHost is
                        // null.
                        boolean neverAskAgain = !permissionFragment.shouldShowRequestPermissionRationale(permission);
                        // A denial for which the system would no longer show a rationale comes out
                        // as (permission, true).
                        onDenied.add(new Pair<>(permission, neverAskAgain));
                    }
                }
                if (!onGranted.isEmpty()) {
                    new StringBuilder("onPermissionGranted: ").append(onGranted);

                    // Granted and denied permissions are reported in separate calls, granted
                    // first, and each call is made only when its list is non-empty. A mixed result
                    // fires both calls.
                    this.listener.onGranted(onGranted);
                }
                if (!onDenied.isEmpty()) {
                    new StringBuilder("onPermissionDenied: ").append(onDenied);

                    this.listener.onDenied(onDenied);

                    // The context comes from the helper fragment. If it is null, the list stays
                    // empty, and every denied permission below is then logged.
                    if (cachedPermissions == null) {
                        Fragment permissionFragment = this.provider.get();
                        cachedPermissions = getRequestedPermissions(permissionFragment.getContext());
                    }
                    for (Pair<String, Boolean> pair : onDenied) {
                        // A denied permission that the manifest does not declare is logged as a
                        // likely omission, because the system refuses undeclared permissions
                        // without asking the user.
                        if (!cachedPermissions.contains(pair.first)) {
                            Log.e(TAG, "Waring: You may have omitted " + pair.first + " in manifest");
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the fragment already tagged TAG, so helpers on the same host share it. Otherwise it
     * adds a fragment with no view and commits immediately, allowing state loss, so the fragment
     * is attached before the caller uses it.
     */
    private static PermissionFragment getPermissionFragment(FragmentManager fragmentManager) {
        PermissionFragment permissionFragment = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
        if (permissionFragment == null) {
            permissionFragment = new PermissionFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction().add(permissionFragment, TAG);
            com.growingio.android.sdk.b.g.ʽ(permissionFragment);
            transaction.commitNowAllowingStateLoss();
        }
        return permissionFragment;
    }

    /**
     * Returns an unmodifiable list of the manifest's requested permissions. A new empty list is
     * returned when the context is null, the package is not found or nothing is declared.
     */
    private static List<String> getRequestedPermissions(Context context) {
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                String[] requestedPermissions = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (requestedPermissions != null && requestedPermissions.length > 0) {
                    return Collections.unmodifiableList(Arrays.asList(requestedPermissions));
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return new ArrayList<>();
    }

    /**
     * In onDenied, each permission is paired with true when the system will no longer show a
     * rationale for it.
     */
    public interface PermissionListener {
        void onGranted(List<String> grantedPermissions);

        void onDenied(List<Pair<String, Boolean>> deniedPermissions);
    }

    @FunctionalInterface
    interface Provider<V> {
        V get();
    }

    interface PermissionCallback {
        void onResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * A fragment with no view that sends the system request and passes the result on through its
     * stored callback.
     */
    public static final class PermissionFragment extends Fragment {
        private PermissionCallback callback;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment is retained across configuration changes, so the same instance, still
            // holding its callback, receives the result after a rotation.
            setRetainInstance(true);
        }

        @Override
        public final void onResume() {
            com.growingio.android.sdk.b.g.ˈ(this);
            super.onResume();
        }

        @Override
        public final void onPause() {
            com.growingio.android.sdk.b.g.ʼ();
            super.onPause();
        }

        public final void requestPermissionsWithCallback(String[] permissions, int requestCode, PermissionCallback callback) {
            // Only the latest callback is kept. A second request made before the first result
            // arrives sends both results to the newer callback.
            this.callback = callback;
            super.requestPermissions(permissions, requestCode);
        }

        @Override
        public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // A result that arrives with no callback set is dropped.
            if (this.callback != null) {
                this.callback.onResult(requestCode, permissions, grantResults);
            }
        }

        @Override
        public final void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            com.growingio.android.sdk.b.g.ʼ(this, hidden);
        }

        @Override
        public final void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            com.growingio.android.sdk.b.g.ʻ(this, isVisibleToUser);
        }
    }
}
