/*
 * Runnable that refreshes the volume service only when its dial view is not pressed, so a touch in
 * progress is not interrupted.
 */
package evderix.finevolumev2;

final class DialPressCheckRunnable
  implements Runnable
{
  final VolumeService service;

  DialPressCheckRunnable(VolumeService service)
  {
    this.service = service;
  }

  public final void run()
  {
    if (!this.service.dialView.isPressed())
      VolumeService.refresh(this.service);
  }
}
