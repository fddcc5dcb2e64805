package evderix.finevolumev2;

import android.content.Intent;
import android.view.View;

/**
 * View click listener that starts the main activity from the service.
 */
final class OpenMainActivityClickListener
  implements View.OnClickListener
{
  final VolumeService service;

  OpenMainActivityClickListener(VolumeService paramVolumeService)
  {
    this.service = paramVolumeService;
  }

  public final void onClick(View paramView)
  {
    // 268435456 = FLAG_ACTIVITY_NEW_TASK, needed when starting from a service
    Intent localIntent = new Intent(this.service.getBaseContext(), MainVolumeActivity.class);
    localIntent.addFlags(268435456);
    this.service.getApplication().startActivity(localIntent);
  }
}
