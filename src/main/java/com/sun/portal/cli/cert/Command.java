package com.sun.portal.cli.cert;

/**
 * A certadmin menu command.
 */
public interface Command {

    /**
     * Runs the command.
     * @param cntx JSS context.
     * @return true when the command succeeded.
     */
    public boolean execute(JSSContext cntx);
}
