package gov.zenvirio.fabric.application.task;

import java.io.Serializable;

/**
 * The abstract result of a function executed on the <i>Fabric</i> network.
 */
public abstract class Result implements Serializable{
	/**
	 * Serializable because Task writes its result with writeObject.
	 */
	private static final long serialVersionUID = 1L;
}
