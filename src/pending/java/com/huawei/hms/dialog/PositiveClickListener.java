/*
 * Handles the positive button: it records the click with DialogTracker and then calls
 * notifyPositive, which forwards to the dialog's listener when one is set.
 */
package com.huawei.hms.dialog;

import android.content.DialogInterface;

import com.growingio.android.sdk.track.DialogTracker;

class PositiveClickListener
  implements DialogInterface.OnClickListener
{
  final AbstractDialog dialog;

  PositiveClickListener(AbstractDialog paramAbstractDialog)
  {
    this.dialog = paramAbstractDialog;
  }

  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    DialogTracker.onClick(paramDialogInterface, paramInt);
    this.dialog.notifyPositive();
  }
}
