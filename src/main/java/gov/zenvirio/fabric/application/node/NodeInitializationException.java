/*
 * Unchecked exception that carries only a message, for failures while setting up a node.
 */
package gov.zenvirio.fabric.application.node;

public class NodeInitializationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NodeInitializationException(String msg) {
        super(msg);
    }
}
