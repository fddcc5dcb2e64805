package evderix.finevolumev2;

import android.content.DialogInterface;

final class NeutralClickListener
  implements DialogInterface.OnClickListener
{
  final MainVolumeActivity activity;

  NeutralClickListener(MainVolumeActivity paramMainVolumeActivity)
  {
    this.activity = paramMainVolumeActivity;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
