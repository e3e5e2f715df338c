package com.solvitec.solvitec;

import com.zendebex.layout.MacroStep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimerTask;

/**
 * Either toggles the command at once or plays back its stored delayed steps in order on the task's
 * thread.
 */
final class ScheduledSendTask extends TimerTask {
    private ControlManager controlManager;
    private final String command;
    private final boolean isCommand;

    ScheduledSendTask(ControlManager controlManager, boolean isCommand, String command) {
        this.controlManager = controlManager;
        this.isCommand = isCommand;
        this.command = command;
    }

    public final void run() {
        if (this.isCommand) {
            this.controlManager.sendCommand(this.command);
            return;
        }
        // Runs each delayed step of the command, waiting the given milliseconds before it
        try {
            // A command with no entry in macros does nothing. Each step's delay is parsed as
            // milliseconds; a non-numeric delay throws NumberFormatException, which is
            // not caught here.
            ArrayList arrayList = (ArrayList) this.controlManager.macros.get(this.command);
            if (arrayList != null) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    MacroStep step = (MacroStep) it.next();
                    String body = step.getCommand();
                    Thread.sleep(Integer.valueOf(step.getDelay()));
                    this.controlManager.sendCommand(body);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
