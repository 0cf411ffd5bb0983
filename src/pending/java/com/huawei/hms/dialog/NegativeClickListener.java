/*
 * Handles the negative button: it records the click with DialogTracker and then cancels the owning
 * dialog, instead of calling notifyNegative directly.
 */
package com.huawei.hms.dialog;

import android.content.DialogInterface;

import com.growingio.android.sdk.track.DialogTracker;

class NegativeClickListener
  implements DialogInterface.OnClickListener
{
  final AbstractDialog dialog;

  NegativeClickListener(AbstractDialog paramAbstractDialog)
  {
    this.dialog = paramAbstractDialog;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    DialogTracker.onClick(paramDialogInterface, paramInt);
    this.dialog.cancel();
  }
}
