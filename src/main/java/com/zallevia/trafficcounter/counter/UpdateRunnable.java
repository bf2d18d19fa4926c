/*
 * Running it starts a new StartupCountTask for the held UpdateService, executed with an empty
 * argument array.
 */
package com.zallevia.trafficcounter.counter;

final class UpdateRunnable implements Runnable
{
    final UpdateService service;

    UpdateRunnable(UpdateService service)
    {
        this.service = service;
    }

    @Override
    public final void run()
    {
        new StartupCountTask(service).execute(new Void[0]);
    }
}
