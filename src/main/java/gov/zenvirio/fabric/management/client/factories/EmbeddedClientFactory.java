/*
 * Creates an embedded client, waits until its thread resources reach the requested count within
 * the timeout, and closes the client if waiting fails.
 */
package gov.zenvirio.fabric.management.client.factories;

import gov.zenvirio.fabric.application.client.factories.LocalClientFactory;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.management.client.EmbeddedClient;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class EmbeddedClientFactory implements LocalClientFactory {
	
	@Override
	public EmbeddedClient create(ApplicationSettings settings, int minThreads, long timeout) 
			throws InterruptedException, TimeoutException, IOException {
			
		EmbeddedClient ec = null;
		
		// Set only on failure, so the finally block closes the client then but leaves it open on a
		// normal return.
		boolean exception = false;
		
		try {
			
			ec = new EmbeddedClient(settings, minThreads);
			
			// The timeout is in milliseconds, as in the constructor's own five-second wait.
			if (!ec.getThreadResourceStateManager().waitForResources(minThreads, timeout)) {
				throw new TimeoutException();		
			}
			
			return ec;
			
		} catch (IOException e) {
			exception = true;
			throw e;
			
		} catch (InterruptedException e) {
			exception = true;
			throw e;
			
		} catch (TimeoutException e) {
			exception = true;
			throw e;
			
		} catch (RuntimeException e) {
			exception = true;
			throw e;
			
		} finally {
			// The client is null when its constructor threw, so there is nothing to close.
			if (exception && ec != null) ec.close();
		}
	}
}
