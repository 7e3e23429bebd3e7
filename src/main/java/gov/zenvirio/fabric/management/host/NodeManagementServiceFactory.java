/*
 * Keeps one replaceable factory that LocalHost's constructor asks for its node management service;
 * the default builds a DeployedNodeManagementService, and setInstance changes what later
 * constructions receive.
 */
package gov.zenvirio.fabric.management.host;

import java.io.IOException;

abstract class NodeManagementServiceFactory
{
	private static NodeManagementServiceFactory instance = new NodeManagementServiceFactory()
	{
		@Override
		NodeManagementService create(LocalHost parent) throws IOException
		{
			return new DeployedNodeManagementService(parent);
		}
	};
	
	abstract NodeManagementService create(LocalHost parent) throws IOException;
	
	static void setInstance(NodeManagementServiceFactory factory)
	{
		instance = factory;
	}
	
	public static NodeManagementServiceFactory getInstance()
	{
		return instance;
	}
}
