/*
 * Posted by BackupService after its delay; creates and executes a BackupTask for that service.
 */
package com.zallevia.trafficcounter.counter;

final class BackupStarter implements Runnable {
	final BackupService service;
	BackupStarter(BackupService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		new BackupTask(service).execute();
	}
}
