/*
 * Base for simple two-button alert dialogs: subclasses supply the title, message and button texts,
 * and show() builds and displays the dialog over an activity. Button, cancel and key listener
 * objects hold a reference back to the dialog and route events into it. A positive click ends in
 * notifyPositive; a negative click cancels the dialog.
 */
package com.huawei.hms.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

import com.growingio.android.sdk.track.DialogTracker;
import com.huawei.hms.support.log.HMSLog;

public abstract class AbstractDialog
{
  private Activity activity;
  private AlertDialog dialog;
  private DialogListener listener;

  /**
   * Returns 0 for a null context or when the style resource does not exist, since getIdentifier
   * yields 0 for an unknown name.
   */
  private static int getEmuiThemeId(Context paramContext)
  {
    if (paramContext == null)
      return 0;
    return paramContext.getResources().getIdentifier("androidhwext:style/Theme.Emui", null, null);
  }

  protected AlertDialog createDialog(Activity paramActivity)
  {
    // The builder uses the stored activity and getDialogStyle(); each text that is null leaves
    // that part out, so a null negative text gives a dialog without a negative button.
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity(), getDialogStyle());
    String str1 = getTitle(paramActivity);
    if (str1 != null)
      localBuilder.setTitle(str1);
    String str2 = getMessage(paramActivity);
    if (str2 != null)
      localBuilder.setMessage(str2);
    String str3 = getPositiveText(paramActivity);
    if (str3 != null)
      localBuilder.setPositiveButton(str3, new PositiveClickListener(this));
    String str4 = getNegativeText(paramActivity);
    if (str4 != null)
      localBuilder.setNegativeButton(str4, new NegativeClickListener(this));
    return localBuilder.create();
  }

  public void show(Activity paramActivity, DialogListener paramDialogListener)
  {
    // The activity and listener are stored before the check, so the notify methods use this
    // listener even when nothing is shown.
    this.activity = paramActivity;
    this.listener = paramDialogListener;
    if ((this.activity == null) || (this.activity.isFinishing()))
    {
      HMSLog.d("AbstractDialog", "In show, The activity is null or finishing.");
      return;
    }
    this.dialog = createDialog(this.activity);
    // Outside taps cannot cancel the dialog.
    this.dialog.setCanceledOnTouchOutside(false);
    this.dialog.setOnCancelListener(new CancelListener(this));
    this.dialog.setOnKeyListener(new KeyListener(this));
    this.dialog.show();
    DialogTracker.onShow();
  }

  /**
   * Before a successful show() there is no dialog, so cancel() and dismiss() do nothing.
   */
  public void cancel()
  {
    if (this.dialog != null)
      this.dialog.cancel();
  }

  public void dismiss()
  {
    if (this.dialog != null)
      this.dialog.dismiss();
  }

  protected void notifyNegative()
  {
    if (this.listener != null)
      this.listener.onNegative(this);
  }

  protected void notifyPositive()
  {
    if (this.listener != null)
      this.listener.onPositive(this);
  }

  protected Activity getActivity()
  {
    return this.activity;
  }

  protected abstract String getMessage(Context paramContext);

  protected abstract String getNegativeText(Context paramContext);

  protected abstract String getPositiveText(Context paramContext);

  protected abstract String getTitle(Context paramContext);

  // Theme 0 leaves the EMUI theme in effect; otherwise fall back to theme 3 (Holo light)
  protected int getDialogStyle()
  {
    // Both conditions must hold: for example, with the EMUI style present but SDK 15 the result is
    // 3.
    if ((getEmuiThemeId(this.activity) != 0) && (Build.VERSION.SDK_INT >= 16))
      return 0;
    return 3;
  }

  public static abstract interface DialogListener
  {
    public abstract void onNegative(AbstractDialog paramAbstractDialog);

    public abstract void onPositive(AbstractDialog paramAbstractDialog);
  }
}
