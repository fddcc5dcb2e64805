/*
 * Click handler in the volume service that opens the main activity in a new task, using the
 * service's base context to build the intent.
 */
package evderix.finevolumev2;

import android.content.Intent;
import android.view.View;

final class OpenMainActivityClickListener
  implements View.OnClickListener
{
  final VolumeService service;

  OpenMainActivityClickListener(VolumeService service)
  {
    this.service = service;
  }

  public final void onClick(View v)
  {
    // FLAG_ACTIVITY_NEW_TASK is needed when starting from a service
    Intent intent = new Intent(this.service.getBaseContext(), MainVolumeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The intent is started through the application object, not the service itself, which carries
    // no activity task of its own.
    this.service.getApplication().startActivity(intent);
  }
}
