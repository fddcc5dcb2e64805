/*
 * Dialog button handler that finishes the main activity when GlobalState reports no donate
 * package, and otherwise runs GlobalState's unlock check instead.
 */
package evderix.finevolumev2;

import android.content.DialogInterface;

final class ToggleOrExitClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  ToggleOrExitClickListener(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    GlobalState localGlobalState = (GlobalState)this.activity.getApplicationContext();
    // The two outcomes exclude each other: the activity stays open whenever the unlock check is
    // run.
    if (!localGlobalState.hasDonatePackage())
      this.activity.finish();
    else
      localGlobalState.checkUnlock();
  }
}
