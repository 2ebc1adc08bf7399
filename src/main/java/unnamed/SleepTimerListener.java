/*
 * On each timer tick, stops PlayerService once the sleep time has passed since the recorded start.
 * For example, 30 minutes stops it after 1,800,000 ms. A sleep time of 0 or less never stops it.
 */
package unnamed;

import valmefen.babystory.activity.PlayerService;

public class SleepTimerListener extends TickListener {

	final PlayerService service;
	
	public SleepTimerListener(PlayerService service) {
		this.service = service;
	}

	@Override
	public void onTick(int count) {
		System.out.println("onTimerAlarm:" + count);
		synchronized (service) {
			if (PlayerService.sleepMinutesOf(service) > 0
					&& System.currentTimeMillis()
							- PlayerService.sleepStartTimeOf(service) >= PlayerService.sleepMinutesOf(service) * 60 * 1000) {
				service.stopSelf();
			}
		}
	}

}
