import gov.zenvirio.fabric.application.client.Client;
import gov.zenvirio.fabric.application.client.factories.SubscribedClientFactory;
import gov.zenvirio.fabric.application.settings.ApplicationSettings;
import gov.zenvirio.fabric.application.task.Function;
import gov.zenvirio.fabric.application.task.Job;
import gov.zenvirio.fabric.application.task.Result;
import gov.zenvirio.fabric.application.task.Task;

/**
 * Asks the Fabric Server for a thread, runs a Job of five Tasks that each square
 * their input on a node, prints each result, and closes.
 */
public class SquareExample {

	/** A line of text, as a Result. */
	public static class Line extends Result {
		private static final long serialVersionUID = 1L;
		final String text;

		Line(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	public static void main(String[] args) throws Exception {
		ApplicationSettings settings = new ApplicationSettings();
		settings.setApplicationName("SquareExample");
		Client client = new SubscribedClientFactory().create(settings, 1, 60000);
		try {
			Job job = new Job();
			for (int i = 1; i <= 5; i++) {
				final long n = i;
				// Squares its own input on a node; the class reaches the node through the server
				job.add(new Task(new Function() {
					private static final long serialVersionUID = 1L;

					@Override
					public Result execute() {
						return new Line(n + " squared is " + n * n + ", computed on " + getThreadAddress());
					}
				}));
			}
			client.submit(job, true);
			for (Task t : job) {
				System.out.println(t.getResult());
			}
		} finally {
			client.close();
		}
	}
}
