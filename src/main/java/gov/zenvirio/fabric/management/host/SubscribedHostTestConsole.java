/*
 * Runs a console on its own thread that reads command lines from standard input and acts on the
 * given host. "exit" ends the process, "listNodes" prints the host's nodes, and "kill:app-id"
 * destroys a matching node. The prompt is printed once at start and again after each command.
 */
package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.application.node.ManagedNodeProcess;

import java.util.Scanner;
import java.util.TreeSet;

//test console for host process, mostly for debugging
public class SubscribedHostTestConsole {
	private SubscribedHost host;

	public SubscribedHostTestConsole(SubscribedHost toTest) {
		this.host = toTest;

		new ScannerThread().start();
	}

	private void printPrompt() {
		System.out.print("Host> ");
	}

	private void listNodes() {
		System.out.println("\nActive Nodes:");

		// Copying into a TreeSet prints the nodes in their natural order.
		TreeSet<ManagedNodeProcess> t = new TreeSet<ManagedNodeProcess>(host.getNodes());
		for (ManagedNodeProcess mnp : t) {
			System.out.println(mnp.getApplicationName() + "-" + mnp.getNodeID());
		}
		System.out.println();
	}

	private void killNode(String appName, int id) {
		for (ManagedNodeProcess mnp : host.getNodes()) {
			// Only the first node whose name and ID both match is destroyed.
			if (appName.equals(mnp.getApplicationName()) && id == mnp.getNodeID()) {
				mnp.destroy(false);
				System.out.println("node destroyed successfully\n");
				return;
			}
		}
		System.out.println("node not found\n");
	}

	private class ScannerThread extends Thread {
		private ScannerThread() {
			super("Host Input Scanner Thread");
		}

		@Override
		public void run() {
			printPrompt();

			Scanner s = new Scanner(System.in);
			String line = null;

			while (s.hasNextLine()) {
				line = s.nextLine();
				// "exit" and "listNodes" match in any case, but the "kill:" prefix must be
				// lowercase.
				if ("exit".equalsIgnoreCase(line)) {
					System.exit(0);
				} else if ("listNodes".equalsIgnoreCase(line)) {
					listNodes();
				} else if (line.startsWith("kill:")) {
					// For example, "kill:web-3" splits into "web-3", then into app "web" and ID 3.
					// An ID that is not a number is reported as an invalid name.
					String[] split1 = line.split(":");
					if (split1.length < 2) {
						System.out.println("invalid node name");
					} else {
						String[] split2 = split1[1].split("-");
						if (split2.length < 2) {
							System.out.println("invalid node name");
						} else {
							String app = split2[0];
							String id = split2[1];

							try {
								killNode(app, Integer.parseInt(id));
							} catch (NumberFormatException e) {
								System.out.println("invalid node name");
							}
						}
					}
				} else {
					System.out.println("invalid command\n");
				}

				printPrompt();
			}

			// This is reached only when input ends.
			s.close();
		}
	}
}
