package com.sysavio.workflow.message.command;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * A command that works on the message of the command it wraps, then lets that command run.
 */
public class CompositeCommand implements ICommand {

    protected final ICommand command;
    protected final WorkflowMessage message;

    public CompositeCommand(ICommand command) {
        this.command = command;
        this.message = command.getMessage();
    }

    @Override
    public WorkflowMessage getMessage() {
        return message;
    }

    @Override
    public WorkflowMessage execute() {
        return command.execute();
    }
}
